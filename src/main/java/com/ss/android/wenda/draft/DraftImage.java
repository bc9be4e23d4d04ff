/*
 * Image attached to a draft: a local path or remote url, uri and url_list, plus size and a type
 * code. It is Parcelable for Android bundles and Serializable for Java serialization, and the
 * nested UrlItem works the same way. Each parcel constructor reads fields in exactly the order its
 * writeToParcel writes them.
 */
package com.ss.android.wenda.draft;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class DraftImage implements Parcelable, Serializable {
    /**
     * A fixed version id, so a field change that stays compatible does not make earlier serialized
     * instances unreadable.
     */
    private static final long serialVersionUID = -840134817432261960L;
    public String url;
    public String local_uri;
    public List<UrlItem> url_list;
    public String uri;
    public int height;
    public int width;
    public int type;

    /**
     * Type codes stored in type; within this class only TYPE_GIF is tested, by isGif.
     */
    public static final int TYPE_DEFAULT = 0;
    public static final int TYPE_JPEG = 1;
    public static final int TYPE_GIF = 2;
    public static final int TYPE_BMP = 3;
    public static final int TYPE_PNG = 4;


    /**
     * A local image starts with no remote url, uri or list, and a size of 0 by 0.
     */
    public DraftImage(String fileUriOrLocalPath, int type) {
        this.url = null;
        this.local_uri = fileUriOrLocalPath;
        this.uri = null;
        this.url_list = null;
        this.height = 0;
        this.width = 0;
        this.type = type;
    }

    public DraftImage() {

    }

    /**
     * The read order must match writeToParcel exactly: url, local_uri, url_list, uri, height,
     * width, type. Changing one side without the other mixes up the fields.
     */
    protected DraftImage(Parcel in) {
        url = in.readString();
        local_uri = in.readString();
        // Reads the list written by writeTypedList, and a list written as null comes back as null.
        url_list = in.createTypedArrayList(UrlItem.CREATOR);
        uri = in.readString();
        height = in.readInt();
        width = in.readInt();
        type = in.readInt();
    }

    public static final Creator<DraftImage> CREATOR = new Creator<DraftImage>() {
        @Override
        public DraftImage createFromParcel(Parcel in) {
            return new DraftImage(in);
        }

        @Override
        public DraftImage[] newArray(int size) {
            return new DraftImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(local_uri);
        dest.writeTypedList(url_list);
        dest.writeString(uri);
        dest.writeInt(height);
        dest.writeInt(width);
        dest.writeInt(type);
    }

    public boolean isGif() {
        return type == TYPE_GIF;
    }

    /**
     * True whenever local_uri is non-empty, even if a remote url is also set.
     */
    public boolean isLocal() {
        return !TextUtils.isEmpty(local_uri);
    }

    /**
     * Wraps a single url string so url_list can be parceled as a typed list.
     */
    public static class UrlItem implements Parcelable, Serializable {
        private static final long serialVersionUID = -5280086768898673942L;

        public String url;

        public UrlItem() {

        }

        protected UrlItem(Parcel in) {
            url = in.readString();
        }

        public static final Creator<UrlItem> CREATOR = new Creator<UrlItem>() {
            @Override
            public UrlItem createFromParcel(Parcel in) {
                return new UrlItem(in);
            }

            @Override
            public UrlItem[] newArray(int size) {
                return new UrlItem[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
        }
    }
}
