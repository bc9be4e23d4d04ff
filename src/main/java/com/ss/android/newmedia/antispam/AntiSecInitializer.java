/*
 * Connects the app to a manager object that com.ss.sys.ces.d.b_2 returns for the current app id.
 * Building the single instance registers it with a_2 under ActionConfig and registers a
 * connectivity receiver on the application context. onConfigUpdate then passes the server device
 * id and install id to the manager, and it reports an install state when the stored version code
 * differs from the running one. Each time a network becomes available, the receiver calls the
 * manager's a(true). Every settings callback except onConfigUpdate does nothing, and
 * onServerSettings always returns false.
 */
package com.ss.android.newmedia.antispam;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.runtime.decouplingframework.a_2;
import com.ss.android.ActionConfig;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.app.AbsApplication;
import com.ss.android.common.applog.AppLog;

import org.json.JSONObject;

public class AntiSecInitializer implements ActionConfig {

    // 保证 AntiSecInitializer 只执行一次
    private static volatile AntiSecInitializer instance;
    // 网络变化监听器
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();
    @Override
    public void onConfigUpdate() {
        // Any throwable from the manager or from app data is printed and swallowed, so a config
        // update never throws to its caller.
        try {
            String deviceId = AppLog.getServerDeviceId();
            // While the server device id is still empty, nothing is sent to the manager and no
            // install state is set.
            if (!StringUtils.isEmpty(deviceId)) {
                if (Logger.debug()) {
                    Logger.d("AntiSec", "init start");
                }
                com.ss.sys.ces.d.a_2 manager = com.ss.sys.ces.d.b_2.a(AbsApplication.getInst(), AppLog.getAppId());
                String installId = AppLog.getInstallId();
                // A missing install id is passed on as an empty string rather than null.
                if (installId == null) {
                    installId = "";
                }
                manager.a(deviceId, installId);

                AppData appData = AppData.getInstance();
                int lastVersionCode = appData.getLastVersionCode();
                int curVerionCode = AbsApplication.getInst().getVersionCode();
                // Any difference counts, not only a first launch: last 700 and current 710 also
                // give true and report install.
                boolean isNewInstall = (lastVersionCode != curVerionCode);//是否是新安装的app
                if (isNewInstall) {
                    if (Logger.debug()) {
                        Logger.d("AntiSec", "init install");
                    }
                    setInstallState(AbsApplication.getInst(), "install");
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the state string to the manager's b method. A null or empty type is sent as an empty
     * string, and a null context makes the call a no-op.
     */
    public static void setInstallState(Context context, String type) {
        if (context == null) {
            return;
        }
        com.ss.sys.ces.d.a_2 manager = com.ss.sys.ces.d.b_2.a(context, AppLog.getAppId());
        if (!TextUtils.isEmpty(type)) {
            manager.b(type);
        } else {
            manager.b("");
        }
    }


    /**
     * Gets an instance of this class.
     * @return - the instance of this class.
     */
    public static AntiSecInitializer getInstance() {
        // Double-checked locking on the volatile field means at most one instance is built, so the
        // receiver is registered at most once.
        if (instance == null) {
            synchronized (AntiSecInitializer.class) {
                if (instance == null) {
                    instance = new AntiSecInitializer();
                }
            }
        }
        return instance;
    }

    private AntiSecInitializer() {
        a_2.a(ActionConfig.class, this);
        // The receiver is registered on the application context, so its lifetime follows the
        // process, not an activity.
        AbsApplication.getInst().registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onSettingsFetched() {

    }

    @Override
    public void onSaveSettings(SharedPreferences.Editor editor) {

    }

    @Override
    public void onLoadSettings(SharedPreferences preferences) {

    }

    @Override
    public void onLocalSettings(JSONObject json) {

    }

    @Override
    public void onCollectSettings(boolean enabled) {

    }

    @Override
    public boolean onServerSettings(JSONObject json) {
        return false;
    }

    @Override
    public void onAccountRefresh() {

    }
    /**
     * Acts only on connectivity-change broadcasts and calls the manager when a network is
     * available; losing the network does nothing.
     */
    private class ConnectivityReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            // Reads intent.getAction() again and compares it with the platform constant, which is
            // the same string the IntentFilter uses; the local action is only used for the empty
            // check.
            if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                // Failures from the network check or from the manager are dropped silently here,
                // whereas onConfigUpdate prints them.
                try {
                    if (Logger.debug()) {
                        Logger.d("AntiSec", "ConnectivityReceiver");
                    }
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        com.ss.sys.ces.d.b_2.a(AbsApplication.getInst(), AppLog.getAppId()).a(true);
                    }
                } catch (Throwable e) {

                }

            }
        }
    }
}
