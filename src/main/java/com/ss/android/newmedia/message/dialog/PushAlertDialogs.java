/*
 * Shows an in-app alert for an incoming push message over the currently resumed activity, in one
 * of three styles: a simple two-button dialog, a strong dialog, or a normal float dialog.
 * showAlert picks the style from PushDialogConfig flags and the message's own style setting. It
 * shows a dialog only when no other alert is already showing. Each shown alert logs a
 * "news_alert_show" event whose value marks the style: -1 for simple, 1 for strong and 2 for
 * normal. Simple and strong dialogs are handed to the app's AlertManager and share the static
 * stayTracker, which starts on show, stops on dismiss and is set inactive when the user opens the
 * message.
 */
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
import android.view.Window;
import android.widget.TextView;

import com.bytedance.article.common.monitor.StayTimeTracker;
import com.ss.android.article.base.R;
import com.ss.android.image.AsyncImageView;
import com.ss.android.newmedia.BaseAppData;
import com.ss.android.newmedia.activity.NoPushAlertActivity;
import com.ss.android.newmedia.helper.AlertManager;
import com.ss.android.newmedia.message.PushMessage;
import com.ss.android.newmedia.message.PushMessageHelper;

public class PushAlertDialogs
{
  // Tracks the display of the currently built simple or strong dialog.
  private static StayTimeTracker stayTracker = null;
  /**
   * Read only when a simple or strong dialog is built, so setAlertTag affects dialogs built after
   * it; until it is called, trackers get a null tag.
   */
  private static String alertTag = null;

  public static void setAlertTag(String tag)
  {
    alertTag = tag;
  }

  /**
   * Returns true only when a dialog was shown and its show event logged. It returns false when no
   * activity is resumed, the resumed one is a NoPushAlertActivity, another alert is showing, the
   * chosen style is off, or any exception is thrown, which is caught and printed.
   */
  public static boolean showAlert(PushMessage message, String extra, Intent intent)
  {
    try
    {
      BaseAppData appData = BaseAppData.inst();
      Activity activity = appData.getResumedActivity();
      if ((activity != null) && (!(activity instanceof NoPushAlertActivity)))
      {
        AlertManager alertManager = appData.getAppHelper();
        // The old-dialog flag takes precedence: when it is set, the strong and normal styles are
        // never tried, even if the simple dialog cannot be shown.
        if (PushDialogConfig.getInstance(activity).isOldDialogEnabled())
        {
          if (!alertManager.isDialogShowing())
          {
            Dialog dialog = buildSimpleDialog(activity, message.title, message.content, intent, message.msgId);
            alertManager.setAlertDialog(dialog);
            dialog.show();
            PushMessageHelper.logEvent(activity.getApplicationContext(), "news_alert_show", message.msgId, -1L, false);
            return true;
          }
          return false;
        }
        // A message with its style setting enabled goes only to the strong dialog; if an alert is
        // already showing, the method falls through to false without trying the normal style.
        if (message.style.setting.enabled)
        {
          if ((!alertManager.isDialogShowing()) && (!FloatDialog.isShowing()))
          {
            Dialog dialog = buildStrongDialog(activity, intent, message);
            alertManager.setAlertDialog(dialog);
            dialog.show();
            PushMessageHelper.logEvent(activity.getApplicationContext(), "news_alert_show", message.msgId, 1L, false);
            return true;
          }
        }
        else if ((!FloatDialog.isShowing()) && (!alertManager.isDialogShowing()) && (PushDialogConfig.getInstance(activity).isNormalDialogEnabled()) && (buildNormalDialog(activity, intent, message).show()))
        {
          // Reached only when FloatDialog.show() returned true; the conditions short-circuit, so
          // the float dialog is built only after both showing checks and the normal-dialog flag
          // pass.
          PushMessageHelper.logEvent(activity.getApplicationContext(), "news_alert_show", message.msgId, 2L, false);
          return true;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * The close button logs a close event, and the content box logs a click and launches the intent.
   * The dismiss listener treats a dismissal with animate set as an auto-dismiss. It then re-posts
   * the message as a system notification so the user can still reach it.
   */
  private static FloatDialog buildNormalDialog(final Activity activity, final Intent intent, final PushMessage message)
  {
    View rootView = LayoutInflater.from(activity).inflate(R.layout.alert_notify_normal_dialog, null);
    View closeButton = rootView.findViewById(R.id.btn_close);
    View contentBox = rootView.findViewById(R.id.content_box);
    TextView contentView = (TextView)rootView.findViewById(R.id.content);
    AsyncImageView imageView = (AsyncImageView)rootView.findViewById(R.id.image);
    contentView.setText(message.content);
    // With no image URL the image view is removed from layout entirely, so only the text shows.
    if (TextUtils.isEmpty(message.imageUrl))
    {
      imageView.setVisibility(View.GONE);
    }
    else
    {
      imageView.setVisibility(View.VISIBLE);
      imageView.setUrl(message.imageUrl);
    }
    final FloatDialog floatDialog = new FloatDialog(activity, rootView);
    final Context appContext = activity.getApplicationContext();
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        floatDialog.dismiss(true);
        PushMessageHelper.logEvent(appContext, "news_alert_close", message.msgId, 2L, false);
      }
    });
    contentBox.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        floatDialog.dismiss(false);
        PushMessageHelper.logEvent(appContext, "news_alert_click", message.msgId, 2L, false);
        // Started from the application context, so Android requires the intent to carry
        // FLAG_ACTIVITY_NEW_TASK; unlike the strong and simple paths, no try/catch guards this
        // launch.
        appContext.startActivity(intent);
      }
    });
    floatDialog.setListener(new FloatDialog.FloatDialogListener()
    {
      @Override
      public void onDismiss(boolean animate, boolean byUser)
      {
        if (animate)
        {
          PushMessageHelper.logEvent(appContext, "news_alert_auto_dismiss", message.msgId, 2L, false);
          // Flags the message before it is handed to showNotification.
          message.autoDismissed = true;
          PushMessageHelper.showNotification(activity, BaseAppData.inst(), message);
        }
        else if (byUser)
        {
          // Logged only when the dismissal was not an auto-dismiss and the listener reports it
          // came from the user.
          PushMessageHelper.logEvent(appContext, "news_alert_pan_dismiss", message.msgId, 2L, false);
        }
      }

      @Override
      public void onShow()
      {
      }
    });
    return floatDialog;
  }

  /**
   * Replaces the shared stayTracker with a fresh one. The listeners read the static field when
   * they fire, not when they are created, so they always act on the most recently built tracker.
   */
  private static Dialog buildStrongDialog(Activity activity, final Intent intent, final PushMessage message)
  {
    final Context appContext = activity.getApplicationContext();
    StrongAlertDialog dialog = new StrongAlertDialog(activity);
    stayTracker = new StayTimeTracker(alertTag);
    dialog.setTitle(message.title);
    dialog.setContent(message.content);
    // Outside touches do not close the dialog; back still cancels it, which logs no close event
    // but still stops the tracker through the dismiss listener.
    dialog.setCanceledOnTouchOutside(false);
    dialog.setImageUrl(message.imageUrl);
    dialog.setOnShowListener(new DialogInterface.OnShowListener()
    {
      @Override
      public void onShow(DialogInterface dialogInterface)
      {
        if (stayTracker != null)
          stayTracker.start();
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialogInterface)
      {
        if (stayTracker != null)
          stayTracker.stop();
      }
    });
    dialog.setActionListener(new PushAlertDialogs.ActionListener()
    {
      @Override
      public void onCloseClick(View view)
      {
        PushMessageHelper.logEvent(appContext, "news_alert_close", message.msgId, 1L, false);
      }

      @Override
      public void onContentClick(View view)
      {
        try
        {
          PushMessageHelper.logEvent(appContext, "news_alert_click", message.msgId, 1L, false);
          // StrongAlertDialog has already called dismiss() before this callback runs; the tracker
          // is marked inactive before the activity is launched.
          if (stayTracker != null)
            stayTracker.setActive(false);
          appContext.startActivity(intent);
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
    return dialog;
  }

  /**
   * msgId is the message id used in the close event.
   */
  private static Dialog buildSimpleDialog(Activity activity, String title, String content, final Intent intent, final int msgId)
  {
    final Context appContext = activity.getApplicationContext();
    SimpleDialog dialog = new SimpleDialog(activity);
    // Like buildStrongDialog, this replaces the shared tracker, and its listeners read the static
    // field at callback time.
    stayTracker = new StayTimeTracker(alertTag);
    dialog.setTitle(title);
    dialog.setContent(content);
    dialog.setOnShowListener(new DialogInterface.OnShowListener()
    {
      @Override
      public void onShow(DialogInterface dialogInterface)
      {
        if (stayTracker != null)
          stayTracker.start();
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override
      public void onDismiss(DialogInterface dialogInterface)
      {
        if (stayTracker != null)
          stayTracker.stop();
      }
    });
    dialog.setButtonListener(new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialogInterface, int which)
      {
        // Both buttons dismiss the dialog first. Only the close button logs an event here; the
        // open button launches the intent without a click event.
        dialogInterface.dismiss();
        // Negative: left (close) button, positive: right (open) button
        switch (which)
        {
        case DialogInterface.BUTTON_NEGATIVE:
          PushMessageHelper.logEvent(appContext, "news_alert_close", msgId, -1L, false);
          break;
        case DialogInterface.BUTTON_POSITIVE:
          try
          {
            if (stayTracker != null)
              stayTracker.setActive(false);
            appContext.startActivity(intent);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          break;
        default:
          break;
        }
      }
    });
    return dialog;
  }

  /**
   * Callbacks StrongAlertDialog makes after it has already dismissed itself, one for each tappable
   * area.
   */
  public static abstract interface ActionListener
  {
    public abstract void onCloseClick(View view);

    public abstract void onContentClick(View view);
  }

  /**
   * Title, content and listener are read once in onCreate, so they must be set before the first
   * show; setters called later do not update the views.
   */
  private static class SimpleDialog extends Dialog
  {
    private String content;
    private DialogInterface.OnClickListener listener;
    private String title;

    public SimpleDialog(Context context)
    {
      super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
      super.onCreate(savedInstanceState);
      // Window features must be requested before setContentView.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      // Back cancels the dialog without reaching either button, so no close event is logged,
      // though the dismiss listener still runs.
      setCancelable(true);
      setCanceledOnTouchOutside(false);
      setContentView(R.layout.alert_notify_dialog);
      ((TextView)findViewById(R.id.title)).setText(this.title);
      ((TextView)findViewById(R.id.content)).setText(this.content);
      View leftButton = findViewById(R.id.btn_left);
      View rightButton = findViewById(R.id.btn_right);
      leftButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          // Nothing happens when no listener is set.
          if (SimpleDialog.this.listener != null)
            SimpleDialog.this.listener.onClick(SimpleDialog.this, DialogInterface.BUTTON_NEGATIVE);
        }
      });
      rightButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          if (SimpleDialog.this.listener != null)
            SimpleDialog.this.listener.onClick(SimpleDialog.this, DialogInterface.BUTTON_POSITIVE);
        }
      });
    }

    public void setButtonListener(DialogInterface.OnClickListener listener)
    {
      this.listener = listener;
    }

    public void setContent(String content)
    {
      this.content = content;
    }

    public void setTitle(String title)
    {
      this.title = title;
    }
  }
}
