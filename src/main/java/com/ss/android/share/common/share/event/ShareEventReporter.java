/*
 * Reports a share result. It first writes the group, title, gtype and item fields into the
 * ShareEventData's extJsonObj, then copies that JSON and adds the ShareInfo2 key with its
 * position. If the share service provides a result event point, that point gets the key and
 * position too and is logged through AppLogNewUtils with the point's own JSON; otherwise the copy
 * goes to ShareEventData.reportEvent.
 */
package com.ss.android.share.common.share.event;

import android.content.Context;

import com.ss.android.common.businessinterface.share.ShareDialogBuilder;
import com.ss.android.common.lib.AppLogNewUtils;
import com.ss.android.share.common.share.external.ShareServiceImpl;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareEventReporter {

	public static void reportShareResult(Context activity, ShareInfo2 shareInfo){
		if (shareInfo == null || shareInfo.getContent() == null) {
			return;
		}

		ShareDialogBuilder.EventPoint shareEventPoint = ShareServiceImpl.getInstance().getShareResultEvent();
		JSONObject tmpExtJson = null;

		ShareEventData data = shareInfo.getContent();

		try {
			if (data.extJsonObj == null) {
				data.extJsonObj = new JSONObject();
			}
			// These puts change the caller's extJsonObj itself, so the fields stay on it after
			// this call.
			data.extJsonObj.put("group_id", data.groupId);
			data.extJsonObj.put("title",data.title);
			data.extJsonObj.put("gtype",data.gtype);
			data.extJsonObj.put("item_id",data.itemId);

			// Copying through the string keeps the following puts out of extJsonObj.
			tmpExtJson = new JSONObject(data.extJsonObj.toString());
			tmpExtJson.put(shareInfo.getKey(), shareInfo.getPosition());
			if (shareEventPoint != null) {
				if (shareEventPoint.mExtJson == null) {
					shareEventPoint.mExtJson = new JSONObject();
				}
				shareEventPoint.mExtJson.put(shareInfo.getKey(), shareInfo.getPosition());
			}

			// The hotsoon source goes only into the copy, which is not sent when an event point
			// exists.
			if (data.gtype == 45) {
				tmpExtJson.put("source", "hotsoon");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (shareEventPoint != null) {
			AppLogNewUtils.onEventV3(shareEventPoint.mEventName, shareEventPoint.mExtJson);
		} else {
			data.reportEvent(activity, shareInfo.getEventName(), tmpExtJson);
		}
	}

}
