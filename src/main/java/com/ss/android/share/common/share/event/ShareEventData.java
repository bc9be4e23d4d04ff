/*
 * Carries the analytics fields of one share and reports them. It is filled either from a
 * ShareContent.RespEntry or with just a share source code. reportEvent derives the event tag,
 * object id and ad id from shareSource (or the tag from eventName) and sends them with the given
 * JSON through MobClickCombiner. referer is static, so each RespEntry construction overwrites it
 * for every instance.
 */
package com.ss.android.share.common.share.event;

import android.content.Context;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.article.share.action.ShareMarker;
import com.ss.android.common.businessinterface.share.ShareContent;
import com.ss.android.common.lib.MobClickCombiner;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ShareEventData implements ShareMarker {
	public String eventName;
	public String transaction;
	public long adId;
	public long groupId;
	public long itemId;
	public long aggrType;
	public long pgcId;
	public long forumId;
	public long updateId;
	public int gtype;
	public JSONObject extJsonObj;
	/**
	 * Held weakly so this data does not keep the callback alive; getCallback returns null once it
	 * is collected or when the int constructor was used.
	 */
	private WeakReference<com.bytedance.article.common.callback.ScreenEventCallback> callback;
	public String title = "NULL";
	public int shareSource = 0;
	public int shareType = 0;
	public int shareSubType;

	/**
	 * Static: every construction from a RespEntry overwrites the value seen by all instances.
	 */
	public static int referer;
	public long liveChatId;
	public long concernId;
	public long questionId;

	public int position;

	public com.bytedance.article.common.callback.ScreenEventCallback getCallback() {
		if (this.callback == null || this.callback.get() == null)
			return null;
		return callback.get();
	}

	/**
	 * Only the source is set; title stays "NULL", the callback stays null and all ids stay 0.
	 */
	public ShareEventData(int shareSource) {
		this.shareSource = shareSource;
	}

	public ShareEventData(ShareContent.RespEntry entry) {
		position = entry.position;
		callback = new WeakReference<com.bytedance.article.common.callback.ScreenEventCallback>(entry.iScreenEventCallBack);
		transaction = entry.transcation;
		adId = entry.adId;
		groupId = entry.groupId;
		itemId = entry.itemId;
		aggrType = entry.aggrType;
		pgcId = entry.pgcId;
		forumId = entry.forumId;
		updateId = entry.updateId;
		gtype = entry.gtype;
		title = entry.title;
		extJsonObj = entry.extJsonObj;
		eventName = entry.eventName;
		shareSource = entry.shareSource;
		shareType = entry.shareType;
		referer = ShareContent.RespEntry.refer;
		liveChatId = entry.liveChatId;
		concernId = entry.concerId;
		questionId = entry.questionId;
	}

	/**
	 * A non-empty eventName wins outright; otherwise the tag comes from shareSource, e.g. 208
	 * gives "detail_share", and an unlisted code gives an empty tag.
	 */
	private String getEventTag() {
		if (!StringUtils.isEmpty(eventName))
			return eventName;
		String s = "";
		switch (shareSource) {
			case 199:
				s = "detail_mid_share";
				break;
			case 200:
			case 208:
				s = "detail_share";
				break;
			case 201:
				s = "list_share";
				break;
			case 202:
				s = "share_topic";
				break;
			case 203:
				s = "share_update_post";
				break;
			case 204:
				s = "share_topic_post";
				break;
			case 205:
				s = "pgc_profile";
				break;
			case 207:
				s = "share_topic_post";
				break;
			case 209:
				s = "share_concern";
				break;
			case 211:
				s = "share_answer_list";
				break;
			case 212:
				s = "share_live_chat";
				break;
			case 213:
				s = "list_share";
				break;
			default:
				break;
		}
		return s;
	}

	/**
	 * The id field depends on shareSource, e.g. 213 reports groupId and 214 reports questionId;
	 * unlisted codes report 0.
	 */
	private long getEventId() {
		long l = 0L;
		switch (shareSource) {
			case 199:
			case 200:
			case 201:
			case 213:
				l = groupId;
				break;
			case 203:
			case 204:
				l = updateId;
				break;
			case 205:
				l = pgcId;
				break;
			case 209:
				l = concernId;
				break;
			case 211:
			case 214:
				l = questionId;
				break;
			case 212:
				l = liveChatId;
				break;
			default:
				break;
		}
		return l;
	}

	/**
	 * Only sources 199, 200 and 201 report the ad id; every other source reports 0.
	 */
	private long getAdId() {
		long l = 0;
		switch (shareSource) {
			case 199:
			case 200:
			case 201:
				l = adId;
				break;
			default:
				break;
		}
		return l;
	}

	/**
	 * Nothing is sent for an empty event or a null context; the extJson argument is passed as
	 * given, not the extJsonObj field.
	 */
	public void reportEvent(Context context, String event, JSONObject extJson) {
		if (StringUtils.isEmpty(event) || context == null) {
			return;
		}
		MobClickCombiner.onEvent(context, this.getEventTag(), event, this.getEventId(), this.getAdId(), extJson);
	}
}
