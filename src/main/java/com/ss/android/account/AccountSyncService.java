/*
 * Bound by the system sync framework, this service hands out the binder of one AccountSyncAdapter
 * shared by all service instances.
 */
package com.ss.android.account;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AccountSyncService extends Service {

    private static AccountSyncAdapter syncAdapter = null;
    private static final Object syncLock = new Object();

    public AccountSyncService() {
        super();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, which the service lifecycle ensures before onBind.
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate(){
        // The lock keeps two instances from each creating an adapter.
        synchronized(syncLock) {
            if (syncAdapter == null) {
                syncAdapter = new AccountSyncAdapter(getApplicationContext(), true);
            }
        }
    }

}
