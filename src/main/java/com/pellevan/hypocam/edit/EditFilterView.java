/*
 * Shows the available filters as a horizontal strip: a leading "none" entry, the filters of each
 * group that is the default group or enabled in settings, and a trailing "+" entry. Selection
 * turns taps into listener calls. The last entry asks to store, re-selecting the current real
 * filter flags a settings request, and any other choice changes the filter. getFilterId rebuilds
 * the same ordering without a view, so callers such as SavingTask can turn an adapter position
 * into a lookup drawable.
 */
package com.pellevan.hypocam.edit;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.pellevan.common.HorizontalListView;
import com.pellevan.hypocam.MyTextView;
import com.pellevan.hypocam.R;
import com.pellevan.hypocam.SettingsHelper;
import com.pellevan.hypocam.news.Filters;

import java.util.ArrayList;
import java.util.List;

public class EditFilterView extends HorizontalListView {
    /**
     * mBitmapID holds the lookup drawable applied as the filter; mThumbID is the preview image
     * shown in the strip.
     */
    class FilterItem {
        public String mName;
        public String mID;
        public int mBitmapID;
        public int mThumbID;

        FilterItem(final String name, final int thumb, final int id) {
            mName = name;
            mBitmapID = id;
            mThumbID = thumb;
        }
    }

    class FilterAdapter extends ArrayAdapter<FilterItem> {
        /**
         * Starts at 0, the "none" entry, so a fresh adapter highlights no filter.
         */
        private int mCurrentIndex = 0;

        public FilterAdapter(final Context context, final int resource) {
            super(context, resource);
        }

        public FilterAdapter(final Context context, final int resource, final List<FilterItem> objects) {
            super(context, resource, objects);
        }

        int currentIndex() {
            return mCurrentIndex;
        }

        void setCurrentIndex(int index) {
            if (index != mCurrentIndex) {
                mCurrentIndex = index;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = convertView;
            if (view == null)
                view = inflater.inflate(R.layout.filter_item, parent, false);

            // select and unselect are opposite indicators, toggled by whether this row is current.
            view.findViewById(R.id.select).setVisibility(position == mCurrentIndex ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.unselect).setVisibility(position == mCurrentIndex ? View.GONE : View.VISIBLE);

            view.findViewById(R.id.none).setSelected(position == mCurrentIndex);

            ((ImageView) view.findViewById(R.id.none)).setImageResource(position == mCurrentIndex ? R.drawable.none : R.drawable.none_off);

            // first item is "none", last item is "+"
            if (position == 0 || position == getCount() - 1) {
                view.findViewById(R.id.image).setVisibility(View.GONE);
                view.findViewById(R.id.text).setVisibility(View.GONE);
                view.findViewById(R.id.text2).setVisibility(View.GONE);

                // Of the two fixed entries, the last shows only its label in text2 and the first
                // only the none icon.
                if (position == getCount() - 1) {
                    view.findViewById(R.id.none).setVisibility(View.GONE);
                    view.findViewById(R.id.text2).setVisibility(View.VISIBLE);
                    ((MyTextView) view.findViewById(R.id.text2)).setText(getItem(position).mName);
                } else {
                    view.findViewById(R.id.text2).setVisibility(View.GONE);
                    view.findViewById(R.id.none).setVisibility(View.VISIBLE);
                }
            } else {
                view.findViewById(R.id.image).setVisibility(View.VISIBLE);
                view.findViewById(R.id.text2).setVisibility(View.GONE);
                view.findViewById(R.id.none).setVisibility(View.GONE);
                view.findViewById(R.id.text).setVisibility(View.VISIBLE);

                ((MyTextView) view.findViewById(R.id.text)).setText(getItem(position).mName);
                ((MyTextView) view.findViewById(R.id.text)).setLetterSpacing(3);
                ((MyTextView) view.findViewById(R.id.text)).setTextColor(position == mCurrentIndex ? Color.WHITE : 0xff555555);
            }

            ((ImageView) view.findViewById(R.id.image)).setImageResource(getItem(position).mThumbID);
            return view;
        }
    }

    private OnFilterListener mOnFilterListener;

    public EditFilterView(final Context context) {
        super(context, null);
        init();
    }

    public EditFilterView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Same effect as setCurrentIndex: moves the highlight without calling the listener.
     */
    public void setCurrent(int index) {
        ((FilterAdapter) getAdapter()).setCurrentIndex(index);
    }

    public String getCurrentFilterLabel() {
        int index = ((FilterAdapter) getAdapter()).currentIndex();
        return ((FilterAdapter) getAdapter()).getItem(index).mName;
    }

    /**
     * Returns the lookup drawable of the entry at the given position, independent of the
     * highlight.
     */
    public int getCurrentFilterId(int index) {
        return ((FilterAdapter) getAdapter()).getItem(index).mBitmapID;
    }

    public String getCurrentFilterLabel(int index) {
        return ((FilterAdapter) getAdapter()).getItem(index).mName;
    }

    public void update() {
        // A new adapter starts at index 0, so rebuilding after filter groups are toggled also
        // resets the highlight to "none".
        FilterAdapter adapter = new FilterAdapter(getContext(), R.layout.filter_item, createFilterList());
        setAdapter(adapter);
    }

    private ArrayList<FilterItem> createFilterList() {
        ArrayList<FilterItem> list = new ArrayList<>();

        // Entry 0 is always "none" and the last entry is always "+", so filters occupy positions 1
        // to getCount() - 2.
        list.add(new FilterItem("x", R.drawable.thumb_empty, R.drawable.empty));

        List<Filters.Item> items = Filters.getInstance().get();
        for (int i = 0; i < items.size(); ++i) {
            Filters.Item item = items.get(i);
            // A group is shown if its id equals "default" ignoring case, or if its stored state is
            // on. The order here must match getFilterId.
            boolean select = "default".equalsIgnoreCase(item.id) || SettingsHelper.getFilterState(item.id, getContext());
            if (select) {
                for (int k = 0; k < item.list.size(); ++k) {
                    list.add(new FilterItem(
                            item.list.get(k).name,
                            item.list.get(k).thumb_id,
                            item.list.get(k).lookup_id));
                }
            }
        }

        list.add(new FilterItem("+", R.drawable.empty, R.drawable.empty));

        return list;
    }

    /**
     * Mirrors createFilterList with lookup ids only. Index i here and adapter position i name the
     * same filter as long as group states are unchanged between the two builds. Example: with one
     * enabled group of three filters the list is [empty, f1, f2, f3, empty]. Index 2 gives f2,
     * while index 7 or -1 falls back to element 0.
     */
    static public int getFilterId(Context context, int index) {
        ArrayList<Integer> list = new ArrayList<>();

        list.add(R.drawable.empty);

        List<Filters.Item> items = Filters.getInstance().get();
        for (int i = 0; i < items.size(); ++i) {
            Filters.Item item = items.get(i);
            boolean select = "default".equalsIgnoreCase(item.id) || SettingsHelper.getFilterState(item.id, context);
            if (select) {
                for (int k = 0; k < item.list.size(); ++k) {
                    list.add(item.list.get(k).lookup_id);
                }
            }
        }


        // Placeholder matching the "+" entry, so the indices line up with the adapter.
        list.add(R.drawable.empty);

        if (index >= 0 && index < list.size()) {
            return (int) list.get(index);
        }
        return (int) list.get(0);
    }

    private void init() {
        // Filters must be initialised before createFilterList reads its groups.
        Filters.getInstance().init(getContext());
        ArrayList<FilterItem> list = createFilterList();

        final FilterAdapter adapter = new FilterAdapter(getContext(), R.layout.filter_item, list);
        setAdapter(adapter);

        // Clicks do nothing; all behaviour comes from the selection listener.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
            }
        });

        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The "+" entry only triggers onFilterStore, and the highlight stays on the
                // previous filter.
                if (position == getAdapter().getCount() - 1) {
                    if (mOnFilterListener != null)
                        mOnFilterListener.onFilterStore();
                } else {
                    // re-selecting the current real filter opens its settings
                    boolean change = false;
                    // change is true only when the tapped entry is already current and is a real
                    // filter, never "none" or "+".
                    if (((FilterAdapter) getAdapter()).currentIndex() == position && position != 0 && position != getAdapter().getCount() - 1)
                        change = true;

                    ((FilterAdapter) getAdapter()).setCurrentIndex(position);
                    if (mOnFilterListener != null)
                        mOnFilterListener.onFilterChanged(position, change);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        setSelection(0);
    }

    public void setOnFilterListener(OnFilterListener onFilterListener) {
        mOnFilterListener = onFilterListener;
    }

    public interface OnFilterListener {
        /**
         * setting is true when the current real filter was selected again.
         */
        void onFilterChanged(int index, boolean setting);

        void onFilterStore();
    }

    public int getCurrentIndex() {
        return ((FilterAdapter) getAdapter()).currentIndex();
    }

    public void setCurrentIndex(int index) {
        ((FilterAdapter) getAdapter()).setCurrentIndex(index);
    }
}
