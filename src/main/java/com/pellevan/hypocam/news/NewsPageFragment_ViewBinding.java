/*
 * Binds a NewsPageFragment to its inflated view when the fragment calls ButterKnife.bind. The
 * constructor fills mNewsArticleView from listView2 and sends debounced clicks on the close view
 * to onClickClose. unbind clears the field and the listener, and throws if called a second time.
 */
package com.pellevan.hypocam.news;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.hypocam.R;

public class NewsPageFragment_ViewBinding implements Unbinder {
  private NewsPageFragment target;

  /**
   * Held so unbind can remove the close button's listener.
   */
  private View view7f0900b0;

  public NewsPageFragment_ViewBinding(final NewsPageFragment target, View source) {
    this.target = target;

    View view;
    target.mNewsArticleView = Utils.findRequiredViewAsType(source, R.id.listView2, "field 'mNewsArticleView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onClickClose'");
    view7f0900b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
  }

  @Override
  public void unbind() {
    NewsPageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewsArticleView = null;

    view7f0900b0.setOnClickListener(null);
    view7f0900b0 = null;
  }
}
