/*
 * Describes a settings row with a label, a hint and an editable text field. Before createView
 * runs, the text lives in pendingText. Once a view exists, getText and setText go to its et_input
 * EditText instead. SettingItemFactory builds the view from this item, and bind forwards listener
 * parameters to the factory only after the view exists.
 */
package com.ss.android.wenda.mine.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.analytics.SettingItemFactory;

public class EditItem extends MineItem {
    private String label;
    private String hint;
    private String pendingText; // Cached text when view is not created yet
    private String extra;

    public String getLabel() {
        return label;
    }

    public String getHint() {
        return hint;
    }

    public String getText() {
        // Once the view exists, the EditText is the source of truth and pendingText is no longer
        // read.
        if (view != null) {
            EditText editText = (EditText) view.findViewById(R.id.et_input);
            return editText.getEditableText().toString();
        }
        return pendingText;
    }

    public void setText(String text) {
        if (view != null) {
            EditText editText = (EditText) view.findViewById(R.id.et_input);
            editText.setText(text);
        } else {
            this.pendingText = text;
        }
    }
    public String getExtra() {
        return extra;
    }

    public EditItem(String title, String label, String hint, String input) {
        this(title, label, hint, input, null);
    }

    public EditItem(String title, String label, String hint, String input, String extra) {
        this.title = title;
        this.label = label;
        this.hint = hint;
        this.pendingText = input;
        this.extra = extra;
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        view = SettingItemFactory.createEditItem(context, parent, this);
        return view;
    }

    @Override
    public void bind(Object... params) {
        // Calling bind before createView does nothing, so listeners must be bound after the view
        // is built.
        if (view == null) {
            return;
        }
        SettingItemFactory.bindEditListeners(view, params);
    }

}
