package com.ss.android.wenda;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

// Android's own TabHost in place of Robolectric's shadow, which puts each tab's indicator on the tab host rather than
// in its TabWidget, so the main screen's tab bar showed nothing and its tabs had no width (robolectric.properties).
@Implements(TabHost.class)
public class TestTabHost extends ShadowViewGroup {
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
