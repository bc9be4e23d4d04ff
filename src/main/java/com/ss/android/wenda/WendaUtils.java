package com.ss.android.wenda;

import android.content.Context;

import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.wenda.base.PublishManager;

public class WendaUtils {
    private static final String PREFIX_FILE = "file://";

    public static String removeFilePrefix(String path) {
        if (path != null && path.startsWith(PREFIX_FILE)) {
            return path.substring(PREFIX_FILE.length());
        } else {
            return path;
        }
    }

    /**
     * A path that already has the prefix is returned as is, so repeated calls add it only once;
     * null also passes through.
     */
    public static String addFilePrefix(String path) {
        if (path != null && !path.startsWith(PREFIX_FILE)) {
            return PREFIX_FILE + path;
        } else {
            return path;
        }
    }


    /**
     * 检查网络状态，若网络不可用，则弹toast提示
     */
    public static boolean checkNetworkAvailable(Context context) {
        // A null context returns false without a toast, since showing a toast needs a context.
        if (context == null) {
            return false;
        }

        boolean networkAvailable = NetworkUtils.isNetworkAvailable(context);
        if (!networkAvailable) {
            ToastUtils.showToast(context, R.string.network_unavailable);
            return false;
        }
        return true;
    }

    /**
     * Builds a new PublishManager on each call from one host and the four commit paths.
     */
    public static PublishManager createUrlConfig() {
        return new PublishManager.Builder()
                .setHost("http://api.example")
                .setPostAnswerPath("/wendaapp/v1/commit/postanswer/")
                .setEditAnswerPath("/wendaapp/v1/commit/editanswer/")
                .setPostQuestionPath("/wendaapp/v1/commit/postquestion/")
                .setEditQuestionPath("/wendaapp/v1/commit/editquestion/")
                .build();
    }
}
