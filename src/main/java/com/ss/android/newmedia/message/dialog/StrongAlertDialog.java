/*
 * A title-less dialog that shows a push message's title, text and optional image, with a close
 * button and a tappable content box. The values from its setters are read once in onCreate, so
 * they must be set before the first show. Both taps dismiss the dialog first and then call the
 * matching ActionListener method if a listener is set. PushAlertDialogs builds it, wires the
 * listener and logs the events.
 */
package com.ss.android.newmedia.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.image.AsyncImageView;

public class StrongAlertDialog extends Dialog
{
  protected PushAlertDialogs.ActionListener actionListener;
  protected String content;
  protected String imageUrl;
  protected String title;

  public StrongAlertDialog(Context context)
  {
    super(context);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Must be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setCancelable(true);
    // Back cancels the dialog without calling the action listener, while outside touches are
    // ignored.
    setCanceledOnTouchOutside(false);
    setContentView(R.layout.alert_notify_strong_dialog);
    TextView contentView = (TextView)findViewById(R.id.content);
    TextView titleView = (TextView)findViewById(R.id.title);
    View dialogBox = findViewById(R.id.dialog_box);
    // Places the notice icon to the left of the title text.
    titleView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_push_dialog_notice_feed_svg), null, null, null);
    titleView.setText(this.title);
    contentView.setText(this.content);
    AsyncImageView imageView = (AsyncImageView)findViewById(R.id.image);
    // The content's top padding depends on whether an image is shown, using the no-image or
    // with-image dimension; with no URL the image view is removed from layout.
    if (TextUtils.isEmpty(this.imageUrl))
    {
      contentView.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.notify_dialog_content_with_no_image_padding_top), 0, 0);
      imageView.setVisibility(View.GONE);
    }
    else
    {
      contentView.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.notify_dialog_content_with_image_padding_top), 0, 0);
      imageView.setVisibility(View.VISIBLE);
      imageView.setUrl(this.imageUrl);
    }
    View closeButton = findViewById(R.id.btn_left);
    findViewById(R.id.btn_right);
    closeButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        // Dismissing before calling the listener means any dismiss listener is triggered even when
        // no action listener is set.
        StrongAlertDialog.this.dismiss();
        if (StrongAlertDialog.this.actionListener != null)
          StrongAlertDialog.this.actionListener.onCloseClick(view);
      }
    });
    dialogBox.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        StrongAlertDialog.this.dismiss();
        if (StrongAlertDialog.this.actionListener != null)
          StrongAlertDialog.this.actionListener.onContentClick(view);
      }
    });
  }

  public void setActionListener(PushAlertDialogs.ActionListener actionListener)
  {
    this.actionListener = actionListener;
  }

  public void setContent(String content)
  {
    this.content = content;
  }

  public void setImageUrl(String imageUrl)
  {
    this.imageUrl = imageUrl;
  }

  public void setTitle(String title)
  {
    this.title = title;
  }
}
