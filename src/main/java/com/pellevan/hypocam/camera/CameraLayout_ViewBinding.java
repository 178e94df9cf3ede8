/*
 * Binding for CameraLayout that fills its overlay, focus rectangle and flash view fields from a
 * layout and clears them on unbind; a missing view or a wrong type throws at lookup.
 */
package com.pellevan.hypocam.camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellevan.hypocam.R;

public class CameraLayout_ViewBinding implements Unbinder {
  private CameraLayout target;

  public CameraLayout_ViewBinding(CameraLayout target) {
    // With one argument the layout searches its own view tree, since it serves as both target and
    // source.
    this(target, target);
  }

  public CameraLayout_ViewBinding(CameraLayout target, View source) {
    this.target = target;

    target.mOverlay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'mOverlay'", OverlayPreview.class);
    target.mFocusRectView = Utils.findRequiredViewAsType(source, R.id.focusRect, "field 'mFocusRectView'", FocusRectView.class);
    target.mFlashView = Utils.findRequiredView(source, R.id.flashView, "field 'mFlashView'");
  }

  @Override
  public void unbind() {
    CameraLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOverlay = null;
    target.mFocusRectView = null;
    target.mFlashView = null;
  }
}
