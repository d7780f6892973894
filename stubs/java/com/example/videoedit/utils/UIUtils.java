// Stand-in for the maker's edit module (com.example.videoedit): dp conversion and string lookup.
package com.example.videoedit.utils;

import android.content.res.Resources;

import com.blankj.utilcode.util.Utils;

public class UIUtils {
    public static int dp2Px(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static String getString(int resId) {
        return Utils.getApp().getString(resId);
    }
}
