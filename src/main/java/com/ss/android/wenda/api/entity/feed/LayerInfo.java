/*
 * Bundles the user, follow state, texts, image, schema and recommend reason for an answer's layer,
 * and is stored in FeedCell.answer_layer_struct. It is Parcelable: writeToParcel writes the eight
 * fields in declaration order and the Parcel constructor reads them back in that order. User and
 * Image go through their own Parcelable code.
 */
package com.ss.android.wenda.api.entity.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.common.User;

public class LayerInfo implements Parcelable {
    public User user;
    public int is_following;
    public String layer_text;
    public String layer_description;
    public Image image;
    public String schema;
    public int is_show_follow_button;
    public String recommend_reason;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Strings and ints alternate with two nested objects. Each read below must use the same kind
     * of call as its write here, because a readInt where writeString was used misaligns every
     * later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.user, flags);
        dest.writeInt(this.is_following);
        dest.writeString(this.layer_text);
        dest.writeString(this.layer_description);
        dest.writeParcelable(this.image, flags);
        dest.writeString(this.schema);
        dest.writeInt(this.is_show_follow_button);
        dest.writeString(this.recommend_reason);
    }

    protected LayerInfo(Parcel in) {
        this.user = in.readParcelable(User.class.getClassLoader());
        this.is_following = in.readInt();
        this.layer_text = in.readString();
        this.layer_description = in.readString();
        // Image is read with its own class loader, so that class must be Parcelable.
        this.image = in.readParcelable(Image.class.getClassLoader());
        this.schema = in.readString();
        this.is_show_follow_button = in.readInt();
        this.recommend_reason = in.readString();
    }

    public static final Parcelable.Creator<LayerInfo> CREATOR = new Parcelable.Creator<LayerInfo>() {
        @Override
        public LayerInfo createFromParcel(Parcel source) {
            return new LayerInfo(source);
        }

        @Override
        public LayerInfo[] newArray(int size) {
            return new LayerInfo[size];
        }
    };
}
