/*
 * Shows a centred, full-width dialog offering to share an image path through WeChatShare in one of
 * two ways, plus a close icon. Each share option passes its mode number and the path to
 * WeChatShare.share, then dismisses the dialog. Closing only dismisses, so the same instance can
 * be shown again until recycleClearDialog drops the Dialog.
 */
package com.bm.ym.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.ym.R;
import com.bm.ym.share.WeChatShare;

public class ShareDialog {
    private WeChatShare weChatShare;
    private Dialog dialogBuilder;
    private View dialogView;
    private LinearLayout ll_friend_quan;
    private LinearLayout ll_haoyou;

    public ShareDialog(Activity act, String imgPath) {
        dialogView = LayoutInflater.from(act).inflate(R.layout.dg_share, null);
        dialogBuilder = new Dialog(act, R.style.common_dialog_bg);
        ll_friend_quan = dialogView.findViewById(R.id.ll_friend_quan);
        ll_haoyou = dialogView.findViewById(R.id.ll_haoyou);
        ImageView iv_close = dialogView.findViewById(R.id.iv_close);
        // The listeners read weChatShare only when clicked, which is after the constructor has
        // created it near its end.
        ll_friend_quan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 2: 分享到朋友圈
                weChatShare.share(2, imgPath);
                // Dismisses after the share call returns, so share runs while the dialog is still
                // on screen.
                closeDialog();
            }
        });
        ll_haoyou.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1: 分享给好友
                weChatShare.share(1, imgPath);
                closeDialog();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
        Window win = dialogBuilder.getWindow();
        // Zero decor padding plus MATCH_PARENT width makes the dialog span the full screen width.
        win.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.CENTER);
        dialogBuilder.setContentView(dialogView);

        // regWx receives the Activity passed in; this runs once per ShareDialog, on construction.
        weChatShare = new WeChatShare();
        weChatShare.regWx(act);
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
    public void showDialog() {
        // Only shows when not already showing, so a second call while visible does nothing.
        if (dialogBuilder != null && !dialogBuilder.isShowing()) {
            dialogBuilder.show();
        }
    }

    public boolean isShowingDialogs() {
        return dialogBuilder.isShowing();
    }

    /* 回收当前的dialog资源 */
    public void recycleClearDialog() {
        // Once cleared, showDialog, closeDialog and setCancel do nothing for this instance.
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
