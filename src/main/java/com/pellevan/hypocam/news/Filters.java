/*
 * A singleton that loads filter groups from a raw JSON resource when init is called and serves
 * them by group id. createList parses the root object's "data" array. Each entry becomes an Item
 * holding an id and a list of FilterItems, whose thumbnail and lookup names are resolved to
 * drawable resource ids. mItems stays null until init runs, so init must come before either get.
 */
package com.pellevan.hypocam.news;

import android.content.Context;
import android.util.Log;

import com.pellevan.hypocam.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Filters
{
    static final String TAG="Filters";

    public static Filters getInstance() {
        if(mInstance == null) {
            mInstance = new Filters();
        }
        return mInstance;
    }

    public void init(Context context) {
        mItems = createList(context);
    }

    public List<Item> get() {
        return mItems;
    }

    /**
     * Matches ids case-insensitively and returns the first matching group's list, or null when
     * none matches. id must be non-null because equalsIgnoreCase is called on it.
     */
    public List<FilterItem> get(String id) {
        for(int i=0; i<mItems.size(); i++) {
            if(id.equalsIgnoreCase(mItems.get(i).id)) {
                return mItems.get(i).list;
            }
        }
        return null;
    }

    // Reads the filter groups from the raw JSON resource
    private List<Item> createList(Context context)
    {
        List<Item> itemList = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.filters)))) {
            String line;
            StringBuilder sb = new StringBuilder();
            while((line=in .readLine()) != null) {
                sb.append(line).append("\n");
            }
            JSONObject jsonRoot = new JSONObject(sb.toString());
            JSONArray data = jsonRoot.getJSONArray("data");
            Log.i(TAG, "Number of entries " + data.length());
            for(int i = 0; i < data.length(); i++){
                JSONObject c = data.getJSONObject(i);
                Item item = new Item();
                item.id = c.getString("id");
                item.list = new ArrayList<>();

                JSONArray filters = c.getJSONArray("filters");
                for(int j = 0; j < filters.length(); j++){
                    // Null slots in a filters array are skipped, so they do not end parsing.
                    if(filters.isNull(j)) continue;
                    JSONObject f = filters.getJSONObject(j);
                    FilterItem fi = new FilterItem();
                    fi.name = f.getString("name");
                    String res = f.getString("thumbnail");
                    // getIdentifier returns 0 when no drawable has the given name, so a missing
                    // image leaves the id at 0 instead of throwing.
                    fi.thumb_id = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
                    res = f.getString("lookup");
                    fi.lookup_id = context.getResources().getIdentifier(res, "drawable", context.getPackageName());
                    item.list.add(fi);
                }
                itemList.add(item);
            }
        } catch (Exception e) {
            // Any read or parse failure ends parsing. Groups finished before the failure are still
            // returned, so the list can be partial or empty. A group whose own filters fail is not
            // added.
            Log.d(TAG, e.getMessage());
        }
        return itemList;
    }

    private List<Item> mItems;

    private static Filters mInstance;

    public static class Item {
        public String id;
        public List<FilterItem> list;
    }

    public static class FilterItem {
        public String name;
        public int thumb_id;
        public int lookup_id;
    }
}
