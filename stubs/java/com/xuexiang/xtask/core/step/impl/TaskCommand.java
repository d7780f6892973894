// Stand-in for XTask (com.xuexiang.xtask), used by the served path selector: the work of a step.
package com.xuexiang.xtask.core.step.impl;

public abstract class TaskCommand {
    public abstract void run() throws Exception;
}
