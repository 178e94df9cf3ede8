/*
 * Shows the overlay textures from enabled texture packs as a horizontal strip, with a blank slot
 * first and a "+" slot last, and tracks the chosen position. The strip is built from Textures
 * once, at construction. The static getTextureName and getTextureId rebuild the same position
 * layout from the current pack settings, so a stored index can be turned back into a label or a
 * drawable. A tap moves only the highlight; a selection also stores mTexture and notifies
 * OnTextureChangeListener; setTexture restores a choice without notifying.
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
import com.pellevan.hypocam.news.Textures;

import java.util.ArrayList;
import java.util.List;

public class EditTextureView extends HorizontalListView {

    private int mTexture = 0;

    /**
     * One strip entry: mName is the visible label, mThumbID the thumbnail drawable and mBitmapID
     * the full overlay drawable. The constructor leaves mID unset.
     */
    class TextureItem {
        public String   mName;
        public String   mID;
        public int      mThumbID;
        public int      mBitmapID;

        TextureItem(final String name, int thumb_id, int bitmap_id)
        {
            mName = name;
            mBitmapID = bitmap_id;
            mThumbID = thumb_id;
        }
    }

    public EditTextureView(Context context) {
        super(context, null);
        init();
    }

    public EditTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init()
    {
        // Texture packs must be loaded before the list is built.
        Textures.getInstance().init(getContext());
        ArrayList<TextureItem> list = createTextureList();

        final TextureAdapter adapter = new TextureAdapter(getContext(), R.layout.color_item, list);

        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                adapter.setCurrentIndex(position);
            }
        });
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Updates the highlight, the stored index and the listener together; the listener
            // receives only the new position.
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                adapter.setCurrentIndex(position);
                boolean same = mTexture == position;
                mTexture = position;
                if (mOnTextureChangeListener != null)
                    mOnTextureChangeListener.onTextureChanged(mTexture);
            }
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private ArrayList<TextureItem> createTextureList()
    {
        ArrayList<TextureItem> list = new ArrayList<TextureItem>();
        // Position 0 is the no-texture slot, so real textures start at position 1.
        list.add(new TextureItem("x", R.drawable.thumb_empty, R.drawable.empty));
        {
            List<Textures.Item> items = Textures.getInstance().get();
            for (int i = 0; i < items.size(); i++) {
                Textures.Item item = items.get(i);
                // A pack counts as enabled if its id is "default" in any letter case or
                // SettingsHelper reports it as on. Disabled packs add no positions at all.
                final boolean state = "default".equalsIgnoreCase(item.id) || SettingsHelper.getFilterState(item.id, getContext());
                if (state) {
                    for (int j = 0; j < item.list.size(); j++) {
                        list.add( new TextureItem(item.list.get(j).name, item.list.get(j).thumb_id, item.list.get(j).layer_id) );
                    }
                }
            }
        }
        // The trailing "+" entry always takes the last position. For example, with one enabled
        // pack of 3 textures and another of 1, the list holds 6 entries and "+" sits at 5.
        list.add(new TextureItem("+", R.drawable.empty, R.drawable.empty));
        return list;
    }

    public static String getTextureName(Context context, int identifier)
    {
        {
            List<Textures.Item> items = Textures.getInstance().get();
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                Textures.Item item = items.get(i);
                // Must use the same enabling test as createTextureList, or names will shift against
                // indices.
                final boolean state = "default".equalsIgnoreCase(item.id) || SettingsHelper.getFilterState(item.id, context);
                if (state) {
                    for (int j = 0; j < item.list.size(); j++) {
                        // count is incremented before the comparison, so identifier 1 names the
                        // first enabled texture, matching its strip position. Identifier 0 and the
                        // "+" position find no match and give the empty string.
                        if (identifier == ++count) {
                            return item.list.get(j).name;
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Rebuilds the same index layout as createTextureList, with empty at both ends. Out-of-range
     * identifiers fall back to the empty drawable.
     */
    public static int getTextureId(Context context, int identifier)
    {
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(R.drawable.empty);
        {
            List<Textures.Item> items = Textures.getInstance().get();
            for (int i = 0; i < items.size(); i++) {
                Textures.Item item = items.get(i);
                final boolean state = "default".equalsIgnoreCase(item.id) || SettingsHelper.getFilterState(item.id, context);
                if (state) {
                    for (int j = 0; j < item.list.size(); j++) {
                        list.add( item.list.get(j).layer_id );
                    }
                }
            }
        }
        list.add(R.drawable.empty);

        // With 4 enabled textures the list holds 6 entries: identifiers 1 to 4 give their layer
        // drawables, while 0, 5, -1 and 9 all give the empty drawable.
        if (identifier >= 0 && identifier < list.size())
            return list.get(identifier);
        return list.get(0);
    }

    public int getTextureIndex()
    {
        return mTexture;
    }

    public void setTexture(int index)
    {
        // Sets the stored index and the highlight only; the listener is not called.
        mTexture = index;
        TextureAdapter adapter = (TextureAdapter)getAdapter();
        adapter.setCurrentIndex(index);
    }

    class TextureAdapter extends ArrayAdapter<TextureItem> {
        private int mCurrentIndex = 0;

        public TextureAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }
        public TextureAdapter(Context context, int textViewResourceId, List<TextureItem> objects) {
            super(context, textViewResourceId, objects);
        }

        int currentIndex()
        {
            return mCurrentIndex;
        }

        void setCurrentIndex(int currentIndex)
        {
            // Redraws only when the highlight moves.
            if (currentIndex != mCurrentIndex) {
                mCurrentIndex = currentIndex;
                notifyDataSetChanged();
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;

            LayoutInflater inflater = LayoutInflater.from(getContext());
            if (convertView != null)
                view = convertView;
            else
                view = inflater.inflate(R.layout.filter_item, parent, false);

            // Every child's visibility is set on each call, because a recycled row may come from a
            // different kind of slot.
            view.findViewById(R.id.select).setVisibility(position == mCurrentIndex ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.unselect).setVisibility(position == mCurrentIndex ? View.GONE : View.VISIBLE);

            view.findViewById(R.id.none).setSelected(position == mCurrentIndex);
            {
                int iconId = position == mCurrentIndex ? R.drawable.none : R.drawable.none_off;
                ((ImageView) view.findViewById(R.id.none)).setImageResource(iconId);
            }

            // The first and last positions are special slots without a visible thumbnail: the
            // first shows the none icon, and the last shows its "+" label in text2.
            if (position == 0 || position == getCount() - 1) {
                view.findViewById(R.id.image).setVisibility(View.GONE);
                view.findViewById(R.id.text).setVisibility(View.GONE);
                view.findViewById(R.id.text2).setVisibility(View.GONE);

                if (position == getCount() - 1) {
                    ((MyTextView) view.findViewById(R.id.text2)).setText(getItem(position).mName);
                    view.findViewById(R.id.text2).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.none).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.text2).setVisibility(View.GONE);
                    view.findViewById(R.id.none).setVisibility(View.VISIBLE);
                }
            } else {
                view.findViewById(R.id.image).setVisibility(View.VISIBLE);
                view.findViewById(R.id.text2).setVisibility(View.GONE);
                view.findViewById(R.id.none).setVisibility(View.GONE);
                view.findViewById(R.id.text).setVisibility(View.VISIBLE);
                ((MyTextView)view.findViewById(R.id.text)).setText(getItem(position).mName);
                ((MyTextView)view.findViewById(R.id.text)).setLetterSpacing(3.0f);
                ((MyTextView)view.findViewById(R.id.text)).setTextColor(position == mCurrentIndex ? Color.WHITE : 0xff555555);
            }
            ((ImageView)view.findViewById(R.id.image)).setImageResource( getItem(position).mThumbID );

            return view;
        }
    }

    public interface OnTextureChangeListener {
        void onTextureChanged(int index);
    }

    private OnTextureChangeListener mOnTextureChangeListener;

    public void setOnValueChangeListener(OnTextureChangeListener listener)
    {
        mOnTextureChangeListener = listener;
    }

    public String getCurrentTextureLabel()
    {
        TextureAdapter adapter = (TextureAdapter)getAdapter();
        // Returns the label at the adapter's highlighted position, so position 0 yields "x" and
        // the last position yields "+".
        return adapter.getItem(adapter.currentIndex()).mName;
    }
}
