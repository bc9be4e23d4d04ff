/*
 * Holds the notify_platform_expired_period setting as an ActionConfig. Server settings may update
 * it, and it is saved to and restored from SharedPreferences under the same key. The single
 * instance registers itself with ServiceRegistry when it is first created, so settings callbacks
 * reach it only after getInstance has been called once. The other ActionConfig callbacks are left
 * empty.
 */
package com.ss.android.account;

import android.content.SharedPreferences;

import com.bytedance.frameworks.runtime.decouplingframework.ServiceRegistry;
import com.ss.android.ActionConfig;

import org.json.JSONObject;

public class ExpiredPeriodConfig implements ActionConfig {

    private static ExpiredPeriodConfig instance = null;

    public synchronized static ExpiredPeriodConfig getInstance() {
        if (null == instance) {
            instance = new ExpiredPeriodConfig();
        }
        return instance;
    }

    /**
     * Default of 5, the same fallback onLoadSettings uses when nothing is stored.
     */
    private int expiredPeriod = 5;

    private ExpiredPeriodConfig() {
        ServiceRegistry.registerService(ActionConfig.class, this);
    }

    public int getExpiredPeriod() {
        return expiredPeriod;
    }

    @Override
    public void onLocalSettings(JSONObject jsonObject) {

    }

    @Override
    public boolean onServerSettings(JSONObject jsonObject) {
        // -1 marks a missing or non-numeric value. With a current value of 5, a server value of 7
        // updates it and returns true, 5 returns false as unchanged, and an absent key returns
        // false; 0 is accepted.
        final int period = jsonObject.optInt("notify_platform_expired_period", -1);
        if (period > -1 && period != expiredPeriod) {
            expiredPeriod = period;
            return true;
        }
        return false;
    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor editor) {
        editor.putInt("notify_platform_expired_period", expiredPeriod);
    }

    @Override
    public void onLoadSettings(SharedPreferences sharedPreferences) {
        expiredPeriod = sharedPreferences.getInt("notify_platform_expired_period", 5);
    }

    @Override
    public void onConfigUpdate() {

    }

    @Override
    public void onSettingsFetched() {

    }

    @Override
    public void onAccountRefresh() {

    }

    @Override
    public void onCollectSettings(boolean b) {

    }

}
