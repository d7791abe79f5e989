package com.bm.ym.app;

import android.app.Application;

import com.bm.ym.voice.VoiceUtil;

public class MyApp extends Application {
    private static MyApp instance;

    /**
     * Set in onCreate, so it is there before any screen asks for it.
     */
    public static MyApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // 初始化语音合成，跑步时的语音提示都经由它播报
        VoiceUtil.getInstance().initTTs();
    }
}
