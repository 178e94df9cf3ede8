/*
 * Connects an EditFragment to its layout using the ButterKnife library. The constructor looks up
 * four views into the fragment's fields and wires four buttons to its reset, close, save and
 * delete handlers. Each button is kept in a field so that unbind can remove its listener. unbind
 * may run only once; afterwards the fragment's view fields are null.
 */
package com.pellevan.hypocam.edit;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.hypocam.R;

public class EditFragment_ViewBinding implements Unbinder {
  private EditFragment target;

  /**
   * Button references held only so that unbind can detach their click listeners.
   */
  private View view7f0900f2;

  private View view7f0900ed;

  private View view7f0900f3;

  private View view7f0900ee;

  public EditFragment_ViewBinding(final EditFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup names the field or method it serves, which ButterKnife puts in the error it
    // throws when the view is missing from source.
    target.mProcessList = Utils.findRequiredViewAsType(source, R.id.process_list, "field 'mProcessList'", EditProcessView.class);
    target.mFilterList = Utils.findRequiredViewAsType(source, R.id.filter_list, "field 'mFilterList'", EditFilterView.class);
    target.mOrgView = Utils.findRequiredViewAsType(source, R.id.orgView, "field 'mOrgView'", ImageView.class);
    target.mAdjustmentContainer = Utils.findRequiredViewAsType(source, R.id.adjustment, "field 'mAdjustmentContainer'", FrameLayout.class);
    view = Utils.findRequiredView(source, R.id.edit_reset, "method 'onClickReset'");
    view7f0900f2 = view;
    // DebouncingOnClickListener debounces rapid repeated clicks, guarding the handler against
    // double taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReset();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_close, "method 'onClickClose'");
    view7f0900ed = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClose();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_save, "method 'onClickSave'");
    view7f0900f3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.edit_delete, "method 'onClickDelete'");
    view7f0900ee = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDelete();
      }
    });
  }

  @Override
  public void unbind() {
    EditFragment target = this.target;
    // A second unbind fails fast, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProcessList = null;
    target.mFilterList = null;
    target.mOrgView = null;
    target.mAdjustmentContainer = null;

    // Removing the listeners drops the anonymous classes' references to the fragment, so these
    // views no longer keep it reachable.
    view7f0900f2.setOnClickListener(null);
    view7f0900f2 = null;
    view7f0900ed.setOnClickListener(null);
    view7f0900ed = null;
    view7f0900f3.setOnClickListener(null);
    view7f0900f3 = null;
    view7f0900ee.setOnClickListener(null);
    view7f0900ee = null;
  }
}
