// Stand-in for the maker's data binding library: told when a bound field changes.
package com.bytedance.common.databinding;

public interface OnFieldChangedListener {
    /**
     * observable is the field that changed, or the DataBinder when it refreshes; fieldId is 0.
     */
    void onFieldChanged(Object observable, int fieldId);
}
