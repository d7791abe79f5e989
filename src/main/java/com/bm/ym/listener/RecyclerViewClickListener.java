/*
 * Reports a click on an item view together with its position.
 */
package com.bm.ym.listener;

import android.view.View;

public interface RecyclerViewClickListener {
    void onItemClick(View view, int position);
}
