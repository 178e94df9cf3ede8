/*
 * Parses the raw textures JSON resource into a list of groups, each with an id and its textures,
 * and turns each texture's thumbnail and layer names into drawable resource ids. One shared
 * instance comes from getInstance. init fills it, and get hands back that list, which is null
 * until init has run.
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

/**
 * Lazy singleton holding texture groups read from the raw textures JSON; init must run before get.
 */
public class Textures
{
    static final String TAG="Textures";

    /**
     * Created on the first call and kept after that, so later calls return the same object.
     */
    public static Textures getInstance() {
        if(mInstance == null) {
            mInstance = new Textures();
        }
        return mInstance;
    }

    /**
     * Each call parses the resource again and replaces the whole list.
     */
    public void init(Context context) {
        mItems = createList(context);
    }

    public List<Item> get() {
        return mItems;
    }

    // Reads the texture groups from the raw JSON resource
    private List<Item> createList(Context context)
    {
        List<Item> itemList = new ArrayList<>();
        // The whole resource is read line by line into one string first, because JSONObject parses
        // complete text only.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.textures)))) {
            String line;
            StringBuilder sb = new StringBuilder();
            while((line=in.readLine()) != null) {
                sb.append(line).append("\n");
            }
            JSONArray data = new JSONObject(sb.toString()).getJSONArray("data");
            for(int i = 0; i < data.length(); i++){
                JSONObject c = data.getJSONObject(i);
                Item item = new Item();
                item.id = c.getString("id");
                item.list = new ArrayList<>();

                JSONArray textures = c.getJSONArray("textures");
                for(int j = 0; j < textures.length(); j++){
                    JSONObject t = textures.getJSONObject(j);
                    TextureItem ti = new TextureItem();
                    ti.name = t.getString("name");
                    // getIdentifier returns 0 when no drawable has that name, so such a texture
                    // gets id 0 and no exception.
                    ti.thumb_id = context.getResources().getIdentifier(t.getString("thumbnail"), "drawable", context.getPackageName());
                    ti.layer_id = context.getResources().getIdentifier(t.getString("layer"), "drawable", context.getPackageName());
                    item.list.add(ti);
                }
                // A group is added only after all its textures have parsed, so after an error the
                // list holds just the groups finished before it.
                itemList.add(item);
            }
        } catch (Exception e) {
            // Any failure, such as a missing key, is logged and swallowed, and the possibly
            // partial list is still returned; the concatenation turns a null message into text.
            Log.d(TAG, "" + e.getMessage());
        }
        return itemList;
    }

    private List<Item> mItems;

    private static Textures mInstance;

    public static class Item {
        public String id;
        public List<TextureItem> list;
    }

    public static class TextureItem {
        public String name;
        public int thumb_id;
        public int layer_id;
    }
}
