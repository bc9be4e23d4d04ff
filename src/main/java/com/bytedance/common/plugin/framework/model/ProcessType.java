package com.bytedance.common.plugin.framework.model;

/**
 * The process plugins are handled in; a lower type value is a helper process.
 */
public enum ProcessType {
    WORK(0),
    MAIN(1);

    private final int mTypeValue;

    ProcessType(int typeValue) {
        mTypeValue = typeValue;
    }

    public int getTypeValue() {
        return mTypeValue;
    }
}
