package com.ss.android.account.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for signing in or binding through another platform's app or web page (the intent's
 * "platform"), which is not rebuilt here: it answers at once that the user cancelled.
 */
public class AuthorizeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
