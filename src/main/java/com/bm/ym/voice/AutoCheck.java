/*
 * Checks the synthesizer's startup configuration on a new thread: the three keys, the INTERNET
 * permission and, in MIX mode, the two offline model files. Results collect in a findings list
 * guarded by the instance's lock. When the check is done, the worker posts a message with what 100
 * and the checker as obj to the caller's handler, which then reads the text through
 * obtainDebugMessage. One instance is shared process-wide, and each check clears the previous
 * results.
 */
package com.bm.ym.voice;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.bm.ym.voice.control.InitConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 在后台线程检查合成的初始化参数，检查完发what=100、obj为自身的消息；结果用obtainDebugMessage取。
 */
public class AutoCheck {
    private static AutoCheck instance;
    private Context context;
    private List<String> findings = new ArrayList<>();

    public static AutoCheck getInstance(Context context) {
        if (instance == null)
            instance = new AutoCheck();
        // 每次取最新的context
        instance.context = context.getApplicationContext();
        return instance;
    }

    private AutoCheck() {

    }

    public void check(final InitConfig initConfig, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Holding the lock while the list fills means obtainDebugMessage, which takes the
                // same lock, cannot read a half-built list.
                synchronized (AutoCheck.this) {
                    // Clearing first makes the list reflect only the latest check.
                    findings.clear();
                    checkNotEmpty("appId", initConfig.getAppId());
                    checkNotEmpty("appKey", initConfig.getAppKey());
                    checkNotEmpty("secretKey", initConfig.getSecretKey());
                    if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                        findings.add("[ERROR] 缺少INTERNET权限");
                    }
                    // 离线资源文件只在MIX模式下需要
                    if (initConfig.getTtsMode() == TtsMode.MIX) {
                        // In MIX mode params must be non-null, or get throws here.
                        checkFile(initConfig.getParams().get(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE));
                        checkFile(initConfig.getParams().get(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE));
                    }
                    // A check that finds nothing still leaves one line, the pass text.
                    if (findings.isEmpty()) {
                        findings.add("检查通过");
                    }
                }
                // The message is sent after the lock is released, so the handler's call to
                // obtainDebugMessage does not wait on this thread.
                Message msg = Message.obtain();
                msg.what = 100;
                msg.obj = AutoCheck.this;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void checkNotEmpty(String name, String value) {
        if (TextUtils.isEmpty(value)) {
            findings.add("[ERROR] " + name + " 为空");
        }
    }

    private void checkFile(String path) {
        // A null path fails too, and "null" appears in the text.
        if (path == null || !new File(path).canRead()) {
            findings.add("[ERROR] 离线资源文件不存在或不可读：" + path);
        }
    }

    public synchronized String obtainDebugMessage() {
        // Before any check has run the list is empty, and the join returns an empty string.
        return TextUtils.join("\n", findings);
    }
}
