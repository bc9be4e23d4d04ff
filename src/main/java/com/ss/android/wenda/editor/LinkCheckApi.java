/*
 * Declares a POST to /wenda/v1/link/check/ that sends the given TypedOutput as the body and
 * returns a call yielding a WDCheckLinkResponse.
 */
package com.ss.android.wenda.editor;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.mime.TypedOutput;
import com.ss.android.wenda.editor.mode.WDCheckLinkResponse;

public interface LinkCheckApi {
    @POST("/wenda/v1/link/check/")
    Call<WDCheckLinkResponse> checkLink(@Body TypedOutput url);
}
