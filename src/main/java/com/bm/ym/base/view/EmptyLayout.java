/*
 * LinearLayout that fills itself with R.layout.ly_empty in both constructors, so it works from
 * code and from XML.
 */
package com.bm.ym.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.bm.ym.R;

/**
 * 暂无数据布局，列表为空时显示
 */
public class EmptyLayout extends LinearLayout {

    public EmptyLayout(Context context) {
        super(context);
        init(context);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // attachToRoot true adds the inflated views directly as children of this layout.
        LayoutInflater.from(context).inflate(R.layout.ly_empty, this, true);
    }
}
