package jp.zalderio.howoldareyou;

import android.util.Log;

import java.util.regex.Pattern;

/**
 * ログ出力するユーティリティークラス。
 */
@SuppressWarnings("PMD.LinguisticNaming")
public class L {

    /**
     * debugレベルののログ出力を行う。
     *
     * @param msg ログ出力する文字列
     */
    public static void d(String msg) {

        // Debug messages are dropped in release builds, while the e methods always log.
        if (BuildConfig.DEBUG) {
            Log.d(getTag(), msg);
        }
    }

    /**
     * errorレベルのログ出力を行う。
     *
     * @param msg ログ出力する文字列
     */
    public static void e(String msg) {
        Log.e(getTag(), msg);
    }

    /**
     * errorレベルのログ出力を行う。
     *
     * @param msg ログ出力する文字列
     * @param th  例外
     */
    public static void e(String msg, Throwable th) {
        Log.e(getTag(), msg, th);
    }

    /**
     * Builds a tag of the form "SimpleClassName#method:line" for the code that called d or e.
     */
    private static String getTag() {

        // スタックトレースから呼び出し元を出力
        final int stackTraceLevel = 4; // ラップが深くなると変更してください。
        // Frame 4 is the caller only while exactly one L method sits between it and getTag. Adding
        // another wrapper layer shifts the caller down one frame.
        StackTraceElement stack = Thread.currentThread().getStackTrace()[stackTraceLevel];

        // ログのフォーマット クラス名#メソッド名:行番号
        String className = stack.getClassName();
        // For example, "jp.zalderio.howoldareyou.MainActivity$1" becomes "MainActivity$1", so
        // anonymous classes keep their suffix.
        String[] packages = Pattern.compile("[\\.]+").split(className); // ピリオドはエスケープ必要
        return packages[packages.length - 1]
                + "#" + stack.getMethodName() + ":" + stack.getLineNumber();
    }

}
