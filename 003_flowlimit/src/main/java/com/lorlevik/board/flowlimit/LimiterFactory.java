/*
 * Builds the limiter for one rule, given its rate and the shared env.
 */
package com.lorlevik.board.flowlimit;

import com.lorlevik.board.flowlimit.config.LimitRuleConfigItem;

import java.util.Map;

public interface LimiterFactory {

	FlowLimiter create(LimitRuleConfigItem configItem, double tps, Map<String, Object> env);
}
