/*
 * Lets the signed-in user view and edit their avatar, name and description, and keeps the account
 * session in step with the server's audit data. On creation it sorts the account into media (0),
 * verified (1) or other (2) from the session, then fetches audit info. loadCallback merges the
 * reply into userAudit, copies its current model into the session without toasts, and redraws
 * through refreshUserViews. The setters store draft values and enable saving. submitProfile sends
 * the draft, and submitCallback merges the result, updates the session with toasts, redraws, posts
 * a ProfileSettingChangedEvent and clears the draft.
 */
package com.ss.android.wenda.mine.presenter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.article.common.utils.WeakReferenceWrapper;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.account.SpipeData;
import com.ss.android.account.api.RetrofitFactory;
import com.ss.android.account.api.UserAuditApi;
import com.ss.android.account.model.ApiResponse;
import com.ss.android.account.model.UserAuditModel;
import com.ss.android.account.model.UserModel;
import com.ss.android.account.request.AvatarUploader;
import com.ss.android.article.common.bus.event.ProfileSettingChangedEvent;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.wenda.R;
import com.ss.android.wenda.mine.view.UserProfileView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ProfileSettingPresenter extends AbsMvpPresenter<UserProfileView> {

    /**
     * User type: 0 for media accounts, 1 for verified accounts, 2 for all others.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface USER_TYPE {
    }

    /**
     * Set only in onCreate, and only when a view is attached at that moment; syncAccount calls it
     * with no null check.
     */
    private AvatarUploader accountHelper;
    private SpipeData accountSession;
    /**
     * Kept so that onDestroy can cancel a pending audit fetch; the submit call is not stored.
     */
    Call<ApiResponse<UserAuditModel>> auditCall;
    /**
     * Guards loadUserAudit against starting a second fetch; cleared in both loadCallback paths.
     */
    private boolean userAuditLoading = false;
    /**
     * Merged audit state: the first non-null response becomes this instance, and mergeAudit folds
     * later responses into it in place.
     */
    private UserAuditModel userAudit;
    /**
     * Guards submitProfile against a second submit; cleared in both submitCallback paths.
     */
    private boolean submitting = false;

    /**
     * Set by applyCurrentModel when the server value differs from the session; submitCallback
     * reads them to choose which fields the change event reports.
     */
    private boolean avatarChanged = false;
    private boolean nameChanged = false;
    private boolean descChanged = false;

    /**
     * Draft values from the setters, sent as-is by submitProfile; resetDraft sets them back to
     * null after each submit result.
     */
    private String avatarUrl;
    private String userName;
    private String description;
    /**
     * Starts as 2 (other) and keeps that value when there is no session, because resolveUserType
     * returns early.
     */
    private int userType = 2;

    public ProfileSettingPresenter(Context context) {
        super(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Bundle arguments) {
        // The session must be read before resolveUserType and loadUserAudit, since both return
        // early on a null session. The save button starts disabled until a setter is called.
        super.onCreate(savedInstanceState, arguments);
        accountSession = SpipeData.getInstance();
        if (hasMvpView()) {
            accountHelper = getMvpView().getAccountHelper();
            getMvpView().enableSaveBtn(false);
        }
        resolveUserType();
        loadUserAudit();
    }

    private void resolveUserType() {
        if (accountSession == null) {
            return;
        }
        // A media id takes precedence over verification: a session with mediaId 5 that is also
        // verified gets type 0.
        if (accountSession.mediaId > 0L) {
            userType = 0;
        } else if (accountSession.isVerified()) {
            userType = 1;
        } else {
            userType = 2;
        }
        if (hasMvpView()) {
            getMvpView().initUserType(userType);
        }
    }

    /**
     * Builds a snapshot of the session's avatar, name and description, then for each user type
     * picks, field by field, a pending audited value or the session value. Audited values are
     * passed as (true, value, false). Session values are usually (false, value, true), but both
     * flags are false in the media case with an expire time and no audit in progress.
     */
    private void refreshUserViews() {
        UserAuditModel userAuditModel = userAudit;
        UserModel userModel = null;
        if (accountSession != null) {
            userModel = new UserModel();
            userModel.setAvatarUrl(accountSession.getAvatarUrl());
            userModel.setUserName(accountSession.getUserName());
            userModel.setDescription(accountSession.getDescription());
            // Verify status is cleared first and set back to true only when an audited value is
            // shown: a pending media audit, or an audited name on a verified account.
            accountSession.setVerifyStatus(false);
        }
        if (userType == 0) {
            // Media account with an audit in progress: each field prefers the audited value and
            // falls back to the non-empty session value. If both are empty, that field is not
            // updated.
            if (userAuditModel != null && userAuditModel.getPgcAuditModel() != null) {
                if (userAuditModel.getPgcAuditModel().isAuditing()) {
                    if (hasMvpView()) {
                        if (userAuditModel.getPgcAuditModel().getAuditModel() == null) {
                            // Auditing without an audit model returns before any view update, so
                            // verify status stays false.
                            return;
                        }
                        if (!TextUtils.isEmpty(userAuditModel.getPgcAuditModel().getAuditModel().getAvatarUrl())) {
                            getMvpView().updateUserAvatar(true,
                                    Uri.parse(userAuditModel.getPgcAuditModel().getAuditModel().getAvatarUrl()), false);
                        } else if (userModel != null && !TextUtils.isEmpty(userModel.getAvatarUrl())) {
                            getMvpView().updateUserAvatar(true, Uri.parse(userModel.getAvatarUrl()), false);
                        }
                        if (!TextUtils.isEmpty(userAuditModel.getPgcAuditModel().getAuditModel().getUserName())) {
                            getMvpView().updateUserName(true, userAuditModel.getPgcAuditModel().getAuditModel().getUserName(), false);
                        } else if (userModel != null && !TextUtils.isEmpty(userModel.getUserName())) {
                            getMvpView().updateUserName(true, userModel.getUserName(), false);
                        }
                        if (!TextUtils.isEmpty(userAuditModel.getPgcAuditModel().getAuditModel().getDescription())) {
                            getMvpView().updateUserDesc(true, userAuditModel.getPgcAuditModel().getAuditModel().getDescription(), false);
                        } else if (userModel != null && !TextUtils.isEmpty(userModel.getDescription())) {
                            getMvpView().updateUserDesc(true, userModel.getDescription(), false);
                        }
                        if (accountSession != null) {
                            accountSession.setVerifyStatus(true);
                        }
                    }
                } else if (userAuditModel.getPgcAuditModel().getAuditExpireTime() > 0) {
                    if (userModel != null && hasMvpView()) {
                        getMvpView().updateUserAvatar(false, Uri.parse(userModel.getAvatarUrl()), false);
                        getMvpView().updateUserName(false, userModel.getUserName(), false);
                        getMvpView().updateUserDesc(false, userModel.getDescription(), false);
                    }
                } else {
                    if (userModel != null && hasMvpView()) {
                        getMvpView().updateUserAvatar(false, Uri.parse(userModel.getAvatarUrl()), true);
                        getMvpView().updateUserName(false, userModel.getUserName(), true);
                        getMvpView().updateUserDesc(false, userModel.getDescription(), true);
                    }
                }
            } else {
                if (userModel != null && hasMvpView()) {
                    getMvpView().updateUserAvatar(false, Uri.parse(userModel.getAvatarUrl()), true);
                    getMvpView().updateUserName(false, userModel.getUserName(), true);
                    getMvpView().updateUserDesc(false, userModel.getDescription(), true);
                }
            }
        } else if (userType == 1) {
            // Verified accounts: only the name can come from the audit. Avatar and description
            // always come from the session, as set below.
            if (userAuditModel != null && userAuditModel.getVerifiedAuditModel() != null) {
                if (hasMvpView()) {
                    if (userAuditModel.getVerifiedAuditModel().getAuditModel() != null && !TextUtils.isEmpty(userAuditModel.getVerifiedAuditModel().getAuditModel().getUserName())) {
                        getMvpView().updateUserName(true, userAuditModel.getVerifiedAuditModel().getAuditModel().getUserName(), false);
                        if (accountSession != null) {
                            accountSession.setVerifyStatus(true);
                        }
                    } else if (userModel != null && !TextUtils.isEmpty(userModel.getUserName())) {
                        getMvpView().updateUserName(false, userModel.getUserName(), true);
                    }
                }
            } else {
                if (userModel != null && hasMvpView()) {
                    getMvpView().updateUserName(false, userModel.getUserName(), true);
                }
            }
            if (userModel != null && hasMvpView()) {
                getMvpView().updateUserAvatar(false, Uri.parse(userModel.getAvatarUrl()), true);
                getMvpView().updateUserDesc(false, userModel.getDescription(), true);
            }
        } else {
            if (userModel != null && hasMvpView()) {
                getMvpView().updateUserAvatar(false, Uri.parse(userModel.getAvatarUrl()), true);
                getMvpView().updateUserName(false, userModel.getUserName(), true);
                getMvpView().updateUserDesc(false, userModel.getDescription(), true);
            }
        }


    }

    /**
     * Each setter stores a draft and enables saving, even when the new value matches the current
     * one.
     */
    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
        if (hasMvpView()) {
            getMvpView().enableSaveBtn(true);
        }

    }

    public void setUserName(String userName) {
        this.userName = userName;
        if (hasMvpView()) {
            getMvpView().enableSaveBtn(true);
        }
    }

    /**
     * Returns the draft name, not the session name; it is null after resetDraft.
     */
    public String getUserName() {
        return userName;
    }

    public void setDescription(String description) {
        this.description = description;
        if (hasMvpView()) {
            getMvpView().enableSaveBtn(true);
        }
    }

    /**
     * Needs a logged-in session with a positive user id, and does nothing while a submit is
     * pending. Fields that were never edited are sent as null.
     */
    public void submitProfile() {
        if (accountSession == null || !accountSession.isLoggedIn() || accountSession.getUserId() <= 0 || submitting) {
            return;
        }
        submitting = true;
        UserAuditApi service = RetrofitFactory.createService("", UserAuditApi.class);
        service.updateUserInfo(description, userName, avatarUrl).enqueue(WeakReferenceWrapper.wrap(submitCallback));
    }

    Callback<ApiResponse<UserAuditModel>> submitCallback = new Callback<ApiResponse<UserAuditModel>>() {
        @Override
        public void onResponse(Call<ApiResponse<UserAuditModel>> call, SsResponse<ApiResponse<UserAuditModel>> response) {
            // Success needs a valid view plus a successful body. On any other reply with a body,
            // the server's description, if present, is shown as an error toast.
            if (getMvpView().isViewValid() && response.body() != null
                    && response.body().isSuccess()) {
                UserAuditModel model = response.body().getData();
                mergeAudit(model);
                applyCurrentModel(true);
            } else if (response.body() != null) {
                UserAuditModel model = response.body().getData();
                if (model != null && !TextUtils.isEmpty(model.getDescription())) {
                    ToastUtils.showToast(getContext(), model.getDescription(),
                            getContext().getResources().getDrawable(R.drawable.close_popup_textpage));
                }
            }
            // Runs for every reply, whether it succeeded or not. The event carries the new session
            // value for each field flagged as changed, and null for the others.
            refreshUserViews();
            ProfileSettingChangedEvent.notifyProfileChanged(avatarChanged ? accountSession.getAvatarUrl() : null
                    , nameChanged ? accountSession.getUserName() : null
                    , descChanged ? accountSession.getDescription() : null);

            // onFailure clears the same state but does not redraw or post an event.
            submitting = false;
            resetDraft();
        }

        @Override
        public void onFailure(Call<ApiResponse<UserAuditModel>> call, Throwable t) {
            submitting = false;
            resetDraft();
        }

    };

    /**
     * Same preconditions as submitProfile; the call is kept in auditCall so it can be cancelled.
     */
    private void loadUserAudit() {
        if (accountSession == null || !accountSession.isLoggedIn() || accountSession.getUserId() <= 0 || userAuditLoading) {
            return;
        }
        userAuditLoading = true;
        UserAuditApi service = RetrofitFactory.createService("", UserAuditApi.class);
        auditCall = service.getUserAuditInfo();
        auditCall.enqueue(WeakReferenceWrapper.wrap(loadCallback));
    }

    Callback<ApiResponse<UserAuditModel>> loadCallback = new Callback<ApiResponse<UserAuditModel>>() {
        @Override
        public void onResponse(Call<ApiResponse<UserAuditModel>> call, SsResponse<ApiResponse<UserAuditModel>> response) {
            // Applies without save, so the session is updated without toasts or account
            // notification; views are redrawn only on success.
            if (getMvpView().isViewValid() && response.body() != null
                    && response.body().isSuccess()) {
                UserAuditModel model = response.body().getData();
                mergeAudit(model);
                applyCurrentModel(false);
                refreshUserViews();
            }
            userAuditLoading = false;
        }

        @Override
        public void onFailure(Call<ApiResponse<UserAuditModel>> call, Throwable t) {
            userAuditLoading = false;
        }
    };

    /**
     * A null reply leaves the state unchanged. Otherwise each sub-model is merged so that fields
     * present in the new reply win.
     */
    private void mergeAudit(UserAuditModel model) {
        if (model == null) {
            return;
        }
        if (userAudit == null) {
            userAudit = model;
        } else {
            userAudit.setPgcAuditModel(mergeAuditModel(userAudit.getPgcAuditModel(), model.getPgcAuditModel()));
            userAudit.setVerifiedAuditModel(mergeAuditModel(userAudit.getVerifiedAuditModel(), model.getVerifiedAuditModel()));
            userAudit.setCurrentModel(mergeUserModel(userAudit.getCurrentModel(), model.getCurrentModel()));
        }
    }

    /**
     * A null source keeps target. A null target takes the source object itself. When both exist,
     * target is updated in place and returned.
     */
    private UserAuditModel.AuditModel mergeAuditModel(UserAuditModel.AuditModel target, UserAuditModel.AuditModel source) {
        if (source != null) {
            if (target != null) {
                target.setAuditExpireTime(mergeExpireTime(target.getAuditExpireTime(), source.getAuditExpireTime()));
                target.setAuditModel(mergeUserModel(target.getAuditModel(), source.getAuditModel()));
                target.setAuditing(mergeFlag(target.isAuditing(), source.isAuditing()));
                return target;

            } else {
                return source;
            }
        }
        return target;
    }

    /**
     * A non-positive source keeps the old time: target 100 with source 0 gives 100, while source
     * 200 gives 200.
     */
    private long mergeExpireTime(long target, long source) {
        if (source > 0) {
            return source;
        } else {
            return target;
        }
    }

    /**
     * The auditing flag always takes the newest reply's value, even when that value is false.
     */
    private boolean mergeFlag(boolean target, boolean source) {
        return source;
    }

    /**
     * Same null rules as mergeAuditModel, applied to the three text fields.
     */
    private UserModel mergeUserModel(UserModel target, UserModel source) {
        if (source != null) {
            if (target != null) {
                target.setAvatarUrl(mergeText(target.getAvatarUrl(), source.getAvatarUrl()));
                target.setUserName(mergeText(target.getUserName(), source.getUserName()));
                target.setDescription(mergeText(target.getDescription(), source.getDescription()));
                return target;
            } else {
                return source;
            }
        }
        return target;
    }

    /**
     * The result is the source unless the source is null: ("a", null) gives "a", (null, "b") gives
     * "b", ("a", "b") gives "b".
     */
    private String mergeText(String target, String source) {
        if (target == null) {
            return source;
        }
        if (source == null || source.equals(target)) {
            return target;
        }
        return source;
    }

    /**
     * Copies each non-null current-model field that differs from the session into the session and
     * sets its changed flag; a new name also sets the screen name. With save set, a toast appears
     * only when exactly one flag is set, so a reply changing both avatar and name shows none.
     */
    private void applyCurrentModel(boolean save) {
        if (userAudit == null || userAudit.getCurrentModel() == null) {
            return;
        }
        UserModel model = userAudit.getCurrentModel();
        if (accountSession == null) {
            return;
        }
        if (model.getAvatarUrl() != null && (accountSession.getAvatarUrl() == null || !model.getAvatarUrl().equals(accountSession.getAvatarUrl()))) {
            accountSession.setAvatarUrl(model.getAvatarUrl());
            avatarChanged = true;
        }
        if (model.getUserName() != null && (accountSession.getUserName() == null || !model.getUserName().equals(accountSession.getUserName()))) {
            accountSession.setUserName(model.getUserName());
            accountSession.setScreenName(model.getUserName());
            nameChanged = true;
        }
        if (model.getDescription() != null && (accountSession.getDescription() == null || !model.getDescription().equals(accountSession.getDescription()))) {
            accountSession.setDescription(model.getDescription());
            descChanged = true;
        }
        if ((avatarChanged || nameChanged || descChanged) && save) {
            accountSession.notifyAccountError(true, 0, null);
            if (avatarChanged && !nameChanged && !descChanged) {
                ToastUtils.showToast(getContext(), R.string.account_upload_avatar_success, R.drawable.doneicon_popup_textpage);
            } else if (nameChanged && !avatarChanged && !descChanged) {
                ToastUtils.showToast(getContext(), R.string.account_update_user_name_success, R.drawable.doneicon_popup_textpage);
            } else if (descChanged && !avatarChanged && !nameChanged) {
                ToastUtils.showToast(getContext(), R.string.account_update_desc_success, R.drawable.doneicon_popup_textpage);
            }
        }
    }

    /**
     * Throws if accountHelper was never set, which happens when no view was attached during
     * onCreate.
     */
    public void syncAccount() {
        accountHelper.showChooser();
    }

    public int getUserType() {
        return userType;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only the audit fetch is cancelled; an in-flight submit is left to finish.
        if (auditCall != null && !auditCall.isCanceled()) {
            auditCall.cancel();
        }
    }


    /**
     * Called after every submit result so the next edit starts from an empty draft with saving
     * disabled.
     */
    private void resetDraft() {
        description = null;
        avatarUrl = null;
        userName = null;
        if (hasMvpView()) {
            getMvpView().enableSaveBtn(false);
        }
    }

}
