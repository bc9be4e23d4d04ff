/*
 * Exposes a few values from the app_setting SharedPreferences to other processes through a
 * ContentProvider. onCreate runs initialize once per process. initialize looks up the authority,
 * registers four paths and opens the preferences; query and update depend on it having succeeded.
 * query returns each value as a cursor with one row and one column, with booleans as 1 or 0.
 * update writes one value per path, and insert and delete change nothing.
 */
package com.ss.android.article.base.feature.notification;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.ToolUtils;

public class MultiProcessProvider extends ContentProvider {

    public static String authority;
    public static Uri contentUri;

    private static UriMatcher uriMatcher;

    /**
     * Static, so every provider instance in the process shares the same preferences object and
     * matcher.
     */
    private static SharedPreferences preferences;

    /**
     * Match codes for uriMatcher. They only need to be distinct, because query and update switch
     * on these same constants.
     */
    private static final int MATCH_KEEP_NOTIFICATION = 0x10001;
    private static final int MATCH_USER_KEEP_NOTIFICATION = 0x10002;
    private static final int MATCH_KEEP_NOTIFICATION_START_TIME = 0x10003;
    private static final int KEEP_NOTIFICATION_HAS_DISAPPEARED=0x10004;

    /**
     * Throws when ToolUtils gives no authority for this class name; onCreate catches it and
     * reports failure.
     */
    private static void initialize(Context context) throws IllegalStateException {
        authority = ToolUtils.getProviderAuthority(context, MultiProcessProvider.class.getName());
        if (TextUtils.isEmpty(authority)) {
            throw new IllegalStateException("MultiProcessProvider Must Set  Authority");
        }
        if (Logger.debug()) {
            Logger.d("MultiProcessProvider", authority);
        }
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "keep_notification", MATCH_KEEP_NOTIFICATION);
        uriMatcher.addURI(authority, "user_keep_notification", MATCH_USER_KEEP_NOTIFICATION);
        uriMatcher.addURI(authority, "keep_notification_start_time", MATCH_KEEP_NOTIFICATION_START_TIME);
        uriMatcher.addURI(authority, "keep_notification_has_disappeared", KEEP_NOTIFICATION_HAS_DISAPPEARED);
        contentUri = Uri.parse("content://" + authority);
        preferences=context.getSharedPreferences("app_setting",Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        // Skips setup when the static matcher already exists, so a later instance reuses the first
        // one's state.
        if (uriMatcher == null) {
            try {
                if (Logger.debug()) {
                    Logger.d("MultiProcessProvider", "init form onCreate");
                }
                initialize(getContext());
            } catch (Exception e) {
                e.printStackTrace();
                // Returning false reports that the provider failed to load, and uriMatcher stays
                // null.
                return false;
            }
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = null;
        // Each case catches its own exceptions and then leaves cursor null, so a caller may get
        // null as well as a row.
        switch (uriMatcher.match(uri)) {
            case MATCH_KEEP_NOTIFICATION:
                try {
                    // This key has no default: a missing string gives a null cursor rather than a
                    // row.
                    String settings = preferences.getString("keep_notification", null);
                    if (settings != null) {
                        cursor = new MatrixCursor(new String[]{"keep_notification"});
                        cursor.newRow().add(settings);
                        Logger.d("MultiProcessProvider",settings);
                    }else{
                        Logger.d("MultiProcessProvider","settings null");
                    }
                } catch (Exception e) {
                    Logger.d("MultiProcessProvider", "MATCH_KEEP_NOTIFICATION:" + e.toString());
                }
                break;
            case MATCH_USER_KEEP_NOTIFICATION:
                try {
                    // The default is enabled, so an unset key reads as 1.
                    int res = preferences.getBoolean("user_keep_notification", true) ? 1 : 0;
                    Logger.d("MultiProcessProvider","userEnableInt:"+String.valueOf(res));
                    cursor = new MatrixCursor(new String[]{"user_keep_notification"});
                    cursor.newRow().add(res);
                } catch (Exception e) {
                    Logger.d("MultiProcessProvider", "MATCH_USER_KEEP_NOTIFICATION:" + e.toString());
                }
                break;
            case MATCH_KEEP_NOTIFICATION_START_TIME:
                try {
                    // An unset start time reads as 0.
                    long startTime = preferences.getLong("keep_notification_start_time", 0);
                    cursor = new MatrixCursor(new String[]{"keep_notification_start_time"});
                    cursor.newRow().add(startTime);
                    Logger.d("MultiProcessProvider", "startTime" + String.valueOf(startTime));
                } catch (Exception e) {
                    Logger.d("MultiProcessProvider", "MATCH_KEEP_NOTIFICATION_START_TIME:" + e.toString());
                }
                break;
            case KEEP_NOTIFICATION_HAS_DISAPPEARED:
                try{
                    // An unset key reads as 0.
                    int res = preferences.getBoolean("keep_notification_has_disappeared", false) ? 1 : 0;
                    Logger.d("MultiProcessProvider", "hasDisappearedInt:" + String.valueOf(res));
                    cursor = new MatrixCursor(new String[]{"keep_notification_has_disappeared"});
                    cursor.newRow().add(res);

                }catch (Exception e){

                    Logger.d("MultiProcessProvider", "KEEP_NOTIFICATION_HAS_DISAPPEARED:" + e.toString());

                }
                break;
            default:
                // An unknown path throws instead of returning null.
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the same item type for every URI, including unsupported ones.
        return "vnd.android.cursor.item/vnd." + authority + ".item";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert and delete are no-ops; values are written only through update.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only three paths are writable. keep_notification can be queried, but an update on it
        // throws.
        switch (uriMatcher.match(uri)) {
            case MATCH_USER_KEEP_NOTIFICATION:
                try {
                    // Null means the key is absent or cannot be converted to a boolean; nothing is
                    // then written.
                    Boolean insertVal = values.getAsBoolean("user_keep_notification");
                    if (insertVal == null) {
                        Logger.d("MultiProcessProvider","can not getAsBoolean USER_KEEP_NOTIFICATION_ENABLE");
                        return 0;
                    }
                    // apply updates the in-memory preferences at once and writes the file in the
                    // background, so a later query in this process sees the new value.
                    preferences.edit()
                            .putBoolean("user_keep_notification", insertVal)
                            .apply();
                } catch (Exception e) {
                    Logger.d("MultiProcessProvider", "MATCH_USER_KEEP_NOTIFICATION:" + e.toString());
                }

                break;
            case MATCH_KEEP_NOTIFICATION_START_TIME:
                try {
                    Long insertVal = values.getAsLong("keep_notification_start_time");
                    if (insertVal == null) {
                        Logger.d("MultiProcessProvider","can not getAsLong KEEP_NOTIFICATION_START_TIME");
                        return 0;
                    }
                    preferences.edit().putLong("keep_notification_start_time", insertVal)
                            .apply();
                } catch (Exception e) {
                    Logger.d("MultiProcessProvider", "MATCH_KEEP_NOTIFICATION_START_TIME:" + e.toString());
                }
                break;
            case KEEP_NOTIFICATION_HAS_DISAPPEARED:
                try{
                    Boolean insertVal = values.getAsBoolean("keep_notification_has_disappeared");
                    if (insertVal == null) {
                        Logger.d("MultiProcessProvider","can not getAsBoolean KEEP_NOTIFICATION_HAS_DISAPPEARED");
                        return 0;
                    }
                    preferences.edit()
                            .putBoolean("keep_notification_has_disappeared", insertVal)
                            .apply();
                }catch (Exception e){
                    Logger.d("MultiProcessProvider", "MATCH_KEEP_NOTIFICATION_HAS_DISAPPEARED:" + e.toString());
                }
                break;
            default:
                throw new IllegalArgumentException("Unsupported uri " + uri);
        }
        // Returns 0 even after a successful write, so the count does not tell success from
        // failure.
        return 0;
    }
}
