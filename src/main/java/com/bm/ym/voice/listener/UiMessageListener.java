/*
 * Turns synthesizer callbacks into Handler messages so that the handler's thread can update the
 * screen. Start, finish and error events become PRINT messages with the text in obj, and they are
 * also logged. The two progress callbacks become selection messages with the progress in arg1 and
 * no obj. The listener keeps no state beyond the handler it was given.
 */
package com.bm.ym.voice.listener;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.bm.ym.voice.MainHandlerConstant;

/**
 * 把合成引擎的每个回调转成Message发给Handler：日志用PRINT，进度用两个SELECTION。
 */
public class UiMessageListener implements SpeechSynthesizerListener, MainHandlerConstant {
    private static final String TAG = "UiMessageListener";
    private Handler mainHandler;

    public UiMessageListener(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    @Override
    public void onSynthesizeStart(String utteranceId) {
        sendMessage("准备开始合成,序列号:" + utteranceId);
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
        // audioData is not forwarded; only the synthesis progress goes out.
        sendProgress(UI_CHANGE_SYNTHES_TEXT_SELECTION, progress);
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
        sendMessage("合成结束回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        sendMessage("播放开始回调, 序列号:" + utteranceId);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        // Playback progress uses the other selection constant, so the receiver can tell it from
        // synthesis progress.
        sendProgress(UI_CHANGE_INPUT_TEXT_SELECTION, progress);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        sendMessage("播放结束回调, 序列号:" + utteranceId);
    }

    @Override
    public void onError(String utteranceId, SpeechError speechError) {
        // The error's description and code are joined into the printed text.
        sendMessage("错误发生：" + speechError.description + "，错误编码：" + speechError.code + "，序列号:" + utteranceId);
    }

    private void sendMessage(String text) {
        Log.i(TAG, text);
        Message msg = Message.obtain();
        msg.what = PRINT;
        msg.obj = text;
        mainHandler.sendMessage(msg);
    }

    private void sendProgress(int what, int progress) {
        // Progress messages are not logged, unlike text ones.
        Message msg = Message.obtain();
        msg.what = what;
        msg.arg1 = progress;
        mainHandler.sendMessage(msg);
    }
}
