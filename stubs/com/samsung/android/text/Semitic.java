/*
 * Stand-in for the handset maker's framework class com.samsung.android.text.Semitic, which no
 * registry serves. Only the member that this app calls is here, computed from the default locale.
 */
package com.samsung.android.text;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

public class Semitic {

    /** True when the default locale is written right to left, as Hebrew and Arabic are. */
    public static boolean isLocaleRTL() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
