package com.ss.android.account.model;

import com.google.gson.reflect.TypeToken;

/**
 * The Gson type of one ConcernModel.
 */
public class ConcernTypeToken extends TypeToken<ConcernModel> {
}
