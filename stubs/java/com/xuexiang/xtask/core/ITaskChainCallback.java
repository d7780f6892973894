// Stand-in for XTask (com.xuexiang.xtask), used by the served path selector: the chain's end callbacks.
package com.xuexiang.xtask.core;

import com.xuexiang.xtask.core.param.ITaskResult;

public interface ITaskChainCallback {
    void onTaskChainCompleted(ITaskChainEngine engine, ITaskResult result);

    void onTaskChainError(ITaskChainEngine engine, ITaskResult result);
}
