// Stand-in for the carrier's free-data proxy SDK: the carrier service cannot be reached here, so an
// activation ends at once, not activated, with the SDK's result broadcast.
package com.unicom.xiaowo;

import android.app.Activity;
import android.content.Intent;

public class a_2 {
    private static final a_2 sInstance = new a_2();

    public static a_2 a() {
        return sInstance;
    }

    public void a(Activity activity) {
        Intent intent = new Intent("com.ss.android.article.news.woproxy");
        intent.putExtra("activated", false);
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }
}
