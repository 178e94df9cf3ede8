/*
 * Connects a StoreFragment to its layout. The constructor assigns the two lists and the top bar
 * into the fragment's fields and routes clicks on the close view to onClickClose. unbind later
 * reverses every one of those steps. The close view is kept in a field so that unbind can detach
 * its listener.
 */
package com.pellevan.hypocam.store;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.hypocam.R;

public class StoreFragment_ViewBinding implements Unbinder {
  private StoreFragment target;

  private View view7f0800b1;

  public StoreFragment_ViewBinding(final StoreFragment target, View source) {
    this.target = target;

    View view;
    target.mStoreListView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'mStoreListView'", RecyclerView.class);
    target.mStoreArticleView = Utils.findRequiredViewAsType(source, R.id.listView2, "field 'mStoreArticleView'", RecyclerView.class);
    target.mTopBarView = Utils.findRequiredView(source, R.id.top_bar, "field 'mTopBarView'");
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap reaches onClickClose once.
    view = Utils.findRequiredView(source, R.id.close, "method 'onClickClose'");
    view7f0800b1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    StoreFragment target = this.target;
    // Clearing target first makes a second unbind fail at once rather than nulling fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mStoreListView = null;
    target.mStoreArticleView = null;
    target.mTopBarView = null;

    view7f0800b1.setOnClickListener(null);
    view7f0800b1 = null;
  }
}
