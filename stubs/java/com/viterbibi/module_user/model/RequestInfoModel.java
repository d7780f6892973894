// Stand-in for the maker's user module (com.viterbibi.module_user): there is no sign-in server.
package com.viterbibi.module_user.model;

import android.app.Activity;

import com.viterbi.modulenet.listener.TokenErrorBackListener;
import com.viterbibi.module_user.entity.UserInfoEntity;

public class RequestInfoModel {
    public static void getUserInfo(Activity activity, String token, TokenErrorBackListener<UserInfoEntity> listener) {
        listener.onHandlerStart();
        listener.onFailed("no server");
    }
}
