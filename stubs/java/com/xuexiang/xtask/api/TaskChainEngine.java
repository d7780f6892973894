// Stand-in for XTask (com.xuexiang.xtask), used by the served path selector: a chain of steps run in order on the calling thread, then its callback.
package com.xuexiang.xtask.api;

import com.xuexiang.xtask.core.ITaskChainCallback;
import com.xuexiang.xtask.core.ITaskChainEngine;
import com.xuexiang.xtask.core.step.ITaskStep;
import com.xuexiang.xtask.thread.pool.cancel.ICanceller;

import java.util.ArrayList;
import java.util.List;

public class TaskChainEngine implements ITaskChainEngine, ICanceller {
    private final List<ITaskStep> steps = new ArrayList<>();
    private ITaskChainCallback callback;

    public TaskChainEngine addTask(ITaskStep step) {
        steps.add(step);
        return this;
    }

    public TaskChainEngine setTaskChainCallback(ITaskChainCallback callback) {
        this.callback = callback;
        return this;
    }

    public ICanceller start() {
        try {
            for (ITaskStep step : steps) step.doTask();
        } catch (Exception e) {
            if (callback != null) callback.onTaskChainError(this, null);
            return this;
        }
        if (callback != null) callback.onTaskChainCompleted(this, null);
        return this;
    }
}
