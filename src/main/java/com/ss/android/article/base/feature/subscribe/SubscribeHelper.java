/*
 * Fetches a media entry profile over HTTP and turns its data object into an EntryItem. Null is
 * returned for a non-positive id, an empty response, a failed API status, a data id that differs
 * from the requested one, or any thrown error.
 */
package com.ss.android.article.base.feature.subscribe;

import com.bytedance.article.common.model.detail.EntryItem;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.baselib.network.http.util.UrlBuilder;
import com.ss.android.article.base.feature.app.constant.Constants;
import com.ss.android.common.AbsApiThread;
import com.ss.android.common.util.NetworkUtils;

import org.json.JSONObject;

public class SubscribeHelper {
    /**
     * 获取媒体Profile
     */
    public static EntryItem fetchEntryItem(long entryId){
        // Ids of 0 or less never reach the network.
        if(entryId <= 0){
            return null;
        }

        try{
            UrlBuilder urlBuilder = new UrlBuilder(Constants.ENTRY_PROFILE_URL);
            urlBuilder.addParam("entry_id", entryId);
            String response = NetworkUtils.executeGet(-1, urlBuilder.build());
            if(StringUtils.isEmpty(response)){
                return null;
            }
            JSONObject jsonObject = new JSONObject(response);
            if(!AbsApiThread.isApiSuccess(jsonObject)){
                Logger.d("SubscribeHelper", "get entry profile error: " + jsonObject);
                return null;
            }

            jsonObject = jsonObject.getJSONObject("data");
            // A profile for another entry is rejected; a missing id reads as 0 and is rejected
            // too.
            if(jsonObject.optLong("id") != entryId){
                return null;
            }
            EntryItem entryItem = EntryItem.obtain(entryId);
            entryItem.extractFields(jsonObject);
            return entryItem;
        }catch (Throwable e){
            Logger.w("SubscribeHelper", "get entry profile exception: " + e);
            return null;
        }
    }
}
