/*
 * Context wrapper that gives the ad process its own directories and databases. When the current
 * process name ends with ":ad", getDir and openOrCreateDatabase prefix the requested name with
 * "ad_" before delegating, so that process and the others do not open the same name. In any other
 * process, or when the process name or requested name is empty, the name passes through unchanged.
 * getCacheDir only delegates.
 */
package com.ss.android.newmedia.app;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.sqlite.SQLiteDatabase;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.StringUtils;
import com.ss.android.common.util.ToolUtils;

import java.io.File;

public class AdContextWrapper  extends ContextWrapper{
    public AdContextWrapper(Context base) {
        super(base);
    }

    @Override
    public File getCacheDir() {
        return super.getCacheDir();
    }

    /**
     * 广告进程与主进程差异化getDir
     */
    @Override
    public File getDir(String name, int mode) {
        if (Logger.debug()) {
            Logger.d("AdService", "getDir name = " + name);
        }

        // Looked up on each call rather than cached. Example: name "cache" in process "pkg:ad"
        // becomes "ad_cache".
        String curProcessName = ToolUtils.getCurProcessName(this);

        if (!StringUtils.isEmpty(curProcessName) && !StringUtils.isEmpty(name)
                && curProcessName.endsWith(":ad")) {
            name = "ad_"+name;
            if (Logger.debug()) {
                Logger.d("AdService", "getDir new name = " + name);
            }
        }

        return super.getDir(name, mode);
    }

    /**
     * 广告进程与主进程差异化数据库
     */
    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        if (Logger.debug()) {
            Logger.d("AdService", "openOrCreateDatabase name = " + name);
        }

        String curProcessName = ToolUtils.getCurProcessName(this);

        if (!StringUtils.isEmpty(curProcessName) && !StringUtils.isEmpty(name)
                && curProcessName.endsWith(":ad")) {
            name = "ad_"+name;
            if (Logger.debug()) {
                Logger.d("AdService", "openOrCreateDatabase new name = " + name);
            }
        }

        return super.openOrCreateDatabase(name, mode, factory);
    }
}
