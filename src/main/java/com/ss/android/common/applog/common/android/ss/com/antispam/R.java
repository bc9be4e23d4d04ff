package com.ss.android.common.applog.common.android.ss.com.antispam;

public final class R
{
    public static final class drawable
    {

        public static final int icon = 0x7f0202c5;
    }

    public static final class string
    {

        public static final int app_name = 0x7f0800d3;
        public static final int crc = 0x7f08014b;
    }
}
