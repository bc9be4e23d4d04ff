/*
 * Holds two int block flags that TTUser.forward2User copies onto User.
 */
package com.ss.android.wenda.api.entity.ugc.user;

import java.io.Serializable;

public class UserBlock implements Serializable {
    public int is_blocking;
    public int is_blocked;
}
