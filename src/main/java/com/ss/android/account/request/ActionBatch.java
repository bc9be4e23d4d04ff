/*
 * Holds one action name, the shares posted under it, and the outcome.
 */
package com.ss.android.account.request;

import com.ss.android.account.model.PendingShare;

import java.util.List;

public class ActionBatch {
    public String action;
    public List<PendingShare> items;
    public boolean success;
}
