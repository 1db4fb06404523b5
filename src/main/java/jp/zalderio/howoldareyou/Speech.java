/*
 * Wraps Android TextToSpeech. The constructor starts the engine asynchronously, and onInit picks
 * Japanese when the device default is Japan's locale and the engine supports it, otherwise
 * English. If init fails or neither language is available, it shows a toast. The progress listener
 * is attached only after a language is chosen. It forwards start, done and error events to the
 * single SpeechProgressListenerInterface in listener, which setListener and removeListener
 * replace. speechText replaces whatever is being spoken, while speechTextAdd queues after it.
 */
package jp.zalderio.howoldareyou;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Locale;

public class Speech {

    private TextToSpeech tts;
    private boolean isTtsEnabled;
    /**
     * Set only inside onInit. It stays null when no language could be chosen, which also leaves
     * the progress listener unattached.
     */
    private Locale currentLocale = null;

    private Context context = null;

    private SpeechProgressListenerInterface listener = null;


    public Speech(final Context context) {

        this.context = context;

        //ttsをセットアップ
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            // TextToSpeechのインスタンス初期化
            @Override
            public void onInit(int status) {
                // TTS初期化完了
                if (status == TextToSpeech.SUCCESS) {
                    // 対応言語チェック
                    // 対応言語が無い場合は英語を設定
                    // ロケールを取得(以下の形式)
                    // (例) 日本語 → ja_JP
                    //      繁体字中国語 → zh_TW
                    //      アメリカ英語 → en_US

                    if (currentLocale == null) {
                        // currentLocaleがnullの場合のみ初期化を行う
                        final Locale originalLocale = Locale.getDefault();
                        // 端末の言語が日本語かチェック
                        if (originalLocale.equals(Locale.JAPAN)) {
                            // 利用可能なロケールを調査
                            if (tts.isLanguageAvailable(originalLocale) >= TextToSpeech.LANG_AVAILABLE) {
                                // A result at or above LANG_AVAILABLE means the language itself is
                                // supported, whether or not the country or variant also is.
                                tts.setLanguage(originalLocale);
                                currentLocale = originalLocale;
                            }
                        }
                    }

                    // 日本語が見つからない場合は英語を設定
                    if (currentLocale == null) {
                        // Reached when the default locale is not Japan's or the engine lacks
                        // Japanese.
                        if (tts.isLanguageAvailable(Locale.ENGLISH) >= TextToSpeech.LANG_AVAILABLE) {
                            tts.setLanguage(Locale.ENGLISH);
                            currentLocale = Locale.ENGLISH;
                        } else {
                            L.d("Cannot find available locale");
                            Toast.makeText(context, R.string.msg_tts_locale_err, Toast.LENGTH_LONG).show();
                        }
                    }


                } else {
                    L.d("TextToSpeech Init Error");
                    Toast.makeText(context, R.string.msg_tts_init_err, Toast.LENGTH_LONG).show();
                }

                if (currentLocale != null) {
                    L.d("TTS言語:" + currentLocale.getDisplayLanguage());

                    // リスナーを設定
                    setTtsListener();
                }

            }
        });

    }

    public void speechText(String str) {

        // An empty string speaks nothing and leaves any current speech playing.
        if (str.length() > 0) {

            //この後tts音声再生を行う場合確実に音声を再生したいためすでに音声再生中の場合は一度stopしてからspeakする
            if (tts.isSpeaking()) {
                tts.stop();
            }
            // API 21 added the speak overload that takes a Bundle and an utterance id; older
            // releases pass the id in a HashMap. The fixed id "messageID" is what the progress
            // callbacks receive.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                tts.speak(str, TextToSpeech.QUEUE_FLUSH, null, "messageID");
            } else {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
                tts.speak(str, TextToSpeech.QUEUE_FLUSH, params);
            }
            L.d(str);
        }
    }

    /**
     * Queues str after anything already queued, without the empty check or stop that speechText
     * applies.
     */
    public void speechTextAdd(String str) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            tts.speak(str, TextToSpeech.QUEUE_ADD, null, "messageID");
        } else {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
            tts.speak(str, TextToSpeech.QUEUE_ADD, params);
        }
        L.d(str);
    }

    /**
     * リスナーを設定する
     */
    private void setTtsListener() {

        // 読み上げの開始・終了に伴う各イベントの登録
        int listenerResult =
                tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onDone(String utteranceId) {
                        // listener can be cleared at any time, so each callback checks it before
                        // forwarding.
                        if (listener != null) {
                            listener.onSpeechDone();
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {
                        if (listener != null) {
                            listener.onSpeechError();
                        }
                        L.d("progress on Error " + utteranceId);
                    }

                    @Override
                    public void onStart(String utteranceId) {
                        if (listener != null) {
                            listener.onSpeechStart();
                        }
                    }
                });

        // リスナー登録の結果をチェック
        if (listenerResult != TextToSpeech.SUCCESS) {
            // A failed registration is only logged.
            L.e("failed to add utterance progress listener");
        }
    }

    public void setListener(SpeechProgressListenerInterface listener) {
        this.listener = listener;
    }

    public void removeListener() {
        this.listener = null;
    }

    /**
     * Clears the listener first, so events caused by stopping are not forwarded.
     */
    public void stop() {
        removeListener();
        tts.stop();
    }

    public void release() {
        if (tts != null) {
            // shutdown releases the engine, and tts cannot be used afterwards.
            tts.shutdown();
        }
    }

    public void setSpeechRate(float rate) {
        // 1.0 is the normal rate; 0.5 halves it and 2.0 doubles it.
        tts.setSpeechRate(rate);
        L.d("読み上げ速度:" + rate);
    }

}
