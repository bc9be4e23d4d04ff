package com.ss.android.common.app.permission;

/**
 * Permission request hooks of API 23 activities.
 */
public class ActivityCompatApi23 {
    /**
     * Checks that a request code fits the bits an activity leaves to its own requests.
     */
    public interface RequestPermissionsRequestCodeValidator {
        void validateRequestPermissionsRequestCode(int requestCode);
    }
}
