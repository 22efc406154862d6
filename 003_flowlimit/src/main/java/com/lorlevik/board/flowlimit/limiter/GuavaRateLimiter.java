/*
 * Adapts Guava's RateLimiter to FlowLimiter at tps permits per second. acquire blocks and returns
 * the seconds slept; tryAcquire answers at once without waiting.
 */
package com.lorlevik.board.flowlimit.limiter;

import com.google.common.util.concurrent.RateLimiter;
import com.lorlevik.board.flowlimit.FlowLimiter;

public class GuavaRateLimiter implements FlowLimiter {

	private RateLimiter rateLimiter;
	
	public GuavaRateLimiter(double tps) {
		this.rateLimiter = RateLimiter.create(tps);
	}

	@Override
	public double acquire(int permits) {
		return this.rateLimiter.acquire(permits);
	}

	@Override
	public boolean tryAcquire(int permits) {
		return this.rateLimiter.tryAcquire(permits);
	}
}
