/*
 * Wires a config and a limiter factory into the default service; each call yields a new service
 * with its own limiter cache.
 */
package com.lorlevik.board.flowlimit;

import com.lorlevik.board.flowlimit.config.FlowLimiterConfig;
import com.lorlevik.board.flowlimit.service.impl.DefaultFlowLimiterServiceImpl;

public class FlowLimiterManager {

	public FlowLimiterService create(FlowLimiterConfig config, LimiterFactory limiterFactory) {
		return new DefaultFlowLimiterServiceImpl(limiterFactory, config);
	}
}
