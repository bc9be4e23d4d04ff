/*
 * Shows a full-screen consent dialog before launch and reports the user's choice through
 * BeforeLaunchDialogCallback. show stores the callback and calls showDialog, which replaces any
 * earlier dialog, builds a new one in createDialog and reports state 0. Agreeing reports state 2
 * and then true; the cancel button and a dialog cancel report false. Each of these paths ends in
 * onDialogClosed, which reports the dismissal and drops the callback. The "remember" checkbox is
 * persisted through BaseAppData. onPause and onResume hide and reshow the same dialog after 300 ms
 * on a main-thread Handler. Static helpers find the process name to tell the main process apart.
 */
package com.ss.android.permission;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.common.utility.UIUtils;
import com.bytedance.frameworks.runtime.decouplingframework.ServiceManager;
import com.bytedance.router.SmartRouter;
import com.bytedance.router.util.Logger2;
import com.bytedance.services.context.ContextProvider;
import com.ss.android.article.base.R;
import com.ss.android.newmedia.BaseAppData;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

/**
 * Comments: 隐私弹窗逻辑类
 */
public class LaunchPrivacyDialog {
    /**
     * showDialog, onPause and onResume treat a cleared reference the same as no dialog.
     */
    private WeakReference<Dialog> dialogRef;

    /**
     * Application context used for every BaseAppData read and write; stays null if the constructor
     * returns early.
     */
    private Context appContext;

    private final String tag = "YZSupport";

    /**
     * Stays null if ContextProvider or its context is missing; createDialog then throws on its
     * first use, and showDialog reports that as a decline.
     */
    private LaunchPermissionManager permissionManager;

    private BeforeLaunchDialogCallback callback;

    /**
     * Set true only by the delayed hide posted in onPause and cleared only by the delayed show
     * posted in onResume.
     */
    private boolean dialogHidden = false;

    boolean alwaysShow = false;

    /**
     * Bound to the main looper, so the delayed hide and show run on the UI thread whichever thread
     * calls onPause or onResume.
     */
    private Handler mainHandler;

    public LaunchPrivacyDialog() {
        ContextProvider contextProvider = ServiceManager.getService(ContextProvider.class);
        if (null == contextProvider) {
            return;
        }
        Context context = contextProvider.getContext();
        if (null == context) {
            return;
        }

        appContext = context.getApplicationContext();
        permissionManager = LaunchPermissionManager.getInstance(context);
        // Logger2 output follows the is_debug flag from the parsed config.
        Logger2.setEnabled(permissionManager.isDebug());

        // In the main process, when the config shows the checkbox and the stored flag reads as
        // unselected, false is written to that flag.
        if (isMainProcess(context)
            && !BaseAppData.isSelectCheckbox(context) && permissionManager
            .isShowCheckBox()) {
            BaseAppData.setSelectCheckbox(context, false);
        }

        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 展示隐私弹窗
     *
     * @param cb           到时回调用户操作结果
     */
    public void show(Activity activity, BeforeLaunchDialogCallback cb,
                     boolean showRegardless) {
        // A null activity returns before the callback is stored, so that callback receives no
        // events.
        if (activity == null) {
            return;
        }

        // Replaces any earlier callback; the earlier one receives nothing further, including no
        // onDialogDismissed.
        this.callback = cb;
        alwaysShow = showRegardless;
        showDialog(activity);
    }

    protected void showDialog(final Activity activity) {
        try {
            // A weak reference the GC has cleared is treated as if no dialog existed.
            Dialog dialog = dialogRef == null ? null : dialogRef.get();
            if (dialog != null) {
                // dismiss, not cancel, so the old dialog's cancel listener does not run and no
                // decline is reported for it.
                dialog.dismiss();
            }
            dialog = createDialog(activity);
            dialogRef = new WeakReference<>(dialog);
            dialog.show();
            // State 0 is reported only after show() returns. If createDialog or show throws, no
            // state is reported; the callback is answered as for a cancel, so the launch does not
            // wait for a dialog that never showed.
            if (callback != null) {
                callback.onStateChanged(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onAgreementResult(false);
            }
            // Reaching here also sends onDialogDismissed and clears the callback, so a failed show
            // ends like a cancelled one.
            onDialogClosed(activity);
        }
    }

    /**
     * Picks a layout by agreement type, wires the views, and for type "3" restyles them. "2" and
     * "3" both use center_welcome_dlg; any other value, including null, uses welcome_dlg. The
     * config default is "3".
     */
    private Dialog createDialog(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if ("2".equals(permissionManager.getUserAgreementType())) {
            dialog.setContentView(R.layout.center_welcome_dlg);
        } else if ("3".equals(permissionManager.getUserAgreementType())){
            dialog.setContentView(R.layout.center_welcome_dlg);
        } else {
            dialog.setContentView(R.layout.welcome_dlg);
        }
        // With a transparent window background and full-screen size, all visible framing comes
        // from the inflated layout.
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.transparent);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // No null checks follow. A layout lacking any of these ids makes a later call throw, which
        // showDialog catches and reports as a decline.
        View mCancelButton = dialog.findViewById(R.id.cancel_btn);
        View okButton = dialog.findViewById(R.id.ok_btn);
        CheckBox remindCheckBox = (CheckBox) dialog.findViewById(R.id.remind);
        TextView userAgreementTextView = (TextView) dialog.findViewById(R.id.tv_user_agreement_content);

        TextView userAgreementTitle = (TextView) dialog.findViewById(R.id.tv_user_agreement_title);

        ViewGroup privacyLayout = (ViewGroup) dialog.findViewById(R.id.privacy_layout);
        TextView privacyTextView = (TextView) dialog.findViewById(R.id.tv_privacy_detail);

        RelativeLayout titleContainer = (RelativeLayout) dialog.findViewById(R.id.title_container_rl);

        // Runs when the dialog is cancelled, for example with the back key. It is handled like the
        // cancel button: the stored flag is set to false, false is reported and the dialog is
        // closed.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                setRemindState(false);
                if (callback != null) {
                    callback.onAgreementResult(false);
                }
                onDialogClosed(activity);
            }
        });

        userAgreementTextView.setText(permissionManager.getUserAgreementContent());
        // The separate privacy row is shown by default; type "3" hides it again at the end of its
        // block.
        privacyLayout.setVisibility(View.VISIBLE);
        if ("3".equals(permissionManager.getUserAgreementType())) {
            View dlgRootLinear = dialog.findViewById(R.id.dlg_root);
            // Ten percent of the screen width on each side, e.g. 1080 px wide gives 108 px of left
            // and right padding.
            int horizontalPadding = (int) (UIUtils.getScreenWidth(activity) * 0.1);
            dlgRootLinear.setPadding(horizontalPadding, 0, horizontalPadding, 0);

            View dlgLinear = dialog.findViewById(R.id.dlg_wrapper);
            // The cast requires dlg_wrapper's parent to be a RelativeLayout; any other parent
            // throws ClassCastException, which showDialog catches.
            RelativeLayout.LayoutParams dlgLinearPara = (RelativeLayout.LayoutParams) dlgLinear.getLayoutParams();
            dlgLinearPara.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dlgLinear.setLayoutParams(dlgLinearPara);

            LinearLayout.LayoutParams cancelBtnPara = (LinearLayout.LayoutParams) mCancelButton.getLayoutParams();
            cancelBtnPara.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            // The 30 dp and 10 dp margins in this block are converted to pixels for the current
            // screen before being applied.
            cancelBtnPara.rightMargin = (int) UIUtils.dip2Px(activity.getApplicationContext(), 30);
            cancelBtnPara.leftMargin = (int) UIUtils.dip2Px(activity.getApplicationContext(), 30);
            mCancelButton.setLayoutParams(cancelBtnPara);

            ScrollView scrollView = (ScrollView) dialog.findViewById(R.id.scroll_view);
            LinearLayout.LayoutParams svPara = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            svPara.rightMargin = (int) UIUtils.dip2Px(activity.getApplicationContext(), 30);
            svPara.leftMargin = (int) UIUtils.dip2Px(activity.getApplicationContext(), 30);
            // Weight 1 gives the scroll view the leftover height in its LinearLayout.
            svPara.weight = 1;
            scrollView.setLayoutParams(svPara);

            LinearLayout.LayoutParams cbPara = (LinearLayout.LayoutParams) remindCheckBox.getLayoutParams();
            cbPara.rightMargin = (int) UIUtils.dip2Px(activity.getApplicationContext(), 30);
            cbPara.leftMargin = (int) UIUtils.dip2Px(activity.getApplicationContext(), 30);
            cbPara.topMargin = (int) UIUtils.dip2Px(activity.getApplicationContext(), 10);
            remindCheckBox.setLayoutParams(cbPara);

            LinearLayout.LayoutParams privacyPara = (LinearLayout.LayoutParams) privacyLayout.getLayoutParams();
            privacyPara.rightMargin = (int) UIUtils.dip2Px(activity.getApplicationContext(), 30);
            privacyPara.leftMargin = (int) UIUtils.dip2Px(activity.getApplicationContext(), 30);
            privacyLayout.setLayoutParams(privacyPara);


            LinearLayout.LayoutParams okBtnPara = (LinearLayout.LayoutParams) okButton.getLayoutParams();
            okBtnPara.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            okBtnPara.rightMargin = (int) UIUtils.dip2Px(activity.getApplicationContext(), 30);
            okBtnPara.leftMargin = (int) UIUtils.dip2Px(activity.getApplicationContext(), 30);
            okButton.setLayoutParams(okBtnPara);

            LinearLayout.LayoutParams titleContainerPara = (LinearLayout.LayoutParams) titleContainer.getLayoutParams();
            titleContainerPara.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            titleContainerPara.setMargins(0, 0, 0, 0);
            titleContainer.setLayoutParams(titleContainerPara);


            ((TextView) okButton).setText("同意");
            ((TextView) okButton).setTextColor(Color.parseColor("#2A90D7"));
            privacyTextView.setTextColor(Color.parseColor("#2A90D7"));
            privacyTextView.setTextSize(13);
            // The background is removed, so the agree button shows only as blue text.
            okButton.setBackgroundDrawable(null);

            userAgreementTitle.setTypeface(Typeface.DEFAULT);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) userAgreementTitle.getLayoutParams();
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            // addRule with 0 removes any CENTER_IN_PARENT from the XML, so ALIGN_PARENT_START can
            // place the title at the start.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            params.leftMargin = (int) UIUtils.dip2Px(activity, 30);
            params.topMargin = (int) UIUtils.dip2Px(activity, 20);
            params.bottomMargin = (int) UIUtils.dip2Px(activity, 12);
            userAgreementTitle.setLayoutParams(params);

            userAgreementTextView.setTextColor(userAgreementTextView.getResources().getColor(R.color.ssxinheihui1));

            // Must run after the setText above, because setAgreementLinks reads the view's current
            // text to find the link titles.
            setAgreementLinks(userAgreementTextView, activity);

            // The privacy row is hidden because the links inside the agreement text now open both
            // pages.
            privacyLayout.setVisibility(View.GONE);
        }

        remindCheckBox.setVisibility(permissionManager.isShowCheckBox() ?
            View.VISIBLE : View.GONE);

        // The initial state comes from the stored flag. The listener is attached only afterwards,
        // so this setChecked does not write the flag back.
        remindCheckBox.setChecked(BaseAppData.isSelectCheckbox(appContext));
        userAgreementTitle.setText(permissionManager.getUserAgreementTitle());

        remindCheckBox.setOnCheckedChangeListener(
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Every toggle is persisted at once, before either button is pressed.
                    BaseAppData.setSelectCheckbox(appContext, isChecked);
                }
            });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining writes false to the stored flag whatever the checkbox shows.
                setRemindState(false);
                // dismiss rather than cancel, so the cancel listener does not also run and false
                // is reported only once.
                dialog.dismiss();
                if (callback != null) {
                    callback.onAgreementResult(false);
                }
                onDialogClosed(activity);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 2 is reported before the result, and the stored flag is set to true
                // whatever the checkbox shows.
                dialog.dismiss();
                if (callback != null) {
                    callback.onStateChanged(2);
                }

                setRemindState(true);
                if (callback != null) {
                    callback.onAgreementResult(true);
                }
                onDialogClosed(activity);
            }
        });

        // Opens the policy page without closing the dialog or reporting a result.
        privacyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPrivacyPolicy(activity);
            }
        });

        return dialog;
    }

    /**
     * Links only the first occurrence of each bracketed title. For example, in "请阅读《用户协议》和《隐私政策》"
     * the user agreement span covers indexes 3 to 9 and the privacy span 10 to 16. A title that is
     * absent gets no span.
     */
    private void setAgreementLinks(TextView view, final Activity activity) {

        String agreement = view.getText().toString();

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(agreement);

        final String privacyPolicy = "《隐私政策》";
        final String userAgreement = "《用户协议》";

        int privacyPolicyIndex = agreement.indexOf(privacyPolicy);
        int userAgreementIndex = agreement.indexOf(userAgreement);

        if (privacyPolicyIndex >= 0) {
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openPrivacyPolicy(activity);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // Each link is drawn in a fixed blue with no underline.
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#2A90D7"));
                }
            }, privacyPolicyIndex, privacyPolicyIndex + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (userAgreementIndex >= 0) {
            spannableStringBuilder.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openUserProtocol(activity);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(false);
                    ds.setColor(Color.parseColor("#2A90D7"));
                }
            }, userAgreementIndex, userAgreementIndex + userAgreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        view.setText(spannableStringBuilder);
        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Opens the user agreement page through the "//user_protocol" route, passing the page address,
     * a title from the account module's strings and display flags.
     */
    private void openUserProtocol(Activity activity) {
        SmartRouter.buildRoute(activity, "//user_protocol")
            .withParam(
            "url",
            "https://docs.example/licence.html")
            .withParam("title",
                activity.getResources().getString(
                    com.ss.android.account.R.string.user_agreement_title))
            .withParam("uri_host", "user_protocol")
            .withParam("extra_show_right_icon", true)
            .withParam("show_title_divider", false)
            .withParam("enable_pull_refresh", false)
            .withParam("bundle_hide_progressbar", true).open();
    }

    /**
     * Same route pattern as openUserProtocol, for the privacy policy page.
     */
    private void openPrivacyPolicy(Activity activity) {
        SmartRouter.buildRoute(activity, "//privacy_policy")
            .withParam(
            "url",
            "https://docs.example/privacy/index.html")
            .withParam(
            "title",
            activity.getResources().getString(
                com.ss.android.account.R.string.privacy_policy_title))
            .withParam("uri_host", "privacy_policy")
            .withParam("extra_show_right_icon", true)
            .withParam("show_title_divider", false)
            .withParam("enable_pull_refresh", false)
            .withParam("bundle_hide_progressbar", true).open();
    }

    /**
     * Every call site passes the activity that show already checked for null. Clearing dialogRef
     * makes later onPause and onResume calls do nothing. Clearing callback stops any later event
     * from reaching it.
     */
    private void onDialogClosed(Activity activity) {
        if (activity == null) {
            return;
        }

        dialogRef = null;

        if (callback != null) {
            callback.onDialogDismissed();
            callback = null;
        }
    }

    /**
     * Writes the stored "remember" flag shared with the checkbox listener.
     */
    private void setRemindState(boolean checked) {
        BaseAppData.setSelectCheckbox(appContext, checked);
    }

    /**
     * Cached per process; only a non-empty name is reused, so after a null or empty result the
     * lookup runs again on the next call.
     */
    private static String processName;

    /**
     * A name containing ':' is a secondary process. Otherwise the name must equal the package
     * name. For example, "com.x:push" gives false, "com.x" in package com.x gives true, and null
     * gives false.
     */
    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        if (processName != null) {
            if (processName.contains(":")) {
                return false;
            }
            return processName.equals(context.getPackageName());
        }
        return false;
    }

    /**
     * Looks for this pid in ActivityManager's running processes first. If that throws, for
     * instance because the list is null, or no entry matches, it falls back to /proc cmdline.
     */
    private static String getProcessName(Context context) {
        if (!TextUtils.isEmpty(processName)) {
            return processName;
        }
        try {
            int pid = android.os.Process.myPid();
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processName = process.processName;
                    return processName;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        processName = readProcessCmdline();
        return processName;
    }

    /**
     * Decodes /proc/<pid>/cmdline as ISO-8859-1, one char per byte. It stops at the first NUL
     * (read returns 0) or at end of stream (-1), so only the first argument is returned. Any error
     * returns null.
     */
    private static String readProcessCmdline() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/"
                + android.os.Process.myPid()
                + "/cmdline"), "iso-8859-1"));
            StringBuilder builder = new StringBuilder();
            int i;
            while ((i = reader.read()) > 0) {
                builder.append((char) i);
            }
            return builder.toString();
        } catch (Throwable e) {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception exception) {

                }
            }
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }

    /**
     * Hides after 300 ms without dismissing, keeping the dialog and its listeners for
     * onResume.
     */
    public void onPause() {
        // The runnable holds the dialog strongly until it runs, so the hide still happens if the
        // weak reference is cleared in the meantime.
        Dialog dialog = dialogRef == null ? null : dialogRef.get();
        if (dialog != null) {
            Dialog target = dialog;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    target.hide();
                    dialogHidden = true;
                }
            }, 300);
        }
    }

    public void onResume() {
        // Only a dialog hidden by onPause is shown again. A delayed hide still pending from
        // onPause is cancelled here, so the dialog stays showing.
        if (mainHandler != null) {
            // This also drops a delayed show posted by an earlier onResume; dialogHidden is then
            // still true, so the show is posted again below.
            mainHandler.removeCallbacksAndMessages(null);
        }
        if (!dialogHidden) {
            return;
        }
        Dialog dialog = dialogRef == null ? null : dialogRef.get();
        if (dialog != null) {
            Dialog target = dialog;
            // dialogHidden is cleared only when this runs, so a second onResume within 300 ms
            // removes and reposts the show.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    target.show();
                    dialogHidden = false;
                }
            }, 300);
        }
    }
}
