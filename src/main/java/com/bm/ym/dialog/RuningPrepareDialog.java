/*
 * Shows a full-width countdown dialog before a run starts, which neither the back key nor an
 * outside tap can close. showDialog starts a five-second timer that steps the displayed number
 * down, announces the start by voice, and at the end closes the dialog and calls the
 * RuningPrepareClick callback; recycleClearDialog cancels that timer so the callback never fires.
 */
package com.bm.ym.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bm.ym.R;
import com.bm.ym.voice.VoiceUtil;

import java.util.ArrayList;
import java.util.List;

public class RuningPrepareDialog {
	private TextView tv_num;
	private Dialog dialogBuilder;
	private View dialogView;
	private CountDownTimer timer;
	private List<String> list;
	public RuningPrepareDialog(Activity act) {
		dialogView = LayoutInflater.from(act).inflate(R.layout.dg_runing_prepare, null);
		dialogBuilder = new Dialog(act, R.style.common_dialog_bg);
		tv_num = dialogView.findViewById(R.id.tv_num);
		Window win = dialogBuilder.getWindow();
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.CENTER);
		dialogBuilder.setCanceledOnTouchOutside(false);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setContentView(dialogView);
		list = new ArrayList<>();
		list.add("3");
		list.add("2");
		list.add("1");
		list.add("GO");
	}

	/**
	 * 关闭dialog
	 */
	public void closeDialog() {
		if (dialogBuilder != null && dialogBuilder.isShowing()) {
				if (dialogBuilder != null)
					dialogBuilder.dismiss();

		}
	}


	/**
	 * 展示dialog
	 */
	public void showDialog(RuningPrepareClick click) {
		if (dialogBuilder != null && !dialogBuilder.isShowing()) {
			dialogBuilder.show();

			// Ticks arrive about every second from about 5000 ms left, e.g. 4995 ms gives 4 whole
			// seconds and shows 3, then 2 and 1; at about 1995 ms the count is 1, so GO is shown
			// and spoken, as it is for any tick with one second or less left.
			timer = new CountDownTimer(5000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					long seconds=millisUntilFinished / 1000;
					if(seconds > 1){
						tv_num.setText((seconds-1)+"");
					}else{
						tv_num.setText("GO");
						VoiceUtil.getInstance().speak("跑步开始");
					}
				}

				@Override
				public void onFinish() {
					closeDialog();
					// closeDialog only dismisses without clearing the Dialog, so the same instance
					// can run showDialog again.
					click.go();
				}
			};
			timer.start();

		}
	}

	public boolean isShowingDialogs() {
		return dialogBuilder.isShowing();
	}

	/* 回收当前的dialog资源 */
	public void recycleClearDialog() {
		if (timer != null) {
			timer.cancel();
		}
		if (dialogBuilder != null) {
			if (dialogBuilder.isShowing()) {
				dialogBuilder.dismiss();
			}
			dialogBuilder = null;
		}
	}

	/* 设置是否可取消 */
	public void setCancel(boolean flag) {
		if (dialogBuilder != null)
			dialogBuilder.setCancelable(flag);
	}

	public interface RuningPrepareClick {
		void go();
	}

}
