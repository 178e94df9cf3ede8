/*
 * Shows a horizontal strip of seven fixed aspect ratios and reports the chosen crop to a listener
 * as one of the EDIT_CROP constants. The adapter's current index drives the highlight. mCropIndex
 * remembers the last selection, so selecting the same item again toggles back to free crop. Free
 * crop is not a list entry: it is index -1, for which both getCrop and the listener report
 * EDIT_CROP_FREE.
 */
package com.pellevan.hypocam.edit;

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

public class EditCropView extends HorizontalListView {
    /**
     * One ratio entry. mID is the EDIT_CROP constant reported to listeners, which differs from the
     * list position. The two drawables serve the highlighted and the other rows.
     */
    class ListItem {
        String mName;
        int mNormalID;
        int mDisabledID;
        int mID;

        ListItem(String name, int id, int normal, int disable) {
            mName = name;
            mID = id;
            mNormalID = normal;
            mDisabledID = disable;
        }
    }

    /**
     * EDIT_CROP_FREE has no list item, so list position p holds constant p + 1. Position 0 is 3:2
     * (1) and position 6 is 2:3 (7).
     */
    public static final int EDIT_CROP_FREE = 0;
    public static final int EDIT_CROP_3_2 = 1;
    public static final int EDIT_CROP_4_3 = 2;
    public static final int EDIT_CROP_5_4 = 3;
    public static final int EDIT_CROP_1_1 = 4;
    public static final int EDIT_CROP_4_5 = 5;
    public static final int EDIT_CROP_3_4 = 6;
    public static final int EDIT_CROP_2_3 = 7;


    class CropAdapter extends ArrayAdapter<ListItem> {
        /**
         * -1 means nothing is highlighted, that is, free crop.
         */
        private int mCurrentIndex = -1;

        public CropAdapter(final Context context, final int resource) {
            super(context, resource);
        }

        public CropAdapter(final Context context, final int resource, final List<ListItem> objects) {
            super(context, resource, objects);
        }

        int currentIndex() {
            return mCurrentIndex;
        }

        void setCurrentIndex(int index) {
            // Redraws only when the index actually changes, so repeating the same value triggers
            // no refresh.
            if (index != mCurrentIndex) {
                mCurrentIndex = index;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Rows are recycled through convertView, so text, color and image are set on every
            // call, not only after inflating.
            View view = convertView;
            if (view == null)
                view = inflater.inflate(R.layout.color_item, parent, false);
            ((TextView) view.findViewById(R.id.textView)).setText(getItem(position).mName);
            ((TextView) view.findViewById(R.id.textView)).setTextColor(getResources().getColor(position == mCurrentIndex ? R.color.item_selected : R.color.item_unselected));

            final ImageView imageView = view.findViewById(R.id.image);
            final int index = mCurrentIndex;
            imageView.setImageResource(position == index ? getItem(position).mNormalID : getItem(position).mDisabledID);
            return view;
        }
    }

    private int mCropIndex = 3;
    private OnCropChangeListener mOnCropChangeListener;

    public EditCropView(final Context context) {
        super(context, null);
        init();
    }

    public EditCropView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        ArrayList<ListItem> list = new ArrayList<>();
        list.add(new ListItem("3:2", EDIT_CROP_3_2, R.drawable.crop_3_2, R.drawable.crop_3_2_disabled));
        list.add(new ListItem("4:3", EDIT_CROP_4_3, R.drawable.crop_4_3, R.drawable.crop_4_3_disabled));
        list.add(new ListItem("5:4", EDIT_CROP_5_4, R.drawable.crop_5_4, R.drawable.crop_5_4_disabled));
        list.add(new ListItem("1:1", EDIT_CROP_1_1, R.drawable.crop_1_1, R.drawable.crop_1_1_disabled));
        list.add(new ListItem("4:5", EDIT_CROP_4_5, R.drawable.crop_4_5, R.drawable.crop_4_5_disabled));
        list.add(new ListItem("3:4", EDIT_CROP_3_4, R.drawable.crop_3_4, R.drawable.crop_3_4_disabled));
        list.add(new ListItem("2:3", EDIT_CROP_2_3, R.drawable.crop_2_3, R.drawable.crop_2_3_disabled));

        // Overrides the field initializer: at start no ratio is chosen, matching the adapter's -1.
        mCropIndex = -1;

        final CropAdapter adapter = new CropAdapter(getContext(), R.layout.color_item, list);
        setAdapter(adapter);
        // A click only moves the highlight; the listener is notified from the selection callback
        // below.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView adapterView, View view, int position, long id) {
                adapter.setCurrentIndex(position);
            }
        });

        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // selecting the current item again deselects it
                if (mCropIndex == position)
                    position = -1;
                adapter.setCurrentIndex(position);

                mCropIndex = position;

                // Example: selecting position 2 reports 3 (5:4). Selecting position 2 again turns
                // position into -1 and reports EDIT_CROP_FREE (0).
                int crop;
                if (position == -1)
                    crop = EditCropView.EDIT_CROP_FREE;
                else
                    crop = adapter.getItem(position).mID;
                if (mOnCropChangeListener != null)
                    mOnCropChangeListener.onCropChanged(crop);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    public int getCrop() {
        // Reads the adapter's highlighted index rather than mCropIndex; any negative index means
        // free crop.
        final int index = ((CropAdapter) getAdapter()).currentIndex();
        if (index < 0)
            return EDIT_CROP_FREE;
        return ((CropAdapter) getAdapter()).getItem(index).mID;
    }

    public void setCrop(int crop) {
        // Highlights position 3, the 1:1 entry, and clears mCropIndex. The next selection of any
        // position, including 3, then counts as a new choice instead of a toggle.
        mCropIndex = -1;
        ((CropAdapter) getAdapter()).setCurrentIndex(3);
    }

    public void setOnCropChangeListener(OnCropChangeListener onCropChangeListener) {
        mOnCropChangeListener = onCropChangeListener;
    }

    public interface OnCropChangeListener {
        void onCropChanged(int crop);
    }

    public String getCurrentCropLabel() {
        // Precondition: an item must be highlighted (index 0 or more), since getItem needs a valid
        // position.
        int index = ((CropAdapter) getAdapter()).currentIndex();
        return ((CropAdapter) getAdapter()).getItem(index).mName;
    }
}
