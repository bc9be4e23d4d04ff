/*
 * Carries the shared body of a post: the question and answer it refers to, image and video lists,
 * a display style and a schema. These are written to a Parcel and rebuilt in the same order. Lists
 * travel through writeTypedList and createTypedArrayList with each element's CREATOR, and single
 * objects through writeParcelable and readParcelable. Only the eight fields handled in both
 * methods survive a round trip.
 */
package com.ss.android.wenda.api.entity.common.dynamic;

import android.os.Parcel;
import android.os.Parcelable;

import com.ss.android.image.Image;
import com.ss.android.wenda.api.entity.common.Answer;
import com.ss.android.wenda.api.entity.common.Question;
import com.ss.android.wenda.api.entity.feed.VideoInfo;
import com.ss.android.wenda.api.entity.repost.RepostParam;

import java.util.List;

public class DynamicBase implements Parcelable{
    public List<Image> image_list;
    public List<Image> large_image_list; //image_list为默认图片列表，点击查看大图显示图片列表为large_image_list
    public RepostParam repost_param;  //转发时需要提交的内容
    public Question question;  //动态中包含的问题信息
    public Answer answer; //动态中包含的回答信息
    public List<VideoInfo> video_list;
    public int status;   //帖子删除状态
    public String schema;     //跳转回答详情的schema
    public DynamicShowStyleBase show_style;     //展示的样式

    protected DynamicBase(Parcel in) {
        status = in.readInt();
        question = in.readParcelable(Question.class.getClassLoader());
        answer = in.readParcelable(Answer.class.getClassLoader());
        // image_list is read right after answer, and large_image_list is read last of all. Both
        // use Image.CREATOR, so swapping their positions on one side would silently exchange the
        // default and large image sets.
        image_list = in.createTypedArrayList(Image.CREATOR);
        // A list written as null comes back null here, not as an empty list.
        video_list = in.createTypedArrayList(VideoInfo.CREATOR);
        // show_style is typed DynamicShowStyleBase, so that class's loader is passed to rebuild
        // it.
        show_style = in.readParcelable(DynamicShowStyleBase.class.getClassLoader());
        schema = in.readString();
        large_image_list = in.createTypedArrayList(Image.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeParcelable(question, flags);
        dest.writeParcelable(answer, flags);
        dest.writeTypedList(image_list);
        dest.writeTypedList(video_list);
        dest.writeParcelable(show_style, flags);
        dest.writeString(schema);
        dest.writeTypedList(large_image_list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DynamicBase> CREATOR = new Creator<DynamicBase>() {
        @Override
        public DynamicBase createFromParcel(Parcel in) {
            return new DynamicBase(in);
        }

        @Override
        public DynamicBase[] newArray(int size) {
            return new DynamicBase[size];
        }
    };
}
