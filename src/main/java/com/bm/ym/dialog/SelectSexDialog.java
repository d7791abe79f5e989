/*
 * Shows a full-width bottom sheet for choosing a sex, writing the chosen label into the TextView
 * given to the constructor. It slides up from its own height on show, and on closing slides back
 * down over 500 ms and only then dismisses, from an animation listener. The man and woman buttons
 * set the text, skipped if the TextView is null, and then close; cancel closes without changing
 * it.
 */
package com.bm.ym.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.bm.ym.R;

public class SelectSexDialog {
	private Dialog dialogBuilder;
	private View dialogView;

	/**
	 * 构造方法
	 */
	public SelectSexDialog(final Activity act, final TextView tv) {
		dialogView = LayoutInflater.from(act).inflate(R.layout.dg_sex, null);
		dialogBuilder = new Dialog(act, R.style.common_dialog_bg);

		Button btn_man = dialogView.findViewById(R.id.btn_man);
		Button btn_woman = dialogView.findViewById(R.id.btn_woman);
		Button btn_cancel = dialogView.findViewById(R.id.btn_cancel);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_man:
						// The text is written before the slide-out starts, so it changes while the
						// sheet is still visible.
						if(tv!=null)
							tv.setText("男");
						closeDialog();
						break;
					case R.id.btn_woman:
						if(tv!=null)
							tv.setText("女");
						closeDialog();
						break;

					case R.id.btn_cancel:
						closeDialog();
						break;
					default:
						break;
				}
			}
		};
		btn_man.setOnClickListener(clickListener);
		btn_woman.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(clickListener);

		Window win = dialogBuilder.getWindow();
		// Removing the decor padding and setting MATCH_PARENT width lets the sheet span the whole
		// screen width instead of keeping the window's default inset.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);

		dialogBuilder.setContentView(dialogView);
	}

	/**
	 * 关闭dialog
	 */
	public void closeDialog() {
		if (dialogBuilder != null && dialogBuilder.isShowing()) {
			// Relative-to-self values move the view from offset 0 down to 1.0 of its own height,
			// taking it fully below its resting place.
			TranslateAnimation mInnerDismissAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF,
					0F, Animation.RELATIVE_TO_SELF, 0F,
					Animation.RELATIVE_TO_SELF, 1F);
			mInnerDismissAnim.setDuration(500);
			dialogView.startAnimation(mInnerDismissAnim);
			mInnerDismissAnim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// Guard for recycleClearDialog having cleared the field during the 500 ms
					// slide.
					if (dialogBuilder != null)
						dialogBuilder.dismiss();
				}
			});
		}
	}

	/**
	 * 展示dialog
	 */
	public void showDialog() {
		if (dialogBuilder != null && !dialogBuilder.isShowing()) {
			dialogBuilder.show();
			TranslateAnimation mInnerShowAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0F, Animation.RELATIVE_TO_SELF,
					0F, Animation.RELATIVE_TO_SELF, 1F,
					Animation.RELATIVE_TO_SELF, 0F);
			mInnerShowAnim.setDuration(500);
			dialogView.startAnimation(mInnerShowAnim);
		
		}
	}
	

	public boolean isShowingDialogs() {
		return dialogBuilder.isShowing();
	}

	/* 回收当前的dialog资源 */
	public void recycleClearDialog() {
		// Dismisses without animation and drops the Dialog, after which showDialog, closeDialog
		// and setCancel do nothing.
		if (dialogBuilder != null) {
			if (dialogBuilder.isShowing()) {
				dialogBuilder.dismiss();
			}
			dialogBuilder = null;
		}
	}

	/* 设置是否可取消 --- 默认为可取消 */
	public void setCancel(boolean flag) {
		if (dialogBuilder != null)
			dialogBuilder.setCancelable(flag);
	}

}
