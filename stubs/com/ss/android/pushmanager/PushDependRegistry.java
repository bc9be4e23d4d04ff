// Stand-in for the maker's push SDK: where the app hands the push side what it depends on.
package com.ss.android.pushmanager;

public class PushDependRegistry {
    private static volatile PushDepend sDepend;

    public static void setDepend(PushDepend depend) {
        sDepend = depend;
    }
}
