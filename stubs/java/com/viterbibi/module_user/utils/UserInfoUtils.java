// Stand-in for the maker's user module (com.viterbibi.module_user): stored user (Gson JSON under the "user_info" key).
package com.viterbibi.module_user.utils;

import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.viterbi.common.utils.SharedPreferencesUtil;
import com.viterbibi.module_user.entity.UserInfoEntity;

public class UserInfoUtils {
    private static final UserInfoUtils INSTANCE = new UserInfoUtils();

    public static UserInfoUtils getInstance() {
        return INSTANCE;
    }

    public UserInfoEntity getUserInfoEntity() {
        String json = SharedPreferencesUtil.sp(Utils.getApp()).getString("user_info", null);
        return json == null ? null : new Gson().fromJson(json, UserInfoEntity.class);
    }
}
