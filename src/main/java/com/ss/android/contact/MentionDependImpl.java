/*
 * Opens MentionActivity from the current activity instead of handling a returned result, passing
 * the code as enter_type, the position as select_position and a source_id extra.
 */
package com.ss.android.contact;

import android.app.Activity;
import android.content.Intent;

import com.ss.android.contact.app.MentionActivity;
import com.ss.android.module.depend.ActivityResultListener;

public class MentionDependImpl implements ActivityResultListener {
    @Override
    public void onActivityResult(Activity currentActivity, int code, int position) {
        Intent intent = new Intent(currentActivity, MentionActivity.class);
        intent.putExtra("enter_type", code);
        intent.putExtra("select_position", position);
        intent.putExtra("source_id", "");
        currentActivity.startActivity(intent);
    }
}
