/*
 * Entry points that open detail screens from a Context, either from an Article (optionally with a
 * comment id and command) or from a raw group id, flags, item type and platform name. Three
 * builders return Intents for plain, essay and video detail screens from a Bundle.
 */
package com.bytedance.article.common.pinterface.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.bytedance.article.common.model.detail.Article;

public interface IDetailMediator {

	void startActivity(Context context, Article article);

	void startActivity(Context context, Article article,long commentId,String command);

	void startActivity(Context context, long groupId, long groupFlags, int itemType, String platformName,boolean isSubject);

	void startEssayActivity(Context context, long groupId, boolean isFromNotification);

	Intent getDetailIntent(Context context, Bundle bundle);

	Intent getEssayDetailIntent(Context context, Bundle bundle);

	Intent getVideoDetailIntent(Context context,Bundle bundle);

}
