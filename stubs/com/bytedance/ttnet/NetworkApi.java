// Stand-in for the maker's network library: TTNet's generic calls, here the file download.
package com.bytedance.ttnet;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.ttnet.http.RequestContext;

import java.util.List;
import java.util.Map;

public interface NetworkApi {
    /**
     * Gets path (on the service's base url) with the queries and headers; the body is the reply's
     * bytes as they are.
     */
    @GET
    Call<TypedInput> downloadFile(@AddCommonParam boolean addCommonParams, @MaxLength int maxLength, @Url String path,
                                  @QueryMap(encode = true) Map<String, String> queries,
                                  @HeaderList List<Header> headers, @ExtraInfo RequestContext requestContext);
}
