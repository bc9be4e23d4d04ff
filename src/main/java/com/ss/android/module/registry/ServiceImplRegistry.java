/*
 * Static table that maps service interfaces to the fully qualified names of their implementations,
 * filled once when the class loads. ServiceLocator.getService reads it to create an implementation
 * by reflection when none is registered yet. getServiceOrProxy reads it for the name it reports on
 * failure. An interface missing from this table can only be obtained after code registers an
 * instance of it directly.
 */
package com.ss.android.module.registry;

import com.ss.android.common.businessinterface.feedback.IFeedbackService;
import com.ss.android.common.businessinterface.share.IShareService;
import com.ss.android.module.depend.ActivityResultListener;
import com.ss.android.module.depend.ContextChecker;
import com.ss.android.module.depend.IFlutterDepend;
import com.ss.android.module.depend.IVideoDepend;
import com.ss.android.module.depend.RepostDepend;

import java.util.HashMap;

public class ServiceImplRegistry {

    /**
     * Each value must name a class that implements its key and has a public no-argument
     * constructor, because getService creates it with newInstance.
     */
    public static HashMap<Class, String> implClassNames = new HashMap<>();

    static {
        implClassNames.put(IVideoDepend.class, "com.ss.android.video.VideoDependImpl");
        implClassNames.put(ContextChecker.class, "com.ss.android.reactnative.ReactDependImpl");
        implClassNames.put(IShareService.class, "com.ss.android.share.common.share.external.ShareServiceImpl");
        implClassNames.put(IFeedbackService.class, "com.ss.android.newmedia.feedback.external.service.FeedbackServiceImpl");

        implClassNames.put(RepostDepend.class, "com.ss.android.wenda.repost.RepostPublishImpl");

        implClassNames.put(ActivityResultListener.class, "com.ss.android.contact.MentionDependImpl");

        implClassNames.put(IFlutterDepend.class, "com.ss.android.flutter.FlutterDependImpl");
    }
}
