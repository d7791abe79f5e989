// Stand-in for SmartRefreshLayout: a FrameLayout around one content view (its first child). A vertical drag of more
// than 60dp pulling down while the content is at its top calls onRefresh; pulling up while it is at its bottom calls
// onLoadmore. The content follows the finger by half the drag while pulling; no header or footer is drawn.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final float triggerDistance;
    private OnRefreshListener refreshListener;
    private OnLoadmoreListener loadmoreListener;
    // 刷新/加载中：在finish之前不再响应拖动
    private boolean refreshing;
    private boolean loading;
    private boolean autoRefreshPending;
    private float downX, downY;
    // 1 下拉，-1 上拉，0 没有在拉
    private int pull;

    private final Runnable autoRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            autoRefreshPending = false;
            refresh();
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadmoreListener(OnLoadmoreListener listener) {
        loadmoreListener = listener;
    }

    /**
     * Posted, so the listener set after this call in the same setup is the one called; calls made before it runs
     * are merged into one.
     */
    public void autoRefresh() {
        if (!autoRefreshPending) {
            autoRefreshPending = true;
            post(autoRefreshRunnable);
        }
    }

    @Override
    public void finishRefresh() {
        // Only clears the flag that blocks new pulls. The library also animates its refresh header
        // back out, and this stub has no header to move.
        refreshing = false;
    }

    @Override
    public void finishLoadmore() {
        loading = false;
    }

    private void refresh() {
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    private void loadmore() {
        loading = true;
        if (loadmoreListener != null) {
            loadmoreListener.onLoadmore(this);
        }
    }

    private boolean canScroll(int direction) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content != null && content.canScrollVertically(direction);
    }

    // 下拉到顶或上拉到底，且竖向移动超过touchSlop时接管事件
    private int startsPull(MotionEvent ev) {
        float dx = ev.getX() - downX, dy = ev.getY() - downY;
        if (refreshing || loading || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(dx)) {
            return 0;
        }
        if (dy > 0) {
            return canScroll(-1) ? 0 : 1;
        }
        return canScroll(1) ? 0 : -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                pull = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                pull = startsPull(ev);
                break;
        }
        return pull != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 没有子View接手时由这里接收后续事件
                downX = ev.getX();
                downY = ev.getY();
                pull = 0;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pull == 0) {
                    pull = startsPull(ev);
                }
                if (pull != 0 && content != null) {
                    // 只跟随拉的方向
                    content.setTranslationY(pull > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content != null) {
                    content.setTranslationY(0);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && pull * dy > triggerDistance) {
                    if (pull > 0) {
                        refresh();
                    } else {
                        loadmore();
                    }
                }
                pull = 0;
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
