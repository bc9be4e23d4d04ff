/*
 * Base activity for media maker screens. onCreate sets the shared container layout and parses the
 * optional extra event JSON. It then gets the fragment from the subclass, passes it the intent
 * extras as arguments and puts it into the container.
 */
package com.ss.android.media.image;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.ss.android.media.ExtraJsonProvider;
import com.ss.android.media.R;
import com.ss.android.newmedia.activity.SSActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts one media maker fragment: the intent's extras are the fragment's arguments and
 * "gd_ext_json" is the extra event JSON its events carry.
 */
public abstract class MediaMakerActivity extends SSActivity implements ExtraJsonProvider {
    private JSONObject extraJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediamaker_base_layout);
        Intent intent = getIntent();
        // An empty or malformed string leaves extraJson null, so getExtraJson callers must handle
        // null.
        String extJson = intent != null ? intent.getStringExtra("gd_ext_json") : null;
        if (!TextUtils.isEmpty(extJson)) {
            try {
                extraJson = new JSONObject(extJson);
            } catch (JSONException ignored) {
            }
        }
        // createFragment runs on every onCreate, including after a restore, and its result
        // replaces whatever the container holds.
        Fragment fragment = createFragment();
        if (intent != null) {
            fragment.setArguments(intent.getExtras());
        }
        // commitAllowingStateLoss lets the transaction go ahead even if the activity state was
        // already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mediamaker_base_layout, fragment).commitAllowingStateLoss();
    }

    protected abstract Fragment createFragment();

    @Override
    public JSONObject getExtraJson() {
        return extraJson;
    }
}
