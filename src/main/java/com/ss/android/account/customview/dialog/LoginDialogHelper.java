/*
 * Drives the bind-mobile flow as a chain of dialogs. showBindMobileDialog asks for a number and
 * requests a code, and on success the verify-code dialog opens over it. Error 1001 first routes
 * through a give-up-account alert and a confirm alert before reaching the same verify dialog. The
 * mobile number dialog is the parent passed down every step: the alerts cancel it when they are
 * cancelled, and a successful verification dismisses it and calls onSuccess. showQuickLoginDialog
 * is a separate entry that shows QuickLoginDialog and announces it through CallbackCenter.
 */
package com.ss.android.account.customview.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.ss.android.account.R;
import com.ss.android.account.AccountEventLogger;
import com.ss.android.account.activity.mobile.MobileAccountApi;
import com.ss.android.account.helper.AccountUtils;
import com.ss.android.account.helper.RegisterEventLogger;
import com.ss.android.account.v2.request.ResponseCallback;
import com.ss.android.common.callback.CallbackCenter;

public class LoginDialogHelper {
   /**
    * Callback type notified with true when the quick login dialog is shown here, and with false
    * from that dialog's dismiss listener.
    */
   public static final CallbackCenter.TYPE LOGIN_DIALOG_TYPE = new CallbackCenter.TYPE("action_quick_login_dialog_show_hide");

   private static void showConfirmAccountDialog(final Activity activity, String message, final String mobile, final DialogInterface parentDialog, final LoginDialogHelper.LoginDialogCallback callback) {
      AccountAlertDialog alertDialog = (new AccountAlertDialog.AccountAlertBuilder(activity)).setMessage(message).setPositiveButton(activity.getString(R.string.confirm), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Dismissing rather than cancelling keeps the cancel listener below from closing the
            // mobile dialog before the verify step opens.
            dialog.dismiss();
            // This path opens the verify dialog with resend and countdown enabled, unlike the
            // direct success path in showBindMobileDialog.
            LoginDialogHelper.showVerifyCodeDialog(activity, mobile, parentDialog, true, callback);
         }
      }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
         }
      }).create();
      // Cancelling here, by the negative button or back key, cancels the parent as well, so the
      // mobile dialog's cancel listener reports onCancel.
      alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            parentDialog.cancel();
         }
      });
      alertDialog.show();
   }

   public static void showQuickLoginDialog(FragmentActivity activity, String title, String enterFrom, String pageSource) {
      QuickLoginDialog quickLoginDialog = new QuickLoginDialog(activity);
      quickLoginDialog.setTitleText(title);
      quickLoginDialog.setEnterFrom(enterFrom);
      quickLoginDialog.setPageSource(pageSource);
      quickLoginDialog.show();
      CallbackCenter.notifyCallback(LOGIN_DIALOG_TYPE, true);
      // The show is recorded twice: once through RegisterEventLogger, and once with the page
      // source through AccountEventLogger.
      logLoginEvent(activity, "quick_login_show", enterFrom);
      AccountEventLogger.logEventWithAuthOrigin("quick_login_show", pageSource, enterFrom);
   }

   private static void showVerifyCodeDialog(final Activity activity, final String mobile, final DialogInterface parentDialog, boolean resendEnabled, final LoginDialogHelper.LoginDialogCallback callback) {
      // The verify dialog gets a code length of 8 and a password field, and resendEnabled drives
      // both the send button and its countdown.
      new AuthCodeInputDialog.AuthCodeInputBuilder(activity).setTitle((CharSequence)activity.getString(R.string.account_verify_mobile_num)).setInputHint(activity.getString(R.string.account_input_auth_code)).setPhoneNumber(mobile).setTips(activity.getString(R.string.account_has_sent_auth_code, mobile)).setCodeLength(8).setSendButtonEnabled(resendEnabled).setCountdownEnabled(resendEnabled).showPasswordLayout().setResendListener(new DialogInterface.OnClickListener() {
         // Each resend sets the tip naming the number again.
         @Override
         public void onClick(DialogInterface dialog, int which) {
            ((AuthCodeInputDialog)dialog).setTips((CharSequence)activity.getString(R.string.account_has_sent_auth_code, mobile));
         }
      }).setPositiveButton(activity.getString(R.string.account_verify), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(final DialogInterface dialog, int which) {
            final AuthCodeInputDialog authCodeDialog = (AuthCodeInputDialog)dialog;
            // Empty and malformed codes are handled alike, and both checks use the trimmed input,
            // so surrounding spaces never count.
            if(TextUtils.isEmpty(authCodeDialog.getInputText().toString().trim()))
               authCodeDialog.showInputError();
            else if(!AccountUtils.isValidVerifyCode(authCodeDialog.getInputText().toString().trim())) {
               authCodeDialog.showInputError();
            } else {
               String code = authCodeDialog.getInputText().toString().trim();
               // No check is made on the password here; it is trimmed and submitted together with
               // the code.
               String password = authCodeDialog.getPasswordText().toString().trim();
               authCodeDialog.submit(mobile, code, password, new ResponseCallback<Void>() {
                  @Override
                  public void onError(int errorCode, String message, Object extra) {
                     // Errors 1202 and 1203 mark the code field and 1012 marks the password field.
                     // Every error, including codes not listed here, also passes the server
                     // message to showErrorMessage.
                     if(errorCode != 1202 && errorCode != 1203) {
                        if(errorCode == 1012)
                           authCodeDialog.showPasswordError();
                     } else {
                        authCodeDialog.showInputError();
                     }

                     authCodeDialog.showErrorMessage(message);
                  }

                  @Override
                  public void onSuccess(Void result) {
                     // Dismiss rather than cancel, so the parent's cancel listener does not also
                     // report onCancel after a success.
                     dialog.dismiss();
                     parentDialog.dismiss();
                     // callback may be null, in which case success just closes both dialogs.
                     if(callback != null)
                        callback.onSuccess();

                  }
               });
            }
         }
      }).setNegativeButton(activity.getString(R.string.account_previous), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Going back dismisses only this dialog, so no cancel reaches the mobile dialog and it
            // remains open for the number to be edited.
            dialog.dismiss();
         }
      }).create().show();
   }

   /**
    * callback may be null. It receives onSuccess after verification, or onCancel when this dialog
    * is cancelled.
    */
   public static void showBindMobileDialog(final Activity activity, final LoginDialogHelper.LoginDialogCallback callback) {
      MobileNumberInputDialog inputDialog = new MobileNumberInputDialog.MobileInputDialogBuilder(activity).setTitle(activity.getString(R.string.bind_mobile)).setInputHint(activity.getString(R.string.account_auto_register_hint)).setPositiveButton(activity.getString(R.string.account_verify), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(final DialogInterface dialog, int which) {
            final MobileNumberInputDialog mobileDialog = (MobileNumberInputDialog)dialog;
            // The number is trimmed once, and that same value is validated, sent and passed to
            // every later dialog.
            final String mobile = mobileDialog.getInputText().toString().trim();
            if(TextUtils.isEmpty(mobile))
               mobileDialog.showInputError();
            else if(!AccountUtils.isValidPhoneNumber(mobile)) {
               mobileDialog.showInputError();
            } else {
               // Requests a code with type 8 through the dialog's presenter, and the dialog stays
               // open while the request runs.
               mobileDialog.sendAuthCode(mobile, 8, new ResponseCallback<Void>() {
                  @Override
                  public void onError(int errorCode, String message, Object extra) {
                     // Error 1001 opens the give-up alert with the server message. When the extra
                     // is an ApiErrorInfo it supplies the text for the later confirm alert;
                     // otherwise that text is empty.
                     if(errorCode == 1001) {
                        String confirmMessage;
                        if(extra instanceof MobileAccountApi.ApiErrorInfo) {
                           confirmMessage = ((MobileAccountApi.ApiErrorInfo)extra).message;
                        } else {
                           confirmMessage = "";
                        }

                        LoginDialogHelper.showGiveUpAccountDialog(activity, message, confirmMessage, mobile, mobileDialog, callback);
                     } else {
                        mobileDialog.showErrorMessage(message);
                     }

                  }

                  @Override
                  public void onSuccess(Void result) {
                     // The verify dialog's parent is this mobile dialog, and resend and countdown
                     // are disabled on this path.
                     LoginDialogHelper.showVerifyCodeDialog(activity, mobile, dialog, false, callback);
                  }
               });
            }
         }
      }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            // Cancelling rather than dismissing fires the cancel listener below, which reports
            // onCancel.
            dialog.cancel();
         }
      }).create();
      inputDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            if(callback != null)
               callback.onCancel();

         }
      });
      inputDialog.show();
   }

   private static void showGiveUpAccountDialog(final Activity activity, String message, final String confirmMessage, final String mobile, final DialogInterface parentDialog, final LoginDialogHelper.LoginDialogCallback callback) {
      // Giving up the original account leads to the confirm alert showing confirmMessage.
      // Cancelling cancels the mobile dialog, as in showConfirmAccountDialog.
      AccountAlertDialog alertDialog = (new AccountAlertDialog.AccountAlertBuilder(activity)).setMessage(message).setPositiveButton(activity.getString(R.string.account_give_up_original_account), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            LoginDialogHelper.showConfirmAccountDialog(activity, confirmMessage, mobile, parentDialog, callback);
         }
      }).setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener() {
         @Override
         public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
         }
      }).create();
      alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
         @Override
         public void onCancel(DialogInterface dialog) {
            parentDialog.cancel();
         }
      });
      alertDialog.show();
   }

   /**
    * Routes quick-login events through RegisterEventLogger together with the entry source.
    */
   private static void logLoginEvent(Context context, String event, String enterFrom) {
      RegisterEventLogger.logRegisterEvent(context, event, enterFrom);
   }

   /**
    * onSuccess follows a successful verification. onCancel follows cancelling the mobile number
    * dialog.
    */
   public interface LoginDialogCallback {
      void onSuccess();

      void onCancel();
   }
}
