/*
 * Binds a CameraFragment's layout views and click handlers to the fragment and later undoes that
 * binding. The constructor looks up each view by id under source, assigns six of them to fragment
 * fields, and gives nine of them debounced click listeners that forward to the fragment's handler
 * methods. The clicked views are kept in this object's fields so unbind can detach their
 * listeners. unbind works once per instance; a second call throws IllegalStateException.
 */
package com.pellevan.hypocam.camera;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.pellevan.hypocam.R;

public class CameraFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; set to null by unbind, which marks the binding as cleared.
   */
  private CameraFragment target;

  /**
   * Each of these view fields exists only so unbind can remove the listener it attached.
   */
  private View flashButtonView;

  private View switchButtonView;

  private View newsView;

  private View libraryView;

  private View shootView;

  private View gridView;

  private View contrastView;

  private View exposureView;

  private View colorView;

  @UiThread
  public CameraFragment_ViewBinding(CameraFragment target, View source) {
    this.target = target;

    // Throws if no view with this id exists under source or it is not of the given class; the
    // quoted text names the field in that error message.
    target.mOverlay = Utils.findRequiredViewAsType(source, R.id.overlay, "field 'mOverlay'", OverlayPreview.class);
    target.mColorListView = Utils.findRequiredViewAsType(source, R.id.colorScrollView, "field 'mColorListView'", CameraColorView.class);
    target.mFocusRectView = Utils.findRequiredViewAsType(source, R.id.focusRect, "field 'mFocusRectView'", FocusRectView.class);
    View view;
    // One lookup serves both the field and the listener: the view is cast for mFlashButton, and
    // the uncast reference is kept for unbind.
    view = Utils.findRequiredView(source, R.id.camera_flash, "field 'mFlashButton' and method 'onClickFlash'");
    target.mFlashButton = Utils.castView(view, R.id.camera_flash, "field 'mFlashButton'", ImageButton.class);
    flashButtonView = view;
    // ButterKnife's debouncing listener ignores a click that arrives before the previous debounced
    // click has finished, so a fast double tap runs onClickFlash once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFlash(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_switch, "field 'mSwitchButton' and method 'onClickSwitch'");
    target.mSwitchButton = Utils.castView(view, R.id.camera_switch, "field 'mSwitchButton'", ImageButton.class);
    switchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSwitch(p0);
      }
    });
    // Stored as a plain View with no cast and no listener, so unbind only has to null it.
    target.mFlashView = Utils.findRequiredView(source, R.id.flashView, "field 'mFlashView'");
    // The news, library and shoot handlers take no argument, so the clicked view p0 is dropped;
    // the other handlers receive it.
    view = Utils.findRequiredView(source, R.id.news, "method 'onClickNews'");
    newsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNews();
      }
    });
    view = Utils.findRequiredView(source, R.id.library, "method 'onClickAlbum'");
    libraryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAlbum();
      }
    });
    view = Utils.findRequiredView(source, R.id.shoot, "method 'onClickShoot'");
    shootView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShoot();
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_grid, "method 'onClickGrid'");
    gridView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGrid(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_contrast, "method 'onClickContrast'");
    contrastView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickContrast(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_exposure, "method 'onClickExposure'");
    exposureView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickExposure(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_color, "method 'onClickColor'");
    colorView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickColor(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The field is read into a local and nulled before anything else, so a repeated unbind fails
    // at the null check.
    CameraFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment holds no references to the bound views.
    target.mOverlay = null;
    target.mColorListView = null;
    target.mFocusRectView = null;
    target.mFlashButton = null;
    target.mSwitchButton = null;
    target.mFlashView = null;

    // Each anonymous listener captures target, so clearing it also drops the view's path back to
    // the fragment.
    flashButtonView.setOnClickListener(null);
    flashButtonView = null;
    switchButtonView.setOnClickListener(null);
    switchButtonView = null;
    newsView.setOnClickListener(null);
    newsView = null;
    libraryView.setOnClickListener(null);
    libraryView = null;
    shootView.setOnClickListener(null);
    shootView = null;
    gridView.setOnClickListener(null);
    gridView = null;
    contrastView.setOnClickListener(null);
    contrastView = null;
    exposureView.setOnClickListener(null);
    exposureView = null;
    colorView.setOnClickListener(null);
    colorView = null;
  }
}
