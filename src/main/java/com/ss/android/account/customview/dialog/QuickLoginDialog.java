/*
 * Shows a quick-login chooser. The constructor inflates the layout, registers with the message bus
 * and, in initPresenter, finds the views, sets icon alpha and entry visibility, wires the click
 * listeners and binds a QuickLoginPresenter in quick mode. Callers then set the title, entry
 * source and page source before show, which also queries the account share provider. A ShareEvent
 * from the bus decides whether the ttsdk entry or qqLoginView is shown. The dismiss listener set
 * in onCreate unregisters from the bus, reports false on LOGIN_DIALOG_TYPE and destroys the
 * presenter.
 */
package com.ss.android.account.customview.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.app.activity.AutoLayoutActivity;
import com.ss.android.account.R;
import com.ss.android.account.AccountEventLogger;
import com.ss.android.account.bus.event.CloseLoginEvent;
import com.ss.android.account.bus.event.ShareEvent;
import com.ss.android.account.helper.SocialLoginHelper;
import com.ss.android.account.share.AccountShareManager;
import com.ss.android.account.share.provider.AccountShareProvider2;
import com.ss.android.account.v2.presenter.QuickLoginPresenter;
import com.ss.android.account.v2.view.LoadingView2;
import com.ss.android.common.callback.CallbackCenter;
import com.ss.android.common.util.ToastUtils;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.theme.ThemeConfig;

import im.quar.autolayout.utils.AutoUtils;
import im.quar.autolayout.view.AutoLinearLayout;
import im.quar.autolayout.view.AutoRelativeLayout;

public class QuickLoginDialog extends Dialog implements LoadingView2 {
   /**
    * Kept for the presenter calls that start logins and for toasts.
    */
   private FragmentActivity activity;
   private View closeButton;
   private String enterFrom;
   private String pageSource;
   private QuickLoginPresenter quickLoginPresenter;
   private TextView titleView;
   private AutoLinearLayout moreLoginView;
   private AutoRelativeLayout mobileLoginView;
   private ImageView mobileLoginIcon;
   private View.OnClickListener loginClickListener;
   private AutoRelativeLayout qqLoginView;
   private ImageView qqLoginIcon;
   private AutoRelativeLayout ttsdkLoginView;
   private ImageView ttsdkLoginIcon;
   private AutoRelativeLayout weiboLoginView;
   private ImageView weiboLoginIcon;
   private AutoRelativeLayout weixinLoginView;
   private ImageView weixinLoginIcon;

   public QuickLoginDialog(FragmentActivity activity) {
      super(activity, ThemeConfig.isNightModeToggled() ? R.style.SSTheme_Dialog_Alert_Night : R.style.SSTheme_Dialog_Alert);
      this.setContentView(R.layout.account_quick_login_dialog);
      // Content is scaled here only when the host is not an AutoLayoutActivity.
      if(!(activity instanceof AutoLayoutActivity))
         AutoUtils.auto(this.findViewById(R.id.content_view));

      // Registering before show means the subscriber is active from the first show.
      BusProvider.register(this);
      this.initPresenter(activity);
   }

   private void initListeners() {
      // One listener serves every login entry and dispatches on view id; the close button gets its
      // own listener.
      this.loginClickListener = new QuickLoginDialog.LoginButtonListener();
      this.ttsdkLoginView.setOnClickListener(this.loginClickListener);
      this.mobileLoginView.setOnClickListener(this.loginClickListener);
      this.weixinLoginView.setOnClickListener(this.loginClickListener);
      this.qqLoginView.setOnClickListener(this.loginClickListener);
      this.moreLoginView.setOnClickListener(this.loginClickListener);
      this.weiboLoginView.setOnClickListener(this.loginClickListener);
      this.closeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // After dismissal, the close is posted as CloseLoginEvent and logged with the page
            // source and entry source.
            QuickLoginDialog.this.dismiss();
            BusProvider.post(new CloseLoginEvent());
            QuickLoginDialog.this.logEvent("quick_login_close");
            AccountEventLogger.logEventWithAuthOrigin("quick_login_close", QuickLoginDialog.this.pageSource, QuickLoginDialog.this.enterFrom);
         }
      });
   }

   private void initPresenter(FragmentActivity activity) {
      this.activity = activity;
      // Views must be found before the listeners are wired, and the presenter must exist before
      // setTitleText is called.
      this.initViews();
      this.initListeners();
      this.quickLoginPresenter = new QuickLoginPresenter(this.activity);
      this.quickLoginPresenter.attachView(this);
      // Outside touches do not close this dialog.
      this.quickLoginPresenter.setQuickLogin(true);
      this.setCanceledOnTouchOutside(false);
   }

   private void initViews() {
      this.titleView = (TextView)this.findViewById(R.id.login_top_text);
      this.ttsdkLoginView = (AutoRelativeLayout)this.findViewById(R.id.ttsdk_login);
      this.mobileLoginView = (AutoRelativeLayout)this.findViewById(R.id.mobile_login);
      this.weixinLoginView = (AutoRelativeLayout)this.findViewById(R.id.weixin_login);
      this.qqLoginView = (AutoRelativeLayout)this.findViewById(R.id.qq_login);
      this.moreLoginView = (AutoLinearLayout)this.findViewById(R.id.more_login);
      this.weiboLoginView = (AutoRelativeLayout)this.findViewById(R.id.weibo_login);
      this.closeButton = this.findViewById(R.id.img_close);
      this.ttsdkLoginIcon = (ImageView)this.findViewById(R.id.image_ttsdk_login);
      this.mobileLoginIcon = (ImageView)this.findViewById(R.id.image_mobile_login);
      this.weixinLoginIcon = (ImageView)this.findViewById(R.id.image_weixin_login);
      this.qqLoginIcon = (ImageView)this.findViewById(R.id.image_qq_login);
      this.weiboLoginIcon = (ImageView)this.findViewById(R.id.image_weibo_login);
      // Icon dimming and entry visibility are set at construction; the qq and ttsdk entries can
      // change later when a ShareEvent arrives.
      this.updateIconAlpha();
      this.updateLoginButtons();
      this.updateQqLoginVisibility();
   }

   private void queryAccountShare(AccountShareProvider2 provider) {
      // Queries the account share content URI through this dialog's ContentResolver, with the
      // fixed argument 1165.
      provider.queryData("content://com.ss.android.account.share.provider.tt/account_share", this.getContext().getContentResolver(), 1165);
   }

   private void updateIconAlpha() {
      // Night mode halves icon opacity to 0.5; otherwise icons are fully opaque.
      if(ThemeConfig.isNightModeToggled()) {
         this.ttsdkLoginIcon.setAlpha(0.5F);
         this.mobileLoginIcon.setAlpha(0.5F);
         this.weixinLoginIcon.setAlpha(0.5F);
         this.qqLoginIcon.setAlpha(0.5F);
         this.weiboLoginIcon.setAlpha(0.5F);
      } else {
         this.ttsdkLoginIcon.setAlpha(1.0F);
         this.mobileLoginIcon.setAlpha(1.0F);
         this.weixinLoginIcon.setAlpha(1.0F);
         this.qqLoginIcon.setAlpha(1.0F);
         this.weiboLoginIcon.setAlpha(1.0F);
      }
   }

   private void updateLoginButtons() {
      // Exactly one of weixinLoginView and weiboLoginView is visible: the weibo entry when
      // isWeixinInstalled is false, and the weixin entry otherwise.
      if(!SocialLoginHelper.isWeixinInstalled(this.getContext())) {
         UIUtils.setViewVisibility(this.weixinLoginView, View.GONE);
         UIUtils.setViewVisibility(this.weiboLoginView, View.VISIBLE);
      } else {
         UIUtils.setViewVisibility(this.weixinLoginView, View.VISIBLE);
         UIUtils.setViewVisibility(this.weiboLoginView, View.GONE);
      }

   }

   private void updateQqLoginVisibility() {
      int visibility;
      // qqLoginView is hidden whenever SocialLoginHelper reports qzone disabled.
      if(SocialLoginHelper.isQzoneDisabled()) {
         visibility = View.GONE;
      } else {
         visibility = View.VISIBLE;
      }

      UIUtils.setViewVisibility(this.qqLoginView, visibility);
   }

   public void logEvent(String event) {
   }

   @Override
   public void onBackPressed() {
      // super.onBackPressed cancels the dialog when it is cancelable, which also dismisses it. The
      // close is then posted and logged as the close button does, but without the logEvent call.
      super.onBackPressed();
      BusProvider.post(new CloseLoginEvent());
      AccountEventLogger.logEventWithAuthOrigin("quick_login_close", this.pageSource, this.enterFrom);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Registers here as well. The dismiss listener installed next is the only place that reports
      // the dialog hidden on LOGIN_DIALOG_TYPE.
      BusProvider.register(this);
      this.setOnDismissListener(new DialogInterface.OnDismissListener() {
         @Override
         public void onDismiss(DialogInterface dialog) {
            BusProvider.unregister(QuickLoginDialog.this);
            CallbackCenter.notifyCallback(LoginDialogHelper.LOGIN_DIALOG_TYPE, false);
            // Presenter teardown runs on every dismissal, including those started by the login
            // entries and by showProgress.
            QuickLoginDialog.this.quickLoginPresenter.onDestroy();
         }
      });
   }

   @Override
   public void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      BusProvider.unregister(this);
   }

   public void setEnterFrom(String enterFrom) {
      this.enterFrom = enterFrom;
      // The null checks allow these setters to run before the presenter exists; the value is
      // stored either way for event logging.
      if(this.quickLoginPresenter != null)
         this.quickLoginPresenter.setSource(enterFrom);

   }

   public void setPageSource(String pageSource) {
      this.pageSource = pageSource;
      if(this.quickLoginPresenter != null)
         this.quickLoginPresenter.setPosition(pageSource);

   }

   public void setTitleText(String title) {
      // The presenter is built in the constructor, so this works any time after construction; the
      // text passes through encodeText before it is displayed.
      this.titleView.setText(this.quickLoginPresenter.encodeText(title));
   }

   @Override
   public void show() {
      super.show();
      // The share query runs on every show, after the window is up.
      this.queryAccountShare(AccountShareManager.getProvider(AccountShareProvider2.class));
   }

   @Override
   public void updateResendCountdown(int state) {
   }

   @Override
   public void showAuthCodeError(String message) {
   }

   @Override
   public void showDialog(String first, String second, int type, CaptchaHelper.CaptchaCallback callback) {
   }

   @Override
   public void showErrorMessage(String message) {
      // Uses the activity, not the dialog context, as the toast context.
      ToastUtils.showToast(this.activity, message, this.activity.getResources().getDrawable(R.drawable.close_popup_textpage));
   }

   @Override
   public void showMessage(String message) {
   }

   @Override
   public void showMobileNumError() {
   }

   @Override
   public void showProgress() {
      // Reaching the progress state closes this dialog and unregisters it from the bus.
      this.dismiss();
      BusProvider.unregister(this);
   }

   @Override
   public void startActivityForResult(Intent intent, int requestCode) {
   }

   /**
    * A share event counts only when the event, its shareInfo and a non-empty account name are all
    * present.
    */
   @Subscriber
   public void onAccountShareEvent(ShareEvent event) {
      // The first branch sets both views, replacing the QQ visibility chosen in
      // updateQqLoginVisibility; the second applies that visibility again.
      if(event != null && event.shareInfo != null && !TextUtils.isEmpty(event.shareInfo.getAccountName())) {
         UIUtils.setViewVisibility(this.ttsdkLoginView, View.VISIBLE);
         UIUtils.setViewVisibility(this.qqLoginView, View.GONE);
      } else {
         UIUtils.setViewVisibility(this.ttsdkLoginView, View.GONE);
         this.updateQqLoginVisibility();
      }
   }

   @Override
   public void showLoading() {

   }

   @Override
   public void hideLoading() {

   }

   @Override
   public void dismissDialog() {

   }

   /**
    * Entries that open another screen (mobile, more, ttsdk) start it first and then dismiss this
    * dialog. The entries for weixinLoginView, qqLoginView and weiboLoginView pass a platform key
    * to onPlatformSelected and leave the dialog open.
    */
   private class LoginButtonListener implements View.OnClickListener {
      @Override
      public void onClick(View view) {
         int viewId = view.getId();
         if(viewId == R.id.mobile_login) {
            QuickLoginDialog.this.quickLoginPresenter.startMobileLogin(QuickLoginDialog.this.activity);
            QuickLoginDialog.this.logEvent("quick_login_mobile");
            AccountEventLogger.logAuthLoginClick(QuickLoginDialog.this.pageSource, "mobile", "quick", QuickLoginDialog.this.enterFrom);
            QuickLoginDialog.this.dismiss();
         } else if(viewId == R.id.more_login) {
            QuickLoginDialog.this.quickLoginPresenter.startLoginActivity(QuickLoginDialog.this.activity);
            QuickLoginDialog.this.logEvent("quick_login_click_more");
            // The more entry logs without the page source or entry source.
            AccountEventLogger.logAuthLoginClickMore();
            QuickLoginDialog.this.dismiss();
         } else if(viewId == R.id.ttsdk_login) {
            // The ttsdk entry logs only through AccountEventLogger.
            QuickLoginDialog.this.quickLoginPresenter.startLoginWithGd(QuickLoginDialog.this.activity);
            AccountEventLogger.logAuthLoginClick(QuickLoginDialog.this.pageSource, "toutiao", "quick", QuickLoginDialog.this.enterFrom);
            QuickLoginDialog.this.dismiss();
         } else if(viewId == R.id.weixin_login) {
            QuickLoginDialog.this.quickLoginPresenter.onPlatformSelected("weixin");
            QuickLoginDialog.this.logEvent("quick_login_weixin");
            AccountEventLogger.logAuthLoginClick(QuickLoginDialog.this.pageSource, "weixin", "quick", QuickLoginDialog.this.enterFrom);
         } else if(viewId == R.id.qq_login) {
            QuickLoginDialog.this.quickLoginPresenter.onPlatformSelected("qzone_sns");
            QuickLoginDialog.this.logEvent("quick_login_qq");
            AccountEventLogger.logAuthLoginClick(QuickLoginDialog.this.pageSource, "qq", "quick", QuickLoginDialog.this.enterFrom);
         } else if(viewId == R.id.weibo_login) {
            QuickLoginDialog.this.quickLoginPresenter.onPlatformSelected("sina_weibo");
            QuickLoginDialog.this.logEvent("quick_login_weibo");
            AccountEventLogger.logAuthLoginClick(QuickLoginDialog.this.pageSource, "weibo", "quick", QuickLoginDialog.this.enterFrom);
         }

      }
   }
}
