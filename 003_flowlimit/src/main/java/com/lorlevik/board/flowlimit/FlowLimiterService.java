/*
 * Permit requests keyed by a business string, which the implementation resolves to a limiter.
 */
package com.lorlevik.board.flowlimit;

public interface FlowLimiterService {

	/**
	 * @return 获取资源等待时间，无匹配限流器时返回0
	 */
	double acquire(String bizKey, int permits);
	
	boolean tryAcquire(String bizKey, int permits);
}
