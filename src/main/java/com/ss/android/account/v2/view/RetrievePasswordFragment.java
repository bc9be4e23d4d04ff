/*
 * Screen where the user types a mobile number and submits it to MobileInputPresenter; confirm is
 * enabled only while isValidPhoneLength accepts the text. A clear icon appears whenever the field
 * is non-empty and empties the field when tapped. The presenter answers through
 * RetrievePasswordView with progress, a prefill, an error highlight or toasts. Touching the number
 * field parks focus on a hidden phone-type edit, and a 50 ms WeakHandler loop returns focus once
 * the keyboard is up.
 */
package com.ss.android.account.v2.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.article.baseapp.app.AbsFragment2;
import com.ss.android.account.R;
import com.ss.android.account.helper.AccountUtils;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.v2.presenter.MobileInputPresenter;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.theme.ThemeConfig;

public class RetrievePasswordFragment extends AbsFragment2<MobileInputPresenter> implements WeakHandler.IHandler, RetrievePasswordView {
    private EditText mobileEdit;
    private Button confirmButton;
    private Dialog progressDialog;
    private ImageView clearView;
    private WeakHandler handler;

    private View contentView;
    private EditText hideEdit;
    /**
     * Only 0, the number field, is ever set on this screen.
     */
    private int focusIndex = 0;


    @NonNull
    @Override
    protected MobileInputPresenter createPresenter(Context inst) {
        return buildPresenter(inst);
    }

    /**
     * Wraps the given Bundle as the fragment's arguments.
     */
    public static RetrievePasswordFragment newInstance(Bundle args) {
        RetrievePasswordFragment fragment = new RetrievePasswordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.account_retrieve_password_fragment;
    }

    @Override
    protected void bindViews(View root) {
        contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);

        mobileEdit = (EditText) root.findViewById(R.id.edt_mobile_num);
        confirmButton = (Button) root.findViewById(R.id.btn_confirm);

        hideEdit = (EditText)root.findViewById(R.id.edt_hide);
        clearView = (ImageView)root.findViewById(R.id.mobile_delete_view);
    }

    @Override
    protected void initData() {
        handler = new WeakHandler(this);
    }

    /**
     * Confirm starts enabled or disabled to match any text already in the field.
     */
    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
        //fill data to view
        updateConfirmState(mobileEdit.getText());
    }

    @Override
    protected void initActions(View rootView) {
        mobileEdit.setOnTouchListener(touchListener);
        hideEdit.setOnTouchListener(touchListener);

        mobileEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //recover color
                mobileEdit.setTextColor(ContextCompat.getColor(getActivity(), R.color.c1));

                // Rechecks the length rule on each change; the color reset above clears any error
                // color left by showMobileError.
                updateConfirmState(mobileEdit.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is GONE for empty text and VISIBLE otherwise.
                UIUtils.setViewVisibility(clearView, TextUtils.isEmpty(s) ? View.GONE : View.VISIBLE);
            }
        });
        confirmButton.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Surrounding spaces are trimmed before the number is submitted, and the keyboard
                // is hidden afterwards.
                getPresenter().submitMobile(mobileEdit.getText().toString().trim());

                KeyboardUtils.hideKeyboard(getActivity());
            }
        });
        hideEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes all touches on the hidden edit.
                return true;
            }
        });
        clearView.setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                // Emptying the text also fires the watcher, which hides the clear icon and
                // disables confirm.
                mobileEdit.setText("");
                mobileEdit.requestFocus();
            }
        });
        AccountUtils.expandTouchAreaDp(clearView, 20, true);
    }

    private void updateConfirmState(CharSequence mobile) {
        // The enabled state depends only on isValidPhoneLength.
        confirmButton.setEnabled(AccountUtils.isValidPhoneLength(mobile));
    }

    @NonNull
    protected MobileInputPresenter buildPresenter(Context inst) {
        return new MobileInputPresenter(inst);
    }

    @Override
    public void showProgress() {
        if(progressDialog == null) {
            // Built once and reused on later calls.
            progressDialog = ThemeConfig.getThemedProgressDialog(getActivity());
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Every dismissal, including hideProgress, cancels the presenter's request.
                    getPresenter().cancelRequest();
                }
            });
        }

        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(String content) {
        ToastUtils.showToast(getContext(), content, getResources().getDrawable(R.drawable.close_popup_textpage));
    }

    @Override
    public void showMobileError() {
        mobileEdit.requestFocus();
        // The error color stays until the next edit resets it.
        mobileEdit.setTextColor(ContextCompat.getColor(getActivity(), R.color.account_input_error));

        ToastUtils.showToast(getActivity(), R.string.account_mobile_num_error);
    }

    @Override
    public void fillMobileNum(String mobile) {
        mobileEdit.setText(mobile);
        // Visibility is also set directly here; an empty or null mobile hides the icon.
        UIUtils.setViewVisibility(clearView, TextUtils.isEmpty(mobile) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void handleMsg(Message msg) {
        Activity activity = getActivity();
        // Ignores messages once the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        switch (msg.what) {
            // Repeats every 50 ms until the keyboard is detected, then restores focus once and
            // clears queued repeats.
            case 1000:
                if (KeyboardUtils.isKeyboardShowing(contentView)) {
                    restoreFocus();
                    handler.removeMessages(1000);
                } else {
                    handler.sendEmptyMessageDelayed(1000, 50L);
                }
                break;
            default:
                break;
        }
    }

    private void restoreFocus() {
        // Undoes the focus lock set in touchListener.
        mobileEdit.setFocusableInTouchMode(true);
        if (focusIndex == 0) {
            mobileEdit.requestFocus();
        }

    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.edt_mobile_num) {
                    focusIndex = 0;
                    // The hidden edit uses the phone input type, so the keyboard that opens
                    // matches the number field.
                    hideEdit.setInputType(EditorInfo.TYPE_CLASS_PHONE);
                }
                if (!KeyboardUtils.isKeyboardShowing(contentView)) {
                    KeyboardUtils.toggleKeyboard(getActivity());
                }
                hideEdit.requestFocus();
                handler.sendEmptyMessageDelayed(1000, 50L);
                // Locks touch focus until handleMsg runs restoreFocus.
                mobileEdit.setFocusableInTouchMode(false);
            }

            // Returning false lets the number field still process the touch.
            return false;
        }
    };
}
