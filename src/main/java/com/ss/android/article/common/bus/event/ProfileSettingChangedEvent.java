/*
 * Bundles an avatar URL, a user name and a description into one new event and posts it on the bus.
 * Any of the three may be null, and receivers get them unchanged.
 */
package com.ss.android.article.common.bus.event;

import android.support.annotation.Nullable;

import com.ss.android.messagebus.BusProvider;

public class ProfileSettingChangedEvent {
    public String mAvatarUrl;
    public String mUserName;
    public String mUserDesc;

    public static void notifyProfileChanged(@Nullable String mIconUrl, @Nullable String mName, @Nullable String mDesc) {
        ProfileSettingChangedEvent event = new ProfileSettingChangedEvent();
        event.mAvatarUrl = mIconUrl;
        event.mUserName = mName;
        event.mUserDesc = mDesc;
        BusProvider.post(event);
    }
}
