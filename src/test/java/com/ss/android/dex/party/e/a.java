package com.ss.android.dex.party.e;

import android.app.Application;

import com.bytedance.article.dex.DexPartyAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The commerce adapter AdService loads by this name; records the calls it gets.
 */
public class a implements DexPartyAdapter {
    public static final List<String> calls = new ArrayList<>();

    @Override
    public void init(Application application, String appKey, String keySecret) {
        calls.add("init " + appKey);
    }

    @Override
    public void openUrl(String url, String extras) {
        calls.add("open " + url);
    }
}
