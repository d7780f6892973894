// Stand-in for the maker's base library (com.viterbi.common): request callback.
package com.viterbi.common.api;

import com.viterbi.common.entitys.APIException;
import com.viterbi.common.utils.LogUtil;

public class SimpleMyCallBack {
    public void onNext(Object o) {
    }

    public void onError(APIException e) {
        LogUtil.e("SimpleMyCallBack", String.valueOf(e));
    }
}
