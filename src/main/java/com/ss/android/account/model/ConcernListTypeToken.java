package com.ss.android.account.model;

import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The Gson type of a list of ConcernModel.
 */
public class ConcernListTypeToken extends TypeToken<List<ConcernModel>> {
}
