/*
 * The dialog is shown on the calling thread; the optional step and the blocking FFmpeg run then
 * happen inside Observable.create on an io thread, with title and progress pushed to the dialog
 * builder through the UI thread. onEnd emits the result code, which reaches the subscriber on the
 * main thread, where the dialog closes and VTBStringUtils.save decides whether the activity
 * finishes. A throwable raised in the chain instead closes the dialog and shows the failure toast.
 */
package com.video.etit2.utils;

import android.app.Activity;

import com.blankj.utilcode.util.ThreadUtils;
import com.frank.ffmpeg.dialog.FFmepgProgressDialog;
import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;
import com.viterbi.common.utils.ToastUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * The save step of the tool screens: runs an FFmpeg command on an io thread behind the progress
 * dialog, then records the output in history and closes the screen. before, when given, runs first
 * on the same thread.
 */
public class FFmpegSaveTask {
    public static void run(Activity activity, FFmepgProgressDialog.Builder builder, FFmepgProgressDialog dialog,
                           String title, String[] cmd, String outPath, Runnable before) {
        // Must be called on the main thread, since it shows a dialog.
        dialog.show();
        Observable.create(emitter -> {
                    if (before != null) {
                        // An exception from before goes to the error branch, and FFmpeg is never
                        // run.
                        before.run();
                    }
                    // executeSync blocks this io thread until FFmpeg finishes, which keeps the
                    // emitter open until onEnd.
                    new FFmpegHandler(null).executeSync(cmd, new OnHandleListener() {
                        @Override
                        public void onBegin() {
                            ThreadUtils.runOnUiThread(() -> builder.setTitle(title));
                        }

                        @Override
                        public void onProgress(int progress, int duration) {
                            ThreadUtils.runOnUiThread(() -> builder.setProgress(progress));
                        }

                        @Override
                        public void onMsg(String msg) {
                        }

                        @Override
                        public void onEnd(int resultCode, String resultMsg) {
                            emitter.onNext(resultCode);
                            emitter.onComplete();
                        }
                    });
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(o -> {
                    dialog.dismiss();
                    // If save returns false, the dialog is gone but the screen stays open.
                    if (VTBStringUtils.save(activity, outPath)) {
                        activity.finish();
                    }
                }, e -> {
                    dialog.dismiss();
                    ToastUtils.showShort("处理失败");
                });
    }
}
