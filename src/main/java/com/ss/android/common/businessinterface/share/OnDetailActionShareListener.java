package com.ss.android.common.businessinterface.share;

/**
 * A share listener of the detail panel, which also carries the font size and brightness controls.
 */
public interface OnDetailActionShareListener extends OnShareListener {

    void fontAction(int fontSize);

    void brightAction(int progress);
}
