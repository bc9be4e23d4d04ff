/*
 * Fetches one page of comments for an article and stores the parsed result on a CommentUpdater.
 * fetchComments builds a GET URL, either from a CommentInfo's getters or from a provider's raw
 * parameter map, and runs the request. When the response's message is "success", it fills a fresh
 * CommentState with pinned cells first and regular cells after, plus the response's flags, counts
 * and tab labels. On failure it stores an error code on the callback through setPosition and
 * returns false. run wraps this for a worker thread and reports the outcome to a Handler as
 * message 1003 or 1004, with the callback attached.
 */
package com.ss.android.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.article.common.monitor.MonitorToutiao;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetUtils;
import com.ss.android.common.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListThread extends AbsApiThread {

    private static final String TAG = CommentListThread.class.getSimpleName();

    /**
     * These four fields are read only by run, so they must all be set before the thread starts.
     */
    private CommentUpdater callback;

    private CommentInfo req;

    private Handler handler;

    private Context context;

    /**
     * Used for requests whose CommentInfo reports isTop(); COMMENTS_PATH_V3 is used for all other
     * requests, including the parameter-map path.
     */
    public static final String COMMENTS_PATH_V3;

    public static final String COMMENTS_PATH_V1;


    /**
     * The handler receives the callback as the message object, with what = 1003 on success and
     * 1004 on failure, and handles it on its own looper thread.
     */
    @Override
    public void run() {
        boolean success = fetchComments(context, req, callback);

        Message msg;
        if (success) {
            msg = handler.obtainMessage(1003, callback);
        } else {
            msg = handler.obtainMessage(1004, callback);
        }
        handler.sendMessage(msg);
    }

    static {
        COMMENTS_PATH_V3 = Constants.apiUrl("/article/v3/tab_comments/");
        COMMENTS_PATH_V1 = Constants.apiUrl("/article/v1/tab_comments/");
    }

    /**
     * If any argument is null, this returns false before setPosition is called, so the callback
     * gets no error code.
     */
    public static boolean fetchComments(Context context, ExtraParamsProvider req, CommentUpdater callback) {
        if (req == null || context == null || callback == null) {
            return false;
        }
        // The default code 18 remains when the response is empty, when the message is not
        // "success", or when the parameter map is null or empty.
        int errorCode = 18;
        // Every "break request" jumps past the try to the setPosition call at the end, so each
        // early exit still records errorCode.
        request:
        {
            try {
                try {
                    // If the connectivity check itself throws, the request is still attempted;
                    // code 12 is used only when the check succeeds and reports no network.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        errorCode = 12;
                        break request;
                    }
                } catch (Exception ignored) {
                    // the request is still tried when the network state can't be read
                }
                String response;

                long groupId = 0;

                StringBuilder url = new StringBuilder();

                if (req instanceof CommentInfo) {
                    CommentInfo reqImpl = (CommentInfo) req;
                    groupId = reqImpl.getGroupId();
                    // group_id is always the first query parameter, so it carries the "?" and
                    // every later parameter starts with "&".
                    url.append(reqImpl.isTop() ? COMMENTS_PATH_V1 : COMMENTS_PATH_V3);
                    url.append("?group_id=").append(reqImpl.getGroupId());
                    // Three variants follow: item requests, collapsed requests, and any other
                    // request, which only logs an error and is still sent with the common
                    // parameters below.
                    if (reqImpl.hasItem()) {
                        url.append("&item_id=").append(reqImpl.getItemId());
                        url.append("&aggr_type=").append(reqImpl.getAggrType());
                        if (reqImpl.getExtraCount() > 0) {
                            url.append("&top_comment_id=").append(reqImpl.getExtraCount());
                        }
                        if (reqImpl.hasItems()) {
                            long[] zzids = reqImpl.getItemIds();
                            url.append("&zzids=");
                            // Each id is followed by a comma, for example {5, 7} gives
                            // "zzids=5,7,", and the check below removes the last comma. An empty
                            // array leaves "zzids=", which ends in '=' and is left unchanged.
                            for (long zzid : zzids) {
                                url.append(zzid).append(",");
                            }
                            if (',' == url.charAt(url.length() - 1)) {
                                url.deleteCharAt(url.length() - 1);
                            }
                        }
                    } else if (reqImpl.isCollapsed()) {
                        url.append("&group_type=").append(reqImpl.getLikeCount());
                        url.append("&forum_id=").append(reqImpl.getTimestamp());
                    } else {
                        Logger.e(TAG, "不支持的请求评论类型");
                    }
                    // The common paging parameters are appended for all three variants, using the
                    // getters exactly as written here.
                    url.append("&count=").append(reqImpl.getStyle());
                    url.append("&offset=").append(reqImpl.getSource());
                    url.append("&tab_index=").append(reqImpl.getExpanded());
                    url.append("&fold=").append(reqImpl.getFoldMode());
                    // msg_id and service_id are sent only when they are positive; zero or negative
                    // values leave them out of the URL.
                    if (reqImpl.getTime() > 0) {
                        url.append("&msg_id=").append(reqImpl.getTime());
                    }
                    if (reqImpl.getExtraValue() > 0) {
                        url.append("&service_id=").append(reqImpl.getExtraValue());
                    }
                    response = NetworkUtils.executeGet(200 * 1024, url.toString());
                } else {
                    // The parameter map is joined into the URL as key=value pairs. Its "group_id"
                    // entry is also kept as the fallback group id for parsed comments.
                    HashMap<String, String> params = req.getExtraParams();
                    if (params == null || params.size() == 0) {
                        break request;
                    }
                    if (params.containsKey("group_id")) {
                        // A non-numeric group_id throws NumberFormatException here, which the
                        // outer catch turns into an error code through checkApiException.
                        groupId = Long.valueOf(params.get("group_id"));
                    }
                    url.append(COMMENTS_PATH_V3);
                    url.append("?");
                    boolean first = true;
                    // Keys follow the HashMap's iteration order, so the query order is not the
                    // order in which the provider added them.
                    for (String key : params.keySet()) {
                        if (!first) url.append("&");
                        else first = false;
                        url.append(key + "=" + params.get(key));
                    }
                    response = NetworkUtils.executeGet(200 * 1024, url.toString());
                }

                if (response != null && response.length() != 0) {
                    JSONObject responseJson = new JSONObject(response);

                    // getString throws when "message" is missing, so a response without it ends in
                    // the catch block rather than in the non-success branch.
                    String message = responseJson.getString("message");
                    if ("success".equals(message)) {

                        CommentState state = new CommentState();
                        // The state is attached before parsing starts. If parsing later throws,
                        // the callback keeps this partly filled state, but the method still
                        // returns false with an error code.
                        callback.setState(state);

                        int totalCount = 0;
                        JSONArray stickCommentsArray = responseJson.optJSONArray("stick_comments");
                        if (stickCommentsArray != null && stickCommentsArray.length() > 0) {
                            // Stick comments go in first, so they come before the regular ones in
                            // state.entries.
                            totalCount += parseStickComments(stickCommentsArray, state.entries, groupId);
                        }
                        JSONArray commentsArray = responseJson.optJSONArray("data");
                        if (commentsArray != null) {
                            totalCount += commentsArray.length();
                        }
                        parseCommentList(commentsArray, state.entries, groupId);
                        // The rank is the number of stick entries plus the number of data entries,
                        // for example 2 pinned and 20 regular comments give 22.
                        callback.setRank(totalCount);

                        state.enabled = AbsApiThread.getHasMore(responseJson, false);
                        // A response that says more comments exist but delivered none is reported
                        // to monitoring as "comment_tab_no_data".
                        if (state.enabled && totalCount == 0) {
                            MonitorToutiao.monitorStatusRate("comment_tab_no_data", 0, null);
                        }
                        state.goTopicDetail = AbsApiThread.optBoolean(responseJson, "go_topic_detail", false);
                        // This is -1 when the response has no "total_number".
                        state.selectedIndex = responseJson.optInt("total_number", -1);

                        state.banComment = isBanComment(responseJson, false);
                        state.banFace = isBanFace(responseJson, false);
                        state.banPicComment = isBanPicComment(responseJson, false);
                        state.detailNoComment = AbsApiThread.optBoolean(responseJson, "detail_no_comment", false);
                        state.showAddForum = responseJson.optInt("show_add_forum");
                        responseJson.optString("placeholder");
                        state.setOffset(responseJson.optLong("fold_comment_count"));
                        JSONObject tabInfo = responseJson.optJSONObject("tab_info");
                        if (tabInfo != null) {
                            JSONArray jsonArray = tabInfo.optJSONArray("tabs");
                            // Only the first two entries are read, and both must be non-empty. For
                            // example ["hot", ""] yields one tab, so setTags is not called.
                            if (jsonArray != null && jsonArray.length() >= 2) {
                                List<String> tabs = new ArrayList<>();
                                for (int i = 0; i < 2; i++) {
                                    String tab = jsonArray.getString(i);
                                    if (!StringUtils.isEmpty(tab)) {
                                        tabs.add(tab);
                                    }
                                }
                                if (tabs.size() == 2) {
                                    callback.setTags(new String[]{tabs.get(0), tabs.get(1)});
                                }
                            }
                        }
                        return true;
                    } else {
                        Logger.w("snssdk", "get_comments status: " + message);
                        MonitorToutiao.monitorStatusRate("comment_tab_error", 0, null);
                    }
                }
            } catch (Throwable e) {
                // Any exception, including JSON errors and network errors from executeGet, is
                // mapped to an error code here, and the method then returns false.
                errorCode = NetUtils.checkApiException(context, e);
            }
        }
        callback.setPosition(errorCode);
        return false;
    }

    /**
     * The three ban helpers read one flag each from the response, and defValue is used when the
     * key is absent.
     */
    private static boolean isBanComment(JSONObject json, boolean defValue) {
        return AbsApiThread.optBoolean(json, "ban_comment", defValue);
    }

    private static boolean isBanFace(JSONObject json, boolean defValue) {
        return AbsApiThread.optBoolean(json, "ban_face", defValue);
    }

    private static boolean isBanPicComment(JSONObject json, boolean defValue) {
        return AbsApiThread.optBoolean(json, "ban_pic_comment", defValue);
    }

    /**
     * Cells are appended after any pinned cells that are already in the list. Entries that
     * CommentCell.fromJson turns into null are skipped.
     */
    private static void parseCommentList(JSONArray jsonArr,
                                         List<CommentCell> list, long groupId) throws JSONException {
        if (jsonArr == null)
            return;
        int len = jsonArr.length();
        for (int i = 0; i < len; ++i) {
            CommentCell cell = CommentCell.fromJson(jsonArr.getJSONObject(i));
            if (cell != null) {
                list.add(cell);
                // A missing or non-positive groupId in the comment is replaced by the group id
                // that was requested.
                if (cell.comment != null && cell.comment.groupId <= 0) {
                    // fall back to the requested group id
                    cell.comment.groupId = groupId;
                }
            }
        }
    }

    /**
     * Each kept cell is flagged as pinned, and its comment as marked, before it is appended to
     * result.
     */
    private static int parseStickComments(JSONArray list, List<CommentCell> result,
                                          long groupId) throws JSONException {
        if (list == null) {
            return 0;
        }

        int length = list.length();
        for (int i = 0; i < length; i++) {
            CommentCell cell = CommentCell.fromJson(list.getJSONObject(i));
            if (cell != null) {
                cell.isPinned = true;
                result.add(cell);
                if (cell.comment != null) {
                    cell.comment.marked = true;
                }

                if (cell.comment != null && cell.comment.groupId <= 0) {
                    // fall back to the requested group id
                    cell.comment.groupId = groupId;
                }
            }
        }

        // This returns the array length, not the number of cells added, so entries that fromJson
        // drops still count toward totalCount.
        return length;
    }
}
