/*
 * One limiting rule: how to match a business key, which group key it yields, and at what rate. The
 * default regex router matches pattern against the whole key and returns key, so rules that share
 * a key share one limiter. A blank routerClass selects that regex router. tps goes to the limiter
 * factory, and the Guava limiter treats it as permits per second.
 */
package com.lorlevik.board.flowlimit.config;

public class LimitRuleConfigItem {

	/**
	 * 限流资源匹配正则表达式
	 */
	private String pattern;
	
	/**
	 * 路由器全类名
	 */
	private String routerClass;

	private String key;
	
	private double tps;
	
	/**
	 * 限流资源对象全类名
	 */
	private String limiterClass;
	
	public LimitRuleConfigItem() {
		super();
	}

	public LimitRuleConfigItem(String pattern, String routerClass, String key, double tps, String limiterClass) {
		super();
		this.pattern = pattern;
		this.routerClass = routerClass;
		this.key = key;
		this.tps = tps;
		this.limiterClass = limiterClass;
	}

	public String getPattern() {
		return pattern;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public String getRouterClass() {
		return routerClass;
	}

	public void setRouterClass(String routerClass) {
		this.routerClass = routerClass;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public double getTps() {
		return tps;
	}

	public void setTps(double tps) {
		this.tps = tps;
	}

	public String getLimiterClass() {
		return limiterClass;
	}

	public void setLimiterClass(String limiterClass) {
		this.limiterClass = limiterClass;
	}
}
