/*
 * Pages the users who dug a group by POSTing a form-encoded body to /wendaapp/v2/digg/list/
 * through WendaApi. The list is cursor-based: each request after the first carries the cursor
 * returned in the previous response. After each page, the named and anonymous digg counts are kept
 * from the response. setParams supplies group_id and api_param and must run before a request is
 * built, or both are sent as null.
 */
package com.ss.android.wenda.dynamicdetail.loader;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.mime.FormUrlEncodedTypedOutput;
import com.ss.android.wenda.api.entity.SimpleListResponse;
import com.ss.android.wenda.api.entity.common.User;
import com.ss.android.wenda.api.entity.dynamicdetail.DiggData;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.network.WendaApi;
import com.ss.android.wenda.api.paging.PagedList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiggListLoader extends PagedList<SimpleListResponse<DiggData, User>, User> {

    /**
     * Sent as group_id.
     */
    private String keyword;
    /**
     * Sent unchanged as api_param.
     */
    private String apiParam;

    private int userDiggCount;
    private int anonymousDiggCount;

    public void setParams(String keyword, String apiParam) {
        this.keyword = keyword;
        this.apiParam = apiParam;
    }

    @Override
    protected Call<SimpleListResponse<DiggData, User>> createCall() {
        HashMap<String, String> params = new HashMap<>();
        params.put("group_id", keyword);
        // group_type is always sent as 1.
        params.put("group_type", String.valueOf(1));
        params.put("api_param", apiParam);

        // The cursor starts at 0 for the first load or a refresh. Otherwise it is read from the
        // previous response's data.cursor.
        long cursor = 0;
        if (getData() != null && !isDataStale()) {
            cursor = getData().data.cursor;
        }
        params.put("cursor", String.valueOf(cursor));
        // Asks for 10 users per page.
        params.put("count", String.valueOf(10));
        WendaApi wendaApi = ApiServiceFactory.createService("", WendaApi.class);
        return wendaApi.sendCustomDiggUsers("POST", "/wendaapp/v2/digg/list/", null, buildParams(params));
    }

    @Override
    protected void appendItems(SimpleListResponse<DiggData, User> response, List<User> outItems) {
        // The base class appends the users first. The counts are replaced only when the response
        // has a data block; otherwise the previous values stay.
        super.appendItems(response, outItems);

        if(response!=null&&response.data!=null){
            this.anonymousDiggCount = response.data.anonymous_digg_count;
            this.userDiggCount = response.data.user_digg_count;
        }
    }

    /**
     * Copies every map entry into a form field. A null map gives an empty form.
     */
    private FormUrlEncodedTypedOutput buildParams(Map<String, String> params) {
        FormUrlEncodedTypedOutput form = new FormUrlEncodedTypedOutput();

        if (null != params) {
            for (Map.Entry<String, String> param: params.entrySet()) {
                form.addField(param.getKey(), param.getValue());
            }
        }

        return form;
    }

    public int getAnonymousDiggCount(){
        return anonymousDiggCount;
    }

    public int getUserDiggCount(){
        return userDiggCount;
    }
}
