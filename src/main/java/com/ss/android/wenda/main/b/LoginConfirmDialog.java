/*
 * A cancelable login prompt dialog with confirm and cancel buttons, a settable message and
 * optional full-width bottom placement. Its views are looked up in onCreate, which runs on the
 * first show, so text set through setContentText only sticks once the dialog has been shown.
 * Button taps go straight to the listener passed to setListener.
 */
package com.ss.android.wenda.main.b;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.android.wenda.R;

public class LoginConfirmDialog extends Dialog{

    private LoginConfirmListener listener;
    private TextView contentView;

    public LoginConfirmDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and similar cancel gestures dismiss the dialog, but a tap outside it does not, so
        // the user must pick a button or cancel explicitly.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.login_confirm_layout);

        LinearLayout layout = (LinearLayout) findViewById(R.id.login_confirm_layout);
        TextView confirmTextView = (TextView) findViewById(R.id.txt_login_confirm);
        TextView cancelTextView = (TextView) findViewById(R.id.txt_login_cancel);
        contentView = (TextView) findViewById(R.id.txt_login_confirm_content);

        // Colors are set in code on top of the layout's own values, so the resource colors here
        // win over anything in the XML.
        layout.setBackgroundColor(getContext().getResources().getColor(R.color.login_dialog_bg));
        confirmTextView.setTextColor(getContext().getResources().getColor(R.color.login_dialog_ssxinzi6));
        cancelTextView.setTextColor(getContext().getResources().getColor(R.color.ssxinzi9));
        contentView.setTextColor(getContext().getResources().getColor(R.color.ssxinzi7));
        // The listener is read at tap time without a check, so setListener must be called before
        // the user can tap either button.
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
    }

    /**
     * show() runs first so the window exists and onCreate has run. Then its attributes are
     * rewritten to span the full display width and sit at the bottom edge.
     */
    public void showFullWidthAtBottom(WindowManager windowManager){
        show();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = display.getWidth();
        params.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(params);
    }
    public void setContentText(String contentText){
        // contentView is assigned only in onCreate, so a call made before the first show finds it
        // null and the text is dropped.
        if(contentView != null){
            contentView.setText(contentText);
        }
    }

    public void setListener(LoginConfirmListener listener) {
        this.listener = listener;
    }

    public interface LoginConfirmListener{
        void onConfirm();
        void onCancel();
    }
}
