/*
 * Inflates the shared ly_comm_bar title bar into this layout and keeps references to its back
 * button, centre title, right text and right image. Callers set the title through setTitle and get
 * the other views from the getters to attach listeners or content.
 */
package com.bm.ym.base.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.ym.R;

public class TitleBarView extends LinearLayout {

    private TextView tv_right_title;
    private ImageButton ib_left_back;
    private ImageView ib_right_more;
    private TextView tv_title;

    public TitleBarView(Context context) {
        super(context);
        initView(context);
    }

    public TitleBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TitleBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // Views are found on the inflated child, so the ids must exist in ly_comm_bar or these
        // fields stay null.
        View view = View.inflate(context, R.layout.ly_comm_bar, null);
        addView(view);
        ib_left_back = view.findViewById(R.id.ib_left_back);
        ib_right_more = view.findViewById(R.id.ib_right_more);
        tv_title = view.findViewById(R.id.tv_centre_title);
        tv_right_title = view.findViewById(R.id.tv_right_title);
    }

    /**
     * A null or empty title is ignored and the previous text stays.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title))
            tv_title.setText(title);
    }

    public ImageButton getTitleLeftView() {
        return ib_left_back;
    }

    public TextView getTitleRightTextView() {
        return tv_right_title;
    }

    public ImageView getTitleRightImgView() {
        return ib_right_more;
    }
}
