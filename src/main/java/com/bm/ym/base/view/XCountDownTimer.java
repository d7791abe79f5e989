/*
 * Counts down for a verification-code button: on each tick it disables the TextView and shows the
 * whole seconds left, and at the end it enables the view again and restores its label.
 */
package com.bm.ym.base.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.bm.ym.R;

public class XCountDownTimer extends CountDownTimer {

    private TextView tv;
    private Context context;

    public XCountDownTimer(Context context, TextView tv, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
        this.context = context;
    }

    @Override
    public void onFinish() {
        tv.setEnabled(true);
        tv.setText(R.string.get_verification_code);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        tv.setEnabled(false);
        // Integer division truncates, so 59500 ms shows 59; the to_obtain string needs a
        // placeholder that accepts a long.
        tv.setText(String.format(context.getString(R.string.to_obtain), millisUntilFinished / 1000));
    }
}
