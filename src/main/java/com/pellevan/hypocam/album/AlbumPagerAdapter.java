/*
 * Keeps a list of ready-made page views for a ViewPager and lets pages be added and removed at
 * runtime. Each view serves as its own page key, so instantiateItem attaches the stored view and
 * isViewFromObject compares by identity.
 */
package com.pellevan.hypocam.album;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class AlbumPagerAdapter extends PagerAdapter {
    private LayoutInflater mInflater;
    private Context mContext;
    private ArrayList<View> views = new ArrayList<View>();

    public AlbumPagerAdapter(Context context) {
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemPosition(Object object) {
        // A view that is no longer in the list reports POSITION_NONE, which makes ViewPager drop
        // its page after notifyDataSetChanged.
        int index = views.indexOf(object);
        if (index==-1)
            return POSITION_NONE;
        else
            return index;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = views.get(position);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    public int addView(View v) {
        return addView(v, views.size());
    }

    /**
     * position must lie between 0 and the current size; the pages after it shift right by one.
     */
    public int addView(View v, int position) {
        views.add(position, v);
        notifyDataSetChanged();
        return position;
    }

    /**
     * v must be in the list; otherwise indexOf gives -1 and views.remove throws after the adapter
     * has already been detached.
     */
    public int removeView(ViewPager pager, View v) {
        return removeView(pager, views.indexOf(v));
    }

    public int removeView(ViewPager pager, int position) {
        // Detaching and reattaching the adapter makes ViewPager rebuild every page from the
        // shortened list instead of tracking the position changes.
        pager.setAdapter(null);
        views.remove(position);
        pager.setAdapter(this);
        return position;
    }

    public View getView(int position) {
        return views.get(position);
    }
}
