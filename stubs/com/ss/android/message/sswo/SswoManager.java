// Stand-in for the maker's push SDK: its keep-alive (screen-off) manager; used only as a lock.
package com.ss.android.message.sswo;

public class SswoManager {
}
