/*
 * Shows one notification card over the lock screen, built from string extras on the launching
 * intent, and opens the intent's "open_intent" URI when the card is tapped. LockScreenNotifier
 * packs the extras and calls start. onCreate sets window flags, binds the views, builds the shared
 * image loader and passes the intent to bindIntent. onNewIntent also calls bindIntent when a new
 * notification reaches the running instance. bindIntent reports a show event and wires click
 * handlers that report a click, cancel the system notification and launch the target. It then
 * fills the card, finishing the activity whenever required data is absent.
 */
package com.ss.android.newmedia.message.lockscreen;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bytedance.article.common.ui.AppendableEllipsisTextView;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.article.base.R;
import com.ss.android.image.BaseImageManager;
import com.ss.android.image.loader.AlertImageLoader;
import com.ss.android.newmedia.message.LocalPushSender;
import com.ss.android.newmedia.message.LockScreenImageLoader;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LockScreenNotificationActivity extends Activity {

    private View rootView;
    private View contentView;
    private ImageView smallImageView;
    private TextView titleView;
    private TextView timeView;
    private AppendableEllipsisTextView textView;
    private ImageView bigImageView;

    /**
     * Kept as a field because getMaxLines reads it after bindIntent sets it. It yields one text
     * line when a big image is shown and two otherwise.
     */
    private String bigImageUrl;

    private TextView clockView;
    private TextView dateView;
    private ImageView closeButton;

    /**
     * Points at the most recently created instance and is read by dismiss. It is weak, so a
     * finished activity can still be collected.
     */
    private static WeakReference<LockScreenNotificationActivity> activityRef;
    /**
     * Replaced with a new loader on every onCreate and shared across instances through this
     * static; both image views in bindIntent load through it.
     */
    private static AlertImageLoader imageLoader;

    @Override
    protected void onCreate(Bundle bundle) {
        // Window flags are set before super.onCreate and setContentView. FLAG_SHOW_WHEN_LOCKED
        // lets the card appear over the keyguard, and FLAG_DISMISS_KEYGUARD removes a non-secure
        // keyguard. Translucent status and navigation bars are requested only from API 19, where
        // those flags exist.
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        super.onCreate(bundle);

        if (Logger.debug()) {
            Logger.d("LockScreenNotificationActivity", "onCreate");
        }

        setContentView(R.layout.lockscreen_notification_text);

        rootView = findViewById(R.id.root);
        contentView = findViewById(R.id.content);
        smallImageView = (ImageView) findViewById(R.id.small_image);
        titleView = (TextView) findViewById(R.id.title);
        timeView = (TextView) findViewById(R.id.time);
        textView = (AppendableEllipsisTextView) findViewById(R.id.text);
        bigImageView = (ImageView) findViewById(R.id.big_image);
        clockView = (TextView) findViewById(R.id.tv_time);
        dateView = (TextView) findViewById(R.id.tv_data);
        closeButton = (ImageView) findViewById(R.id.btn_close);

        TaskInfo taskInfo = new TaskInfo();
        BaseImageManager baseImageManager = BaseImageManager.getInstance(getApplicationContext());
        Resources resources = getResources();
        int lockscreenImageHeight = resources.getDimensionPixelSize(R.dimen.lockscreen_image_heigh);
        int lockscreenImageWidth = resources.getDimensionPixelSize(R.dimen.lockscreen_image_width);
        imageLoader = new LockScreenImageLoader(getApplicationContext(), taskInfo, 8, 10, 2, baseImageManager, lockscreenImageWidth, lockscreenImageHeight);

        bindIntent(getIntent());

        // Set last, after binding. An instance that finished inside bindIntent is still recorded
        // here, and dismiss skips it because isFinishing is then true.
        activityRef = new WeakReference<LockScreenNotificationActivity>(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (Logger.debug()) {
            Logger.d("LockScreenNotificationActivity", "onNewIntent");
        }

        // Rebinds the same views, so a second notification replaces the first in place and its
        // show event is reported again.
        bindIntent(intent);
    }

    private void bindIntent(Intent intent) {
        // An intent without extras ends the activity at once. LockScreenNotifier always adds
        // notification_id, so its intents pass this check.
        if (intent == null || intent.getExtras().isEmpty()) {
            finish();
            return;
        }

        String smallImageUrl = intent.getStringExtra("small_image_url");
        String title = intent.getStringExtra("title");
        String time = intent.getStringExtra("time");
        String text = intent.getStringExtra("text");
        bigImageUrl = intent.getStringExtra("big_image_url");
        String openIntent = intent.getStringExtra("open_intent");
        // Defaults to 0 when absent. The same id is used in both reports and to cancel the
        // notification tagged "app_notify".
        final int notificationId = intent.getIntExtra("notification_id", 0);

        // The show event is reported before any validation, so it is sent even when the activity
        // then finishes for a missing open_intent, title or text.
        LocalPushSender.report(getApplicationContext(), "lock_push_show", notificationId, -1L, false);

        if (TextUtils.isEmpty(openIntent)) {
            finish();
            return;
        }
        try {
            // A URI that fails to parse lands in the outer catch, which finishes the activity. The
            // listener captures the parsed intent, so every tap launches the same target.
            final Intent targetIntent = Intent.parseUri(openIntent, 0);
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        LocalPushSender.report(getApplicationContext(), "lock_push_click", notificationId, -1L, false);

                        // Cancelling by tag and id removes the matching posted notification, so
                        // the push does not stay listed after it has been opened here.
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel("app_notify", notificationId);

                        // setFlags replaces any flags the URI carried. The launch is wrapped so
                        // that a failed start still reaches finish below.
                        targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(targetIntent);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                    finish();
                }
            };

            contentView.setOnClickListener(l);
            bigImageView.setOnClickListener(l);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        } catch (Throwable t) {
            t.printStackTrace();
            finish();
            return;
        }

        // The wallpaper is used only when it is a bitmap; otherwise the root keeps its layout
        // background.
        Drawable drawable = getWallpaperDrawable();
        if (drawable != null) {
            rootView.setBackgroundDrawable(drawable);
        }
        contentView.setBackgroundColor(getResources().getColor(R.color.notification_material_background_color));

        // Worked case: with a big image the content row is 56dp, which is 168px at density 3.0.
        // Without one it is 86dp, which is 258px at the same density.
        if (!TextUtils.isEmpty(bigImageUrl)) {
            contentView.getLayoutParams().height = (int) dpToPx(56);
        } else {
            contentView.getLayoutParams().height = (int) dpToPx(86);
        }

        if (TextUtils.isEmpty(smallImageUrl)) {
            smallImageView.setVisibility(View.GONE);
        } else {
            smallImageView.setVisibility(View.VISIBLE);
            imageLoader.bindImage(smallImageView, smallImageUrl, smallImageUrl);
        }

        if (TextUtils.isEmpty(bigImageUrl)) {
            bigImageView.setVisibility(View.GONE);
        } else {
            bigImageView.setVisibility(View.VISIBLE);
            imageLoader.bindImage(bigImageView, bigImageUrl, bigImageUrl);
        }

        // When this check ends the activity for a missing title or text, the images have already
        // been requested. Either way, the card is never left showing with an empty title or text.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            finish();
            return;
        }

        titleView.setText(title);

        textView.setRealText(text);
        textView.setAppendText("");
        // Uses 1 line when a big image is present and 2 lines without one.
        textView.setMaxLines(getMaxLines());
        // Returns true for every event, so the root consumes the touches that reach it. Releasing
        // or cancelling a touch not taken by a clickable child finishes the activity.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action){
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        finish();
                        break;
                }
                return true;
            }

        });

    }

    /**
     * Uses the system display metrics rather than the activity's. px = dp × density, so 56dp at
     * density 2.0 gives 112.0.
     */
    private float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    private int getMaxLines() {
        if (!TextUtils.isEmpty(bigImageUrl)) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * Returns null both when getDrawable throws and when the wallpaper is not a BitmapDrawable.
     */
    private Drawable getWallpaperDrawable() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

        Drawable wallpaperDrawable = null;
        if (wallpaperManager != null) {
            try {
                wallpaperDrawable = wallpaperManager.getDrawable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (wallpaperDrawable instanceof BitmapDrawable) {
            return wallpaperDrawable;
        } else {
            return null;
        }
    }

    /**
     * Sets the target class on the caller's intent and adds NEW_TASK. A non-activity context, such
     * as the application context LockScreenNotifier passes, needs that flag to start an activity.
     * Any launch failure is only printed.
     */
    public static void start(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        try {
            intent.setClass(context, LockScreenNotificationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Finishes the instance held by activityRef if it is still alive and not already finishing.
     * Errors are printed, not rethrown.
     */
    public static void dismiss(Context context) {
        try {
            if (activityRef != null) {
                LockScreenNotificationActivity lockScreenNotificationActivity = activityRef.get();
                if (lockScreenNotificationActivity != null && !lockScreenNotificationActivity.isFinishing()) {
                    lockScreenNotificationActivity.finish();
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Date and clock text are set from the current time each time the activity starts and are
        // not refreshed while it stays visible. The date pattern shows month, day and the weekday
        // name.
        SimpleDateFormat formatYMD = new SimpleDateFormat("MM月dd日 EEEE");
        String ymd = formatYMD.format(new Date());
        dateView.setText(ymd);
        SimpleDateFormat formatHM = new SimpleDateFormat("HH:mm");
        String hm = formatHM.format(new Date());
        clockView.setText(hm);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (Logger.debug()) {
            Logger.d("LockScreenNotificationActivity", "onDestroy");
        }
    }
}
