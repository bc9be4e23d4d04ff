/*
 * Declares VideoExtendLink, an immutable link record that Android can pass between components
 * through a Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them: one long, four strings, then three booleans of one byte each. The framework
 * rebuilds instances through CREATOR.
 */
package com.bytedance.article.common.model.detail;

import android.os.Parcel;
import android.os.Parcelable;

public class ArticleInfo {

    public static class VideoExtendLink implements Parcelable {

        public final long id;

        public final String url;

        public final String name;

        public final String wapTitle;

        public final String packageName;

        public final boolean openDirect;

        public final boolean isDownloadApp;

        public final boolean openNewPage;

        /**
         * Package-private, so code outside this package gets instances only through CREATOR.
         */
        VideoExtendLink(long id, String url, String name, String wapTitle, String packageName, boolean openDirect, boolean isDownloadApp, boolean openNewPage) {
            this.id = id;

            this.url = url;

            this.name = name;

            this.wapTitle = wapTitle;

            this.packageName = packageName;

            this.openDirect = openDirect;

            this.isDownloadApp = isDownloadApp;

            this.openNewPage = openNewPage;
        }

        /**
         * Fields must be read in the same order writeToParcel writes them. Reordering or adding a
         * field on one side only shifts every later value.
         */
        protected VideoExtendLink(Parcel in) {
            this.id = in.readLong();
            this.url = in.readString();
            this.name = in.readString();
            this.wapTitle = in.readString();
            this.packageName = in.readString();
            // Any nonzero byte reads back as true. This mirrors the 1 or 0 written below.
            this.openDirect = in.readByte() != 0;
            this.isDownloadApp = in.readByte() != 0;
            this.openNewPage = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            // Returns 0 because the parcel holds no special objects such as file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
            dest.writeString(this.url);
            dest.writeString(this.name);
            dest.writeString(this.wapTitle);
            dest.writeString(this.packageName);
            // Each boolean goes out as a single byte, 1 for true and 0 for false.
            dest.writeByte(this.openDirect ? (byte) 1 : 0);
            dest.writeByte(this.isDownloadApp ? (byte) 1 : 0);
            dest.writeByte(this.openNewPage ? (byte) 1 : 0);
        }

        public static final Creator<VideoExtendLink> CREATOR = new Creator<VideoExtendLink>() {
            @Override
            public VideoExtendLink createFromParcel(Parcel in) {
                return new VideoExtendLink(in);
            }

            @Override
            public VideoExtendLink[] newArray(int size) {
                // The framework fills this array of nulls.
                return new VideoExtendLink[size];
            }
        };
    }

}
