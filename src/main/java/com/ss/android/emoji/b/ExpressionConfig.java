/*
 * Contract exposing one long interval value for the user expression configuration.
 */
package com.ss.android.emoji.b;

public interface ExpressionConfig {

    long getUserExpressionConfigInterval();

}
