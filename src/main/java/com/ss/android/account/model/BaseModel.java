package com.ss.android.account.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Base of the account models that travel in a Parcel. It has no fields of its own, so it writes
 * and reads nothing; subclasses write theirs after it.
 */
public abstract class BaseModel implements Parcelable {

    public BaseModel() {
    }

    protected BaseModel(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
