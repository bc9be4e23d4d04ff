/*
 * fromJson reads a server object into an item, isValid decides whether it is worth showing, and
 * createDialog builds and shows the dialog on an activity. Missing strings default to "" rather
 * than null, so the TextUtils.isEmpty checks treat absent and empty the same. imageDownloaded lets
 * the image be fetched ahead of time and the result be checked before showing.
 */
package com.ss.android.newmedia.alert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.ss.android.image.loader.AlertImageLoader;
import com.ss.android.newmedia.app.AppLinkRouterActivity;

import org.json.JSONObject;

/**
 * A message the server asks the app to show in a dialog once the user has been active for
 * priority seconds: a title, a text, an optional image and a button that opens a link.
 */
public class AlertItem {
    private long id;
    private String title;
    private String message;
    private String imageUrl;
    private String buttonText;
    private String openUrl;
    private int priority;
    /**
     * volatile so that a value written by a download thread is seen by the thread that checks it
     * before showing.
     */
    private volatile boolean imageDownloaded;

    public static AlertItem fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        AlertItem item = new AlertItem();
        // optLong gives 0 for a missing id, which isValid rejects.
        item.id = json.optLong("id");
        item.title = json.optString("title", "");
        item.message = json.optString("message", "");
        item.imageUrl = json.optString("image_url", "");
        item.buttonText = json.optString("button_text", "");
        item.openUrl = json.optString("open_url", "");
        item.priority = json.optInt("priority", 0);
        return item;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isImageDownloaded() {
        return imageDownloaded;
    }

    public void setImageDownloaded(boolean imageDownloaded) {
        this.imageDownloaded = imageDownloaded;
    }

    /**
     * An alert needs an id and something to show.
     */
    public boolean isValid() {
        // The id must be positive and at least one of title, message and image URL must be
        // non-empty: id 5 with only an image URL passes, and id 0 never does.
        return id > 0 && !(TextUtils.isEmpty(title) && TextUtils.isEmpty(message) && TextUtils.isEmpty(imageUrl));
    }

    public Dialog createDialog(final Activity activity, AlertImageLoader imageLoader, LayoutInflater inflater) {
        // Returns null rather than showing a dialog on a missing or finishing activity; callers
        // must handle null.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        // Without an image loader the image is left out even when a URL is set.
        if (!TextUtils.isEmpty(imageUrl) && imageLoader != null) {
            ImageView image = new ImageView(activity);
            image.setAdjustViewBounds(true);
            imageLoader.bindImage(image, imageUrl, imageUrl);
            builder.setView(image);
        }
        // The positive button appears only when there is a link to open. Its label falls back to
        // the system "OK" when no button text is given.
        if (!TextUtils.isEmpty(openUrl)) {
            builder.setPositiveButton(TextUtils.isEmpty(buttonText) ? activity.getString(android.R.string.ok) : buttonText,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppLinkRouterActivity.startAdsAppActivity(activity, openUrl, null);
                        }
                    });
        }
        // Always present; it just closes the dialog.
        builder.setNegativeButton(android.R.string.cancel, null);
        // show() both displays the dialog and returns it, so the caller receives a dialog that is
        // already showing.
        return builder.show();
    }
}
