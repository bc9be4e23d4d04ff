/*
 * Centred, wrap-content dialog built from the popup_toast layout and flagged not focusable, not
 * touch-modal and not touchable. hide cancels any pending dismissTask post, dismisses the dialog
 * and then marks the object hidden. After that, both hide and dismissDialog do nothing.
 */
package com.ss.android.newmedia.app;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.components.baseapp.R;

@Deprecated
public class PopupToast
{
  boolean hidden = false;
  ImageView iconView;
  TextView textView;
  View view;

  /**
   * Bound to the constructing thread's Looper, so dismissTask runs on that thread.
   */
  final Handler handler = new Handler();
  final Runnable dismissTask = new Runnable() {
	public void run() {
	  dismissDialog();
	}
  };
  Dialog dialog;

  public PopupToast(Context ctx)
  {
    LayoutInflater inflater = LayoutInflater.from(ctx);
    dialog = new Dialog(ctx, R.style.popuptoast_dialog);
    // Errors while inflating or configuring are swallowed, which can leave view, iconView and
    // textView null.
    try
    {
      view = inflater.inflate(R.layout.popup_toast, null);
      iconView = (ImageView)view.findViewById(R.id.icon);
      textView = ((TextView)view.findViewById(R.id.text));
      dialog.setContentView(view);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
      dialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
      dialog.getWindow().setGravity(Gravity.CENTER);
    }
    catch (Throwable e)
    {
    }
  }

  public void hide()
  {
    if (hidden)
      return;
    handler.removeCallbacks(dismissTask);
    // Must run before hidden is set, because dismissDialog returns at once when hidden is true.
    dismissDialog();
    hidden = true;
  }

  public void dismissDialog()
  {
    if (hidden)
      return;
    try
    {
      if (dialog.isShowing())
        dialog.dismiss();
      return;
    }
    catch (Exception e)
    {
    }
  }
}
