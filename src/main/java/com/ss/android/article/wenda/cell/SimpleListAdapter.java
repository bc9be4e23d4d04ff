/*
 * Concrete BaseListAdapter2 with no additions, usable directly for any AdapterItem type.
 */
package com.ss.android.article.wenda.cell;

public class SimpleListAdapter<C extends AdapterItem> extends BaseListAdapter2<C> {
}
