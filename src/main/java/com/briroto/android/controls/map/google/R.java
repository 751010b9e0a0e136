package com.briroto.android.controls.map.google;

public final class R
{
    public static final class string
    {
        public static int app_name = 2131886410;
    }

    public static final class raw
    {
        public static int night_style = 2131820550; 
        public static int standard_style = 2131820558; 
    }

    public static final class style
    {
        public static int AppBaseTheme = 2131951629;
        public static int AppTheme = 2131951630; 
    }
}
