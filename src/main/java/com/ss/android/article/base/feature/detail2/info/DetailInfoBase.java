/*
 * Base dialog for detail-information screens: it passes null to the ActivityDialog constructor and
 * defines DetailInfoPair, a plain mutable pair of public key and value strings.
 */
package com.ss.android.article.base.feature.detail2.info;

import com.ss.android.article.base.ui.ActivityDialog;

/**
 * Detail information's base class, holding common defination& methods
 *
 */
public class DetailInfoBase extends ActivityDialog {
    protected DetailInfoBase(){
        super(null);
    }
    public static class DetailInfoPair{
        public String key;
        public String value;
        public DetailInfoPair(String key, String value){
            this.key = key;
            this.value = value;
        }
    }
}
