/*
 * Getter-only contract exposing icon and text ids, icon URL, extra string, item id and a status
 * flag.
 */
package com.ss.android.article.share.action;

public interface ShareItem {

    public int getIconId();

    public int getTextId();

    public String getIconUrl();

    public String getExtra();

    public int getItemId();

    public boolean getStatus();
}
