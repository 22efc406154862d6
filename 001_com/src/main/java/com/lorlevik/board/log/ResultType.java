package com.lorlevik.board.log;

/**
 * 结果类型
 */
public enum  ResultType {
    /**
     * 成功
     */
    T,
    /**
     * 失败
     */
    F
}
