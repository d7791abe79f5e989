/*
 * Wraps one shared speech synthesizer: initTTs configures and starts it, speak voices text, and
 * destroy stops and releases it. Calls must come in that order, and speak on an engine that was
 * never set, or was released, logs and returns. Nonzero result codes from the engine are only
 * logged through checkResult, and initialization goes on after them. In MIX mode initTTs also
 * checks that the two offline model files are readable and that authorization passes before
 * pointing the engine at them; with ttsMode set to ONLINE those steps are skipped.
 */
package com.bm.ym.voice;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.tts.auth.AuthInfo;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.bm.ym.app.MyApp;
import com.bm.ym.base.util.FileSharedUtil;
import com.bm.ym.voice.control.InitConfig;
import com.bm.ym.voice.listener.UiMessageListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class VoiceUtil {
    /**
     * Folder holding the two offline model files read in MIX mode.
     */
    private static final String TEMP_DIR = "/sdcard/baiduTTS";
    private static final String TEXT_FILENAME = TEMP_DIR + "/" + "bd_etts_text.dat";
    private static final String MODEL_FILENAME = TEMP_DIR + "/" + "bd_etts_common_speech_m15_mand_eng_high_am-mix_v3.0.0_20170505.dat";
    private static VoiceUtil voiceUtil;
    // ================== 初始化参数设置开始 ==========================
    // 应用的ID
    protected String appId = "YOUR_APP_ID";

    // 你的应用的API KEY
    protected String appKey = "YOUR_API_KEY";

    // 你的应用的Secret Key
    protected String secretKey = "YOUR_SECRET_KEY";


    /**
     * Decides which branches of initTTs run; ONLINE skips the file and authorization checks.
     */
    private TtsMode ttsMode = TtsMode.ONLINE;

    // 主控制类，所有合成控制方法从这个类开始
    protected SpeechSynthesizer mSpeechSynthesizer;

    /**
     * Created on the first call and returned on every later one.
     */
    public static VoiceUtil getInstance() {
        if (voiceUtil == null)
            voiceUtil = new VoiceUtil();
        return voiceUtil;
    }

    private VoiceUtil() {

    }

    /**
     * 初始化引擎
     */
    public void initTTs() {
        boolean isMix = ttsMode.equals(TtsMode.MIX);
        boolean isSuccess;
        if (isMix) {
            // 检查2个离线资源是否可读
            isSuccess = checkOfflineResources();
            if (!isSuccess) {
                return;
            } else {
                print("离线资源存在并且可读, 目录：" + TEMP_DIR);
            }
        }

        // Handler() binds to the calling thread's Looper, so initTTs must run on a thread that has
        // one, such as the main thread; this handler adds nothing to the default handling of the
        // listener's messages.
        SpeechSynthesizerListener listener = new UiMessageListener(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

            }
        });

        // 1. 获取实例
        mSpeechSynthesizer = SpeechSynthesizer.getInstance();
        mSpeechSynthesizer.setContext(MyApp.getInstance());
        mSpeechSynthesizer.setSpeechSynthesizerListener(listener);

        // 2. 设置appId，appKey.secretKey
        int result = mSpeechSynthesizer.setAppId(appId);
        checkResult(result, "setAppId");
        result = mSpeechSynthesizer.setApiKey(appKey, secretKey);
        checkResult(result, "setApiKey");
        // A failed authorization returns before initTts is called, leaving the model paths unset.
        if (isMix) {
            // 鉴权通过后再指定离线资源文件
            isSuccess = checkAuth();
            if (!isSuccess) {
                return;
            }
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
                    TEXT_FILENAME);
            mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                    MODEL_FILENAME);
        }

        // 3. 设置发音人
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER,
                "0");

        // 设置合成的音量
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_VOLUME, "9");
        // 设置合成的语速
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEED, "5");
        // 设置合成的语调
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_PITCH, "5");

        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);

        // 5. 设置播放器音频流类型
        mSpeechSynthesizer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Filled only in MIX mode, then passed with the keys and listener to AutoCheck through
        // InitConfig.
        Map<String, String> params = new HashMap<String, String>();

        if (isMix) {
            // 以下params为选填参数
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE,
                    TEXT_FILENAME);
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,
                    MODEL_FILENAME);
        }

        InitConfig initConfig = new InitConfig(appId, appKey, secretKey,
                ttsMode, params, listener);

        // AutoCheck reports back through this handler; only messages with what 100 are used, and
        // the debug text is read while holding the AutoCheck's lock.
        AutoCheck.getInstance(MyApp.getInstance()).check(initConfig, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainDebugMessage();
                        print(message);

                    }
                }
            }
        });

        // 6. 初始化
        result = mSpeechSynthesizer.initTts(ttsMode);
        checkResult(result, "initTts");
    }

    private boolean checkAuth() {
        AuthInfo authInfo = mSpeechSynthesizer.auth(ttsMode);
        boolean success;
        if (!authInfo.isSuccess()) {
            String errorMsg = authInfo.getTtsError().getDetailMessage();
            print("【error】鉴权失败 errorMsg=" + errorMsg);
            success = false;
        } else {
            print("验证通过，离线正式授权文件存在。");
            success = true;
        }
        return success;
    }

    /**
     * Zero means success; any other code is logged with the name of the call and otherwise
     * ignored.
     */
    private void checkResult(int result, String method) {
        if (result != 0) {
            print("error code :" + result + " method:" + method + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
        }
    }

    private void print(String message) {
        Log.i("VoiceUtil", message);
    }

    /**
     * 释放合成引擎
     */
    public void destroy() {
        // The null check makes a second call do nothing; after release the field is nulled, so
        // initTTs must run again before speak.
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
            mSpeechSynthesizer.release();
            mSpeechSynthesizer = null;
            print("释放资源成功");

        }
    }

    /**
     * 检查两个离线资源文件是否可读
     *
     * @return
     */
    private boolean checkOfflineResources() {
        String[] filenames = {TEXT_FILENAME, MODEL_FILENAME};
        // Stops at the first file that cannot be read, so both files must be readable for true.
        for (String path : filenames) {
            File f = new File(path);
            if (!f.canRead()) {
                print("[ERROR] 文件不存在或者不可读取，请从assets目录复制同名文件到：" + path);
                print("[ERROR] 初始化失败！！！");
                return false;
            }
        }
        return true;
    }


    /**
     * 合成
     */
    public void speak(String resData) {
        // The saved value must be a String, as it is cast directly; its default "0" matches the
        // speaker set in initTTs.
        String voiceSex = (String) FileSharedUtil.get(MyApp.getInstance(), "voice_sex", "0");

        if (mSpeechSynthesizer == null) {
            print("[ERROR], 初始化失败");
            return;
        }
        mSpeechSynthesizer.setParam(SpeechSynthesizer.PARAM_SPEAKER, voiceSex);
        int result = mSpeechSynthesizer.speak(resData);
        print("合成并播放 按钮已经点击");
        checkResult(result, "speak");
    }


}
