/*
 * Main screen contract.
 */
package com.video.etit2.ui.mime.main;

import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.BaseView;

/**
 * The main view receives network state changes as a boolean; the presenter adds nothing to
 * BasePresenter.
 */
public interface MainContract {
    interface View extends BaseView {
        void networkstateChange(boolean is);
    }

    interface Presenter extends BasePresenter {
    }
}
