/*
 * Runs the profile-completion screen, where the user picks a name and an optional avatar. The
 * avatar flow runs through onActivityResult: a picked image (request 100) or the current contents
 * of headFile (request 101) are sent to the system crop activity, which writes its result (request
 * 102) to headFile. The presence of that file then decides whether saveProfile uploads an avatar
 * before submitting the name. completeProfile records the name and calls SpipeData.unbindAccount,
 * and onModifyNameResult, received because onCreate registers this presenter as an
 * AccountErrorListener, reports name results using that recorded name. onDestroy unregisters the
 * listener and cancels the pending request callbacks.
 */
package com.ss.android.account.v2.presenter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.bytedance.common.utility.StringUtils;
import com.bytedance.frameworks.base.mvp.AbsMvpPresenter;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.AccountEventLogger;
import com.ss.android.account.R;
import com.ss.android.account.SpipeData;
import com.ss.android.account.bus.event.FinishEvent;
import com.ss.android.account.helper.AvatarStorage;
import com.ss.android.account.helper.FileUriUtils;
import com.ss.android.account.helper.RegisterEventLogger;
import com.ss.android.account.request.AccountErrorListener;
import com.ss.android.account.v2.AccountService;
import com.ss.android.account.v2.request.AccountApiClient;
import com.ss.android.account.v2.request.SafeCallback;
import com.ss.android.account.v2.view.ProfileView;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.image.Image;
import com.ss.android.messagebus.BusProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class ProfileEditPresenter extends AbsMvpPresenter<ProfileView> implements AccountErrorListener {
    /**
     * One client per presenter, used both for the avatar upload and for the getCaptchaImage
     * request in fetchWechatAvatar.
     */
    private AccountApiClient avatarHelper;
    private SpipeData accountManager;
    private SafeCallback<Void> updateCallback;
    private SafeCallback<String> downloadCallback;
    private SafeCallback<String> uploadCallback;
    /**
     * Assigned in onCreate and read by every avatar step, so showAvatar, saveProfile and
     * onActivityResult require onCreate to have run first.
     */
    private File headFile;

    /**
     * Last name passed to completeProfile; used to format the 106 and 107 error messages.
     */
    private String username;
    private String source;

    public ProfileEditPresenter(Context context) {
        super(context);
        accountManager = SpipeData.getInstance();
        avatarHelper = new AccountApiClient(context);
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        AccountService accountService = ServiceManager.getService(AccountService.class);
        boolean loggedIn = accountService.getAccountConfig().isLoggedIn();
        if (loggedIn) {
            // Only for a logged-in user: the first account of type "com.tencent.mm.account" with a
            // non-empty name is used to prefill the name field.
            Account[] account = AccountManager.get(this.getContext()).getAccountsByType("com.tencent.mm.account");
            if (account.length > 0) {
                String accountName = account[0].name;
                if (!TextUtils.isEmpty(accountName)) {
                    fetchWechatAvatar(accountName);
                }
            }
        }
        // The cast requires the presenter's context to be an Activity, or this line throws
        // ClassCastException. A leftover head.data is deleted so an image from an earlier session
        // is not treated as a chosen avatar by hasLocalHead.
        File avatarDir = AvatarStorage.getStorageDir((Activity) getContext(), "head");
        headFile = new File(avatarDir, "head.data");
        if (headFile.exists()) {
            headFile.delete();
        }
        // Paired with removeAccountErrorListener in onDestroy.
        accountManager.addAccountErrorListener(this);
        if (arguments != null) {
            this.setSource(arguments.getString("extra_source"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        accountManager.removeAccountErrorListener(this);
        cancelPendingCallbacks();
    }

    /**
     * Each callback is cancelled and nulled, so a second call has nothing left to cancel.
     */
    public void cancelPendingCallbacks() {
        if (uploadCallback != null) {
            uploadCallback.cancel();
            uploadCallback = null;
        }
        if (updateCallback != null) {
            updateCallback.cancel();
            updateCallback = null;
        }
        if (downloadCallback != null) {
            downloadCallback.cancel();
            downloadCallback = null;
        }
    }

    /**
     * Without a network the account name is filled in directly. Otherwise getCaptchaImage is
     * called with the account name; the returned string fills the view on success, and the account
     * name is used on error, so an attached view always receives a name.
     */
    private void fetchWechatAvatar(final String accountName) {
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            if (hasMvpView()) {
                getMvpView().fillUserName(accountName);
            }
        } else {
            downloadCallback = new SafeCallback<String>() {
                @Override
                public void handleSuccess(String data) {
                    if (hasMvpView()) {
                        getMvpView().fillUserName(data);
                    }
                }

                @Override
                public void handleError(int errCode, String errMsg, Object rawData) {
                    if (hasMvpView()) {
                        getMvpView().fillUserName(accountName);
                    }
                }
            };
            avatarHelper.getCaptchaImage(accountName, downloadCallback);
        }

    }


    public void showAvatar() {
        if (hasMvpView()) {
            getMvpView().showAvatarDialog(headFile);
        }
    }

    /**
     * Logs the click first. If direct is false and the name is empty, a confirm dialog offers the
     * default name. Otherwise a local avatar is uploaded before the name is sent. Example: direct
     * true, empty name, avatar present: upload runs, and on success the empty name makes it finish
     * without calling completeProfile.
     */
    public void saveProfile(String userName,boolean direct) {
        storeUserInfo("profile_settings_click_confirm", source);
        if (!direct&&TextUtils.isEmpty(userName)) {
            if (hasMvpView()) {
                getMvpView().showConfirmDialog(
                        getContext().getString(
                                R.string.account_confirm_to_use_default_name,
                                accountManager.getUserName()), hasLocalHead()
                );
            }
        } else {
            if (hasMvpView()) {
                getMvpView().showProgress();
            }
            if (hasLocalHead()) {
                uploadAvatar(userName);
            } else {
                completeProfile(userName);
            }
        }
    }

    /**
     * Logs the skip and shows the same default-name dialog, with false as its second argument.
     */
    public void skipProfileEdit() {
        storeUserInfo("profile_settings_click_skip", source);
        if (hasMvpView()) {
            getMvpView().showConfirmDialog(
                    getContext().getString(
                            R.string.account_confirm_to_use_default_name,
                            accountManager.getUserName()
                    ), false
            );
        }
    }

    /**
     * Same dialog as skipProfileEdit, but without logging an event.
     */
    public void showDefaultNameDialog() {
        if (hasMvpView()) {
            getMvpView().showConfirmDialog(
                    getContext().getString(
                            R.string.account_confirm_to_use_default_name,
                            accountManager.getUserName()), false
            );
        }
    }

    private void uploadAvatar(final String userName) {
        uploadCallback = new SafeCallback<String>() {
            @Override
            public void handleSuccess(String data) {
                // Deleting the uploaded file makes hasLocalHead false, so a later save does not
                // upload the avatar again.
                headFile.delete();
                accountManager.setAvatarUrl(data);
                if (!TextUtils.isEmpty(userName)) {
                    completeProfile(userName);
                } else {
                    // FinishEvent is posted only while a view is attached.
                    if (hasMvpView()) {
                        getMvpView().hideProgress();
                        BusProvider.post(new FinishEvent(true));
                    }
                }
            }

            @Override
            public void handleError(int errCode, String errMsg, Object rawData) {
                if (hasMvpView()) {
                    getMvpView().hideProgress();
                    getMvpView().showToast(errMsg);
                }
            }
        };
        avatarHelper.uploadAvatar(headFile.getAbsolutePath(), uploadCallback);
    }


    private void completeProfile(String userName) {
        if (hasMvpView()) {
            getMvpView().showProgress();
        }
        // Stored before the request so onModifyNameResult can put the name into its error
        // messages.
        this.username = userName;
        accountManager.unbindAccount(getContext(), userName);
    }


    private boolean hasLocalHead() {
        return headFile.exists() && headFile.isFile();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancelled picker or crop, is ignored for
        // all request codes.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // The picked URI is resolved to a file path. A missing path or file shows a toast and
            // stops; a "file" URI is converted through getUriForPath before cropping.
            case 100:
                if (data != null) {
                    Uri photoUri = data.getData();
                    String photoPath = AccountCallbackProxy.getInstance().resolveUri(getContext(), photoUri);
                    if (StringUtils.isEmpty(photoPath)) {
                        ToastUtils.showToast(getContext(), R.string.photo_error_no_photo, R.drawable.close_popup_textpage);
                        return;
                    }
                    File file = new File(photoPath);
                    if (!file.exists()) {
                        ToastUtils.showToast(getContext(), R.string.photo_error_no_photo, R.drawable.close_popup_textpage);
                        return;
                    }
                    if ("file".equals(photoUri.getScheme())) {
                        photoUri = AccountCallbackProxy.getInstance().getUriForPath(getContext(), photoPath);
                    }
                    cropImage(photoUri, false);
                }
                break;
            // Crops the current contents of headFile; any exception here ends the case with no
            // feedback.
            case 101:
                try {
                    Uri uri = FileUriUtils.toUri(getContext(), headFile);
                    cropImage(uri, true);
                } catch (Exception e) {

                }
                break;

            case 102:
                // the crop result is written to headFile; the returned intent may carry no data
                Bitmap bitmap = data != null ? (Bitmap) data.getParcelableExtra("data") : null;
                // A bitmap returned in the extras is compressed to JPEG at quality 100 and
                // recycled after its bytes are handed on.
                if (bitmap != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    com.bytedance.common.utility.b_2.a(out.toByteArray(), headFile.getParent(), headFile.getName());
                    bitmap.recycle();
                }
                // Success is judged by headFile having content, not by whether a bitmap came back;
                // a missing or empty file shows the no-photo toast.
                if (!headFile.exists() || headFile.length() <= 0) {
                    ToastUtils.showToast(getContext(), R.string.photo_error_no_photo, R.drawable.close_popup_textpage);
                } else {
                    Image image = new Image();
                    image.local_uri = Uri.fromFile(headFile).toString();
                    if (hasMvpView()) {
                        getMvpView().showAvatar(image);
                    }
                }
                break;
            default:
        }
    }

    /**
     * A null URI does nothing. A non-file URI is turned into a MediaStore image id from its last
     * path segment: on KitKat and later "image:42" becomes 42, while "42" is used as is. A
     * non-numeric id throws NumberFormatException, which is caught and aborts the crop.
     */
    private void cropImage(Uri uri, boolean fileUri) {
        if (uri == null)
            return;
        Intent intent = new Intent("com.android.camera.action.CROP");
        try {
            if (!fileUri) {
                String segment = uri.getLastPathSegment();
                String realPath;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (!StringUtils.isEmpty(segment) && segment.contains(":")) {
                        // Takes the part after the first colon; for "a:b:c" this gives "b".
                        realPath = segment.split(":")[1];
                    } else {
                        realPath = segment;
                    }
                } else {
                    realPath = segment;
                }
                uri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        Long.parseLong(realPath));
            }
            // The crop is requested square (1:1, 360x360 JPEG) and written to headFile through
            // EXTRA_OUTPUT, which is why case 102 reads headFile.
            intent.putExtra("return-data", false);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 360);
            intent.putExtra("outputY", 360);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("scaleUpIfNeeded", true);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headFile));
        } catch (Exception e) {
            return;
        }
        // Request code 102 routes the crop result back to the matching case; a failure to start
        // the activity is ignored.
        try {
            if (hasMvpView()) {
                getMvpView().startActivityForResult(intent, 102);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onModifyNameResult(boolean success, int error, String errMsg) {
        // Progress is hidden on both outcomes; success finishes the flow and logs 1.
        if (hasMvpView()) {
            getMvpView().hideProgress();
        }
        if (success) {
            BusProvider.post(new FinishEvent(true));
            AccountEventLogger.logConfirmUsername(1);
        } else {
            // 106 and 107 replace the server message with strings built from the recorded
            // username; other codes keep the server message or, if it is empty, fall back to the
            // retry text.
            switch (error) {
                case 106:
                    errMsg = getContext().getString(R.string.ss_username_exists, username);
                    break;
                case 107:
                    errMsg = getContext().getString(R.string.ss_username_invalid, username);
                    break;
                default:
                    if (TextUtils.isEmpty(errMsg)) {
                        errMsg = getContext().getString(R.string.ss_modify_retry);
                    }
                    break;
            }
            AccountEventLogger.logConfirmUsername(0);
            if (hasMvpView()) {
                getMvpView().showToast(errMsg);
            }
        }
    }

    /**
     * Only logs a register event with the given action and source; nothing is stored here.
     */
    public void storeUserInfo(String action, String source) {
        RegisterEventLogger.logRegisterEvent(getContext(), action, source);
    }

    public void setSource(String source) {
        this.source = source;
    }

}
