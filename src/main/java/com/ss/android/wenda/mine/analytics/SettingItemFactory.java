/*
 * Inflates the rows of a settings screen from item models (edit, switch, default text, divider and
 * spacer), and separate bind methods later attach listeners to them. Each create method tags the
 * view that a bind method later gives a listener with the item's title, so the title can be read
 * back from the view a listener receives. The bind methods look views up by id inside the row and
 * match listeners by runtime type. Each must therefore be given the row its matching create method
 * returned, and the row is created first.
 */
package com.ss.android.wenda.mine.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.common.ui.view.SwitchButton;
import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.item.EditItem;
import com.ss.android.wenda.mine.item.SwitchItem;
import com.ss.android.wenda.mine.item.TextItem;

public class SettingItemFactory {
    // keeps the parent from intercepting touches while the input is being scrolled
    private static View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    // Requested on every move so the parent keeps out for the whole drag. Up and
                    // cancel lift the request, so the parent can intercept the next gesture.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }
            // Returning false leaves the event unconsumed, so the input's own touch handling still
            // runs.
            return false;
        }
    };

    /**
     * Hint, input text and the ok button's text are applied only when non-null, so the layout's
     * defaults remain otherwise. The label is always set. The title tag goes on both the input and
     * the ok button, the two views bindEditListeners wires.
     */
    public static View createEditItem(Context context, ViewGroup parent, EditItem editItem) {
        View view = LayoutInflater.from(context).inflate(R.layout.setting_edit_item, parent, false);
        TextView tvLabel = (TextView) view.findViewById(R.id.tv_label);
        tvLabel.setText(editItem.getLabel());

        EditText etInput = (EditText) view.findViewById(R.id.et_input);
        if (editItem.getHint() != null) {
            etInput.setHint(editItem.getHint());
        }
        if (editItem.getText() != null) {
            etInput.setText(editItem.getText());
        }
        etInput.setTag(editItem.getTitle());
        etInput.setOnTouchListener(touchListener);

        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        if (editItem.getExtra() != null) {
            tvOk.setText(editItem.getExtra());
        }
        tvOk.setTag(editItem.getTitle());

        return view;
    }

    /**
     * The tag sits on the switch itself, because bindSwitchListeners attaches the listener there
     * and not on the row.
     */
    public static View createSwitchItem(Context context, ViewGroup parent, final SwitchItem switchItem) {
        View view  = LayoutInflater.from(context).inflate(R.layout.setting_switch_item, parent,false);
        if (switchItem.getLabel() != null) {
            ((TextView)view.findViewById(R.id.tv_label)).setText(switchItem.getLabel());
        }
        SwitchButton switchButton = (SwitchButton) view.findViewById(R.id.switch_btn);
        switchButton.setChecked(switchItem.isChecked());
        switchButton.setTag(switchItem.getTitle());
        return view;
    }

    public static View createDivideLine(Context context,ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.setting_divide_line,parent,false);
    }

    /**
     * height is used as pixels in LinearLayout.LayoutParams, with the width matching the parent.
     */
    public static View createSpace(Context context,int height) {
        Space space = new Space(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
        space.setLayoutParams(params);
        return space;
    }

    /**
     * Here the title tag goes on the root view, which is where bindClickListeners sets its
     * listener. A null or empty label keeps the layout's text.
     */
    public static View createDefaultItem(Context context, ViewGroup parent, TextItem simpleItem) {
        View view = LayoutInflater.from(context).inflate(R.layout.setting_default_item, parent, false);
        view.setTag(simpleItem.getTitle());
        if (!TextUtils.isEmpty(simpleItem.getLabel())) {
            TextView tvLabel = (TextView)view.findViewById(R.id.tv_label);
            tvLabel.setText(simpleItem.getLabel());
        }
        return view;
    }

    /**
     * Listeners of other types, and null entries, fail the instanceof checks and are skipped. When
     * several share a type, the last one set wins.
     */
    public static void bindEditListeners(View root, Object... listeners) {
        for(Object listener : listeners) {
            if (listener instanceof TextView.OnEditorActionListener) {
                EditText etInput = (EditText)root.findViewById(R.id.et_input);
                if (etInput != null) {
                    etInput.setOnEditorActionListener((TextView.OnEditorActionListener) listener);
                }
            } else if (listener instanceof ThrottledClickListener) {
                View tvOk = root.findViewById(R.id.tv_ok);
                if (tvOk != null) {
                    tvOk.setOnClickListener((ThrottledClickListener) listener);
                }
            }
        }
    }

    public static void bindClickListeners(View root,Object... listeners) {
        for(Object listener : listeners) {
            if (listener instanceof ThrottledClickListener) {
                root.setOnClickListener((ThrottledClickListener) listener);
            }
        }
    }

    public static void bindSwitchListeners(View root,Object... listeners) {
        for(Object listener : listeners) {
            if (listener instanceof SwitchButton.OnCheckStateChangeListener) {
                SwitchButton switchButton = (SwitchButton) root.findViewById(R.id.switch_btn);
                if (switchButton != null) {
                    switchButton.setOnCheckStateChangeListener((SwitchButton.OnCheckStateChangeListener) listener);
                }
            }
        }
    }
}
