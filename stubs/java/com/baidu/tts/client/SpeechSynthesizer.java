// Stand-in for the Baidu speech SDK (device and server): no audio here; speak() logs the text with the current
// speaker (tag "SpeechSynthesizer"), keeps it in getSpoken() and tells the listener, as synthesis and playback would.
package com.baidu.tts.client;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing is synthesised or played. Params are only stored, setAudioStreamType and stop do nothing
 * and return 0, and speak calls every listener callback synchronously with empty audio data.
 */
public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    private static final String TAG = "SpeechSynthesizer";
    private static SpeechSynthesizer instance;

    private final Map<String, String> params = new HashMap<>();
    private final List<String> spoken = new ArrayList<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private String appId;
    private String apiKey;
    private String secretKey;
    private TtsMode ttsMode;
    private int utteranceId;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    private SpeechSynthesizer() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        this.appId = appId;
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        return 0;
    }

    public int setParam(String key, String value) {
        params.put(key, value);
        return 0;
    }

    public int setAudioStreamType(int streamType) {
        return 0;
    }

    // 鉴权：appId、apiKey、secretKey都已设置即通过
    public AuthInfo auth(TtsMode mode) {
        // No server is asked: any three non-empty strings pass, whatever the mode.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey)) {
            return new AuthInfo("appId, apiKey or secretKey not set");
        }
        return new AuthInfo(null);
    }

    // 0 成功；没有context或鉴权不过返回-1
    public int initTts(TtsMode mode) {
        if (context == null || !auth(mode).isSuccess()) {
            return -1;
        }
        ttsMode = mode;
        return 0;
    }

    // 0 成功；未初始化返回-1
    public int speak(String text) {
        if (ttsMode == null) {
            return -1;
        }
        String id = String.valueOf(utteranceId++);
        Log.i(TAG, "speak [speaker " + params.get(PARAM_SPEAKER) + "] " + text);
        spoken.add(text);
        if (listener != null) {
            listener.onSynthesizeStart(id);
            listener.onSynthesizeDataArrived(id, new byte[0], text.length());
            listener.onSynthesizeFinish(id);
            listener.onSpeechStart(id);
            listener.onSpeechProgressChanged(id, text.length());
            listener.onSpeechFinish(id);
        }
        return 0;
    }

    // 说过的文本，按顺序
    public List<String> getSpoken() {
        return spoken;
    }

    public int stop() {
        return 0;
    }

    /**
     * Only clears the mode, so speak returns -1 until initTts succeeds again; the singleton, its
     * params and the spoken list are kept.
     */
    public void release() {
        ttsMode = null;
    }
}
