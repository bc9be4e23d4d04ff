/*
 * Implements the RepostDepend entry points in two ways. startRepostActivity opens RepostActivity
 * with the RepostModel stored as a Parcelable under "retweet_model" and, when given, the extra
 * JSON stored as a string under "gd_ext_json". doRepost sends the repost at once through a new
 * RepostPresenter and returns that presenter as the RepostStartCallback, so the caller can later
 * detach its result callback and the pending login retry.
 */
package com.ss.android.wenda.repost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ss.android.module.depend.RepostDepend;
import com.ss.android.module.exposed.publish.RepostModel;
import com.ss.android.wenda.repost.activity.RepostActivity;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public class RepostPublishImpl implements RepostDepend {
    @Override
    public void startRepostActivity(Context context, RepostModel model, JSONObject extra) {
        Bundle bundle = new Bundle();
        // The RepostModel class loader is set so the Parcelable can be rebuilt when the bundle is
        // read.
        bundle.setClassLoader(RepostModel.class.getClassLoader());
        bundle.putParcelable("retweet_model", model);

        if (null != extra) {
            bundle.putString("gd_ext_json", extra.toString());
        }

        Intent intent = new Intent(context, RepostActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public RepostStartCallback doRepost(Activity activity, @NotNull RepostModel model, RepostResultCallback
            callback) {
        RepostPresenter presenter = new RepostPresenter();
        // The model's repostContent is the repost text; if it is empty, the presenter substitutes
        // its default forward text.
        presenter.repost(activity, model.repostContent, model, callback);
        return presenter;
    }
}
