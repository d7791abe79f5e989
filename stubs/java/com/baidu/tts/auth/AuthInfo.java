// Stand-in for the Baidu speech SDK: the result of SpeechSynthesizer.auth.
package com.baidu.tts.auth;

public class AuthInfo {
    private final TtsError ttsError;

    // null = success
    public AuthInfo(String errorMessage) {
        ttsError = errorMessage == null ? null : new TtsError(errorMessage);
    }

    public boolean isSuccess() {
        return ttsError == null;
    }

    public TtsError getTtsError() {
        return ttsError;
    }
}
