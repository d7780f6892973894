// Stand-in for XTask (com.xuexiang.xtask), used by the served path selector: one step of a chain.
package com.xuexiang.xtask.core.step;

public interface ITaskStep {
    void doTask() throws Exception;
}
