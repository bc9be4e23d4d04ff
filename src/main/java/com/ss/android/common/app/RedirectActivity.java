package com.ss.android.common.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.net.URISyntaxException;

/**
 * Hands a notification's tap on and closes: type 101 starts the service intent carried, flattened to a URI, in
 * RedirectActivity.extra.uri.
 */
public class RedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getIntExtra("RedirectActivity.extra.type", 0) == 101) {
            try {
                startService(Intent.parseUri(intent.getStringExtra("RedirectActivity.extra.uri"), 0));
            } catch (URISyntaxException e) {
            }
        }
        finish();
    }
}
