package com.ss.android.account.model;

import com.google.gson.reflect.TypeToken;

/**
 * The Gson type of a ConcernResponseModel.
 */
public class ConcernResponseTypeToken extends TypeToken<ConcernResponseModel> {
}
