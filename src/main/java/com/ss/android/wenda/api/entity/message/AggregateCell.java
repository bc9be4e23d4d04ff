/*
 * Describes one aggregated message row: image, title, summary text, target link and a count_type
 * category. It is written to a Parcel as four strings followed by one int, and the constructor
 * mirrors that order. count_type uses the 0, 1 and 2 codes from its field comment, and the class
 * never checks the value.
 */
package com.ss.android.wenda.api.entity.message;

import android.os.Parcel;
import android.os.Parcelable;

public class AggregateCell implements Parcelable {

    public static final Creator<AggregateCell> CREATOR = new Creator<AggregateCell>() {
        @Override
        public AggregateCell[] newArray(int size) {
            return new AggregateCell[size];
        }

        @Override
        public AggregateCell createFromParcel(Parcel in) {
            return new AggregateCell(in);
        }
    };
    public String image_url;
    public String title;
    /**
     * 比如“17条新回答”
     */
    public String text;
    /**
     * 消息聚合列表的地址
     */
    public String open_url;

    /**
     * 0:赞和感谢 1: 回答过的问题有新回答 2: 关注人的动态
     */
    public int count_type;

    protected AggregateCell(Parcel in) {
        this.image_url = in.readString();
        this.title = in.readString();
        this.text = in.readString();
        this.open_url = in.readString();
        // count_type is written last, so it is read last; a new field must be added at the same
        // place on both sides.
        this.count_type = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.image_url);
        dest.writeString(this.title);
        dest.writeString(this.text);
        dest.writeString(this.open_url);
        dest.writeInt(this.count_type);
    }
}
