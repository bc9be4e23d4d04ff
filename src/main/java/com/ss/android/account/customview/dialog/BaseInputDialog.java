/*
 * Supplies a themed, nearly full-width input dialog frame. The constructor inflates the shared
 * frame and then inflates the subclass layout named by getLayoutId into the content container, so
 * a subclass only provides that layout and reads its own views afterwards. The title and both
 * buttons live in the shared frame. setTitle and the two button setters fill them, and each button
 * listener receives this dialog and the matching BUTTON_ constant.
 */
package com.ss.android.account.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.account.R;
import com.ss.android.theme.ThemeConfig;

import im.quar.autolayout.utils.AutoUtils;

public abstract class BaseInputDialog extends Dialog {
   private Button negativeButton;
   private Button positiveButton;
   private TextView titleView;

   public BaseInputDialog(Context context) {
      super(context, ThemeConfig.isNightModeToggled() ? R.style.SSTheme_Dialog_Alert_Night : R.style.SSTheme_Dialog_Alert);
      this.setContentView(R.layout.account_input_dialog);
      AutoUtils.auto(this.findViewById(R.id.content_view));
      // The window width is the display width minus a scaled 48. For example, if scaleValue
      // returned 72 on a 1080-pixel-wide display, the dialog would be 1008 pixels wide.
      int horizontalMargin = AutoUtils.scaleValue(48);
      WindowManager.LayoutParams attributes = this.getWindow().getAttributes();
      attributes.width = this.getContext().getResources().getDisplayMetrics().widthPixels - horizontalMargin;
      // Handing the edited attributes back through the window callback makes the new width take
      // effect.
      this.onWindowAttributesChanged(attributes);
      // initViews runs inside this constructor and calls the abstract getLayoutId, so a subclass
      // override runs before the subclass constructor body and its field initialisers, and it must
      // not depend on them.
      this.initViews();
   }

   private void initViews() {
      this.titleView = (TextView)this.findViewById(R.id.tv_title);
      this.positiveButton = (Button)this.findViewById(R.id.btn_positive);
      this.negativeButton = (Button)this.findViewById(R.id.btn_negative);
      FrameLayout contentContainer = (FrameLayout)this.findViewById(R.id.content_container);
      this.getLayoutInflater().inflate(this.getLayoutId(), contentContainer);
      AutoUtils.auto(contentContainer);
   }

   @LayoutRes
   protected abstract int getLayoutId();

   /**
    * The listener receives BUTTON_NEGATIVE, and the dialog is not closed
    * automatically, so the listener must dismiss or cancel it.
    */
   public void setNegativeButton(CharSequence text, final DialogInterface.OnClickListener listener) {
      // Calling a setter always leaves the button visible, whatever state the layout gave it.
      if(this.negativeButton.getVisibility() != View.VISIBLE)
         this.negativeButton.setVisibility(View.VISIBLE);

      this.negativeButton.setText(text);
      this.negativeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(listener != null)
               listener.onClick(BaseInputDialog.this, DialogInterface.BUTTON_NEGATIVE);

         }
      });
   }

   /**
    * The listener receives BUTTON_POSITIVE. Closing the dialog is left to the listener.
    */
   public void setPositiveButton(CharSequence text, final DialogInterface.OnClickListener listener) {
      if(this.positiveButton.getVisibility() != View.VISIBLE)
         this.positiveButton.setVisibility(View.VISIBLE);

      this.positiveButton.setText(text);
      this.positiveButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            if(listener != null)
               listener.onClick(BaseInputDialog.this, DialogInterface.BUTTON_POSITIVE);

         }
      });
   }

   @Override
   public void setTitle(CharSequence title) {
      // Overridden so the title goes to the frame's own text view rather than to the platform
      // dialog title.
      this.titleView.setText(title);
   }
}
