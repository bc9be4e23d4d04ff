/*
 * Pages through a comment's digg list for a PageList, requesting 20 users at a time from the
 * running offset and turning each response's items into CommentUser models. Each response also
 * stores the total count and overwrites cursor with its anonymous count. requestNetwork returns
 * that cursor, and hasMorePages adds it to size() when deciding whether more pages exist. Stale
 * data clears the list and resets the offset to 0 before merging.
 */
package com.ss.android.comment;

import com.bytedance.common.utility.collection.CollectionUtils;
import com.bytedance.retrofit2.Call;
import com.google.gson.JsonObject;
import com.ss.android.action.comment.model.CommentUser;
import com.ss.android.comment.model.CommentListData;
import com.ss.android.comment.model.CommentListResponse2;
import com.ss.android.wenda.api.network.ApiServiceFactory;
import com.ss.android.wenda.api.page.PageList;
import com.ss.android.wenda.api.page.ParamsMap;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyListPage extends PageList{
	
    private int mTotalCount;
    private int offset;
    private int pageCount = 20;
    private int cursor;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void mergeData(Object response, List toList) {
		appendPage((CommentListResponse2)response, toList);
	}

	@Override
	protected boolean checkHasNextPage(Object data) {
		return hasMorePages((CommentListResponse2)data);
	}

    
	@Override
	protected Call<CommentListResponse2> createCall() {
		if(params == null){
			params = new ParamsMap();
		}
		params.put("count", String.valueOf(pageCount));
		params.put("offset", String.valueOf(isDataStale() ? 0 : offset));
		
    	CommentApi service = ApiServiceFactory.createService("", CommentApi.class);
    	Call<CommentListResponse2> call = null;
    	if(service != null){
    		call = service.getDiggList(params);
    	}
    	return call;
	}

	protected boolean hasMorePages(CommentListResponse2 result) {
   	    if (result == null || result.listData == null) {
   		    return false;
        }
        CommentListData listData = result.listData;
        // Another page needs hasMore and a total above size() plus cursor. With totalCount 50,
        // size() 30 and cursor 5, 50 > 35 allows another page.
        return listData.hasMore && listData.totalCount > size() + requestNetwork();
    }
		
    protected void appendPage(CommentListResponse2 result, List<CommentUser> weiboModels){
    	if(result != null && result.listData != null){
            mTotalCount = result.listData.totalCount;
            cursor = result.listData.anonymousCount;
            CommentListData listData = result.listData;
            if (isDataStale()) {
        		weiboModels.clear();
        		offset = 0;
          	}
    	    List<CommentUser> commentDataModels = new ArrayList<>();
    	    if(!CollectionUtils.isEmpty(listData.items)){
    	    	commentDataModels.addAll(toCommentModels(listData.items));
    	    }
    	    // The offset advances only by the items that parsed, since null and unparsable entries
    	    // are skipped.
    	    offset += commentDataModels.size();
    	    weiboModels.addAll(commentDataModels);
    	}
	}
    
	/**
	 * Converts each Gson object through its string form; on a JSONException the stack trace is
	 * printed and the entry is dropped.
	 */
	private List<CommentUser> toCommentModels(List<JsonObject> originComments){
    	List<CommentUser> models = new ArrayList<CommentUser>();
    	for(JsonObject commentJson : originComments){
    		if(commentJson == null){
    			continue;
    		}
    		try {
    			models.add(CommentUser.fromJsonObject(new JSONObject(commentJson.toString()),false));
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return models;
    }

    public int requestNetwork() {
    	return cursor;
    }

    /**
     * The next non-null response in appendPage overwrites this value.
     */
    public void setCursor(int cursor) {
    	this.cursor = cursor;
    }
}
