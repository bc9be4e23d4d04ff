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
 * Hosts the image preview (route //mediamaker/imagepreview). The intent's extras are the
 * fragment's arguments; back hands the selection back as a cancel.
 */
@RouteUri("//mediamaker/imagepreview")
public class ImagePreviewActivity extends SSActivity implements ExtraJsonProvider {
    private ImagePreviewFragment previewFragment;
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
        previewFragment = new ImagePreviewFragment();
        if (intent != null) {
            previewFragment.setArguments(intent.getExtras());
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.mediamaker_base_layout, previewFragment).commitAllowingStateLoss();
    }

    @Override
    public JSONObject getExtraJson() {
        return extraJson;
    }

    @Override
    public void onBackPressed() {
        if (previewFragment != null) {
            previewFragment.submitSelection();
        } else {
            super.onBackPressed();
        }
    }

    public void finishWithResult(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
