/*
 * Shows a bottom sheet with gallery, camera and cancel buttons that slides up on show and slides
 * down before it is dismissed. Each button only closes the sheet; the camera button first shows a
 * toast when no image file was given. The slide-out ends with a dismiss in an animation listener,
 * so the Dialog stays showing for 500 ms after closeDialog, while recycleClearDialog dismisses at
 * once and drops the Dialog for good.
 */
package com.bm.ym.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.Toast;

import com.bm.ym.R;

import java.io.File;

public class SelectPhotosDialog {
	private Dialog dialogBuilder;
	private View dialogView;

	/**
	 * 构造方法
	 */
	public SelectPhotosDialog(final Activity act, final File imageFile) {
		dialogView = LayoutInflater.from(act).inflate(R.layout.dg_image, null);
		dialogBuilder = new Dialog(act, R.style.common_dialog_bg);

		Button btn_select_gallery = dialogView.findViewById(R.id.btn_select_gallery);
		Button btn_take_photo = dialogView.findViewById(R.id.btn_take_photo);
		Button btn_cancel = dialogView.findViewById(R.id.btn_cancel);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_select_gallery:
						closeDialog();
						break;
					case R.id.btn_take_photo:
						if (imageFile == null)
							Toast.makeText(act, "无SD卡", Toast.LENGTH_SHORT).show();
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
		btn_select_gallery.setOnClickListener(clickListener);
		btn_take_photo.setOnClickListener(clickListener);
		btn_cancel.setOnClickListener(clickListener);
		// Bottom gravity anchors the sheet at the screen's lower edge, which the slide animations
		// move from and back to.
		dialogBuilder.getWindow().setGravity(Gravity.BOTTOM);
		dialogBuilder.setContentView(dialogView);
	}

	/**
	 * 关闭dialog
	 */
	public void closeDialog() {
		if (dialogBuilder != null && dialogBuilder.isShowing()) {
			// Moves the view down by its own full height, from offset 0 to 1.0 of itself, over 500
			// ms.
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
					// Null check covers recycleClearDialog having cleared the field while the
					// slide-out was running.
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
			// The mirror of the closing slide, from one view height below up to its resting place.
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
		// No animation here; the Dialog is dismissed at once, after which showDialog and
		// closeDialog do nothing.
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
