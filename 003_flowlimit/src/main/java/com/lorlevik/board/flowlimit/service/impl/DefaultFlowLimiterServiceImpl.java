/*
 * Resolves a business key to a shared rate limiter and applies it. The constructor builds one
 * router per configured rule, in rule order, and getLimiter asks each router in turn; the first
 * non-blank group key wins. Limiters are created lazily per group key through the factory and
 * cached for the service's lifetime. A later rule that returns an already cached key therefore
 * reuses the first rule's limiter and rate. Keys that no router claims pass unlimited.
 */
package com.lorlevik.board.flowlimit.service.impl;

import com.lorlevik.board.flowlimit.FlowLimiter;
import com.lorlevik.board.flowlimit.FlowLimiterService;
import com.lorlevik.board.flowlimit.LimiterFactory;
import com.lorlevik.board.flowlimit.LimiterRouter;
import com.lorlevik.board.flowlimit.config.FlowLimiterConfig;
import com.lorlevik.board.flowlimit.config.LimitRuleConfigItem;
import com.lorlevik.board.flowlimit.router.RegexLimiterRouter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class DefaultFlowLimiterServiceImpl implements FlowLimiterService {

	private static class RouterPair {

		LimiterRouter router;

		LimitRuleConfigItem configItem;

		public RouterPair() {
			super();
		}

		public RouterPair(LimiterRouter router, LimitRuleConfigItem configItem) {
			super();
			this.router = router;
			this.configItem = configItem;
		}

		public LimiterRouter getRouter() {
			return router;
		}

		public void setRouter(LimiterRouter router) {
			this.router = router;
		}

		public LimitRuleConfigItem getConfigItem() {
			return configItem;
		}

		public void setConfigItem(LimitRuleConfigItem configItem) {
			this.configItem = configItem;
		}
		
	}
	
	
	public static final String DEFAULT_ROUTER_CLASS = RegexLimiterRouter.class.getName();
	
	private LimiterFactory limiterFactory;
	
	private FlowLimiterConfig config;
	
	/**
	 * Request threads write this map concurrently; computeIfAbsent keeps it to one limiter per
	 * group key.
	 */
	private Map<String, FlowLimiter> limiters = new ConcurrentHashMap<>();
	/**
	 * Filled only in the constructor and afterwards only read by request threads.
	 */
	private List<RouterPair> routers = new ArrayList<>();

	public DefaultFlowLimiterServiceImpl(LimiterFactory limiterFactory, FlowLimiterConfig config) {
		this.limiterFactory = limiterFactory;
		this.config = config;
		// Rules must be non-null, and a router that cannot be built aborts construction with
		// IllegalArgumentException.
		for(LimitRuleConfigItem rule : config.getRules()) {
			routers.add(createRouter(rule));
		}
	}

	@Override
	public double acquire(String bizKey, int permits) {
		FlowLimiter limiter = getLimiter(bizKey);
		if(limiter != null) {
			return limiter.acquire(permits);
		}
		// No rule matched, so the caller waited zero seconds.
		return 0;
	}

	@Override
	public boolean tryAcquire(String bizKey, int permits) {
		FlowLimiter limiter = getLimiter(bizKey);
		if(limiter != null) {
			return limiter.tryAcquire(permits);
		}
		// Keys that match no rule are never rejected.
		return true;
	}

	private FlowLimiter getLimiter(String bizKey) {
		for(RouterPair pair : routers) {
			String groupKey = pair.getRouter().route(bizKey);
			if(!StringUtils.isBlank(groupKey)) {
				// The limiter is built only when the key is absent, from the item of the rule that
				// matched first, and its rate stays fixed after that.
				return limiters.computeIfAbsent(groupKey, k -> {
					return createLimiter(pair.configItem);
				});
			}
		}
		return null;
	}
	
	private FlowLimiter createLimiter(LimitRuleConfigItem item) {
		return item != null ? limiterFactory.create(item, item.getTps(), config.getEnv()) : null;
	}
	
	private RouterPair createRouter(LimitRuleConfigItem configItem) {
		// A blank routerClass falls back to the regex router; the class needs a (LimitRuleConfigItem) constructor.
		String routerClass = StringUtils.isBlank(configItem.getRouterClass()) ? DEFAULT_ROUTER_CLASS : configItem.getRouterClass();
		try {
			Class<?> clazz = getClass().getClassLoader().loadClass(routerClass);
			LimiterRouter router = (LimiterRouter)clazz.getConstructor(LimitRuleConfigItem.class).newInstance(configItem);
			return new RouterPair(router, configItem);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("路由器创建失败: " + routerClass, e);
		}
	}
}
