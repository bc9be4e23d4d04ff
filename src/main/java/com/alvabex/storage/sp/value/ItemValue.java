package com.alvabex.storage.sp.value;

/**
 * A new value for a stored settings item, handed to the item to apply.
 */
public class ItemValue {
}
