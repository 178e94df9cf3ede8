/*
 * Binds four views of the AlbumFragment layout to its fields by resource id, and clears them again
 * on unbind.
 */
package com.pellevan.hypocam.album;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;
import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;

public class AlbumFragment_ViewBinding implements Unbinder {
  private AlbumFragment target;

  public AlbumFragment_ViewBinding(AlbumFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type; the quoted
    // string names the field in that error message.
    target.mTabLayout = Utils.findRequiredViewAsType(source, R.id.album_tabLayout, "field 'mTabLayout'", TabLayout.class);
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.album_pager, "field 'mViewPager'", ViewPager.class);
    target.mRefresh = Utils.findRequiredViewAsType(source, R.id.swipe_refresh, "field 'mRefresh'", SwipeRefreshLayout.class);
    target.mEmptyTextView = Utils.findRequiredViewAsType(source, R.id.empty_text, "field 'mEmptyTextView'", MyTextView.class);
  }

  @Override
  public void unbind() {
    AlbumFragment target = this.target;
    // unbind may run only once: a second call finds target null and throws. Nulling the fields
    // drops the fragment's references to its views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabLayout = null;
    target.mViewPager = null;
    target.mRefresh = null;
    target.mEmptyTextView = null;
  }
}
