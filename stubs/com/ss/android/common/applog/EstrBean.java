// Stand-in for the maker's anti-spam SDK: an estr key and when to fetch the next one.
package com.ss.android.common.applog;

public class EstrBean {
    private String estr;
    private int next_heartbeat;

    public String getEstr() {
        return estr;
    }

    public void setEstr(String estr) {
        this.estr = estr;
    }

    public int getNext_heartbeat() {
        return next_heartbeat;
    }

    public void setNext_heartbeat(int nextHeartbeat) {
        this.next_heartbeat = nextHeartbeat;
    }
}
