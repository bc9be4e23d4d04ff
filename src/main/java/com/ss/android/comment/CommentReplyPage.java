/*
 * Pages through a comment's replies for a PageList. createCall builds a request for 10 replies
 * starting at the running offset. appendResponse merges each response, and checkHasNextPage
 * decides whether more can be loaded. Whenever the data is stale, the offset resets to 0 both in
 * the request and when the list is cleared.
 */
package com.ss.android.comment;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.google.gson.JsonObject;
import com.ss.android.action.comment.model.CommentImpression;
import com.ss.android.wenda.api.entity.dynamicdetail.CommentReplyListResponse;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.api.page.ParamsMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentReplyPage extends PageList{
	
    private int mTotalCount;
    private int offset;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void mergeData(Object response, List toList) {
		appendResponse((CommentReplyListResponse)response, toList);
	}

	@Override
	protected boolean checkHasNextPage(Object data) {
		return hasMoreReplies((CommentReplyListResponse)data);
	}

    
	@Override
	protected Call<CommentReplyListResponse> createCall() {
		if(params == null){
			params = new ParamsMap();
		}
		params.put("msg_id", "0");
		params.put("count", String.valueOf(10));
		params.put("offset", String.valueOf(isDataStale() ? 0 : offset));
		
    	CommentApi service = ApiServiceFactory.createService("", CommentApi.class);
    	Call<CommentReplyListResponse> call = null;
    	// When no service is obtained, null is returned as the call.
    	if(service != null){
    		call = service.getReplyList(params);
    	}
    	return call;
	}

	protected boolean hasMoreReplies(CommentReplyListResponse result) {
   	    // There is more to load if either has_more or stick_has_more is set; a null response or
   	    // null data means there is none.
   	    return result != null && result.data != null &&
                (result.data.has_more || result.data.stick_has_more);
    }
		
    protected void appendResponse(CommentReplyListResponse result, List<CommentImpression> models) {
    	if(result != null && result.data != null && models != null){
            mTotalCount = result.data.total_count;
            if (isDataStale()) {
        		models.clear();
        		offset = 0;
          	}
    	    // Hot replies go first, then the regular ones. The offset advances by the number
    	    // parsed, so at offset 10 a page with 2 hot and 10 regular replies moves it to 22.
    	    List<CommentImpression> all = new ArrayList<>();
    	    if(!CollectionUtils.isEmpty(result.data.hot_comments)){
    	    	all.addAll(parseComments(result.data.hot_comments));
    	    }
    	    if(!CollectionUtils.isEmpty(result.data.data)){
    	    	all.addAll(parseComments(result.data.data));
    	    }
    	    offset += all.size();
    	    models.addAll(all);
    	}
	}
    
    /**
     * Converts each Gson object to an org.json object through its string form. Entries that throw
     * are dropped silently, and a null or empty list gives an empty result.
     */
    public static List<CommentImpression> parseComments(List<JsonObject> originComments){
    	List<CommentImpression> models = new ArrayList<>();
    	if(originComments != null && originComments.size() > 0){
    		int size = originComments.size();
    		for(int i=0 ; i < size; i++){
    			JsonObject jsonObject = originComments.get(i);
    			try {
    				JSONObject reply = new JSONObject(jsonObject.toString());
					models.add(CommentImpression.fromJson(reply));
				} catch (Exception e) {
				}
    		}
    	}
    	return models;
    }

}
