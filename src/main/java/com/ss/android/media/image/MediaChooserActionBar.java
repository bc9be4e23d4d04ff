package com.ss.android.media.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.media.R;

/**
 * The chooser's title bar: a back button and the name of the shown album, which opens the album
 * list. The arrow beside the name points down while the list is closed and up while it is open.
 */
public class MediaChooserActionBar extends RelativeLayout {
    private TextView albumText;
    private ActionBarListener listener;

    public interface ActionBarListener {
        void onBackClick();

        void onAlbumClick();
    }

    public MediaChooserActionBar(Context context) {
        this(context, null);
    }

    public MediaChooserActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.media_chooser_action_bar, this, true);
        albumText = (TextView) findViewById(R.id.media_chooser_album_tv);
        findViewById(R.id.media_chooser_back_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackClick();
                }
            }
        });
        albumText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAlbumClick();
                }
            }
        });
        setAlbumArrow(true);
    }

    public void setActionBarListener(ActionBarListener listener) {
        this.listener = listener;
    }

    public void setAlbumText(int resId) {
        albumText.setText(resId);
    }

    public void setAlbumText(String text) {
        albumText.setText(text);
    }

    /**
     * down: the list is closed and the arrow points down; otherwise it points up.
     */
    public void setAlbumArrow(boolean down) {
        albumText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                down ? R.drawable.media_chooser_arrow_down : R.drawable.media_chooser_arrow_up, 0);
    }
}
