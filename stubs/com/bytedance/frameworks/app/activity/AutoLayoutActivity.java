// Stand-in for the maker's app framework: an activity whose inflated layouts use the auto layouts.
package com.bytedance.frameworks.app.activity;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.View;

import im.quar.autolayout.utils.AutoLayoutHelper;

public class AutoLayoutActivity extends AppCompatActivity {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        View view = AutoLayoutHelper.createAutoLayoutView(name, context, attrs);
        return view == null ? super.onCreateView(name, context, attrs) : view;
    }
}
