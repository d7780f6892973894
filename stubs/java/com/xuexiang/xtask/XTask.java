// Stand-in for XTask (com.xuexiang.xtask), used by the served path selector: runs task chains.
package com.xuexiang.xtask;

import android.os.Handler;
import android.os.Looper;

import com.xuexiang.xtask.api.TaskChainEngine;
import com.xuexiang.xtask.api.step.XTaskStep;
import com.xuexiang.xtask.core.step.impl.TaskCommand;

public class XTask {
    /**
     * Empty here; the real XTask.debug toggles the library's debug logging.
     */
    public static void debug(boolean debug) {
    }

    public static boolean postToMain(Runnable runnable) {
        return new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static XTaskStep getTask(TaskCommand command) {
        return new XTaskStep(command);
    }

    public static TaskChainEngine getTaskChain() {
        return new TaskChainEngine();
    }
}
