// Stand-in for RxFFmpeg's RxFFmpegInvoke: runs the machine's ffmpeg synchronously.
package io.microshow.rxffmpeg;

import com.frank.ffmpeg.handler.FFmpegHandler;
import com.frank.ffmpeg.listener.OnHandleListener;

/**
 * Wraps the listener so FFmpegHandler.executeSync reports to it: end code 0 calls onFinish, any
 * other calls onError, and onCancel is never called.
 */
public class RxFFmpegInvoke {
    private static final RxFFmpegInvoke INSTANCE = new RxFFmpegInvoke();

    public interface IFFmpegListener {
        void onFinish();

        void onProgress(int progress, long progressTime);

        void onCancel();

        void onError(String message);
    }

    public static RxFFmpegInvoke getInstance() {
        return INSTANCE;
    }

    /** Blocks until ffmpeg exits and returns its exit code; listener may be null. */
    public int runCommand(String[] command, IFFmpegListener listener) {
        return new FFmpegHandler(null).executeSync(command, listener == null ? null : new OnHandleListener() {
            public void onBegin() {
            }

            public void onMsg(String msg) {
            }

            public void onProgress(int progress, int duration) {
                listener.onProgress(progress, duration * (long) progress / 100);
            }

            public void onEnd(int code, String msg) {
                if (code == 0) listener.onFinish();
                else listener.onError(msg);
            }
        });
    }
}
