/*
 * Customizes the exit sequence of the base activity exit helper. Exiting stops background work,
 * cancels the two download notifications, and then either sends the task to the background or
 * finishes the activity, depending on an A/B setting.
 */
package com.bytedance.article.common.helper;

import android.app.Activity;

import com.bytedance.article.common.utils.CoverageUploader;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.db.WendaDatabase;
import com.ss.android.newmedia.helper.ActivityExitHelper;

public class ArticleActivityHelper extends ActivityExitHelper{

    public ArticleActivityHelper(Activity activity) {
        super(activity);
    }

    @Override
    protected void stopBackgroundServices(){
        super.stopBackgroundServices();
        // Cancel failures are swallowed so that a notification error cannot interrupt the exit.
        try{
            notificationManager.cancel(R.id.notify_downloading);
            notificationManager.cancel(R.id.notify_download_done);
        }
        catch(Exception ignored){}
    }

    @Override
    protected void reportQuit(){
        // The Wenda database instance is released before the base class reports the quit.
        WendaDatabase.releaseInstance();
        super.reportQuit();
    }

    @Override
    protected void exitActivity(){
        stopBackgroundServices();
        app.onActivityExit(activity);
        finishRequested = true;
        // When back-as-home is on and moveTaskToBack succeeds, the activity stays alive in the
        // background. Only if the move fails does it take the same finish path as the else branch.
        if(AppData.getInstance().getAbSettings().isBackAsHome()) {
            if (!activity.moveTaskToBack(true)){
                sendKillBroadcast();
                activity.finish();
                CoverageUploader.uploadCodeCoverage();
            }
        }else{
            sendKillBroadcast();
            activity.finish();
            CoverageUploader.uploadCodeCoverage();
        }
    }

    private void sendKillBroadcast(){
        AppData.getInstance().onEmptyHook();
    }
}
