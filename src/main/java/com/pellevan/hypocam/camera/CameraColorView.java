/*
 * Shows the six colour-filter choices as a horizontal list of labelled swatches and reports the
 * chosen one as an int code. A selection updates the adapter's highlight, records the position in
 * mColor and notifies the registered listener. A click only moves the highlight. setColorFilter
 * changes the highlight and mColor without notifying the listener. The adapter keeps its own
 * index, which repaints rows only when that index changes.
 */
package com.pellevan.hypocam.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellevan.common.HorizontalListView;
import com.pellevan.hypocam.R;

import java.util.ArrayList;
import java.util.List;

public class CameraColorView extends HorizontalListView {
    public static final int COLOR_FILTER_NONE = 0;
    public static final int COLOR_FILTER_RED = 1;
    public static final int COLOR_FILTER_GREEN = 2;
    public static final int COLOR_FILTER_BLUE = 3;
    public static final int COLOR_FILTER_YELLOW = 4;
    public static final int COLOR_FILTER_ORANGE = 5;
    /**
     * Holds the list position of the last selection, which doubles as one of the COLOR_FILTER_*
     * codes.
     */
    private int mColor = COLOR_FILTER_NONE;
    private OnColorChangeListener mOnColorChangeListener;

    public CameraColorView(Context context) {
        super(context, null);
        init();
    }

    public CameraColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The labels are added in the same order as the COLOR_FILTER_* values, so a position
        // equals its code (for example, index 3 is "BLUE" and COLOR_FILTER_BLUE).
        List<String> items = new ArrayList<>();
        items.add("NONE");
        items.add("RED");
        items.add("GREEN");
        items.add("BLUE");
        items.add("YELLOW");
        items.add("ORANGE");

        final ColorAdapter adapter = new ColorAdapter(getContext(), R.layout.color_item, items);
        setAdapter(adapter);

        // A click only repaints the highlight; mColor and the listener are left unchanged here.
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                adapter.setCurrentIndex(position);
            }
        });

        // Selection is the path that commits a new filter: highlight, store the position as the
        // code, then tell the listener.
        setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCurrentIndex(position);
                mColor = position;
                if (mOnColorChangeListener != null)
                    mOnColorChangeListener.onColorChanged(mColor);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Tracks which row is highlighted so getView can colour its text and choose its swatch image.
     */
    class ColorAdapter extends ArrayAdapter<String> {
        private int mCurrentIndex = 0;

        public ColorAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        public ColorAdapter(Context context, int resource, List<String> items) {
            super(context, resource, items);
        }

        int currentIndex() {
            return mCurrentIndex;
        }

        /**
         * Skips notifyDataSetChanged when the index is unchanged, so re-selecting the same row
         * causes no redraw.
         */
        void setCurrentIndex(int index) {
            if (index != mCurrentIndex) {
                mCurrentIndex = index;
                notifyDataSetChanged();
            }

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            View view = convertView;
            // Recycled rows are reused, so every field below is set on each call to clear the
            // state left by another position.
            if (view == null) {
                view = inflater.inflate(R.layout.color_item, parent, false);
            }

            ((TextView) view.findViewById(R.id.textView)).setText(getItem(position));
            ((TextView) view.findViewById(R.id.textView)).setTextColor(getResources().getColor(position == mCurrentIndex ? R.color.item_selected : R.color.item_unselected));

            // Only the NONE row has its own selected image; every other selected row shares one
            // image, and unselected rows all use R.drawable.color.
            switch (position) {
                case COLOR_FILTER_NONE:
                    ((ImageView) view.findViewById(R.id.image)).setImageResource(position == mCurrentIndex ? R.drawable.color_none_selected : R.drawable.color);
                    break;
                default:
                    ((ImageView) view.findViewById(R.id.image)).setImageResource(position == mCurrentIndex ? R.drawable.color_selected : R.drawable.color);
                    break;
            }

            return view;
        }


    }

    public interface OnColorChangeListener {
        void onColorChanged(int val);
    }

    public int getColorFilter() {
        return mColor;
    }

    /**
     * The adapter cast relies on init having installed a ColorAdapter; a code outside 0..5 matches
     * no row, so nothing is highlighted.
     */
    public void setColorFilter(int color) {
        mColor = color;
        ((ColorAdapter)getAdapter()).setCurrentIndex(color);
    }

    public void setOnValueChangeListener(OnColorChangeListener listener) {
        mOnColorChangeListener = listener;
    }
}
