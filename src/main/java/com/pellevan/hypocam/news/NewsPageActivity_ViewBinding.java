/*
 * Binds a NewsPageActivity to its views. The constructor looks up the required article list and
 * close button in the source view, and sends debounced clicks on the close button to onClickClose.
 * unbind undoes both and may run only once.
 */
package com.pellevan.hypocam.news;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.hypocam.R;

public class NewsPageActivity_ViewBinding implements Unbinder {
  private NewsPageActivity target;

  /**
   * Kept so unbind can detach the click listener from the close button it was registered on.
   */
  private View view7f0900b0;

  public NewsPageActivity_ViewBinding(NewsPageActivity target) {
    // Binds against the window's decor view, so both views must already be in the activity's
    // content when this runs.
    this(target, target.getWindow().getDecorView());
  }

  public NewsPageActivity_ViewBinding(final NewsPageActivity target, View source) {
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
    NewsPageActivity target = this.target;
    // A second unbind finds target already null and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mNewsArticleView = null;

    view7f0900b0.setOnClickListener(null);
    view7f0900b0 = null;
  }
}
