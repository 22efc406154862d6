/*
 * Contract for a single rate limiter that hands out permits to callers.
 */
package com.lorlevik.board.flowlimit;

public interface FlowLimiter {

	double acquire(int permits);
	
	boolean tryAcquire(int permits);
}
