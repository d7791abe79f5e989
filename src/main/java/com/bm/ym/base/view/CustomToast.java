/*
 * Shows a short toast with the given text, centred on screen, using one layout that is inflated on
 * the first call. Each later call cancels the previous toast and shows the new text at once, so
 * toasts do not queue up.
 */
package com.bm.ym.base.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.ym.R;

/**
 * 自定义Toast
 */

public class CustomToast {
    /**
     * One shared toast. The layout is inflated once, with the application context, and reused on
     * every call, so no activity is kept by these static fields.
     */
    private static Toast toastStart;
    private static View toastRoot;
    private static TextView mTextView;

    public static void showToast(Context context, String content) {
        // The application context is used both for inflating and for building the Toast.
        context = context.getApplicationContext();
        if (toastStart == null) {
            // Only the first call inflates the layout; later calls reuse toastRoot and mTextView.
            toastRoot = LayoutInflater.from(context).inflate(R.layout.ly_toast, null);
            mTextView = toastRoot.findViewById(R.id.message);
            mTextView.setText(content);
            toastStart = new Toast(context);
            toastStart.setGravity(Gravity.CENTER, 0, 0);
            toastStart.setDuration(Toast.LENGTH_SHORT);
            toastStart.setView(toastRoot);
        } else {
            if (toastStart != null) {
                toastStart.cancel();
            }
            // The text is updated before showing, and a new Toast wraps the same root view.
            mTextView.setText(content);
            toastStart = new Toast(context);
            toastStart.setGravity(Gravity.CENTER, 0, 0);
            toastStart.setDuration(Toast.LENGTH_SHORT);
            toastStart.setView(toastRoot);
        }
        toastStart.show();
    }
}
