/*
 * Forwards insert and query requests into the ShareDispatcher chain and answers share-user lookups
 * from ShareUserRegistry, through one lazily created instance of AccountShareProvider2.
 */
package com.ss.android.account.share.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.util.Log;

import com.ss.android.account.share.user.ShareUserRegistry;

public class HandleDependImpl implements AccountShareProvider2 {
    private static HandleDependImpl sHandleDepend;

    /**
     * Creates the instance on the first call. The null check is repeated inside the class lock so
     * that two racing threads make only one instance.
     */
    public static HandleDependImpl getInstance() {
        if (sHandleDepend == null) {
            synchronized (HandleDependImpl.class) {
                if (sHandleDepend == null) sHandleDepend = new HandleDependImpl();
            }
        }
        return sHandleDepend;
    }


    @Override
    public void insertOrUpdateData(String uri, ContentValues values, ContentResolver resolver, int accountShareType) {
        Log.e("test", "insertOrUpdateData");
        // Returns nothing; in the chain, the lite handler reports its outcome through the
        // registered AccountShareCallback.
        ShareDispatcher.getInstance().dispatchInsertOrUpdate(uri, values, resolver, accountShareType);
    }

    @Override
    public void queryData(String uri, ContentResolver resolver, int accountShareType) {
        ShareDispatcher.getInstance().dispatchQuery(uri, resolver, accountShareType);
    }

    @Override
    public boolean queryShareUserInfo(String share_user, String share_opt) {
        return ShareUserRegistry.getInstance().queryShareUserInfo(share_user, share_opt);
    }

}
