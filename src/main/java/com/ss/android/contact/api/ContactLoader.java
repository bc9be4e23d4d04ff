/*
 * Fetches contacts, either as a plain page or as a search by words, and reports each outcome to
 * the caller's Handler as messages. Both fetch methods enqueue an asynchronous request and pass
 * the response body to parseResponse. Network failures, exceptions and rejected payloads go to
 * sendFailure. Type 1 or 2 uses message codes 1 (failure) and 2 (success); any other type uses 3
 * and 4.
 */
package com.ss.android.contact.api;

import android.os.Handler;
import android.os.Message;

import com.bytedance.article.dex.impl.JsonParser;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.contact.model.BaseLoadmoreModel;
import com.ss.android.contact.model.MentionContactLoadmoreModel;

import java.util.HashMap;
import java.util.Map;

public class ContactLoader extends MentionLoader {
    private static final String TAG = "f";

    /**
     * Posts an empty message with no payload, for example what 3 for type 0, and does nothing when
     * the handler is null.
     */
    public void sendFailure(Handler handler, int type) {
        if (handler != null) {
            boolean searchMore = (type == 1 || type == 2);
            int whatType = searchMore ? 1 : 3;
            handler.sendEmptyMessage(whatType);
        }
    }

    @Override
    public void loadContacts(long time, final Handler handler, final int type) {
        ContactApi api = RetrofitUtils.b("http://api.example", ContactApi.class);
        Map<String,String> map = new HashMap<>();
        // The time argument is sent as the offset query value, in decimal form.
        map.put("offset", String.valueOf(time));
        api.fetchContacts(map).enqueue(new Callback<String>() {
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
        // Stored before the request so parseResponse can stamp the words onto the model;
        // loadContacts never resets it, so later load results carry the last search words.
        searchWords = words;
        SuggestApi api = RetrofitUtils.b("http://api.example", SuggestApi.class);
        Map<String,String> map = new HashMap<>();
        map.put("offset", String.valueOf(time));
        map.put("words", words);
        api.fetchSuggestions(map).enqueue(new Callback<String>() {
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

    public void parseResponse(String response, Handler handler, int type) {
        // An empty body counts as a failure and is not parsed.
        if (StringUtils.isEmpty(response) && handler != null) {
            sendFailure(handler, type);
            return;
        }
        BaseLoadmoreModel model = JsonParser.getInstance().fromJson(response, MentionContactLoadmoreModel.class);
        // An err_no of 0 marks success; a null model or any other err_no is reported as a failure.
        if (model != null && model.err_no == 0) {
            model.searchWord = searchWords;
            boolean searchMore = (type == 1 || type == 2);
            // Success codes pair with the failure codes: type 2 gives what 2 and type 0 gives what
            // 4. The model travels in message.obj and is handled on the handler's own thread.
            int whatType = searchMore ? 2 : 4;
            Message message = Message.obtain(handler, whatType);
            message.obj = model;
            message.sendToTarget();
        } else {
            sendFailure(handler, type);
        }
    }
}
