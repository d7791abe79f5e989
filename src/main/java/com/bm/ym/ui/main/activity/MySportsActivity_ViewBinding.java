package com.bm.ym.ui.main.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bm.ym.R;
import com.bm.ym.base.view.EmptyLayout;
import com.bm.ym.base.view.TitleBarView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * Binds MySportsActivity's four views by id. unbind() clears them again.
 */
public class MySportsActivity_ViewBinding implements Unbinder {
  private MySportsActivity target;

  @UiThread
  public MySportsActivity_ViewBinding(MySportsActivity target) {
    // Uses the window's decor view as the root, so the ids are looked up across the whole window.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MySportsActivity_ViewBinding(MySportsActivity target, View source) {
    this.target = target;

    // Throws if a view is missing or has the wrong type. The quoted field name is used in that
    // error.
    target.tbvTitle = Utils.findRequiredViewAsType(source, R.id.tbv_title, "field 'tbvTitle'", TitleBarView.class);
    target.noDataLy = Utils.findRequiredViewAsType(source, R.id.no_data_ly, "field 'noDataLy'", EmptyLayout.class);
    target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
    target.pullRefreshView = Utils.findRequiredViewAsType(source, R.id.pull_refresh_view, "field 'pullRefreshView'", SmartRefreshLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MySportsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields so that a second unbind fails the check above.
    this.target = null;

    target.tbvTitle = null;
    target.noDataLy = null;
    target.rv = null;
    target.pullRefreshView = null;
  }
}
