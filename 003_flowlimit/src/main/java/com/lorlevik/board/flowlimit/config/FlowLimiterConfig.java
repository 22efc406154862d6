/*
 * Top-level limiting settings, filled through setters. The default service reads rules once, at
 * construction, and builds one router per item. It passes env unchanged to every limiter the
 * factory builds.
 */
package com.lorlevik.board.flowlimit.config;

import java.util.List;
import java.util.Map;

public class FlowLimiterConfig {

	private Map<String, Object> env;
	
	private List<LimitRuleConfigItem> rules;
	
	private Map<String, Object> limitResponse;

	public Map<String, Object> getEnv() {
		return env;
	}

	public void setEnv(Map<String, Object> env) {
		this.env = env;
	}

	public List<LimitRuleConfigItem> getRules() {
		return rules;
	}

	public void setRules(List<LimitRuleConfigItem> rules) {
		this.rules = rules;
	}

	public Map<String, Object> getLimitResponse() {
		return limitResponse;
	}

	public void setLimitResponse(Map<String, Object> limitResponse) {
		this.limitResponse = limitResponse;
	}
}
