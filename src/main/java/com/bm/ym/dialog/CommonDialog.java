/*
 * Wraps an Android Dialog built from one of two layouts, showing a message with either one button
 * or two and reporting taps to a callback. The constructor chosen decides which texts and callback
 * are stored, and the matching build method, oneBtnDialog or twoBtnDialog, must run before
 * showDialog, since until then the Dialog field is null and the other methods quietly do nothing.
 * Closing both dismisses and drops the Dialog, so showing it again needs another build call.
 */
package com.bm.ym.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bm.ym.R;

public class CommonDialog {
	private TextView tv_title;
	private TextView tv_content;
	private Button btn_right;
	private Button btn_left;
	private String leftBtnStr, rightBtnStr;
	private String contentStr;
	private String btnStr;
	private Dialog dialogBuilder;
	private View dialogView;
	private DialogOneClick oneClick;
	private DialogTwoClick click;



	/**
	 * Pairs with twoBtnDialog; the left and right texts and the two-button callback are used only
	 * there.
	 */
	public CommonDialog(String contentStr, String leftBtnStr, String rightBtnStr, DialogTwoClick click) {
		this.contentStr = contentStr;
		this.leftBtnStr = leftBtnStr;
		this.rightBtnStr = rightBtnStr;
		this.click = click;
	}

	/**
	 * Pairs with oneBtnDialog, which reads btnStr and oneClick.
	 */
	public CommonDialog(String contentStr, String btnStr, DialogOneClick click) {
		this.contentStr = contentStr;
		this.btnStr = btnStr;
		this.oneClick = click;
	}
	/**
	 * Inflates a fresh view and Dialog on each call, replacing any earlier ones; the title view is
	 * kept so setTitle and hideTitle can reach it.
	 */
	public void oneBtnDialog(Context cont) {
		dialogView = LayoutInflater.from(cont).inflate(R.layout.dg_comm_dialog_one_btn, null);
		dialogBuilder = new Dialog(cont, R.style.common_dialog_bg);
		tv_title = dialogView.findViewById(R.id.common_dialog_title);
		tv_content = dialogView.findViewById(R.id.common_dialog_content);
		btn_left = dialogView.findViewById(R.id.btn_choose_left);

		tv_content.setText(contentStr);
		btn_left.setText(btnStr);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_choose_left:
						// Closing runs first, so the Dialog is already dismissed and cleared when
						// the callback runs, and isShow reports false inside it.
						closeDialog();
						oneClick.leftBtn();
						break;
					default:
						break;
				}

			}
		};
		btn_left.setOnClickListener(clickListener);
		dialogBuilder.setContentView(dialogView);
	}
	public void twoBtnDialog(Context cont) {
		dialogView = LayoutInflater.from(cont).inflate(R.layout.dg_comm_dialog_two_btn, null);
		dialogBuilder = new Dialog(cont, R.style.common_dialog_bg);
		tv_title = dialogView.findViewById(R.id.common_dialog_title);
		tv_content = dialogView.findViewById(R.id.common_dialog_content);
		btn_left = dialogView.findViewById(R.id.btn_choose_left);
		btn_right = dialogView.findViewById(R.id.btn_choose_right);

		tv_content.setText(contentStr);
		btn_left.setText(leftBtnStr);
		btn_right.setText(rightBtnStr);

		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.btn_choose_left:
						// Neither button closes this dialog; the callback must call closeDialog
						// itself if the dialog should go away.
						click.leftBtn();
						break;
					case R.id.btn_choose_right:
						click.rightBtn();
						break;
					default:
						break;
				}

			}
		};
		btn_left.setOnClickListener(clickListener);
		btn_right.setOnClickListener(clickListener);
		dialogBuilder.setContentView(dialogView);
	}







	/**
	 * 关闭dialog
	 */
	public void closeDialog() {
		if (dialogBuilder != null) {
			dialogBuilder.dismiss();
			// Clearing the reference means a later showDialog does nothing until a build method
			// runs again.
			recycleDialog();
		}
	}

	/**
	 * 展示dialog
	 */
	public void showDialog() {
		if (dialogBuilder != null && !dialogBuilder.isShowing()) {
			dialogBuilder.show();
		}
	}

	/**
	 * 查看dialog是否打开
	 */
	public boolean isShow() {
		if (dialogBuilder != null) {
			return dialogBuilder.isShowing();
		} else {
			return false;
		}
	}

	/* 回收dialog */
	public void recycleDialog() {
		if (dialogBuilder != null) {
			if (dialogBuilder.isShowing()) {
				dialogBuilder.dismiss();
			}
			dialogBuilder = null;
		}
	}

	/* 设置是否可取消--实际为屏蔽返回键 */
	public void setCancel(boolean flag) {
		if (dialogBuilder != null)
			dialogBuilder.setCancelable(flag);
	}

	/* 设置点击Dialog以外的区域dialog是否消失 */
	public void setCanceledOnTouchOutside(boolean flag) {
		if (dialogBuilder != null)
			dialogBuilder.setCanceledOnTouchOutside(flag);
	}

	/* 设置显示标题 */
	public void setTitle(String str) {
		// Guarded on the Dialog because the title view is set only by a build method and is null
		// before one runs.
		if (dialogBuilder != null) {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(str);
		}
	}

	/* 关闭标题栏 */
	public void hideTitle() {
		if (dialogBuilder != null) {
			tv_title.setVisibility(View.GONE);
		}
	}

	public interface DialogTwoClick {
		public void leftBtn();
		public void rightBtn();
	}

	public interface DialogOneClick {
		public void leftBtn();
	}

}
