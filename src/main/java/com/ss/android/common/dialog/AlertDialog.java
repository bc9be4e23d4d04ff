/*
 * An alert dialog that is themed dark or light from a shared night-mode switch, plus a builder
 * that holds title, message, two buttons, a list of items or a custom view and the cancelable flag
 * until create. create picks the theme first, then copies onto the platform dialog only what was
 * set. The night-mode switch is static and read each time a theme is resolved, so changing it
 * affects dialogs created afterwards, not ones already built. A list of items takes precedence
 * over a custom view.
 */
package com.ss.android.common.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's alert dialog: the platform one, drawn with a dark theme while night mode is on.
 */
public class AlertDialog extends android.app.AlertDialog {

    /**
     * Asked each time a dialog needs its default theme; true means the dark theme.
     */
    public interface NightMode {
        boolean isToggled();
    }

    /**
     * Shared by all dialogs; while it is null every default-themed dialog is light.
     */
    private static NightMode sNightMode;

    public static void setNightMode(NightMode nightMode) {
        sNightMode = nightMode;
    }

    /**
     * Resolves the theme for builders given 0, returning the dark device theme only when a
     * night-mode source is set and reports itself toggled.
     */
    static int defaultTheme() {
        return sNightMode != null && sNightMode.isToggled()
                ? THEME_DEVICE_DEFAULT_DARK : THEME_DEVICE_DEFAULT_LIGHT;
    }

    protected AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context mContext;
        private final int mTheme;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveText;
        private DialogInterface.OnClickListener mPositiveListener;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mNegativeListener;
        private CharSequence[] mItems;
        private DialogInterface.OnClickListener mItemsListener;
        private View mView;
        private boolean mCancelable = true;

        /**
         * Passes 0, so the theme is chosen by night mode when create runs, not when the builder is
         * made.
         */
        public Builder(Context context) {
            this(context, 0);
        }

        /**
         * A themeResId of 0 takes the day or night theme.
         */
        public Builder(Context context, int themeResId) {
            // The theme is stored unresolved; a 0 here is swapped for the day or night theme
            // inside create.
            mContext = context;
            mTheme = themeResId;
        }

        /**
         * Resource overloads resolve the text through the builder's context at call time, so the
         * dialog keeps the text of that moment.
         */
        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
            return this;
        }

        /**
         * A tap on an item calls the listener with its index and dismisses the dialog.
         */
        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mItemsListener = listener;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        /**
         * Each call builds a new dialog from the current builder state; the builder can be reused
         * or changed between calls.
         */
        public AlertDialog create() {
            // Reading night mode here means a builder made in day mode but created after the
            // switch is toggled gets the dark theme.
            final AlertDialog dialog = new AlertDialog(mContext, mTheme != 0 ? mTheme : defaultTheme());
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            // A button is added only when its text is set; its listener may be null, which gives a
            // button that just closes the dialog.
            if (mPositiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            }
            if (mNegativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            }
            // When items are set, any view from setView is ignored, because the list becomes the
            // dialog's view.
            if (mItems != null) {
                ListView listView = new ListView(dialog.getContext());
                listView.setAdapter(new ArrayAdapter<>(dialog.getContext(),
                        android.R.layout.simple_list_item_1, mItems));
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The listener receives the dialog and the tapped position, for example 2
                        // for the third item.
                        if (mItemsListener != null) {
                            mItemsListener.onClick(dialog, position);
                        }
                        // Dismisses after every tap, even when no listener was given.
                        dialog.dismiss();
                    }
                });
                dialog.setView(listView);
            } else if (mView != null) {
                dialog.setView(mView);
            }
            // Defaults to true, so back and outside taps close the dialog unless
            // setCancelable(false) was called.
            dialog.setCancelable(mCancelable);
            return dialog;
        }

        /**
         * Builds a fresh dialog with create and shows it at once; the returned dialog lets the
         * caller dismiss it later.
         */
        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
