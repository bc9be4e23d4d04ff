/*
 * Single-method contract that supplies a title string.
 */
package com.bytedance.article.common.pinterface.detail;

public interface TitleProvider {

	String getTitle();
}
