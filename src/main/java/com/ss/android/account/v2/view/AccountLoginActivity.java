/*
 * Hosts the login and profile flow inside a sliding drawer. onCreate reads the intent extras,
 * registers with the message bus and the account share manager, builds the views and listeners,
 * then queries shared account data; the onAuthInfo callback chooses the first fragment, commits it
 * and opens the drawer. Later screens arrive as bus events and are stacked on the fragment back
 * stack. Back presses, the close button and bus requests either unwind that stack or close the
 * drawer, and the drawer's close listener finishes the activity. The fragment manager field is
 * only set in showLoginFragment, so helpers that check it treat null as no screen shown yet.
 */
package com.ss.android.account.v2.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.article.dex.impl.JsonParser;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.ss.android.account.AccountEventLogger;
import com.ss.android.account.R;
import com.ss.android.account.bus.event.BackEvent;
import com.ss.android.account.bus.event.CloseLoginEvent;
import com.ss.android.account.bus.event.FinishEvent;
import com.ss.android.account.bus.event.FragmentEvent;
import com.ss.android.account.bus.event.InputChangedEvent;
import com.ss.android.account.bus.event.ModifyProfileEvent;
import com.ss.android.account.bus.event.StringPairEvent;
import com.ss.android.account.customview.dialog.AccountAlertDialog;
import com.ss.android.account.customview.slidingdrawer.SuperSlidingDrawer;
import com.ss.android.account.helper.KeyboardUtils;
import com.ss.android.account.helper.RegisterEventLogger;
import com.ss.android.account.helper.ViewAnimators;
import com.ss.android.account.share.AccountShareCallback;
import com.ss.android.account.share.AccountShareCallback2;
import com.ss.android.account.share.AccountShareManager;
import com.ss.android.account.share.model.ShareAccount;
import com.ss.android.account.share.model.UserInfoModel;
import com.ss.android.account.share.provider.AccountShareProvider2;
import com.ss.android.common.util.ImmersedStatusBarHelper;
import com.ss.android.messagebus.BusProvider;
import com.ss.android.messagebus.Subscriber;
import com.ss.android.newmedia.activity.SSActivity;

import im.quar.autolayout.utils.AutoLayoutHelper;
import im.quar.autolayout.utils.AutoUtils;

public class AccountLoginActivity extends SSActivity implements AccountShareCallback, AccountShareCallback2 {

    /**
     * LOGIN starts with a login screen chosen from the shared account data; PROFILE opens the
     * profile screen directly.
     */
    public enum AccountAction {LOGIN, PROFILE}

    /**
     * Read from "extra_account_type" in onCreate; falls back to LOGIN when the extra is absent.
     */
    private AccountAction action;
    private String titleType;
    private String source;
    private String gdExtJson;
    private String position;
    private String accountInfo;
    /**
     * An empty or missing extra becomes "tt_sdk". Only that value lets a shared account with an id
     * open the share confirm screen; any other value opens mobile login instead.
     */
    private String loginMethod;

    private ImageView backButton;
    private ImageView closeButton;
    private View contentView;
    private SuperSlidingDrawer drawer;
    /**
     * Null until showLoginFragment runs, which is why several helpers check it before use.
     */
    private FragmentManager fragmentManager;

    private Handler handler;
    /**
     * Mirrors the latest InputChangedEvent. While true, closing from the close button or from back
     * with nothing to pop shows the give-up dialog instead of closing at once.
     */
    private boolean inputting;
    /**
     * Set when the close button starts the close, so onScrollStarted does not hide the keyboard
     * again; that path hides it after a delay instead.
     */
    private boolean closing;
    private AccountAlertDialog dialog;

    // 各登录页的展示事件只上报一次
    private boolean mobileLoginShown = false;
    private boolean passwordLoginShown = false;

    @Override
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig getImmersedStatusBarConfig() {
        return new ImmersedStatusBarHelper.ImmersedStatusBarConfig().setStatusBarColor(R.color.status_bar_color_black);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate runs, so the base class's onCreate already sees this
        // value.
        mActivityAnimType = 1;
        super.onCreate(savedInstanceState);

        // Paired with the unregister calls in onDestroy.
        BusProvider.register(this);
        AccountShareManager.register(this);

        action = (AccountAction) getIntent().getSerializableExtra("extra_account_type");
        if (action == null) {
            action = AccountAction.LOGIN;
        }
        titleType = getIntent().getStringExtra("extra_title_type");
        source = getIntent().getStringExtra("extra_source");
        gdExtJson = getIntent().getStringExtra("gd_ext_json");
        position = getIntent().getStringExtra("position");

        loginMethod = getIntent().getStringExtra("extra_login_method");
        if (TextUtils.isEmpty(loginMethod)) {
            loginMethod = "tt_sdk";
        }

        handler = new Handler();

        initViews();
        initListeners();
        // The first fragment is only shown from onAuthInfo, so views and listeners are set up
        // before this query is made.
        queryAccountData(AccountShareManager.getProvider(AccountShareProvider2.class));
    }

    /**
     * 接入AutoLayout
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // Uses the AutoLayout view when the helper returns one for this tag, otherwise falls back
        // to normal inflation.
        View view = AutoLayoutHelper.createAutoLayoutView(name, context, attrs);
        return view == null ? super.onCreateView(name, context, attrs) : view;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(this);
        AccountShareManager.unregister(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void initViews() {
        setContentView(R.layout.account_login_activity);
        getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        drawer = (SuperSlidingDrawer) findViewById(R.id.drawer);
        backButton = (ImageView) findViewById(R.id.img_back);
        closeButton = (ImageView) findViewById(R.id.img_close);
        contentView = findViewById(R.id.content);
        // Both offsets go through AutoUtils.scaleValue so they scale with the screen like the rest
        // of the AutoLayout UI.
        drawer.setCollapsedOffset(AutoUtils.scaleValue(92));
        drawer.setExpandedOffset(AutoUtils.scaleValue(40));
        drawer.setClosedOnTouchOutside(true);
    }

    private void initListeners() {
        drawer.setOnDrawerCloseListener(new SuperSlidingDrawer.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                // Subscribers are told before the activity ends. finishAfterTransition exists only
                // from Lollipop on, so older versions call finish.
                BusProvider.post(new CloseLoginEvent());
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            }
        });
        drawer.setOnDrawerScrollListener(new SuperSlidingDrawer.OnDrawerScrollListener() {
            @Override
            public void onScrolling(int top, float percentOpen) {
                // Dims the backdrop in step with how open the drawer is, capped at half opacity:
                // fully open gives alpha (int)(1 * 255 * 0.5) = 127, half open gives (int)63.75 =
                // 63.
                drawer.setBackgroundColor(Color.argb((int) (percentOpen * 255 * 0.5f), 0, 0, 0));
            }

            @Override
            public void onScrollStarted() {
                // Dragging the drawer hides the keyboard, unless the close button already began
                // closing.
                if (!closing) {
                    KeyboardUtils.hideKeyboard(AccountLoginActivity.this);
                }
            }

            @Override
            public void onScrollEnded() {

            }
        });
        // Shared by both buttons. On down it stops the parent from intercepting so the tap reaches
        // the button; once the finger moves down by more than the touch slop, the parent may
        // intercept again so the drag can move the drawer. Returning false leaves click handling
        // to the button.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            private int touchSlop;
            private float downY;

            {
                touchSlop = ViewConfiguration.get(AccountLoginActivity.this).getScaledTouchSlop();
            }

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = event.getY();
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // Only downward travel counts; moving up never hands the gesture back to
                        // the parent.
                        if (event.getY() - downY > touchSlop) {
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        };
        backButton.setOnTouchListener(touchListener);
        closeButton.setOnTouchListener(touchListener);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Order matters: the profile screen handles back itself through BackEvent, an
                // unfinished input asks for confirmation, and only otherwise does the drawer close
                // and log.
                if (isProfileShown()) {
                    BusProvider.post(new BackEvent());
                } else if (inputting) {
                    showCancelRegisterDialog();
                } else {
                    // Set before animateClose so the scroll-start callback fired by the close
                    // skips its own keyboard hiding.
                    closing = true;
                    drawer.animateClose();
                    logLoginClose();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            KeyboardUtils.hideKeyboard(AccountLoginActivity.this);
                        }
                    }, 300);
                }
            }
        });
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the content area hides the keyboard; returning false lets the view's
                // normal touch handling go on.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyboardUtils.hideKeyboard(AccountLoginActivity.this);
                }
                return false;
            }
        });
    }

    /**
     * Pushes the fragment in the event. Source, ext json and title type are added to its
     * arguments, keeping any it already had. The current fragment is hidden, not removed, so its
     * state survives until the stack pops back to it. The new one is added and pushed under its
     * simple class name, which handleBack later uses to pop to a named entry. The back button is
     * hidden for the profile screen and shown for every other.
     */
    @Subscriber
    public void onNextFragmentEvent(FragmentEvent event) {
        Bundle args = event.fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        args.putString("extra_source", source);
        args.putString("gd_ext_json", gdExtJson);
        args.putString("extra_title_type", titleType);
        event.fragment.setArguments(args);

        // Each flag is set after its check, so each show event is logged at most once per
        // activity.
        if (event.fragment instanceof MobileLoginFragment) {
            if (!mobileLoginShown) {
                logEvent("mobile_login_show", source);
            }
            mobileLoginShown = true;
        } else if (event.fragment instanceof PasswordLoginFragment) {
            if (!passwordLoginShown) {
                logEvent("password_login_show", source);
            }
            passwordLoginShown = true;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
        Fragment oldFragment = fragmentManager.findFragmentById(R.id.content);
        if (oldFragment != null) {
            transaction.hide(oldFragment);
        }
        final String fragmentName = event.fragment.getClass().getSimpleName();
        transaction.add(R.id.content, event.fragment, fragmentName);
        // The entry name equals the tag, for example "PasswordLoginFragment", which
        // getPreviousFragmentName reads back.
        transaction.addToBackStack(fragmentName);
        transaction.commit();

        if (event.fragment instanceof ProfileFragment) {
            if (backButton.getVisibility() == View.VISIBLE) {
                hideBackButton();
            }
        } else {
            if (backButton.getVisibility() != View.VISIBLE) {
                showBackButton();
            }
        }
    }

    @Subscriber
    public void onModifyProfileEvent(ModifyProfileEvent event) {
        // Goes through the normal push path so the profile screen gets the same arguments and the
        // back button is hidden.
        onNextFragmentEvent(new FragmentEvent(new ProfileFragment()));
    }

    /**
     * The key names the screen asking to go back; a non-empty value replaces position, which the
     * auth success and failure logs use.
     */
    @Subscriber
    public void onRequestBackEvent(StringPairEvent event) {
        if (!TextUtils.isEmpty(event.value)) {
            position = event.value;
        }
        handleBack(event.key);
    }

    @Subscriber
    public void onStartInputEvent(InputChangedEvent event) {
        inputting = event.inputting;
    }

    @Subscriber
    public void onFinishEvent(FinishEvent event) {
        if (event.animateClose) {
            drawer.animateClose();
        } else {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        handleBack((String) null);
    }

    /**
     * Plain back pops one entry. With a non-empty source that differs from the entry below the
     * top, it pops to that entry inclusive: with entries A, B, C and source "C", previous is "B",
     * so B and C go and A is left. If nothing can be popped, the drawer closes or the give-up
     * dialog appears. The initial fragment is committed without a back stack entry, so an empty
     * stack means that screen is showing.
     */
    private void handleBack(String source) {
        if (isProfileShown()) {
            BusProvider.post(new BackEvent());
        } else {
            String previous = getPreviousFragmentName();
            if (TextUtils.isEmpty(source) || TextUtils.isEmpty(previous) || TextUtils.equals(source, previous) ||
                    !fragmentManager.popBackStackImmediate(previous, FragmentManager.POP_BACK_STACK_INCLUSIVE)) {
                if (fragmentManager == null || !fragmentManager.popBackStackImmediate()) {
                    if (inputting) {
                        showCancelRegisterDialog();
                    } else {
                        drawer.animateClose();
                        logLoginClose();
                    }
                    return;
                }
            }
            // An empty stack means only the initial screen is left, so the back button goes away;
            // in the login flow a mobile login change is also logged.
            if (fragmentManager.getBackStackEntryCount() == 0 && backButton.getVisibility() == View.VISIBLE) {
                hideBackButton();
                if (action == AccountAction.LOGIN) {
                    AccountEventLogger.logMobileLoginChange("without_password");
                }
            }
            // Posted after the pop has already run immediately.
            BusProvider.post(new BackEvent());
        }
    }

    /**
     * Returns the name of the entry just below the top, or "" with fewer than two entries; for
     * entries [MobileLoginFragment, PasswordLoginFragment] it returns "MobileLoginFragment".
     */
    private String getPreviousFragmentName() {
        if (fragmentManager == null || fragmentManager.getBackStackEntryCount() < 2) {
            return "";
        } else {
            return fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 2).getName();
        }
    }

    private boolean isProfileShown() {
        if (fragmentManager == null) {
            return false;
        }
        Fragment fragment = fragmentManager.findFragmentById(R.id.content);
        return fragment instanceof ProfileFragment;
    }

    private void showBackButton() {
        // Visibility is set at the start of the fade in and at the end of the fade out, so the
        // button stays visible while either animation plays.
        ViewAnimators.fadeIn(backButton, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                backButton.setVisibility(View.VISIBLE);
            }
        }).start();
    }

    private void hideBackButton() {
        ViewAnimators.fadeOut(backButton, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                backButton.setVisibility(View.GONE);
            }
        }).start();
    }

    /**
     * A new dialog is built each time and kept in the field so onDestroy can dismiss it. Continue
     * only dismisses; give up clears inputting and closes the drawer, whose close listener
     * finishes the activity.
     */
    private void showCancelRegisterDialog() {
        logEvent("cancel_register_dialog_show", source);
        KeyboardUtils.hideKeyboard(this);
        dialog = new AccountAlertDialog.AccountAlertBuilder(AccountLoginActivity.this)
                .setMessage(getString(R.string.account_confirm_give_up_register))
                .setPositiveButton(getString(R.string.account_continue_register), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        logEvent("cancel_register_click_continue", source);
                    }
                })
                .setNegativeButton(getString(R.string.account_give_up), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logEvent("cancel_register_click_confirm", source);
                        dialog.dismiss();
                        inputting = false;
                        drawer.animateClose();
                    }
                }).create();
        dialog.show();
    }

    public void logEvent(String tag, String source) {
        RegisterEventLogger.logRegisterEvent(this, tag, source);
    }

    /**
     * The auth close event is logged whenever a fragment manager exists; a screen-specific close
     * event is added only for mobile or password login.
     */
    private void logLoginClose() {
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentById(R.id.content);
        AccountEventLogger.logEventWithAuthOrigin("auth_login_close", gdExtJson, source);
        if (fragment instanceof MobileLoginFragment) {
            logEvent("mobile_login_close", source);
        } else if (fragment instanceof PasswordLoginFragment) {
            logEvent("password_login_close", source);
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    /////
    ///// Account Share
    /////
    ///////////////////////////////////////////////////////////////////////////////////
    private void queryAccountData(AccountShareProvider2 provider2) {
        provider2.queryData("content://com.ss.android.account.share.provider.tt/account_share", getContentResolver(), 1165);
    }

    @Override
    public void onAuthInfo(ShareAccount shareAccount) {
        // shareAccount may be null or carry no id; showLoginFragment falls back to mobile login in
        // those cases.
        showLoginFragment(shareAccount);
    }

    @Override
    public void onUserInfoLoaded(UserInfoModel userInfoModel) {
        AccountEventLogger.logAuthLoginSucceed("toutiao", position);
    }

    @Override
    public void onAuthCancelled() {
        AccountEventLogger.logAuthLoginFail("toutiao", position);
    }

    @Override
    public void onLoginStateChanged(boolean isLogin) {

    }

    /**
     * Chooses the first screen only when the container is empty; a fragment already there is
     * committed again as is. For LOGIN, no account or an empty id gives mobile login, while an id
     * with loginMethod "tt_sdk" gives the share confirm screen with the serialized account, and
     * any other method gives mobile login with that account info still in its arguments. PROFILE
     * gives the profile screen. The commit uses replace without addToBackStack, so this screen is
     * the base that back stack pops return to.
     */
    private void showLoginFragment(ShareAccount shareAccount) {
        fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.content);

        if (fragment == null) {
            Bundle argument = new Bundle();

            if (action == AccountAction.LOGIN) {
                AccountEventLogger.logEventWithAuthOrigin("auth_login_show", gdExtJson, source);
                // Serialized even when shareAccount is null; it only reaches the arguments when an
                // account id is present.
                accountInfo = JsonParser.getInstance().toJson(shareAccount);
                if (shareAccount == null || TextUtils.isEmpty(shareAccount.getAccountId())) {
                    fragment = new MobileLoginFragment();
                } else {
                    argument.putString("extra_tt_login_sdk_account_info", accountInfo);
                    if (TextUtils.equals(loginMethod, "tt_sdk")) {
                        fragment = new ShareLoginConfirmFragment();
                    } else {
                        fragment = new MobileLoginFragment();
                    }
                }
                if (fragment instanceof MobileLoginFragment) {
                    if (!mobileLoginShown) {
                        RegisterEventLogger.logRegisterEvent(this, "mobile_login_show", source);
                    }
                    mobileLoginShown = true;
                }
            } else if (action == AccountAction.PROFILE) {
                fragment = new ProfileFragment();
            }
            argument.putString("extra_title_type", titleType);
            argument.putString("extra_source", source);
            argument.putString("gd_ext_json", gdExtJson);
            argument.putBoolean("is_last_fragment", true);
            fragment.setArguments(argument);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.content, fragment, fragment.getClass().getSimpleName());
        transaction.commit();
        // Posted 100 ms later on the decor view so the drawer opens after the fragment commit has
        // been queued.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                drawer.animateOpen();
            }
        }, 100);
    }


}
