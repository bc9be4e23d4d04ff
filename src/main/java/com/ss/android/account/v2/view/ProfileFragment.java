/*
 * Profile-edit screen where the user sets an avatar and a nickname. Button presses go to
 * ProfileEditPresenter, and the presenter's answers come back through the ProfileView methods.
 * Confirm sends the trimmed name to saveProfile, and showConfirmDialog's "use" button either
 * re-saves with the second flag true or posts FinishEvent(true). The fragment is registered on the
 * message bus only while visible, so BackEvent reaches it only then. A touch on the name field
 * first moves focus to a hidden edit, then a 50 ms WeakHandler loop hands focus back once the
 * keyboard is up.
 */
package com.ss.android.account.v2.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.article.baseapp.app.AbsFragment2;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.R;
import com.ss.android.account.bus.event.BackEvent;
import com.ss.android.account.bus.event.FinishEvent;
import com.ss.android.account.customview.dialog.AccountAlertDialog;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.account.v2.presenter.ProfileEditPresenter;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.Image;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.theme.ThemeConfig;

import java.io.File;

public class ProfileFragment extends AbsFragment2<ProfileEditPresenter> implements WeakHandler.IHandler, ProfileView {
    private AsyncImageView avatarView;
    private EditText userNameEdit;
    private Button confirmButton;
    private TextView skipView;
    private TextView avatarHintView;
    private Dialog progressDialog;
    private AccountAlertDialog confirmDialog;
    /**
     * Built on the first showAvatarDialog call and reused afterwards, so its item handler keeps
     * the file passed on that first call.
     */
    private Dialog avatarDialog;
    private String source;

    /**
     * Content root of the hosting activity, which KeyboardUtils inspects to tell whether the soft
     * keyboard is showing.
     */
    private View contentView;
    private WeakHandler handler;
    /**
     * Hidden edit that holds focus while the keyboard is opening; it consumes its own touches.
     */
    private EditText hideEdit;
    /**
     * Field to refocus once the keyboard shows; this screen only ever sets 0, meaning the name
     * field.
     */
    private int focusIndex = 0;

    @NonNull
    @Override
    protected ProfileEditPresenter createPresenter(Context inst) {
        return buildPresenter(inst);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.account_profile_fragment;
    }

    @Override
    protected void bindViews(View root) {
        // Reads the window's content view, so bindViews needs the fragment already attached to an
        // activity.
        contentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);

        hideEdit = (EditText)root.findViewById(R.id.edt_hide);
        avatarView = (AsyncImageView) root.findViewById(R.id.img_avatar);
        userNameEdit = (EditText) root.findViewById(R.id.edt_user_name);
        confirmButton = (Button) root.findViewById(R.id.btn_confirm);
        skipView = (TextView) root.findViewById(R.id.tv_skip);
        avatarHintView = (TextView) root.findViewById(R.id.avatar_hint_tv);
    }

    @Override
    protected void initData() {
        handler = new WeakHandler(this);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle.
        source = getArguments().getString("extra_source");
    }

    @Override
    protected void initViews(View rootView, Bundle savedInstanceState) {
    }

    @Override
    protected void initActions(View rootView) {
        // Sends touches through touchListener's keyboard and focus handoff instead of letting the
        // field take focus directly.
        userNameEdit.setOnTouchListener(touchListener);

        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().showAvatar();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed before saving; the confirm dialog's "use" button repeats
                // this call with true when isModified was set.
                getPresenter().saveProfile(userNameEdit.getText().toString().trim(), false);
                KeyboardUtils.hideKeyboard(getActivity());
            }
        });
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPresenter().skipProfileEdit();
            }
        });
        hideEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the hidden field never reacts to taps
                // itself.
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onHiddenChanged is not called for the initial display, so this call performs the first
        // bus registration.
        onHiddenChanged(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration made on creation or unhide, so the bus stops delivering to a
        // destroyed view.
        BusProvider.unregister(this);
        if (avatarDialog != null && avatarDialog.isShowing()) {
            avatarDialog.dismiss();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();   // 防止关了activity dialog 还在
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismissing here also fires the dismiss listener set in showProgress, which cancels
            // pending presenter callbacks.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Registration follows visibility: hiding unregisters and showing registers again.
        if (hidden) {
            BusProvider.unregister(this);
        } else{
            BusProvider.register(this);
        }
    }

    @NonNull
    protected ProfileEditPresenter buildPresenter(Context inst) {
        return new ProfileEditPresenter(inst);
    }

    @Override
    public void fillUserName(String username) {

        // Fills only an empty or whitespace-only field, so a prefill never overwrites a name the
        // user already typed.
        if (TextUtils.isEmpty(userNameEdit.getText().toString().trim())) {
            userNameEdit.setText(username);
            // Puts the cursor after the inserted text, e.g. at index 5 for a five-character name.
            userNameEdit.setSelection(username.length());
        }
    }


    @Override
    public void showAvatar(Image image) {
        // The image's local_uri is the cache key that is evicted before the new image is bound.
        Uri uri = Uri.parse(image.local_uri);
        //uri里面为 相同file://**.jpg 名字的不会更新 所以 remove防止不更新头像
        Fresco.getImagePipeline().evictFromCache(uri);
        avatarView.setImage(image);

        // Once an avatar is shown, the hint switches to the edit wording.
        avatarHintView.setText(R.string.account_avatar_edit_hint);
    }

    @Override
    public void showToast(String content) {
        ToastUtils.showToast(getContext(), content, getResources().getDrawable(R.drawable.close_popup_textpage));
    }

    @Override
    public void showAvatarDialog(final File tmpAvatarFile) {

        // The dialog is built on the first call only; later calls reuse it together with the file
        // captured here.
        if(avatarDialog == null) {

            // The order of this array defines the which index handled below.
            String[] items = getResources().getStringArray(R.array.account_avatar_type);

            AlertDialog.Builder builder = ThemeConfig.getThemedAlertDlgBuilder(getActivity());

            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        // Index 0 starts an activity for result with request code 100 and passes
                        // no file.
                        case 0:
                            AccountCallbackProxy.getInstance().startLoginActivity(getActivity(), ProfileFragment.this, 100);
                            break;
                        case 1:
                            // Index 1 uses request code 101 and passes the temp file split into
                            // directory and name, e.g. /cache/a.jpg becomes /cache and a.jpg.
                            AccountCallbackProxy.getInstance().startLoginActivityWithParams(getActivity(), ProfileFragment.this, 101, tmpAvatarFile.getParent(), tmpAvatarFile.getName());
                        default:
                    }
                }
            });
            avatarDialog = builder.create();

        }

        avatarDialog.show();
    }

    @Override
    public void showConfirmDialog(String next_platform, final boolean isModified) {
        // A fresh dialog is built on each call and replaces the field, so onDestroyView can
        // dismiss only the latest one.
        confirmDialog = new AccountAlertDialog.AccountAlertBuilder(getActivity())
                .setMessage(next_platform)
                .setNegativeButton(getString(R.string.account_use), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if(isModified) {  //已弹窗再次点击
                            getPresenter().saveProfile(userNameEdit.getText().toString().trim(), true);

                        }else{  //修改用户名成功
                            BusProvider.post(new FinishEvent(true));
                        }


                    }
                })
                .setPositiveButton(getString(R.string.account_go_to_modify), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This button only closes the dialog and leaves the name field for the
                        // user to edit.
                        dialog.dismiss();
                    }
                })
                .create();


        confirmDialog.show();
    }

    @Override
    public void showProgress() {
        // Created lazily on the first call and reused on every later showProgress.
        if (progressDialog == null) {
            progressDialog = ThemeConfig.getThemedProgressDialog(getActivity());
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Fires on every dismissal, including hideProgress and onDestroyView, so any
                    // hide also cancels the presenter's pending callbacks.
                    getPresenter().cancelPendingCallbacks();
                }
            });
        }
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Delivered only while the fragment is registered on the bus; the back press is handed to the
     * presenter's default-name dialog.
     */
    @Subscriber
    public void onBackEvent(BackEvent event) {
        getPresenter().showDefaultNameDialog();
    }

    @Override
    public void handleMsg(Message msg) {
        // Delayed messages can arrive after the activity is gone; they are dropped then, which
        // also ends the 50 ms loop.
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        switch (msg.what) {
            // Message 1000 rechecks every 50 ms. If the keyboard takes 120 ms to appear, the runs
            // at 50 and 100 ms reschedule and the 150 ms run restores focus.
            case 1000:
                if (KeyboardUtils.isKeyboardShowing(contentView)) {
                    restoreFocus();
                    // Clears any extra 1000 messages queued by repeated touches, so focus is
                    // restored only once.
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
        // Re-enables touch focus that touchListener turned off; without this, tapping the name
        // field could not focus it again.
        userNameEdit.setFocusableInTouchMode(true);
        if (focusIndex == 0) {
            userNameEdit.requestFocus();
        }

    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_DOWN starts the handoff; move and up events pass through unchanged.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (v.getId() == R.id.edt_user_name) {
                    focusIndex = 0;
                }
                // Toggles only when the keyboard is hidden, so an already open keyboard is left
                // open.
                if (!KeyboardUtils.isKeyboardShowing(contentView)) {
                    KeyboardUtils.toggleKeyboard(getActivity());
                }
                // Focus moves to the hidden edit and the real field is made non-focusable, so the
                // touch itself cannot take focus before handleMsg restores it.
                hideEdit.requestFocus();
                handler.sendEmptyMessageDelayed(1000, 50L);
                userNameEdit.setFocusableInTouchMode(false);
            }

            // Returning false lets the EditText still handle the touch normally, e.g. placing the
            // cursor.
            return false;
        }
    };
}
