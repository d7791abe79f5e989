// Stand-in for WheelView: draws five rows of the list with the selected item in the middle (Holo skin: lines around
// it); dragging up or down moves the selection row by row, tapping a row selects it. The first item is selected.
package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends View {
    private static final int VISIBLE_ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private List<?> data = new ArrayList<>();
    private Skin skin;
    private WheelViewStyle style = new WheelViewStyle();
    private int selection;
    private float downY;
    private int downSelection;
    private boolean moved;

    public enum Skin {
        Holo
    }

    public static class WheelViewStyle {
        // 单位sp
        public int textSize = 14;
        public int selectedTextSize = 16;
        public int selectedTextColor = Color.BLACK;
    }

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setWheelData(List<?> data) {
        this.data = data;
        selection = 0;
        invalidate();
    }

    public void setWheelAdapter(ArrayWheelAdapter<?> adapter) {
        // The adapter is ignored here: each row is drawn as String.valueOf of its data item,
        // whereas the library builds its item views from the adapter.
        invalidate();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        invalidate();
    }

    public Object getSelectionItem() {
        return data.isEmpty() ? null : data.get(selection);
    }

    private float rowHeight() {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = resolveSize((int) (rowHeight() * VISIBLE_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float top = (getHeight() - row) / 2;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = -VISIBLE_ROWS / 2; i <= VISIBLE_ROWS / 2; i++) {
            int index = selection + i;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            paint.setTextSize(sp(i == 0 ? style.selectedTextSize : style.textSize));
            paint.setColor(i == 0 ? style.selectedTextColor : Color.GRAY);
            float baseline = top + i * row + row / 2 - (paint.descent() + paint.ascent()) / 2;
            canvas.drawText(String.valueOf(data.get(index)), getWidth() / 2f, baseline, paint);
        }
        if (skin == Skin.Holo) {
            paint.setColor(style.selectedTextColor);
            paint.setStrokeWidth(2);
            canvas.drawLine(0, top, getWidth(), top, paint);
            canvas.drawLine(0, top + row, getWidth(), top + row, paint);
        }
    }

    private void select(int index) {
        selection = Math.max(0, Math.min(data.size() - 1, index));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data.isEmpty()) {
            return false;
        }
        float row = rowHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downSelection = selection;
                moved = false;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    moved = true;
                }
                if (moved) {
                    // 向上拖动选中下面的项
                    select(downSelection - Math.round(dy / row));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!moved) {
                    // 点击某一行即选中它
                    float top = (getHeight() - row) / 2;
                    select(selection + (int) Math.floor((event.getY() - top) / row));
                    performClick();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
