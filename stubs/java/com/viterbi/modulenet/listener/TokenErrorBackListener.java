// Stand-in for the maker's network module (com.viterbi.modulenet): request result listener.
package com.viterbi.modulenet.listener;

public interface TokenErrorBackListener<T> {
    void tokenError(int code, String msg);

    void onSuccess(T data);

    void onFailed(String msg);

    void onHandlerStart();
}
