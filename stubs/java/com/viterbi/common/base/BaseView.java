// Stand-in for the maker's base library (com.viterbi.common): base view of the MVP contracts.
package com.viterbi.common.base;

public interface BaseView {
    void hideLoading();
}
