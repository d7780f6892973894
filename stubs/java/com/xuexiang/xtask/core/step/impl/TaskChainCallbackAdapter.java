// Stand-in for XTask (com.xuexiang.xtask), used by the served path selector: callbacks that do nothing unless overridden.
package com.xuexiang.xtask.core.step.impl;

import com.xuexiang.xtask.core.ITaskChainCallback;
import com.xuexiang.xtask.core.ITaskChainEngine;
import com.xuexiang.xtask.core.param.ITaskResult;

public class TaskChainCallbackAdapter implements ITaskChainCallback {
    public void onTaskChainCompleted(ITaskChainEngine engine, ITaskResult result) {
    }

    public void onTaskChainError(ITaskChainEngine engine, ITaskResult result) {
    }
}
