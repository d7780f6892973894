/*
 * AI-effects screen contract: the presenter uploads the picked file and reports the result path.
 */
package com.video.etit2.ui.mime.play;

import com.viterbi.common.base.BasePresenter;
import com.viterbi.common.base.BaseView;

public interface VideoAnimContract {
    interface View extends BaseView {
        void successVideo(String path);
    }

    interface Presenter extends BasePresenter {
        void uploadVideo(String path, String mode);
    }
}
