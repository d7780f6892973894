// Stand-in for XTask (com.xuexiang.xtask), used by the served path selector: a chain's result (none is passed).
package com.xuexiang.xtask.core.param;

public interface ITaskResult {
}
