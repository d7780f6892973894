// Stand-in for XTask (com.xuexiang.xtask), used by the served path selector: the chain type callbacks receive.
package com.xuexiang.xtask.core;

public interface ITaskChainEngine {
}
