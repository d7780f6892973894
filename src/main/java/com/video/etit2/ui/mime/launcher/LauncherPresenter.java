/*
 * Splash presenter: once the privacy terms are accepted there is nothing left to wait for, so
 * it sends the view on to the main screen.
 */
package com.video.etit2.ui.mime.launcher;

public class LauncherPresenter implements LauncherContract.Presenter {
    private final LauncherContract.View view;

    public LauncherPresenter(LauncherContract.View view) {
        this.view = view;
    }

    @Override
    public void initWithPermissions() {
        view.toMain();
    }
}
