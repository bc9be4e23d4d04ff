/*
 * Parcelable repost item that exposes a type and an id.
 */
package com.ss.android.module.exposed.publish;

import android.os.Parcelable;

public interface IRetweetModel extends Parcelable {
    int getRetweetType();

    long getRetweetId();
}
