/*
 * Shows a list of strings on a wheel picker in a full-width dialog pinned to the screen bottom,
 * sliding up on show and down on close. The constructor builds and wires all views once.
 * showDialog and closeDialog run the slide animations, and the confirm button hands the selected
 * string to the caller's DialogOneClick. After recycleClearDialog the dialog reference is null, so
 * show, close and setCancel do nothing.
 */
package com.bm.ym.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.bm.ym.R;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.util.List;

public class WheelDialog {

	private TextView tv_qd;// 点击是的按钮
	private TextView tv_qx;// 点击否的按钮
	private WheelView wv;
	private View dialogView;
	private Dialog dialogBuilder;

	/**
	 * Receives the selected wheel item when the confirm button is pressed.
	 */
	public interface DialogOneClick {
		void leftBtn(String picker);
	}

	/**
	 * 对话框的一个按钮点击事件
	 *
	 * @param mContext
	 * @param mList
	 * @param dialogOneClick
	 */
	public WheelDialog(Activity mContext, List<String> mList, final DialogOneClick dialogOneClick) {
		dialogView = LayoutInflater.from(mContext).inflate(R.layout.dg_wheel, null);
		dialogBuilder = new Dialog(mContext, R.style.common_dialog_bg);
		wv = dialogView.findViewById(R.id.wv);

		tv_qx = dialogView.findViewById(R.id.tv_qx);
		tv_qd = dialogView.findViewById(R.id.tv_qd);

		wv.setWheelData(mList);

		
		WheelView.WheelViewStyle style= new WheelView.WheelViewStyle();
		// The selected row is drawn at size 20 against 16 for the other rows, and in its own
		// colour.
		style.selectedTextSize=20;
		style.textSize=16;
		style.selectedTextColor= Color.parseColor("#088C39");
		wv.setWheelAdapter(new ArrayWheelAdapter<>(mContext));
		wv.setSkin(WheelView.Skin.Holo);
		wv.setStyle(style);


		// One listener serves both buttons, switching on the view id: cancel only closes, while
		// confirm closes and then reports the selection.
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_qx:
					closeDialog();
					break;
				case R.id.tv_qd:
					closeDialog();
					dialogOneClick.leftBtn((String) wv.getSelectionItem());
					break;

				default:
					break;
				}
			}
		};
		tv_qx.setOnClickListener(clickListener);
		tv_qd.setOnClickListener(clickListener);

		Window win = dialogBuilder.getWindow();

		// Zero decor padding together with MATCH_PARENT width lets the dialog span the screen from
		// edge to edge.
		win.getDecorView().setPadding(0, 0, 0, 0);
		WindowManager.LayoutParams lp = win.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		win.setAttributes(lp);
		win.setGravity(Gravity.BOTTOM);

		dialogBuilder.setContentView(dialogView);
	}

	/**
	 * Slides the content down by its own height and dismisses the dialog only when that animation
	 * ends. It does nothing unless the dialog is showing.
	 */
	public void closeDialog() {
		if (dialogBuilder != null && dialogBuilder.isShowing()) {
			TranslateAnimation mInnerDismissAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1);
			// Integer arithmetic gives 500 ms, the same duration as the show animation.
			mInnerDismissAnim.setDuration(300 * 5 / 3);
			dialogView.startAnimation(mInnerDismissAnim);
			mInnerDismissAnim.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					// Checked again because recycleClearDialog can null the field while the slide
					// is running.
					if (dialogBuilder != null) {
						dialogBuilder.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Shows the window first, then slides the content up from one full height below into place. A
	 * call while the dialog is already showing is ignored.
	 */
	public void showDialog() {
		if (dialogBuilder != null && !dialogBuilder.isShowing()) {
			dialogBuilder.show();
			TranslateAnimation mInnerShowAnim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
					0, Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			mInnerShowAnim.setDuration(300 * 5 / 3);
			dialogView.startAnimation(mInnerShowAnim);
		}
	}

	public boolean isShowingDialogs() {
		if (dialogBuilder.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Dismisses without any animation and drops the dialog for good.
	 */
	public void recycleClearDialog() {
		if (dialogBuilder != null) {
			if (dialogBuilder.isShowing()) {
				dialogBuilder.dismiss();
			}
			dialogBuilder = null;
		}
	}

	public void setCancel(boolean cancel) {
		if (dialogBuilder != null) {
			dialogBuilder.setCancelable(cancel);
		}
	}
}
