// Stand-in for WheelView's array adapter: marks the wheel as showing plain items; the wheel draws each item's text.
package com.wx.wheelview.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> {
    public ArrayWheelAdapter(Context context) {
    }
}
