/*
 * Binding used by ButterKnife.bind(this, view) for CameraFragment_gplus: the constructor finds the
 * overlay, focus rectangle and flash view in the given layout and writes them into the fragment's
 * fields, throwing if one is missing or of the wrong type.
 */
package com.pellevan.hypocam.camera;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pellevan.hypocam.R;

public class CameraFragment_gplus_ViewBinding implements Unbinder {
  private CameraFragment_gplus target;

  public CameraFragment_gplus_ViewBinding(CameraFragment_gplus target, View source) {
    this.target = target;

    target.mOverlay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'mOverlay'", OverlayPreview.class);
    target.mFocusRectView = Utils.findRequiredViewAsType(source, R.id.focusRect, "field 'mFocusRectView'", FocusRectView.class);
    target.mFlashView = Utils.findRequiredView(source, R.id.flashView, "field 'mFlashView'");
  }

  @Override
  public void unbind() {
    CameraFragment_gplus target = this.target;
    // Clearing target first makes every later unbind call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mOverlay = null;
    target.mFocusRectView = null;
    target.mFlashView = null;
  }
}
