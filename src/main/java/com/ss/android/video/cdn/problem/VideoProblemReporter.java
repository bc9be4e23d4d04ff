package com.ss.android.video.cdn.problem;

/**
 * Collects the playback problems reported while the video check screen is open; there is no
 * reporter (getInstance gives null) while it is closed.
 */
public class VideoProblemReporter {
    private static VideoProblemReporter instance;

    private final VideoProblemActivity activity;

    private VideoProblemReporter(VideoProblemActivity activity) {
        this.activity = activity;
    }

    public static synchronized VideoProblemReporter getInstance() {
        return instance;
    }

    static synchronized void attach(VideoProblemActivity activity) {
        instance = new VideoProblemReporter(activity);
    }

    static synchronized void detach(VideoProblemActivity activity) {
        if (instance != null && instance.activity == activity) {
            instance = null;
        }
    }

    public void report(String problem) {
        activity.onProblemReported(problem);
    }
}
