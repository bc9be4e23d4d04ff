/*
 * Activity base whose finish picks the next screen, using the stay_tt, previous_task_id and
 * previous_task_intent extras read in onCreate. If the activity is the task root and stay_tt is
 * not 0, it finishes and starts this app's launch intent with quick_launch set. If stay_tt is 0
 * and the second most recent task has the saved id, it finishes and starts the saved intent, which
 * must resolve to an activity in another app. In every other case it just finishes.
 */
package com.ss.android.article.common;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.util.ToolUtils;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.activity.SSActivity;

import java.util.List;

public class HandleSchemaBackActivity extends SSActivity {

    /**
     * mStayTt 默认为 1
     * 为 0 时结束后尝试回到前一个任务
     * */
    protected int mStayTt = 1;
    /**
     * -1 means none; only ids above 0 are tried.
     */
    protected int mPreviousTaskId = -1;
    protected String mPreviousTaskIntent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        extrasParse();
    }

    private void extrasParse() {
        Intent intent = getIntent();
        if(intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if(extras == null) {
            return;
        }

        if(extras.containsKey("stay_tt")) {
            mStayTt = extras.getInt("stay_tt");
            if(mStayTt == 0) {
                // getInt gives 0 when the key is missing, and the check for ids above 0 in
                // handleSchemaFinish rejects that.
                mPreviousTaskId = extras.getInt("previous_task_id");
                mPreviousTaskIntent = extras.getString("previous_task_intent");
            }
        }
    }

    @Override
    public void finish() {
        // Every call to finish() on this activity goes through handleSchemaFinish.
        handleSchemaFinish();
    }

    /**
     * 判断 Activity 结束后该启动应用主界面，还是回到前一个任务
     */
    protected void handleSchemaFinish() {
        boolean finishBackToPreviousTask = mStayTt == 0;
        // Launching the app's main screen only applies when nothing else in the task is underneath
        // and no return to the previous task was asked for.
        boolean shouldLaunchTt = isTaskRoot() && !finishBackToPreviousTask;

        //作为任务根时获取本应用的启动 intent
        Intent ttIntent = null;
        if(shouldLaunchTt) {
            // If this is null, the else branch runs. Its previous-task check is false whenever
            // shouldLaunchTt was true, so the activity simply finishes.
            ttIntent = ToolUtils.getLaunchIntentForPackage(NewMediaApplication.getInst(),
                    NewMediaApplication.getInst().getPackageName());
        }

        if(ttIntent != null) {
            super.finish();
            ttIntent.putExtra("quick_launch", true);
            startActivity(ttIntent);
        } else {
            boolean finishBackSucceed = false;
            //check previous task, if its id matches try back to it
            if(finishBackToPreviousTask && mPreviousTaskId > 0 && !StringUtils.isEmpty(mPreviousTaskIntent)) {
                // Any exception, such as a malformed saved URI from parseUri, leaves
                // finishBackSucceed false, so the activity just finishes.
                try {
                    ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                    // The list is ordered most recent first; index 0 is taken as the current task
                    // and index 1 is compared with the saved id.
                    List<ActivityManager.RecentTaskInfo> appTasks = am.getRecentTasks(2, ActivityManager.RECENT_IGNORE_UNAVAILABLE);
                    ActivityManager.RecentTaskInfo prevInfo = (appTasks != null && appTasks.size() > 1) ? appTasks.get(1) : null;

                    if(prevInfo != null && (prevInfo.id == mPreviousTaskId)){
                        Intent previousIntent = parsePreviousTaskIntent(mPreviousTaskIntent);
                        if(previousIntent != null) {
                            super.finish();
                            startActivity(previousIntent);
                            finishBackSucceed = true;
                        }
                    }
                } catch (Exception e){
                    //do nothing
                }
            }

            if(!finishBackSucceed) {
                // Covers every path that neither launched the app nor went back to the saved task.
                super.finish();
            }
        }
    }

    /**
     * 解析前一个任务的 intent，只允许回到其他应用的界面
     */
    private Intent parsePreviousTaskIntent(String uri) throws Exception {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        // Clearing the selector and the URI grant flags leaves the rebuilt intent with only its
        // own target and data.
        intent.setSelector(null);
        intent.setFlags(intent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        ComponentName target = intent.resolveActivity(getPackageManager());
        // Null when no activity matches or the match is in this app's package, which makes the
        // caller just finish.
        if(target == null || getPackageName().equals(target.getPackageName())) {
            return null;
        }
        return intent;
    }
}
