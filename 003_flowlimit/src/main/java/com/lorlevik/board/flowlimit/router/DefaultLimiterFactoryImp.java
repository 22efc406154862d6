/*
 * Default factory that builds a Guava limiter from the rule's tps alone. The rule item and env are
 * accepted but not consulted, so every rule gets the same limiter type.
 */
package com.lorlevik.board.flowlimit.router;

import com.lorlevik.board.flowlimit.FlowLimiter;
import com.lorlevik.board.flowlimit.LimiterFactory;
import com.lorlevik.board.flowlimit.config.LimitRuleConfigItem;
import com.lorlevik.board.flowlimit.limiter.GuavaRateLimiter;

import java.util.Map;

public class DefaultLimiterFactoryImp implements LimiterFactory {

	@Override
	public FlowLimiter create(LimitRuleConfigItem limitRuleConfigItem, double tps, Map<String, Object> env) {
		return new GuavaRateLimiter(tps);
	}
}
