/*
 * Static helpers for account screens. It checks phone number length and format and verification
 * code length, and looks up the device id and SIM state with fallbacks instead of exceptions. It
 * also enlarges a view's touch area by installing an ExpandedTouchDelegate on its parent or
 * grandparent.
 */
package com.ss.android.account.helper;

import android.content.Context;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.account.v2.AccountService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountUtils {
    
    // 不以 + 开头时至少 11 位，否则至少 14 位
    public static boolean isValidPhoneLength(CharSequence number) {
        // An 11-character string without a leading + passes, while a 12-character string starting
        // with + fails until it reaches 14. Empty input returns false, since charAt is only
        // reached once the length is at least 11.
        return  (number.length() >= 11 && number.charAt(0) != '+') || number.length() >= 14;
    }
    
    public static boolean isValidPhoneNumber(CharSequence number) {
        if (TextUtils.isEmpty(number))
            return false;

        // Accepts an optional +86 or 86 prefix followed by 1 and exactly ten more digits. For
        // example, "8612345678901" matches and "0212345678901" does not. The pattern is compiled
        // on each call.
        Matcher m = Pattern.compile("^((\\+86)|(86))?(1\\d{10})$").matcher(number);

        return m.matches();
    }

    /**
     * get device id, falls back to the id from the account config
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId = com.bytedance.common.utility.a.c.b(tm);
            // An empty result from the telephony lookup falls back to the device id in the account
            // config.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = ServiceManager.getService(AccountService.class).getAccountConfig().getDeviceId();
            }
            return deviceId;
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isSimReady(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Only SIM_STATE_READY counts; every other state, and any exception, gives false.
            return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * check whether verification code is valid
     */
    public static boolean isValidVerifyCode(CharSequence verifyCode) {
        // Checks length only, so "abcd" passes and "123" fails.
        return verifyCode != null && verifyCode.length() >= 4;
    }
    
    /**
     * 用于判断文本是否非空
     */
    public static boolean isNotEmpty(CharSequence text) {
        return !TextUtils.isEmpty(text);
    }
    
    /**
     * 扩大触摸区域
     */
    public static void expandTouchAreaDp(View view, int dp, boolean useGrandparent) {
        // dp 0 returns early; a negative dp ends up clamped to zero on each side by the Math.max
        // calls in expandTouchArea.
        if (dp == 0) {
            return;
        }
        int incPx = (int) UIUtils.dip2Px(view.getContext(), dp);
        expandTouchArea(view, useGrandparent, incPx, incPx, incPx, incPx);
    }
    
    public static void expandTouchArea(final View view, final boolean useGrandparent,
            final int top, final int bottom, final int left, final int right) {
        // Requires a View parent, and also a View grandparent when useGrandparent is set;
        // otherwise it returns without changes.
        if (view == null || !View.class.isInstance(view.getParent()) || 
                (useGrandparent && !View.class.isInstance(view.getParent().getParent()))) {
            return;
        }
        
        final View parent = (View) view.getParent();
        final View grandParent = (View) parent.getParent();
        final View parentView = useGrandparent ? grandParent : parent;
        
        // Posted so that getHitRect runs after the pending layout and reads real bounds.
        parentView.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                
                // The hit rect is in the parent's coordinates; adding the parent's offset moves it
                // into the grandparent's coordinates.
                if (useGrandparent) {
                    rect.top += parent.getTop();
                    rect.left += parent.getLeft();
                    rect.bottom += parent.getTop();
                    rect.right += parent.getLeft();
                }
                
                rect.left -= Math.max(0, left);
                rect.top -= Math.max(0, top);
                rect.right += Math.max(0, right);
                rect.bottom += Math.max(0, bottom);
                
                ExpandedTouchDelegate touchDelegate = new ExpandedTouchDelegate(rect, view);
                
                // setTouchDelegate replaces any delegate already on that container, so each
                // container expands just one child this way.
                if (useGrandparent) {
                    grandParent.setTouchDelegate(touchDelegate);
                } else {
                    parent.setTouchDelegate(touchDelegate);
                }
            }
        });
        
    }
}
