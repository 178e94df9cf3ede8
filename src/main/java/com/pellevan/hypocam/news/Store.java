/*
 * Loads two catalogues of packs from bundled raw JSON resources into in-memory lists and answers
 * lookups on them by id. One lazily created instance holds both lists, and they stay empty until
 * init runs with a Context. Calling init again replaces both lists. createFilterList and
 * createTextureList each read a whole resource, walk its "data" array and build one StoreItem per
 * entry, taking the purchased flag from SettingsHelper. A read or parse failure is logged, and the
 * list keeps only the entries built before the failure.
 */
package com.pellevan.hypocam.news;

import android.content.Context;
import android.util.Log;

import com.pellevan.hypocam.R;
import com.pellevan.hypocam.SettingsHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {
    /**
     * Null until the first getInstance call creates the instance.
     */
    private static Store mInstance;
    public static final String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgU9DMSR/d7M4jcUpWmtwOcnwhEyup8PB9EA/as+g0jouuqmkgxr0FVgbW78U1gMgDpHOl6SNEmVavPgH5ByAAyKtjZA/ovTtgBF/XwIinKGbsc25w96ejGj45Uef0IFVyZLmTJNseLjtCor91JksBInYrWFHyN6CcZaj0HPC0Nmg3XMlaVLJsmveNxpv/0jDPHLgLdFk8xY/GAFaUCTDEF/P9e0nbZa39gO6O+Bd4YRkdCbu6T7EBN4lpTrfQtMGJ+tsNoOA59Pe/HQfv12QyQqL4NZST4E1qzcKKBIfUZUmiKOP4/EVmKsV5DSFvWic2+ntGaAG5UClAD8SK4FX4QIDAQAB";

    /**
     * Starts empty, and init swaps in a new list rather than filling this one, so a reference
     * taken from getFilterItems before init keeps the old, empty contents.
     */
    private List<StoreItem> mFilterItems = new ArrayList<>();
    private List<StoreItem> mTextureItems = new ArrayList<>();

    static final String TAG = "Store";

    public static Store getInstance() {
        if(mInstance == null) {
            mInstance = new Store();
        }
        return mInstance;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show up for every other user
     * of the store.
     */
    public List<StoreItem> getFilterItems() {
        return mFilterItems;
    }
    public List<StoreItem> getTextureItems() {
        return mTextureItems;
    }

    /**
     * Linear scan on mId that returns the first match, so if ids repeat the earlier entry wins;
     * returns null when nothing matches, including for a null key.
     */
    public StoreItem getFilterItem(String key) {
        for(StoreItem item : mFilterItems) {
            if(item.mId.equals(key)) {
                return item;
            }
        }
        return null;
    }

    public StoreItem getTextureItem(String key) {
        for(StoreItem item : mTextureItems) {
            if(item.mId.equals(key)) {
                return item;
            }
        }
        return null;
    }

    /**
     * The filter list is searched first, so an id present in both lists resolves to the filter
     * entry.
     */
    public StoreItem getItem(String key) {
        StoreItem si = getFilterItem(key);
        if(si == null) {
            si = getTextureItem(key);
        }
        return si;
    }

    /**
     * Both lists are rebuilt from resources on each call; any purchased flag set on the old items
     * is dropped and read again from SettingsHelper.
     */
    public void init(Context context) {
        mFilterItems = createFilterList(context);
        mTextureItems = createTextureList(context);
    }

    private List<StoreItem> createFilterList(Context context) {
        List<StoreItem> result = new ArrayList<>();
        // The stream uses the platform default charset.
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.filters_packs)))) {
            StringBuilder fullFile = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                // readLine strips line terminators, so each line is joined back with a newline
                // before the whole text is parsed as one JSON object.
                fullFile.append(line).append("\n");
            }
            JSONObject whole = new JSONObject(fullFile.toString());
            // The resource must be an object with a "data" array; if the key is missing,
            // JSONException is thrown and caught below, and the result is an empty list.
            JSONArray packs = whole.getJSONArray("data");
            Log.i(TAG, "Number of entries " + packs.length());
            for (int i = 0; i < packs.length(); ++i) {
                JSONObject pack = packs.getJSONObject(i);
                StoreItem item = new StoreItem();
                // getString throws when a key is absent, so a pack missing any of these fields
                // ends parsing there, and that pack and all later ones are left out.
                item.mName = pack.getString("name");
                item.mInfo = pack.getString("info");
                item.mId = pack.getString("id");
                item.mBanner = pack.getString("banner");
                item.mHeader = pack.getString("header");
                item.mText = pack.getString("text");
                item.mPrice = pack.getString("price");
                // Only an explicit non-"store" type forces the price to "0": type "free" gives
                // price "0", while type "store" or no type at all keeps the JSON price.
                if(pack.has("type")) {
                    if(!"store".equals(pack.getString("type"))) {
                        item.mPrice = "0";
                    }
                }
                // Purchased state comes from stored settings keyed by the pack id, not from the
                // JSON.
                item.mPurchased = SettingsHelper.getFilterState(item.mId, context);
                item.mImagesList = new ArrayList<>();
                JSONArray images = pack.getJSONArray("images");
                for (int j = 0; j < images.length(); ++j) {
                    // JSON null entries in the images array are skipped, so the image list can be
                    // shorter than the array.
                    if (!images.isNull(j)) {
                        JSONObject f = images.getJSONObject(j);
                        StoreItem.StoreItemImage fi = new StoreItem.StoreItemImage();
                        fi.mFilename = f.getString("url");
                        // The ratio is read as a double and narrowed to float, which can lose
                        // precision.
                        fi.mRatio = (float) f.getDouble("ratio");
                        fi.mLabel = f.getString("label");
                        item.mImagesList.add(fi);
                    }
                }
                result.add(item);
            }
        } catch (Exception ex) {
            // Catches read errors, JSON errors and missing keys alike, logs them at debug level,
            // and falls through to return what was built so far.
            Log.d(TAG, ex.getMessage());
        }
        return result;
    }

    /**
     * Parses textures_packs with the same steps and field rules as createFilterList.
     */
    private List<StoreItem> createTextureList(Context context) {
        List<StoreItem> result = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.textures_packs)))) {
            StringBuilder fullFile = new StringBuilder();
            String line;
            while ((line = in.readLine()) != null) {
                fullFile.append(line).append("\n");
            }
            JSONObject whole = new JSONObject(fullFile.toString());
            JSONArray packs = whole.getJSONArray("data");
            Log.i(TAG, "Number of entries " + packs.length());
            for (int i = 0; i < packs.length(); ++i) {
                JSONObject pack = packs.getJSONObject(i);
                StoreItem item = new StoreItem();
                item.mName = pack.getString("name");
                item.mInfo = pack.getString("info");
                item.mId = pack.getString("id");
                item.mBanner = pack.getString("banner");
                item.mHeader = pack.getString("header");
                item.mText = pack.getString("text");
                item.mPrice = pack.getString("price");
                if(pack.has("type")) {
                    if(!"store".equals(pack.getString("type"))) {
                        item.mPrice = "0";
                    }
                }
                // Purchased state is looked up through the same getFilterState call that filter
                // packs use, keyed by the pack id.
                item.mPurchased = SettingsHelper.getFilterState(item.mId, context);
                item.mImagesList = new ArrayList<>();
                JSONArray images = pack.getJSONArray("images");
                for (int j = 0; j < images.length(); ++j) {
                    if (!images.isNull(j)) {
                        JSONObject f = images.getJSONObject(j);
                        StoreItem.StoreItemImage fi = new StoreItem.StoreItemImage();
                        fi.mFilename = f.getString("url");
                        fi.mRatio = (float) f.getDouble("ratio");
                        fi.mLabel = f.getString("label");
                        item.mImagesList.add(fi);
                    }
                }
                result.add(item);
            }
        } catch (Exception ex) {
            Log.d(TAG, ex.getMessage());
        }
        return result;
    }
}
