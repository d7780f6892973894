// Stand-in for XTask (com.xuexiang.xtask), used by the served path selector: the handle start() returns.
package com.xuexiang.xtask.thread.pool.cancel;

public interface ICanceller {
}
