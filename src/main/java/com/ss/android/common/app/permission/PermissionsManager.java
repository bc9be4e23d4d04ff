/*
 * Keeps a list of pending requests, each an action with the permission names still awaited, and
 * synchronizes on that list. A request first filters the asked permissions down to the missing
 * ones in addPending, which answers the action at once when none are missing; otherwise it records
 * them and the activity or fragment asks the system with one fixed request code. When a result
 * comes back, notifyPermissionsChange walks every pending request, since results are matched by
 * name and not by code, and runs the answers outside the lock.
 */
package com.ss.android.common.app.permission;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Asks Android for permissions that are not yet granted and reports the answer to the request's
 * action. Already granted permissions are answered at once; the others wait for the system's
 * result, which the screens pass on through notifyPermissionsChange. An action is answered once:
 * onDenied for the first refused permission, or onGranted when all are granted.
 */
public class PermissionsManager {
    /**
     * The same code serves every request, so results are told apart only by permission names.
     */
    private static final int REQUEST_CODE = 0x42;
    private static final PermissionsManager sInstance = new PermissionsManager();
    private static DialogBuilderProvider sDialogBuilderProvider;

    /**
     * Each entry's waiting list shrinks as permissions are granted; the entry leaves the list when
     * it is answered.
     */
    private final List<PendingRequest> mPending = new ArrayList<>();

    /**
     * Builds the app's themed dialogs.
     */
    public abstract static class DialogBuilder {
        public abstract DialogBuilder setTitle(int titleId);

        public abstract DialogBuilder setTitle(CharSequence title);

        public abstract DialogBuilder setMessage(CharSequence message);

        public abstract DialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener);

        public abstract DialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener);

        public abstract Dialog create();
    }

    public interface DialogBuilderProvider {
        DialogBuilder createBuilder(Context context);
    }

    public static PermissionsManager getInstance() {
        return sInstance;
    }

    public static void setDialogBuilderProvider(DialogBuilderProvider provider) {
        sDialogBuilderProvider = provider;
    }

    public boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        // Before API 23 permissions are granted at install, so every check passes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // a group is granted when its permissions are
        if (Manifest.permission_group.STORAGE.equals(permission)) {
            return hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                    && hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionsIfNecessaryForResult(Activity activity, String[] permissions,
                                                       PermissionsResultAction action) {
        // A null activity is ignored and its action never answered.
        if (activity == null) {
            return;
        }
        String[] missing = addPending(activity, permissions, action);
        // Null means addPending already called onGranted; the system is asked only for what is
        // missing.
        if (missing != null) {
            ActivityCompat.requestPermissions(activity, missing, REQUEST_CODE);
        }
    }

    /**
     * The fragment asks, so its own onRequestPermissionsResult gets the system's answer.
     */
    public void requestPermissionsIfNecessaryForResult(Fragment fragment, String[] permissions,
                                                       PermissionsResultAction action) {
        // Without a host activity there is nothing to check against, so the action is left
        // unanswered.
        if (fragment == null || fragment.getActivity() == null) {
            return;
        }
        String[] missing = addPending(fragment.getActivity(), permissions, action);
        if (missing != null) {
            fragment.requestPermissions(missing, REQUEST_CODE);
        }
    }

    /**
     * Null when nothing needs asking: the action has then been answered.
     */
    private String[] addPending(Context context, String[] permissions, PermissionsResultAction action) {
        List<String> missing = new ArrayList<>();
        if (permissions != null) {
            for (String permission : permissions) {
                // Duplicates are dropped: asking for A, A, B with none granted yields [A, B].
                if (!hasPermission(context, permission) && !missing.contains(permission)) {
                    missing.add(permission);
                }
            }
        }
        // Null or empty permissions land here too and count as all granted.
        if (missing.isEmpty()) {
            if (action != null) {
                // Answered on the caller's thread before the request method returns.
                action.onGranted();
            }
            return null;
        }
        synchronized (mPending) {
            // The entry owns this list; notifyPermissionsChange removes names from it as they are
            // granted.
            mPending.add(new PendingRequest(action, missing));
        }
        return missing.toArray(new String[missing.size()]);
    }

    /**
     * Called with the system's result. A result that answers no waiting request changes nothing,
     * so the same result arriving twice is harmless.
     */
    public void notifyPermissionsChange(Activity activity, String[] permissions, int[] grantResults) {
        if (permissions == null || grantResults == null) {
            return;
        }
        // Answers are collected and run after the walk, so an action that starts a new request
        // does not change the list while it is being iterated.
        List<Runnable> answers = new ArrayList<>();
        synchronized (mPending) {
            Iterator<PendingRequest> iterator = mPending.iterator();
            while (iterator.hasNext()) {
                final PendingRequest request = iterator.next();
                // Only names this request awaits are looked at, and a shorter grantResults ends
                // the walk early. Example: waiting [A, B], result A granted and B denied: A is
                // removed from waiting, then B removes the entry and queues onDenied(B).
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    final String permission = permissions[i];
                    if (!request.waiting.contains(permission)) {
                        continue;
                    }
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        request.waiting.remove(permission);
                    } else {
                        // Removed at the first refusal; the break skips the request's remaining
                        // names, so it is denied once, for that name.
                        iterator.remove();
                        answers.add(new Runnable() {
                            @Override
                            public void run() {
                                if (request.action != null) {
                                    request.action.onDenied(permission);
                                }
                            }
                        });
                        break;
                    }
                }
                // A denied request is already out of the list and is skipped here. Example:
                // waiting [A], result A granted: the waiting list empties and onGranted is queued.
                if (request.waiting.isEmpty() && mPending.contains(request)) {
                    iterator.remove();
                    answers.add(new Runnable() {
                        @Override
                        public void run() {
                            if (request.action != null) {
                                request.action.onGranted();
                            }
                        }
                    });
                }
            }
        }
        // Run in the order the entries were added.
        for (Runnable answer : answers) {
            answer.run();
        }
    }

    /**
     * One request: its action, which may be null, and the names not yet granted.
     */
    private static final class PendingRequest {
        final PermissionsResultAction action;
        final List<String> waiting;

        PendingRequest(PermissionsResultAction action, List<String> waiting) {
            this.action = action;
            this.waiting = waiting;
        }
    }
}
