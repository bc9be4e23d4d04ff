package com.ss.android.media.image;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.router.annotation.RouteUri;
import com.ss.android.media.ExtraJsonProvider;
import com.ss.android.media.R;
import com.ss.android.newmedia.activity.SSActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the media chooser (route //mediamaker/chooser). The intent's extras are the fragment's
 * arguments; "gd_ext_json" is the extra event JSON the chooser's events carry.
 */
@RouteUri("//mediamaker/chooser")
public class MediaChooserActivity extends SSActivity implements ExtraJsonProvider {
    private MediaChooserFragment chooserFragment;
    private JSONObject extraJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediamaker_base_layout);
        Intent intent = getIntent();
        String extJson = intent != null ? intent.getStringExtra("gd_ext_json") : null;
        if (!TextUtils.isEmpty(extJson)) {
            try {
                extraJson = new JSONObject(extJson);
            } catch (JSONException ignored) {
            }
        }
        chooserFragment = new MediaChooserFragment();
        if (intent != null) {
            chooserFragment.setArguments(intent.getExtras());
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mediamaker_base_layout, chooserFragment).commitAllowingStateLoss();
    }

    @Override
    public JSONObject getExtraJson() {
        return extraJson;
    }

    @Override
    public void onBackPressed() {
        if (chooserFragment != null) {
            chooserFragment.handleBack();
        } else {
            super.onBackPressed();
        }
    }

    public void finishChooser() {
        finish();
    }
}
