/*
 * Describes one image: a local uri, a primary url, fallback url items, a uri string, height, width
 * and type. It can be passed as a Parcelable or through Java serialisation. The Parcel constructor
 * and writeToParcel must keep the same field order: url, local_uri, url_list, uri, height, width,
 * type. Type 2 marks a GIF, and a non-empty local_uri marks a local image. AsyncImageView reads
 * local_uri, url_list and url, in that order, to build its requests.
 */
package com.ss.android.image;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Image implements Parcelable, Serializable {
    private static final long serialVersionUID = 6417938240537126419L;

    public String url;
    public String local_uri;
    public List<UrlItem> url_list;
    public String uri;
    public int height;
    public int width;
    public int type;

    public Image() {
    }

    /**
     * A local image: only local_uri and type are set.
     */
    public Image(String fileUriOrLocalPath, int type) {
        // url, url_list and uri stay null, and height and width stay 0.
        this.local_uri = fileUriOrLocalPath;
        this.type = type;
    }

    protected Image(Parcel in) {
        url = in.readString();
        local_uri = in.readString();
        // createTypedArrayList reads back what writeTypedList wrote, including a null list as
        // null.
        url_list = in.createTypedArrayList(UrlItem.CREATOR);
        uri = in.readString();
        height = in.readInt();
        width = in.readInt();
        type = in.readInt();
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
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
        return type == 2;
    }

    public boolean isLocal() {
        return !TextUtils.isEmpty(local_uri);
    }

    /**
     * One candidate address. AsyncImageView tries these in list order, after local_uri and before
     * url.
     */
    public static class UrlItem implements Parcelable, Serializable {
        private static final long serialVersionUID = -2378150251749311733L;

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
