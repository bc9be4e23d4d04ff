/*
 * Collects a phone number in the shared input frame and serves as the view for a
 * CaptchaSmsPresenter that sends verification codes. show attaches the presenter and calls its
 * onCreate; dismiss destroys and detaches it and closes any progress dialog, so show and dismiss
 * come in pairs. Loading states use a lazily built progress dialog and errors appear as toasts.
 * Captcha requests go to a CaptchaHelper built from the context, which therefore must be a
 * FragmentActivity.
 */
package com.ss.android.account.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nineoldandroids.animation.AnimatorSet;
import com.ss.android.account.AccountCallbackProxy;
import com.ss.android.account.R;
import com.ss.android.account.customview.captcha.presenter.CaptchaSmsPresenter;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.account.helper.ViewAnimators;
import com.ss.android.account.v2.request.ResponseCallback;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.theme.ThemeConfig;

public class MobileNumberInputDialog extends BaseInputDialog implements MobileInputView {
   /**
    * Shown beside the field while an input error is displayed; its visibility is the flag the text
    * watcher checks.
    */
   private ImageView errorIcon;
   private EditText inputField;
   /**
    * The caller's show listener, which runs after the internal one installed in initView.
    */
   private DialogInterface.OnShowListener onShowListener;
   /**
    * Built on the first showLoading and reused after that; dismissing it cancels the presenter's
    * request.
    */
   private Dialog progressDialog;
   private CaptchaSmsPresenter presenter;
   private CaptchaHelper thirdPartyLogin;
   private TextView thirdPartyLoginView;

   public MobileNumberInputDialog(Context context) {
      super(context);
      // The cast throws ClassCastException unless the context is a FragmentActivity.
      this.thirdPartyLogin = new CaptchaHelper((FragmentActivity)context);
      this.initView();
   }

   private void initView() {
      // Requests the soft keyboard whenever this window gets input focus.
      this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
      this.presenter = new CaptchaSmsPresenter(this.getContext());
      this.errorIcon = (ImageView)this.findViewById(R.id.img_error);
      this.inputField = (EditText)this.findViewById(R.id.edt_input);
      this.thirdPartyLoginView = (TextView)this.findViewById(R.id.tv_third_party_login);
      this.inputField.addTextChangedListener(new TextWatcher() {
         @Override
         public void afterTextChanged(Editable editable) {
         }

         @Override
         public void beforeTextChanged(CharSequence text, int start, int count, int after) {
         }

         @Override
         public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Any edit clears a shown input error.
            if(MobileNumberInputDialog.this.errorIcon.getVisibility() != View.GONE)
               MobileNumberInputDialog.this.hideInputError();

         }
      });
      // Installed through super because setOnShowListener is overridden below. The internal
      // listener fills the field, raises the keyboard and then calls the stored caller listener.
      super.setOnShowListener(new DialogInterface.OnShowListener() {
         @Override
         public void onShow(DialogInterface dialog) {
            // A non-empty value from getAppName is placed in the field with the cursor after its
            // last character; for example, a 5-character value leaves the selection at 5.
            String prefill = AccountCallbackProxy.getInstance().getAppName();
            if(!TextUtils.isEmpty(prefill)) {
               MobileNumberInputDialog.this.inputField.setText(prefill);
               MobileNumberInputDialog.this.inputField.setSelection(prefill.length());
            }

            KeyboardUtils.showKeyboard(MobileNumberInputDialog.this.getContext(), MobileNumberInputDialog.this.inputField);
            if(MobileNumberInputDialog.this.onShowListener != null)
               MobileNumberInputDialog.this.onShowListener.onShow(dialog);

         }
      });
   }

   public CharSequence getInputText() {
      // Returns the live Editable, so callers should read it at once and trim it themselves, as
      // LoginDialogHelper does.
      return this.inputField.getText();
   }

   @Override
   protected int getLayoutId() {
      return R.layout.account_mobile_num_input_content;
   }

   public void hideInputError() {
      this.errorIcon.setVisibility(View.GONE);
      // Restores the normal background that showInputError replaced.
      this.inputField.setBackgroundResource(R.drawable.account_rect_input_bg);
   }

   @Override
   public void hideLoading() {
      // Only a progress dialog that is showing gets dismissed, and that dismissal triggers its
      // request cancellation.
      if(this.progressDialog != null && this.progressDialog.isShowing())
         this.progressDialog.dismiss();

   }

   public void sendAuthCode(String mobile, int type, ResponseCallback<Void> callback) {
      // Defaults the extra flag to false.
      this.sendAuthCode(mobile, type, false, callback);
   }

   public void sendAuthCode(String mobile, int type, boolean flag, ResponseCallback<Void> callback) {
      this.presenter.sendCode(mobile, type, flag, callback);
   }

   @Override
   public void setOnShowListener(DialogInterface.OnShowListener listener) {
      // Stores the listener rather than installing it; see the internal listener set in initView.
      this.onShowListener = listener;
   }

   public void setInputHint(CharSequence hint) {
      this.inputField.setHint(hint);
   }

   public void setInputText(CharSequence text) {
      this.inputField.setText(text);
   }

   public void setThirdPartyLoginListener(final DialogInterface.OnClickListener listener) {
      if(this.thirdPartyLoginView.getVisibility() != View.VISIBLE)
         this.thirdPartyLoginView.setVisibility(View.VISIBLE);

      this.thirdPartyLoginView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The listener receives this dialog and 0 as the button value.
            listener.onClick(MobileNumberInputDialog.this, 0);
         }
      });
   }

   @Override
   public void show() {
      super.show();
      // The presenter is attached after the window is shown and attached again on every show,
      // matching the detach in dismiss.
      this.presenter.attachView(this);
      this.presenter.onCreate(null, null);
   }

   @Override
   public void dismiss() {
      super.dismiss();
      // Teardown follows super.dismiss. hideLoading runs last, so if the progress dialog is still
      // showing, its dismiss listener calls cancelRequest after the detach.
      this.presenter.onDestroy();
      this.presenter.detachView();
      this.hideLoading();
   }

   @Override
   public void showDialog(String first, String second, int type, CaptchaHelper.CaptchaCallback callback) {
      this.thirdPartyLogin.showCaptcha(first, second, type, callback);
   }

   @Override
   public void dismissDialog() {
      this.thirdPartyLogin.dismissCaptcha();
   }

   @Override
   public void showErrorMessage(String message) {
      // Errors appear as a toast with the close icon, not inside the dialog.
      ToastUtils.showToast(this.getContext(), message, this.getContext().getResources().getDrawable(R.drawable.close_popup_textpage));
   }

   public void showInputError() {
      // Marks the field with the error icon and the error background, shows the fixed
      // mobile-number error text whatever the cause, and shakes the icon and the field together.
      // The next edit undoes all of it.
      this.errorIcon.setVisibility(View.VISIBLE);
      this.showErrorMessage(this.getContext().getString(R.string.account_mobile_num_error));
      this.inputField.setBackgroundResource(R.drawable.account_rect_input_error_bg);
      AnimatorSet animatorSet = new AnimatorSet();
      animatorSet.playTogether(ViewAnimators.shake(this.errorIcon), ViewAnimators.shake(this.inputField));
      animatorSet.start();
   }

   @Override
   public void showLoading() {
      // The dismiss listener is attached once, when the progress dialog is created.
      if(this.progressDialog == null) {
         this.progressDialog = ThemeConfig.getThemedProgressDialog(this.getContext());
         this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
               MobileNumberInputDialog.this.presenter.cancelRequest();
            }
         });
      }

      // Failures to show are swallowed, so loading can go on without a visible progress dialog.
      try {
         this.progressDialog.show();
      } catch (Exception ignored) {
         // failing to show the progress dialog is not fatal
      }

   }

   /**
    * Collects settings and applies them to a new dialog in create; nothing is shown until the
    * caller calls show.
    */
   public static class MobileInputDialogBuilder {
      private boolean cancelable;
      private Context context;
      private CharSequence inputHint;
      private CharSequence inputText;
      private CharSequence negativeText;
      private DialogInterface.OnClickListener negativeListener;
      private CharSequence positiveText;
      private DialogInterface.OnClickListener positiveListener;
      private DialogInterface.OnClickListener thirdPartyListener;
      private CharSequence title;

      public MobileInputDialogBuilder(Context context) {
         this.cancelable = true;
         this.context = context;
      }

      public MobileNumberInputDialog create() {
         MobileNumberInputDialog dialog = new MobileNumberInputDialog(this.context);
         dialog.setTitle(this.title);
         // Blank texts are skipped, so the layout's own text and hint stay in place.
         if(!TextUtils.isEmpty(this.inputText))
            dialog.setInputText(this.inputText);

         if(!TextUtils.isEmpty(this.inputHint))
            dialog.setInputHint(this.inputHint);

         // A button is set when it has text or a listener; with neither, its setter is never
         // called.
         if(!TextUtils.isEmpty(this.positiveText) || this.positiveListener != null)
            dialog.setPositiveButton(this.positiveText, this.positiveListener);

         if(!TextUtils.isEmpty(this.negativeText) || this.negativeListener != null)
            dialog.setNegativeButton(this.negativeText, this.negativeListener);

         if(this.thirdPartyListener != null)
            dialog.setThirdPartyLoginListener(this.thirdPartyListener);

         dialog.setCancelable(this.cancelable);
         return dialog;
      }

      public MobileNumberInputDialog.MobileInputDialogBuilder setInputHint(CharSequence hint) {
         this.inputHint = hint;
         return this;
      }

      public MobileNumberInputDialog.MobileInputDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
         this.negativeText = text;
         this.negativeListener = listener;
         return this;
      }

      public MobileNumberInputDialog.MobileInputDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
         this.positiveText = text;
         this.positiveListener = listener;
         return this;
      }

      public MobileNumberInputDialog.MobileInputDialogBuilder setTitle(CharSequence title) {
         this.title = title;
         return this;
      }
   }
}
