/*
 * Profile-editing screen for avatar, user name and description, driven by a
 * ProfileSettingPresenter that holds the edited values and submits them. One throttled listener
 * handles taps on the three rows. The avatar row asks the presenter to sync the account, and the
 * name and description rows open reusable InputUserInfoDialog instances. Avatar uploads run
 * through an AvatarUploader that reports back on the WeakHandler, and handleMsg reacts to success
 * or failure. For user type 0, edits are staged on screen and the save button is enabled; types 1
 * and 2 submit each edit at once, and back or save prompts a confirm dialog while changes are
 * pending.
 */
package com.ss.android.wenda.mine.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bytedance.article.baseapp.app.AbsFragment2;
import com.bytedance.common.utility.collection.WeakHandler;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.ss.android.account.SpipeData;
import com.ss.android.account.helper.ThrottledClickListener;
import com.ss.android.account.model.ImageModel;
import com.ss.android.account.request.AvatarUploader;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.ugc.SSTitleBar;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.article.wenda.activity.BackStackHelper;
import com.ss.android.common.dialog.AlertDialog;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.InputUserInfoDialog;
import com.ss.android.wenda.mine.presenter.ProfileSettingPresenter;
import com.ss.android.wenda.mine.view.UserProfileView;

public class ProfileSettingFragment extends AbsFragment2<ProfileSettingPresenter> implements
        WeakHandler.IHandler, AvatarUploader.UploadListener, SSTitleBar.TitleBarActionListener, BackStackHelper.WendaActivityCallback, UserProfileView {

    //头像
    private View mAvatarLayout;
    /**
     * Shown by updateUserAvatar when asked for the verify state, at the same time as the avatar is
     * dimmed to half opacity.
     */
    private View mAvatarVerifyLayout;
    private NightModeAsyncImageView mAvatarImageView;
    private ProgressBar mAvatarProgressBar;

    //用户名
    private View mUsernameLayout;
    private View mUsernameVerifyLayout;
    private TextView mUsernameExtraTextView;
    private ProgressBar mUsernameProgressBar;

    //描述
    private View mUserDescLayout;
    private View mUserDescVerifyLayout;
    private TextView mUserDescExtraTextView;
    private ProgressBar mUserDescProgressBar;

    //title bar
    private SSTitleBar mTitleBar;

    /**
     * Visible only when initUserType receives type 0, together with the save button.
     */
    private View mProfileVerifyTipsLayout;

    /**
     * Created on the first tap of its row and reused afterwards; onDestroyView releases it and
     * sets it to null.
     */
    private InputUserInfoDialog mInputUserInfoDialog;
    /**
     * Same lifecycle as the description dialog, but built with mode 0 for the user name row.
     */
    private InputUserInfoDialog mInputUserRenameDialog;
    /**
     * A single listener shared by the three rows, which tells them apart by view id.
     */
    private ThrottledClickListener mOnClickListener;

    /**
     * Created lazily by whichever of initData or getAccountHelper runs first, so both paths share
     * one uploader.
     */
    private AvatarUploader mAccountHelper;
    /**
     * Passed to the AvatarUploader, which posts upload results back into handleMsg.
     */
    final WeakHandler mHandler = new WeakHandler(this);

    @NonNull
    @Override
    protected ProfileSettingPresenter createPresenter(Context context) {
        return new ProfileSettingPresenter(context);
    }

    @Override
    protected int getContentViewLayoutId() {
        return R.layout.profile_setting_fragment;
    }

    @Override
    protected void bindViews(View view) {
        mAvatarLayout = view.findViewById(R.id.layout_avatar);
        mAvatarVerifyLayout = view.findViewById(R.id.txt_user_avatar_verify_status);
        mAvatarImageView = (NightModeAsyncImageView) view.findViewById(R.id.img_user_avatar);
        mAvatarProgressBar = (ProgressBar) view.findViewById(R.id.progress_user_avatar);

        mUsernameLayout = view.findViewById(R.id.layout_username);
        mUsernameVerifyLayout = view.findViewById(R.id.txt_user_name_verify_status);
        mUsernameExtraTextView = (TextView) view.findViewById(R.id.extra_txt_username);
        mUsernameProgressBar = (ProgressBar) view.findViewById(R.id.progress_username);

        mUserDescLayout = view.findViewById(R.id.layout_user_desc);
        mUserDescVerifyLayout = view.findViewById(R.id.txt_user_desc_verify_status);
        mUserDescExtraTextView = (TextView) view.findViewById(R.id.extra_txt_user_desc);
        mUserDescProgressBar = (ProgressBar) view.findViewById(R.id.progress_user_desc);

        mTitleBar = (SSTitleBar) view.findViewById(R.id.title_bar);

        mProfileVerifyTipsLayout = view.findViewById(R.id.layout_profile_verify_tips);
    }

    @Override
    protected void initData() {
        // The null check keeps an uploader that getAccountHelper may already have created, so no
        // second instance replaces it.
        if (mAccountHelper == null) {
            mAccountHelper = new AvatarUploader(getActivity(), this, mHandler, this);
        }
    }

    @Override
    protected void initViews(View view, Bundle savedInstanceState) {
        // Rows stay untappable until the presenter pushes data through the update methods, whose
        // enable flag switches them back on.
        mAvatarLayout.setEnabled(false);
        mUsernameLayout.setEnabled(false);
        mUserDescLayout.setEnabled(false);

        mTitleBar.setBackgroundColor(getContext().getResources().getColor(R.color.c6));
        mTitleBar.setTitle(R.string.setting_profile);
        mTitleBar.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.standard_text_size_17));
        mTitleBar.rightBtn.setText(R.string.setting_save);
        mTitleBar.dividerLine.setVisibility(View.GONE);
        mTitleBar.setLeftIcon(R.drawable.backicon_all_selector);
        mTitleBar.setTitleBarActionClickListener(this);
        // The save button starts disabled because nothing has been edited yet; its enabled state
        // also serves onBackPressed as the unsaved-changes flag.
        enableSaveBtn(false);
    }

    @Override
    protected void initActions(View view) {
        mOnClickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (v.getId() == R.id.layout_avatar) {
                    // The avatar row starts no upload here; it goes through the presenter's
                    // account sync instead.
                    getPresenter().syncAccount();
                } else if (v.getId() == R.id.layout_username) {
                    clickUserName();
                } else if (v.getId() == R.id.layout_user_desc) {
                    clickModifyDesc();
                }
            }
        };
        mAvatarLayout.setOnClickListener(mOnClickListener);
        mUsernameLayout.setOnClickListener(mOnClickListener);
        mUserDescLayout.setOnClickListener(mOnClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releasing and clearing both dialogs means a tap after the view is recreated builds fresh
        // dialogs rather than reusing released ones.
        if (mInputUserInfoDialog != null) {
            mInputUserInfoDialog.release();
            mInputUserInfoDialog = null;
        }

        if (mInputUserRenameDialog != null) {
            mInputUserRenameDialog.release();
            mInputUserRenameDialog = null;
        }
    }

    @Override
    public AvatarUploader getAccountHelper() {
        // Same lazy creation as in initData, so the presenter gets a working uploader even if it
        // asks before initData has run.
        if (mAccountHelper == null) {
            mAccountHelper = new AvatarUploader(getActivity(), this, mHandler, this);
        }
        return mAccountHelper;
    }

    @Override
    public void enableSaveBtn(boolean enabled) {
        // Besides the color swap (c1 enabled, c3 disabled), this enabled state is what
        // onBackPressed checks to decide whether to ask about saving.
        mTitleBar.rightBtn.setEnabled(enabled);
        int enableColor = getResources().getColor(R.color.c1);
        int disableColor = getResources().getColor(R.color.c3);
        mTitleBar.rightBtn.setTextColor(enabled ? enableColor : disableColor);
    }

    @Override
    public void initUserType(int userType) {
        // Only type 0 stages edits, so only it needs the save button and tips; for any other type
        // both are hidden.
        mTitleBar.rightBtn.setVisibility(userType == 0 ? View.VISIBLE : View.GONE);
        mProfileVerifyTipsLayout.setVisibility(userType == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void handleMsg(Message msg) {
        // Upload results can arrive after the view is gone, and they are dropped in that case.
        if (!isViewValid()) { return; }

        switch (msg.what) {
            // avatar upload succeeded
            case 1023:
                // A success message without an ImageModel payload is ignored and leaves the
                // progress bar as it was.
                if (msg.obj instanceof ImageModel) {
                    ImageModel imageModel = (ImageModel) msg.obj;
                    getPresenter().setAvatarUrl(imageModel.getUriStr());

                    // Type 0 shows the local image and enables save, while types 1 and 2 submit
                    // straight away; any other type only stores the URL.
                    int userType = getPresenter().getUserType();
                    if (userType == 0) {
                        mAvatarProgressBar.setVisibility(View.GONE);
                        mAvatarImageView.setVisibility(View.VISIBLE);
                        updateUserAvatar(false, imageModel.getLocalUri(), true);
                        enableSaveBtn(true);
                    } else if (userType == 2 || userType == 1) {
                        getPresenter().submitProfile();
                    }
                }
                break;
            // avatar upload failed
            case 1024:
                // Restores the image that onUploadAvatar hid behind the spinner.
                mAvatarProgressBar.setVisibility(View.GONE);
                mAvatarImageView.setVisibility(View.VISIBLE);
                ToastUtils.showToast(getContext(), R.string.account_avatar_upload_fail, R.drawable.close_popup_textpage);
                break;
        }
    }

    @Override
    public void updateUserAvatar(boolean showVerifyIcon, Uri uri, boolean enable) {
        mAvatarVerifyLayout.setVisibility(showVerifyIcon ? View.VISIBLE : View.GONE);
        // Only URIs whose scheme is null or does not start with "http" are evicted from Fresco's
        // memory and disk caches, so a re-picked local file at the same URI shows its new content;
        // remote avatar URLs keep their cache.
        if (uri != null && (uri.getScheme() == null || !uri.getScheme().startsWith("http"))) { //过滤掉http://avatar_url路径的清理
            // 清理图片缓存中的本地图片
            final ImagePipeline pipeline = Fresco.getImagePipeline();
            pipeline.evictFromMemoryCache(uri);
            pipeline.evictFromDiskCache(uri);
            pipeline.evictFromCache(uri);
        }
        mAvatarImageView.setImageURI(uri);
        mAvatarLayout.setEnabled(enable);
        // The avatar is dimmed to 0.5 whenever the verify marker is shown, and is otherwise at
        // full opacity.
        mAvatarImageView.setAlpha(showVerifyIcon ? 0.5f : 1);
        mAvatarImageView.setVisibility(View.VISIBLE);
        mAvatarProgressBar.setVisibility(View.GONE);
    }

    public void clickUserName() {
        // A detached fragment has no activity to host the dialog, so nothing is shown.
        if (getActivity() == null) { return; }
        if (mInputUserRenameDialog == null) {
            mInputUserRenameDialog = new InputUserInfoDialog(getActivity(), 0, getPresenter().getUserType());
        }
        String content = mUsernameExtraTextView.getText().toString();

        // The limit starts at 10 but grows to the current text length, so an existing longer name
        // is not cut off; for example, a 14-character name gives a limit of 14.
        int length = 10;
        if (content.length() > length) {
            length = content.length();
        }
        mInputUserRenameDialog.setMaxLength(length);
        mInputUserRenameDialog.setTitle(getResources().getString(R.string.username_hint));
        mInputUserRenameDialog.setCountFormat(getString(R.string.account_modify_left_number));
        mInputUserRenameDialog.setContent(content);
        mInputUserRenameDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog can outlive the fragment's view, so a confirm tap after that does
                // nothing.
                if (!isViewValid()) { return; }
                String desc = mInputUserRenameDialog.getContent();
                // Text equal to the stored account name is not staged: the user gets a toast and
                // the dialog closes.
                if (SpipeData.getInstance().getUserName().equals(desc)) {
                    ToastUtils.showToast(getContext(), R.string.ss_modify_same, R.drawable.close_popup_textpage);
                    mInputUserRenameDialog.dismiss();
                } else {
                    // The new text is handed to the presenter, then, depending on user type, it is
                    // shown locally with save enabled or submitted right away.
                    getPresenter().setDescription(desc);
                    int userType = getPresenter().getUserType();
                    if (userType == 0) {
                        // INVISIBLE rather than GONE keeps the spinner's space in the row's
                        // layout.
                        mUsernameProgressBar.setVisibility(View.INVISIBLE);
                        updateUserName(false, desc, true);
                        enableSaveBtn(true);
                    } else if (userType == 1 || userType == 2) {
                        mUsernameProgressBar.setVisibility(View.VISIBLE);
                        getPresenter().submitProfile();
                    }
                    mInputUserRenameDialog.dismiss();
                }
            }
        });
        mInputUserRenameDialog.show();
    }

    public void clickModifyDesc() {
        if (getActivity() == null) { return; }

        //如果有userName2，先填充userName2，如果没有，填充存储的desc
        String desc = TextUtils.isEmpty(getPresenter().getUserName()) ? SpipeData.getInstance().getDescription() : getPresenter().getUserName();
        // Normalizes the text by removing newlines, trimming, and collapsing runs of spaces; for
        // example, " a\n  b " becomes "a b".
        desc = desc.replaceAll("\n", "").trim().replaceAll(" +", " ");
        if (mInputUserInfoDialog == null) {
            mInputUserInfoDialog = new InputUserInfoDialog(getActivity(), 1, getPresenter().getUserType());
        }

        // Same growing limit as the name dialog, with 30 as the base; a 42-character description
        // gives a limit of 42.
        int length = 30;
        if (desc.length() > length) {
            length = desc.length();
        }
        mInputUserInfoDialog.setMaxLength(length);
        mInputUserInfoDialog.setTitle(getResources().getString(R.string.modify_desc_title));
        mInputUserInfoDialog.setCountFormat(getString(R.string.account_left_number));
        mInputUserInfoDialog.setContent(desc);
        mInputUserInfoDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isViewValid()) { return; }
                String desc = mInputUserInfoDialog.getContent();
                // The stored description is null-checked before comparing; unchanged text shows a
                // toast and closes the dialog without staging.
                if (SpipeData.getInstance().getDescription() != null && SpipeData.getInstance().getDescription().equals(desc)) {
                    ToastUtils.showToast(getContext(), R.string.account_desc_same_as_last, R.drawable.close_popup_textpage);
                    mInputUserInfoDialog.dismiss();
                    return;
                }
                getPresenter().setUserName(desc);
                int userType = getPresenter().getUserType();
                if (userType == 0) {
                    mUserDescProgressBar.setVisibility(View.GONE);
                    // updateUserDesc normalizes the text again before showing it.
                    updateUserDesc(false, desc, true);
                    enableSaveBtn(true);
                } else if (userType == 1 || userType == 2) {
                    mUserDescProgressBar.setVisibility(View.VISIBLE);
                    getPresenter().submitProfile();
                }
                mInputUserInfoDialog.dismiss();
            }
        });
        mInputUserInfoDialog.show();
    }

    @Override
    public void updateUserName(boolean verifyStatus, String userName, boolean enable) {
        mUsernameVerifyLayout.setVisibility(verifyStatus ? View.VISIBLE : View.GONE);
        mUsernameExtraTextView.setText(userName);
        mUsernameLayout.setEnabled(enable);
        // The spinner is hidden once a value has been shown, whatever its source.
        mUsernameProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateUserDesc(boolean verifyStatus, String desc, boolean enable) {
        mUserDescVerifyLayout.setVisibility(verifyStatus ? View.VISIBLE : View.GONE);
        if (desc != null) {
            // Same normalization as in clickModifyDesc; a null desc leaves the current text in
            // place but still updates verify state, enablement and the spinner.
            desc = desc.replaceAll("\n", "").trim().replaceAll(" +", " ");
            mUserDescExtraTextView.setText(desc);
        }
        mUserDescLayout.setEnabled(enable);
        mUserDescProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onUploadAvatar() {
        if (!isViewValid()) { return; }
        // Swaps the image for a spinner; handleMsg or updateUserAvatar swaps them back.
        mAvatarProgressBar.setVisibility(View.VISIBLE);
        mAvatarImageView.setVisibility(View.GONE);
    }

    public void onModifyUserDesc(String userDesc) {
        if (!isViewValid()) { return; }
        // Shows only the description spinner; updateUserDesc or the submit flow is what hides it
        // again.
        mUserDescProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the uploader so it can pick up results from its own
        // image-picking requests.
        mAccountHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void showSaveDialog(Context context, DialogInterface.OnClickListener posBtnListener,
                               DialogInterface.OnClickListener negBtnClickListener) {
        // Nothing happens without a context or a positive listener; a null negative listener is
        // passed to the builder unchanged.
        if (context == null || posBtnListener == null)
            return;

        AlertDialog.Builder alertDlg = AppData.getInstance().buildAlertDialog(context);
        alertDlg.setMessage(R.string.account_manager_save_profile_tips);
        alertDlg.setNegativeButton(R.string.label_cancel, negBtnClickListener);
        alertDlg.setPositiveButton(R.string.account_manager_save_profile, posBtnListener);
        alertDlg.show();
    }

    @Override
    public boolean onBackPressed() {
        //保存按钮如果可点击，那么提示是否需要保存
        //取消，销毁
        //无，销毁
        if (mTitleBar.rightBtn != null && mTitleBar.rightBtn.isEnabled()) {
            // An enabled save button means there are staged edits, so the prompt consumes the back
            // press. Cancel first disables save so that the re-sent activity back press falls
            // through to return false instead of reopening this dialog.
            showSaveDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPresenter().submitProfile();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            enableSaveBtn(false);
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                        }
                    });
            return true;
        }
        // With nothing pending, the host is left to handle back normally.
        return false;
    }

    @Override
    public void onTitleBarLeftBtnClick() {
        // Goes through the activity's back handling rather than finishing directly, so any
        // pending-save check the activity runs still applies.
        getActivity().onBackPressed();
    }

    @Override
    public void onTitleBarRightBtnClick() {
        // An explicit save also asks for confirmation; cancel does nothing and leaves the edits
        // staged with save still enabled.
        showSaveDialog(getActivity(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getPresenter().submitProfile();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
    }
}
