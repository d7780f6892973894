// Stand-in for the maker's billing module (com.viterbi.modulepay): nothing can be bought, so the user stays unpaid
// (only a test may set paid).
package com.viterbi.modulepay.util;

import android.app.Activity;
import android.content.Intent;

import com.viterbi.common.utils.SharedPreferencesUtil;
import com.viterbi.modulepay.activity.VipActivity;

public class VTBUserVipUtil {
    private static boolean paid;

    public static boolean isVip() {
        return paid;
    }

    public static boolean needShowVip() {
        return true;
    }

    public static boolean useFunctionWithFirstFree(Activity activity) {
        String key = "free_" + activity.getClass().getName();
        if (isVip()) return true;
        if (!SharedPreferencesUtil.getBoolean(activity, key)) {
            SharedPreferencesUtil.putBoolean(activity, key, true);
            return true;
        }
        activity.startActivity(new Intent(activity, VipActivity.class));
        return false;
    }
}
