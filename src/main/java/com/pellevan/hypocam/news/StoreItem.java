/*
 * Holds one store pack's text fields, price, purchased flag and preview images, and carries them
 * across Android Parcel boundaries. writeToParcel and the Parcel constructor must use the same
 * order: seven strings, a purchased byte, then a presence byte, followed by the image list only
 * when that byte is 1. The nested StoreItemImage describes one preview image and parcels its four
 * fields in a fixed order of its own.
 */
package com.pellevan.hypocam.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StoreItem implements Parcelable {
    public String mName;
    public String mInfo;
    public String mPrice;
    public String mBanner;
    public String mHeader;
    public String mText;
    public String mId;
    public boolean mPurchased;
    public List<StoreItemImage> mImagesList;

    /**
     * Package-private, so outside this package instances come only from CREATOR; the loader in
     * Store sets every public field after construction.
     */
    StoreItem() {
        mPurchased = false;
    }

    protected StoreItem(Parcel in) {
        mName = in.readString();
        mInfo = in.readString();
        mPrice = in.readString();
        mBanner = in.readString();
        mHeader = in.readString();
        mText = in.readString();
        mId = in.readString();
        mPurchased = in.readByte() != 0;
        // The presence byte keeps a null list apart from an empty one: 0 rebuilds null, and an
        // empty list is written as 1 and read back as an empty list.
        if(in.readByte() == 1) {
            mImagesList = new ArrayList<>();
            // The StoreItemImage class loader is passed so readList can find that class's CREATOR
            // for each element.
            in.readList(mImagesList, StoreItemImage.class.getClassLoader());
        } else {
            mImagesList = null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mInfo);
        dest.writeString(mPrice);
        dest.writeString(mBanner);
        dest.writeString(mHeader);
        dest.writeString(mText);
        dest.writeString(mId);
        // A boolean is stored as one byte (1 or 0); the reader treats any non-zero byte as true.
        dest.writeByte((byte) (mPurchased ? 1 : 0));
        if(mImagesList == null) {
            dest.writeByte((byte)0);
        } else {
            dest.writeByte((byte)1);
            dest.writeList(mImagesList);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR field so the framework can rebuild items through the
     * Parcel constructor.
     */
    public static final Creator<StoreItem> CREATOR = new Creator<StoreItem>() {
        @Override
        public StoreItem createFromParcel(Parcel in) {
            return new StoreItem(in);
        }

        @Override
        public StoreItem[] newArray(int size) {
            return new StoreItem[size];
        }
    };

    public static class StoreItemImage implements Parcelable {
        public String mFilename;
        public float mRatio;
        public String mLabel;
        /**
         * Package-private and never set by the JSON loader, so it stays 0 for loaded items, but it
         * is still written to and read from the parcel as an int.
         */
        int mHeight;

        public StoreItemImage() {
        }

        /**
         * Fields are read in the same order writeToParcel writes them (string, float, string,
         * int); changing one side without the other corrupts every later value.
         */
        protected StoreItemImage(Parcel in) {
            mFilename = in.readString();
            mRatio = in.readFloat();
            mLabel = in.readString();
            mHeight = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mFilename);
            dest.writeFloat(mRatio);
            dest.writeString(mLabel);
            dest.writeInt(mHeight);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<StoreItemImage> CREATOR = new Creator<StoreItemImage>() {
            @Override
            public StoreItemImage createFromParcel(Parcel in) {
                return new StoreItemImage(in);
            }

            @Override
            public StoreItemImage[] newArray(int size) {
                return new StoreItemImage[size];
            }
        };
    }
}
