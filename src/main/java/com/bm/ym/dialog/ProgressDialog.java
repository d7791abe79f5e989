/*
 * Shows a modal loading dialog with a message and a spinning image. Everything is built in the
 * constructor, so the instance is ready to show at once; show starts the rotation and dismiss
 * stops it, each acting only when the Dialog's showing state would change, and taps outside the
 * dialog do not close it by default.
 */
package com.bm.ym.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.ym.R;

public class ProgressDialog {
	private Dialog mDialog;
	private ImageView loadingImage;
	private TextView textView;
	private Animation animation = null;

	/**
	 * StrRes is a string resource id, resolved to text here.
	 */
	public ProgressDialog(Context cont, int StrRes) {
		View view = LayoutInflater.from(cont).inflate(R.layout.dg_progress_load2, null);
		loadingImage = view.findViewById(R.id.progress_view);
		textView = view.findViewById(R.id.progress_message);
		textView.setText(cont.getResources().getString(StrRes));
		animation = AnimationUtils.loadAnimation(cont, R.anim.rotate_load);
		// A linear interpolator keeps the rotation at constant speed instead of easing at each
		// turn.
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);

		mDialog = new Dialog(cont,R.style.progress);
		mDialog.setContentView(view);
		this.setCanceledOnTouchOutside(false);
	}

	/** 设置文本信息 */
	public void setLoadHint(int StrRes) {
		textView.setText(StrRes);
	}

	/** 显示 */
	public void show() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
			loadingImage.startAnimation(animation);
		}
	}

	/** 取消 */
	public void dismiss() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			loadingImage.clearAnimation();
		}
	}

	/* 设置点击Dialog以外的区域dialog是否消失 */
	public void setCanceledOnTouchOutside(boolean cancel) {
		mDialog.setCanceledOnTouchOutside(cancel);
	}

	/* 设置是否可取消--实际为屏蔽返回键 */
	public void isCancel(boolean flag) {
		mDialog.setCancelable(flag);
	}

}
