package com.ss.android.newmedia.message.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bytedance.article.common.monitor.StayTimeTracker;
import com.ss.android.article.base.R;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.activity.NoPushAlertActivity;
import com.ss.android.newmedia.helper.AlertManager;
import com.ss.android.newmedia.message.PushMessage;
import com.ss.android.newmedia.message.PushMessageHelper;

/**
 * Shows an incoming push as an in-app dialog over the resumed activity, choosing one of three
 * kinds: the simple dialog, the strong dialog or the floating normal dialog.
 */
public class PushAlertDialogs
{
  // Tracks the display of the currently built simple or strong dialog.
  private static StayTimeTracker stayTracker = null;
  /**
   * Passed to every tracker created afterwards, so it must be set before a dialog is built.
   */
  private static String alertTag = null;

  public static void setAlertTag(String paramString)
  {
    alertTag = paramString;
  }

  /**
   * Returns true only when a dialog was actually shown. Any exception is swallowed and reported as
   * false.
   */
  public static boolean showAlert(PushMessage paramMessage, String paramString, Intent paramIntent)
  {
    try
    {
      BaseAppData localAppData = BaseAppData.getInstance2();
      Activity localActivity = localAppData.getResumedActivity();
      // No dialog is shown without a resumed activity, or when that activity implements
      // NoPushAlertActivity.
      if ((localActivity != null) && (!(localActivity instanceof NoPushAlertActivity)))
      {
        AlertManager alertManager = localAppData.getAppHelper();
        // When the old dialog is enabled it is the only kind tried. If another dialog is showing,
        // the push is dropped here rather than falling through to the other kinds.
        if (PushDialogConfig.getInstance(localActivity).isOldDialogEnabled())
        {
          if (!alertManager.isDialogShowing())
          {
            Dialog localDialog = buildSimpleDialog(localActivity, paramMessage.title, paramMessage.content, paramIntent, paramMessage.msgId);
            // Registered with the same helper whose isDialogShowing() gates the next push.
            alertManager.setAlertDialog(localDialog);
            localDialog.show();
            // The numeric argument tags the dialog kind in every event: -1 simple, 1 strong, 2
            // normal.
            PushMessageHelper.logEvent(localActivity.getApplicationContext(), "news_alert_show", paramMessage.msgId, -1L, false);
            return true;
          }
          return false;
        }
        // A push with style.setting enabled gets the strong dialog, and otherwise the normal one,
        // which is gated by its own config flag. Because && short-circuits, buildNormalDialog runs
        // only after the other checks pass, and tryShow() decides whether it appears.
        if (paramMessage.style.setting.enabled)
        {
          // If a dialog is already up, a strong-style push returns false without trying the normal
          // dialog.
          if ((!alertManager.isDialogShowing()) && (!FloatDialog.isShowing()))
          {
            Dialog localDialog = buildStrongDialog(localActivity, paramIntent, paramMessage);
            alertManager.setAlertDialog(localDialog);
            localDialog.show();
            PushMessageHelper.logEvent(localActivity.getApplicationContext(), "news_alert_show", paramMessage.msgId, 1L, false);
            return true;
          }
        }
        else if ((!FloatDialog.isShowing()) && (!alertManager.isDialogShowing()) && (PushDialogConfig.getInstance(localActivity).isNormalDialogEnabled()) && (buildNormalDialog(localActivity, paramIntent, paramMessage).show()))
        {
          PushMessageHelper.logEvent(localActivity.getApplicationContext(), "news_alert_show", paramMessage.msgId, 2L, false);
          return true;
        }
      }
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return false;
  }

  /**
   * Builds the floating dialog. The image view is GONE when the push has no image URL.
   */
  private static FloatDialog buildNormalDialog(final Activity paramActivity, final Intent paramIntent, final PushMessage paramMessage)
  {
    View localView = LayoutInflater.from(paramActivity).inflate(R.layout.alert_notify_normal_dialog, null);
    View localCloseButton = localView.findViewById(R.id.btn_close);
    View localView1 = localView.findViewById(R.id.content_box);
    TextView localTextView = (TextView)localView.findViewById(R.id.content);
    AsyncImageView localImageView = (AsyncImageView)localView.findViewById(R.id.image);
    localTextView.setText(paramMessage.content);
    if (TextUtils.isEmpty(paramMessage.imageUrl))
    {
      localImageView.setVisibility(View.GONE);
    }
    else
    {
      localImageView.setVisibility(View.VISIBLE);
      localImageView.setUrl(paramMessage.imageUrl);
    }
    final FloatDialog localFloatDialog = new FloatDialog(paramActivity, localView);
    final Context localContext = paramActivity.getApplicationContext();
    localCloseButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        localFloatDialog.dismiss(true);
        PushMessageHelper.logEvent(localContext, "news_alert_close", paramMessage.msgId, 2L, false);
      }
    });
    localView1.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        localFloatDialog.dismiss(false);
        PushMessageHelper.logEvent(localContext, "news_alert_click", paramMessage.msgId, 2L, false);
        // The target is started from the application context, so the intent needs
        // FLAG_ACTIVITY_NEW_TASK.
        localContext.startActivity(paramIntent);
      }
    });
    localFloatDialog.setListener(new FloatDialog.FloatDialogListener()
    {
      @Override
      public void onDismiss(boolean paramBoolean1, boolean paramBoolean2)
      {
        // An auto dismiss re-posts the push as a notification, marked autoDismissed, so the
        // message stays reachable after the dialog goes away. The second flag only selects which
        // event is logged.
        if (paramBoolean1)
        {
          PushMessageHelper.logEvent(localContext, "news_alert_auto_dismiss", paramMessage.msgId, 2L, false);
          paramMessage.autoDismissed = true;
          PushMessageHelper.showNotification(paramActivity, BaseAppData.getInstance2(), paramMessage);
        }
        else if (paramBoolean2)
        {
          PushMessageHelper.logEvent(localContext, "news_alert_pan_dismiss", paramMessage.msgId, 2L, false);
        }
      }

      @Override
      public void onShow()
      {
      }
    });
    return localFloatDialog;
  }

  private static Dialog buildStrongDialog(Activity paramActivity, final Intent paramIntent, final PushMessage paramMessage)
  {
    final Context localContext = paramActivity.getApplicationContext();
    StrongAlertDialog localStrongAlertDialog = new StrongAlertDialog(paramActivity);
    // stayTracker is shared and replaced on every build. The listeners below read the field when
    // they fire, so they act on the tracker of the most recently built dialog.
    stayTracker = new StayTimeTracker(alertTag);
    localStrongAlertDialog.setTitle(paramMessage.title);
    localStrongAlertDialog.setContent(paramMessage.content);
    localStrongAlertDialog.setCanceledOnTouchOutside(false);
    localStrongAlertDialog.setImageUrl(paramMessage.imageUrl);
    localStrongAlertDialog.setOnShowListener(new DialogInterface.OnShowListener()
    {
      @Override
      public void onShow(DialogInterface paramDialogInterface)
      {
        if (stayTracker != null)
          stayTracker.start();
      }
    });
    localStrongAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface paramDialogInterface)
      {
        if (stayTracker != null)
          stayTracker.stop();
      }
    });
    localStrongAlertDialog.setActionListener(new PushAlertDialogs.ActionListener()
    {
      @Override
      public void onCloseClick(View paramView)
      {
        PushMessageHelper.logEvent(localContext, "news_alert_close", paramMessage.msgId, 1L, false);
      }

      @Override
      public void onContentClick(View paramView)
      {
        try
        {
          PushMessageHelper.logEvent(localContext, "news_alert_click", paramMessage.msgId, 1L, false);
          if (stayTracker != null)
            stayTracker.setActive(false);
          // As with the normal dialog, this needs FLAG_ACTIVITY_NEW_TASK. A failure is only
          // logged.
          localContext.startActivity(paramIntent);
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
        }
      }
    });
    return localStrongAlertDialog;
  }

  /**
   * paramInt is the message id used in the close event.
   */
  private static Dialog buildSimpleDialog(Activity paramActivity, String paramString1, String paramString2, final Intent paramIntent, final int paramInt)
  {
    final Context localContext = paramActivity.getApplicationContext();
    SimpleDialog localSimpleDialog = new SimpleDialog(paramActivity);
    stayTracker = new StayTimeTracker(alertTag);
    localSimpleDialog.setTitle(paramString1);
    localSimpleDialog.setContent(paramString2);
    localSimpleDialog.setOnShowListener(new DialogInterface.OnShowListener()
    {
      @Override
      public void onShow(DialogInterface paramDialogInterface)
      {
        if (stayTracker != null)
          stayTracker.start();
      }
    });
    localSimpleDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface paramDialogInterface)
      {
        if (stayTracker != null)
          stayTracker.stop();
      }
    });
    localSimpleDialog.setButtonListener(new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramDialogInterface, int paramWhich)
      {
        // Both buttons dismiss first. Only the close button logs an event here.
        paramDialogInterface.dismiss();
        // -2: left (close) button, -1: right (open) button
        switch (paramWhich)
        {
        case -2:
          PushMessageHelper.logEvent(localContext, "news_alert_close", paramInt, -1L, false);
          break;
        case -1:
          try
          {
            if (stayTracker != null)
              stayTracker.setActive(false);
            localContext.startActivity(paramIntent);
          }
          catch (Exception localException)
          {
            localException.printStackTrace();
          }
          break;
        default:
          break;
        }
      }
    });
    return localSimpleDialog;
  }

  /**
   * Callbacks from StrongAlertDialog, invoked after dismiss() has already been called.
   */
  public static abstract interface ActionListener
  {
    public abstract void onCloseClick(View paramView);

    public abstract void onContentClick(View paramView);
  }

  /**
   * Title and content are read once in onCreate, so the setters only take effect before the first
   * show. For String arguments, setTitle(String) is chosen over Dialog.setTitle(CharSequence), so
   * it does not set a window title.
   */
  private static class SimpleDialog extends Dialog
  {
    private String content;
    private DialogInterface.OnClickListener listener;
    private String title;

    public SimpleDialog(Context paramContext)
    {
      super(paramContext);
    }

    @Override
    protected void onCreate(Bundle paramBundle)
    {
      super.onCreate(paramBundle);
      // Feature 1 is no-title. Window features must be requested before setContentView.
      requestWindowFeature(1);
      setCancelable(true);
      setCanceledOnTouchOutside(false);
      setContentView(R.layout.alert_notify_dialog);
      ((TextView)findViewById(R.id.title)).setText(this.title);
      ((TextView)findViewById(R.id.content)).setText(this.content);
      View localLeftView = findViewById(R.id.btn_left);
      View localView = findViewById(R.id.btn_right);
      localLeftView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          // The codes match DialogInterface.BUTTON_NEGATIVE and BUTTON_POSITIVE. Nothing happens
          // when no listener is set.
          if (SimpleDialog.this.listener != null)
            SimpleDialog.this.listener.onClick(SimpleDialog.this, -2);
        }
      });
      localView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramView)
        {
          if (SimpleDialog.this.listener != null)
            SimpleDialog.this.listener.onClick(SimpleDialog.this, -1);
        }
      });
    }

    public void setButtonListener(DialogInterface.OnClickListener paramOnClickListener)
    {
      this.listener = paramOnClickListener;
    }

    public void setContent(String paramString)
    {
      this.content = paramString;
    }

    public void setTitle(String paramString)
    {
      this.title = paramString;
    }
  }
}
