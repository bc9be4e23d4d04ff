/*
 * Declares one GET call whose query parameters all come from the caller's map; the body returns
 * unparsed.
 */
package com.ss.android.contact.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.QueryMap;

import java.util.Map;

public interface ContactApi {
    @GET("/ugc/publish/post/v1/contact/")
    Call<String> fetchContacts(@QueryMap Map<String, String> params);
}
