/*
 * Callbacks Speech forwards when an utterance starts, finishes or fails.
 */
package jp.zalderio.howoldareyou;

public interface SpeechProgressListenerInterface {
    public void onSpeechStart();
    public void onSpeechDone();
    public void onSpeechError();
}
