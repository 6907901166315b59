// Stands for the R class of com.leon:lsettingviewlibrary (not served): the id of LSettingItem's check box.
package com.leon.lib.settingview;

public final class R {
    public static final class id {
        public static final int rightcheck = org.fennorel.reader.R.id.rightcheck;
    }
}
