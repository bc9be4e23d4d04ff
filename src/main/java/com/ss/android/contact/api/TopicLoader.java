/*
 * Fetches topic data: hot forums when loading and hashtags when searching, each optionally
 * narrowed by a forum_flag query value. All four fetch methods enqueue an asynchronous request
 * whose response body goes to parseResponse, which parses it and posts the model to the caller's
 * Handler. Message codes depend only on type: type 3 uses 5 for failure and 6 for success, and any
 * other type uses 7 and 8. The search methods store their words in the inherited searchWords
 * field, which parseResponse copies onto each parsed model.
 */
package com.ss.android.contact.api;

import android.os.Handler;
import android.os.Message;

import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.contact.model.BaseLoadmoreModel;
import com.ss.android.contact.model.MentionTopicLoadmoreModel;

import java.util.HashMap;
import java.util.Map;

public class TopicLoader extends MentionLoader {
    private static final String TAG = "g";

    /**
     * Sends an empty message and nothing else; with a null handler the call does nothing.
     */
    public void sendFailure(Handler handler, int type) {
        if (handler != null) {
            boolean isColdStart = (type == 3);
            int whatType = isColdStart ? 5 : 7;
            handler.sendEmptyMessage(whatType);
        }
    }

    @Override
    public void loadContacts(long time, final Handler handler, final int type) {
        HotForumApi api = RetrofitUtils.b("http://api.example", HotForumApi.class);
        Map<String,String> map = new HashMap<>();
        map.put("offset", String.valueOf(time));
        api.fetchHotForums(map).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, SsResponse<String> response) {
                try {
                    parseResponse(response.body(), handler, type);
                } catch (Exception e) {
                    sendFailure(handler, type);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                sendFailure(handler, type);
            }
        });
    }

    /**
     * Sends the same request as loadContacts plus a forum_flag query value; results and failures
     * use the same message codes, chosen by type.
     */
    public void loadTopicsByForum(long time, final Handler handler, final int type, int forumFlag) {
        HotForumApi api = RetrofitUtils.b("http://api.example", HotForumApi.class);
        Map<String,String> map = new HashMap<>();
        map.put("offset", String.valueOf(time));
        // forumFlag is sent as a decimal string alongside offset.
        map.put("forum_flag", String.valueOf(forumFlag));
        api.fetchHotForums(map).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, SsResponse<String> response) {
                try {
                    parseResponse(response.body(), handler, type);
                } catch (Exception e) {
                    sendFailure(handler, type);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                sendFailure(handler, type);
            }
        });
    }

    @Override
    public void searchContacts(long time, String words, final Handler handler, final int type) {
        // Set before the request is sent, so the words stamped on a result are those of the search
        // that ran last on this loader, even if responses arrive out of order.
        searchWords = words;
        HashtagApi api = RetrofitUtils.b("http://api.example", HashtagApi.class);
        Map<String,String> map = new HashMap<>();
        map.put("offset", String.valueOf(time));
        map.put("words", words);
        api.fetchHashtags(map).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, SsResponse<String> response) {
                try {
                    parseResponse(response.body(), handler, type);
                } catch (Exception e) {
                    sendFailure(handler, type);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                sendFailure(handler, 2);
            }
        });
    }

    /**
     * Runs a hashtag search narrowed by forum_flag and is otherwise identical to searchContacts,
     * including the shared searchWords update.
     */
    public void searchTopicsByForum(long time, String words, final Handler handler, final int type, int forumFlag) {
        searchWords = words;
        HashtagApi api = RetrofitUtils.b("http://api.example", HashtagApi.class);
        Map<String,String> map = new HashMap<>();
        map.put("offset", String.valueOf(time));
        map.put("words", words);
        map.put("forum_flag", String.valueOf(forumFlag));
        api.fetchHashtags(map).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, SsResponse<String> response) {
                try {
                    parseResponse(response.body(), handler, type);
                } catch (Exception e) {
                    sendFailure(handler, type);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                sendFailure(handler, 2);
            }
        });
    }

    public void parseResponse(String response, Handler handler, int type) {
        // Logs the type and the raw body only when debug logging is on.
        if (Logger.debug()) {
            Logger.d(TAG, "Type = " + type + ", Response = " + response);
        }
        // An empty body is reported as a failure without parsing.
        if (StringUtils.isEmpty(response) && handler != null) {
            sendFailure(handler, type);
            return;
        }
        BaseLoadmoreModel model = JsonParser.getInstance().fromJson(response, MentionTopicLoadmoreModel.class);
        // A null model or a nonzero err_no is treated as a failure.
        if (model != null && model.err_no == 0) {
            model.searchWord = searchWords;
            boolean isColdStart = (type == 3);
            // For example, type 3 posts what 6 and type 1 posts what 8; the model rides in
            // message.obj and is handled on the handler's own thread.
            int whatType = isColdStart ? 6 : 8;
            Message message = Message.obtain(handler, whatType);
            message.obj = model;
            message.sendToTarget();
        } else {
            sendFailure(handler, type);
        }
    }
}
