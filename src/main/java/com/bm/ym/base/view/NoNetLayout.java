/*
 * Fills the layout with the ly_no_net error view and passes taps on its image to a
 * NoNetLayoutListener. Taps do nothing when no listener is set or clickEnable is false.
 */
package com.bm.ym.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.ym.R;

/**
 * 网络错误布局
 */

public class NoNetLayout extends LinearLayout {

    public static final int NETWORK_ERROR = 0;
    public static final int HIDE_LAYOUT = 1;
    private final Context context;
    /**
     * Public, so callers can change the image shown.
     */
    public ImageView img;
    private boolean clickEnable = true;
    private NoNetLayoutListener noNetLayoutListener;

    public interface NoNetLayoutListener {
        void OnClick();
    }

    public void setNoNetLayoutListener(NoNetLayoutListener noNetLayoutListener) {
        this.noNetLayoutListener = noNetLayoutListener;
    }

    public NoNetLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public NoNetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Inflating with a null parent drops the root's XML layout params, so match-parent params
        // are set here by hand.
        View view = View.inflate(context, R.layout.ly_no_net, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        img = view.findViewById(R.id.iv_no_net);
        // Forwards the tap only while clickEnable is true and a listener is set; otherwise the tap
        // is ignored.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEnable) {
                    if (noNetLayoutListener != null) {
                        noNetLayoutListener.OnClick();
                    }
                }
            }
        });
        this.addView(view);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
