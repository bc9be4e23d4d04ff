package com.ss.android.newmedia.message.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ss.android.article.base.R;
import com.ss.android.image.AsyncImageView;

/**
 * Dialog with a title icon, content and an optional image. Fields are read only in onCreate, so
 * setters must be called before the first show. A back press cancels it and calls neither action
 * callback.
 */
public class StrongAlertDialog extends Dialog
{
  protected PushAlertDialogs.ActionListener actionListener;
  protected String content;
  protected String imageUrl;
  protected String title;

  public StrongAlertDialog(Context paramContext)
  {
    super(paramContext);
  }

  @Override
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    // Feature 1 is no-title and must be requested before setContentView.
    requestWindowFeature(1);
    setCancelable(true);
    setCanceledOnTouchOutside(false);
    setContentView(R.layout.alert_notify_strong_dialog);
    TextView localContentView = (TextView)findViewById(R.id.content);
    TextView localTextView = (TextView)findViewById(R.id.title);
    View localView = findViewById(R.id.dialog_box);
    localTextView.setCompoundDrawablesWithIntrinsicBounds(getContext().getResources().getDrawable(R.drawable.ic_push_dialog_notice_feed_svg), null, null, null);
    localTextView.setText(this.title);
    localContentView.setText(this.content);
    AsyncImageView localAsyncImageView = (AsyncImageView)findViewById(R.id.image);
    // Without an image, the image view is hidden and the content uses the no-image top padding
    // instead.
    if (TextUtils.isEmpty(this.imageUrl))
    {
      localContentView.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.notify_dialog_content_with_no_image_padding_top), 0, 0);
      localAsyncImageView.setVisibility(View.GONE);
    }
    else
    {
      localContentView.setPadding(0, getContext().getResources().getDimensionPixelOffset(R.dimen.notify_dialog_content_with_image_padding_top), 0, 0);
      localAsyncImageView.setVisibility(View.VISIBLE);
      localAsyncImageView.setUrl(this.imageUrl);
    }
    View localCloseButton = findViewById(R.id.btn_left);
    findViewById(R.id.btn_right);
    // Both handlers dismiss before notifying the listener. The whole dialog_box, not a button, is
    // the content click target.
    localCloseButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        StrongAlertDialog.this.dismiss();
        if (StrongAlertDialog.this.actionListener != null)
          StrongAlertDialog.this.actionListener.onCloseClick(paramView);
      }
    });
    localView.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View paramView)
      {
        StrongAlertDialog.this.dismiss();
        if (StrongAlertDialog.this.actionListener != null)
          StrongAlertDialog.this.actionListener.onContentClick(paramView);
      }
    });
  }

  public void setActionListener(PushAlertDialogs.ActionListener paramActionListener)
  {
    this.actionListener = paramActionListener;
  }

  public void setContent(String paramString)
  {
    this.content = paramString;
  }

  public void setImageUrl(String paramString)
  {
    this.imageUrl = paramString;
  }

  public void setTitle(String paramString)
  {
    this.title = paramString;
  }
}
