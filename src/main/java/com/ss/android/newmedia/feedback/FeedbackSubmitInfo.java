/*
 * Holds one feedback submission; the submit screen fills contact, content, imagePath and appKey.
 */
package com.ss.android.newmedia.feedback;

public class FeedbackSubmitInfo {
    public String contact;
    public String content;
    public String imagePath;
    public String appKey;
    public long timestamp;
    public String appVersion;
    public String osVersion;
}
