package com.ss.android.account.model;

/**
 * The data of the profile count-info reply (/user/profile/count_info/v2/). No caller reads a field
 * of it, so none is mapped.
 */
public class UserProfileInfoModel {
}
