/*
 * Single-method listener that is handed a DongtaiCommentResponse.
 */
package com.ss.android.action.comment.base.dongtai;

public interface DongtaiCallback {
    public void onResponse(DongtaiCommentResponse response);
}
