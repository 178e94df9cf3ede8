/*
 * Presents the edit tools as a horizontal strip of icons and reports the chosen tool by position.
 * ProcessAdapter draws one icon per mResId entry. A selection event passes the position to the
 * OnProcessListener, and that value lines up with the PROCESS_* constants. Clicks are accepted but
 * do nothing on their own.
 */
package com.pellevan.hypocam.edit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pellevan.common.HorizontalListView;
import com.pellevan.hypocam.R;

public class EditProcessView extends HorizontalListView {
    /**
     * Icon order defines the tool positions: entry i is the icon for the PROCESS_* constant with
     * value i, so reordering here changes what each index means to listeners.
     */
    final static int[] mResId = new int[] {
            R.drawable.edit_exposure,
            R.drawable.edit_contrast,
            R.drawable.edit_crop,
            R.drawable.edit_straighten,
            R.drawable.edit_color,
            R.drawable.edit_fade,
            R.drawable.edit_grain,
            R.drawable.edit_vignette,
            R.drawable.edit_highlights,
            R.drawable.edit_shadows,
            R.drawable.edit_tint,
            R.drawable.edit_texture
    };
    public static final int	PROCESS_EXPOSURE		= 0;
    public static final int	PROCESS_CONTRAST		= 1;
    public static final int	PROCESS_CROP			= 2;
    public static final int	PROCESS_ROTATE			= 3;
    public static final int	PROCESS_COLOR			= 4;
    public static final int	PROCESS_FADE			= 5;
    public static final int	PROCESS_NOISE			= 6;
    public static final int	PROCESS_VIGNETTE		= 7;
    public static final int PROCESS_HIGHLIGHTS      = 8;
    public static final int PROCESS_SHADOWS         = 9;
    public static final int PROCESS_TONE            = 10;
    public static final int PROCESS_TEXTURE         = 11;

    public EditProcessView(Context context) {
        super(context, null);
        init();
    }

    public EditProcessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public interface OnProcessListener {
        void onProcessChanged(int index);
    }

    private OnProcessListener      mOnProcessListener;

    private void init()
    {
        setAdapter( new ProcessAdapter(getContext()) );

        // Clicks are swallowed; only selection events reach the listener.
        setOnItemClickListener( new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
            }
        });
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no listener set, selections are ignored. Otherwise the position is passed
                // on unchanged, e.g. 6 for PROCESS_NOISE.
                if (mOnProcessListener != null)
                    mOnProcessListener.onProcessChanged(position);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    public void setOnProcessListener(OnProcessListener listener)
    {
        mOnProcessListener = listener;
    }

    // simple process adapter
    class ProcessAdapter extends BaseAdapter {
        private Context mContext;

        public ProcessAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount()
        {
            // The strip length comes from the icon table, so adding a tool means adding an icon
            // here and a matching constant.
            return mResId.length;
        }

        @Override
        public Object getItem(int position)
        {
            // Rows carry no data object; the position alone identifies the tool.
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View view;
            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // Inflates only when there is no view to recycle. The icon is set on every call so a
            // reused row never shows an earlier tool.
            if (convertView == null)
                view = layoutInflater.inflate(R.layout.process_item, parent, false);
            else
                view = convertView;
            ((ImageView)view.findViewById(R.id.image)).setImageResource(mResId[position]);
            return view;
        }
    }
}
