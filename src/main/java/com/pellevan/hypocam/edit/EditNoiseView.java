/*
 * Shows the six film-grain choices as a horizontal strip and tracks which one is chosen. A tap
 * only moves the highlight in NoiseAdapter. A selection event moves the highlight, stores the
 * index in mNoise and passes it to the registered OnNoiseChangeListener, along with whether it
 * repeats the previous choice. setNoise restores a choice without notifying anyone, and the static
 * mNoiseId and getGrainName let other code map the same index to a grain drawable or a label.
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

public class EditNoiseView extends HorizontalListView {
    public static final int EDIT_NOISE_NONE = 0;
    public static final int EDIT_NOISE_D400 = 1;
    public static final int EDIT_NOISE_FP4 = 2;
    public static final int EDIT_NOISE_HP5 = 3;
    public static final int EDIT_NOISE_TMAX = 4;
    public static final int EDIT_NOISE_TRIX = 5;

    private int mNoise = EDIT_NOISE_NONE;
    /**
     * Indexed by the EDIT_NOISE_* constants. Entry 0 holds EDIT_NOISE_NONE (0) rather than a
     * drawable, and entries 1 to 5 follow the label order built in init.
     */
    public static int[] mNoiseId = new int[] {
            EDIT_NOISE_NONE,
            R.drawable.ilford_delta_400_grain,
            R.drawable.ilford_fp4_grain,
            R.drawable.ilford_hp5_grain,
            R.drawable.kodak_tmax_400_grain,
            R.drawable.kodak_trix_grain,
    };

    public EditNoiseView(Context context) {
        super(context, null);
        init();
    }

    public EditNoiseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // The label order must match the EDIT_NOISE_* values, because the list position is used
        // directly as the noise index.
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("NONE");
        labels.add("D-400");
        labels.add("FP4");
        labels.add("HP5");
        labels.add("T-MAX");
        labels.add("TRI-X");

        final NoiseAdapter adapter = new NoiseAdapter(getContext(), R.layout.color_item, labels);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // A click only refreshes the highlight; mNoise and the listener change only
                // through onItemSelected.
                adapter.setCurrentIndex(position);
            }
        });
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                adapter.setCurrentIndex(position);
                // same is true when the user re-selects the current grain, e.g. picking HP5 (3)
                // while mNoise is already 3, so the listener can tell a repeat from a change.
                boolean same = mNoise == position;
                mNoise = position;
                if (mOnNoiseChangeListener != null)
                    mOnNoiseChangeListener.onNoiseChanged(mNoise, same);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public int getNoiseIndex()
    {
        return mNoise;
    }

    /**
     * Updates the highlight without notifying the listener, so restoring saved params does not
     * fire onNoiseChanged.
     */
    public void setNoise(int index)
    {
        mNoise = index;
        NoiseAdapter adapter = (NoiseAdapter)getAdapter();
        adapter.setCurrentIndex(index);
    }

    public static String getGrainName(int index)
    {
        ArrayList<String> labels = new ArrayList<String>();
        labels.add("NONE");
        labels.add("D-400");
        labels.add("FP4");
        labels.add("HP5");
        labels.add("T-MAX");
        labels.add("TRI-X");
        // Only the upper bound is checked: indices 6 and above return the empty string, while a
        // negative index reaches labels.get and throws.
        if (index < labels.size())
            return labels.get(index);
        return "";
    }

    class NoiseAdapter extends ArrayAdapter<String> {
        private int mCurrentIndex = 0;

        public NoiseAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }
        public NoiseAdapter(Context context, int textViewResourceId, List<String> objects) {
            super(context, textViewResourceId, objects);
        }

        int currentIndex() {
            return mCurrentIndex;
        }

        void setCurrentIndex(int currentIndex)
        {
            // Redraws the strip only when the highlight actually moves, so repeated clicks on one
            // item trigger no redraw.
            if (currentIndex != mCurrentIndex) {
                mCurrentIndex = currentIndex;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            if (convertView != null) {
                // A recycled view is reused as it is, so every text, color and icon below is
                // rewritten to keep a reused row from showing stale state.
                view = convertView;
            } else {
                view = layoutInflater.inflate(R.layout.color_item, parent, false);
            }

            ((TextView)view.findViewById(R.id.textView)).setText(getItem(position));
            ((TextView)view.findViewById(R.id.textView)).setTextColor(getResources().getColor(position == mCurrentIndex ? R.color.item_selected : R.color.item_unselected));

            int iconId = R.drawable.color;
            // Slot 0 (no grain) has its own selected icon. Every other slot uses noise_selected
            // when highlighted, and every unselected slot shows the plain color drawable.
            if (position == 0)
                iconId = position == mCurrentIndex ? R.drawable.color_none_selected : R.drawable.color;
            else
                iconId = position == mCurrentIndex ? R.drawable.noise_selected : R.drawable.color;
            ((ImageView)view.findViewById(R.id.image)).setImageResource(iconId);
            return view;
        }
    }

    public interface OnNoiseChangeListener {
        void onNoiseChanged(int value, boolean same);
    }

    private OnNoiseChangeListener	mOnNoiseChangeListener;

    public void setOnValueChangeListener(OnNoiseChangeListener listener)
    {
        mOnNoiseChangeListener = listener;
    }

    public String getCurrentNoiseLabel()
    {
        NoiseAdapter adapter = (NoiseAdapter)getAdapter();
        // Reads the adapter's highlighted index rather than mNoise. The two agree after setNoise
        // or a selection, but a bare click changes only the adapter.
        return adapter.getItem(adapter.currentIndex());
    }
}
