package com.ss.android.newmedia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.bytedance.components.multidex.DexInstaller;
import com.ss.android.newmedia.DexLoadHelper;

/**
 * A waiting screen shown while the app's code is installed; it clears the waiting flag and closes
 * when the install is done.
 */
public class LoadDexActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new ProgressBar(this));
        new Thread(new Runnable() {
            @Override
            public void run() {
                DexInstaller.install(getApplicationContext());
                DexLoadHelper.deleteLoadDexFlag(getApplicationContext());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }, "LoadDex").start();
    }

    @Override
    public void onBackPressed() {
    }
}
