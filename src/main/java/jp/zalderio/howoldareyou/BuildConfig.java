package jp.zalderio.howoldareyou;

/**
 * Build settings that L reads. This build is a debug build.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
