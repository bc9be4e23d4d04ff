/*
 * Carries one local notification's id, link, texts, image and display options across a Parcel. The
 * constructor reads the eight fields in the same order and with the same widths as writeToParcel
 * writes them: a long, four strings, an int, a long, then an int. A mismatch in order or type
 * would shift every later field.
 */
package com.ss.android.wenda.api.entity.localpush;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalPushMessage implements Parcelable{
    public static final Creator<LocalPushMessage> CREATOR = new Creator<LocalPushMessage>() {
        @Override
        public LocalPushMessage[] newArray(int size) {
            return new LocalPushMessage[size];
        }

        @Override
        public LocalPushMessage createFromParcel(Parcel in) {
            return new LocalPushMessage(in);
        }
    };
    //消息ID
    public long id;
    //点击跳转的url或者scheme
    public String open_url;
    //标题
    public String title;
    //消息内容（正文）
    public String text;
    //图片url
    public String image_url;
    //通知中图片显示的样式
    public int image_type;
    //消息最早展示时间
    public long show_at;
    //通知灯的样式
    public int use_led;

    protected LocalPushMessage(Parcel in) {
        id = in.readLong();
        open_url = in.readString();
        title = in.readString();
        text = in.readString();
        image_url = in.readString();
        image_type = in.readInt();
        // show_at is read as a long to match writeLong; reading it as an int would misalign
        // use_led, which follows it.
        show_at = in.readLong();
        use_led = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(open_url);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(image_url);
        dest.writeInt(image_type);
        dest.writeLong(show_at);
        dest.writeInt(use_led);
    }
}
