/*
 * Exception that carries an integer upload error code next to its message. getMessage rebuilds its
 * text from the code alone, and the static getShowErrMsg maps a code to a user-facing string
 * without needing an instance.
 */
package com.ss.android.videoupload.monitor;

import android.content.Context;

public class VideoUploadException extends Exception {

    public static final int ERR_FILE_NOT_FOUND = -1;
    /**
     * 网络错误
     */
    public static final int ERR_NETWORK = -3;
    /**
     * 服务端处理错误
     */
    public static final int ERR_SERVICE = -4;
    /**
     * 取消
     */
    public static final int ERR_CANCEL = -5;

    public static final int ERR_VIDEO_EXCEED_TIMES = -6;

    public static final int ERR_POST_MOBILE = -8;

    /**
     * Defaults to 0, which none of the constants use; both constructors overwrite it.
     */
    private int code = 0;

    public VideoUploadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public VideoUploadException(int code) {
        super();
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Ignores the message given to the constructor: code -3 yields "Code : -3, Message :
     * ERR_NETWORK", and a code with no case leaves the text ending after "Message : ".
     */
    @Override
    public String getMessage() {
        StringBuilder builder = new StringBuilder();
        builder.append("Code : ");
        builder.append( code);
        builder.append(", Message : ");
        switch (code) {
            case ERR_FILE_NOT_FOUND:
                builder.append("ERR_FILE_NOT_FOUND");
                break;
            case ERR_NETWORK:
                builder.append("ERR_NETWORK");
                break;
            case ERR_SERVICE:
                builder.append("ERR_SERVICE");
                break;
            case ERR_CANCEL:
                builder.append("ERR_CANCEL");
                break;
            case ERR_VIDEO_EXCEED_TIMES:
                builder.append("ERR_VIDEO_EXCEED_TIMES");
                break;
            default:
                break;
        }
        return builder.toString();
    }

    /**
     * Only the null check uses the context. ERR_CANCEL and every other unlisted code fall to the
     * default network-failure text.
     */
    public static String getShowErrMsg(int errTag,Context context){
        if (null == context){
            return "";
        }
        switch (errTag) {
            case ERR_FILE_NOT_FOUND:
                return "文件不存在";
            case ERR_NETWORK:
                return "网络异常,发送失败";
            case ERR_SERVICE:
                return "服务异常,发送失败";
            default:
                return "网络异常，发送失败";
        }
    }
}
