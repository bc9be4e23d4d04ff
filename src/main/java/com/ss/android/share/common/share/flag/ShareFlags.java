/*
 * Read-only contract exposing a level, a code, and enabled and dismissible flags.
 */
package com.ss.android.share.common.share.flag;

public interface ShareFlags {

    public int getLevel();

    public int getCode();

    public boolean isEnabled();

    public boolean isDismissible();

}
