/*
 * Builds FlowLimiterService instances from rule lists through FlowLimiterManager and
 * DefaultLimiterFactoryImp, then checks how keys match rules. Keys matched by the same rule share
 * one limit. A key that no rule matches passes repeatedly with zero wait. A rule can name a router
 * class instead of a pattern, and an unknown router class makes creation throw
 * IllegalArgumentException.
 */
package com.lorlevik.board.flowlimit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlevik.board.flowlimit.config.FlowLimiterConfig;
import com.lorlevik.board.flowlimit.config.LimitRuleConfigItem;
import com.lorlevik.board.flowlimit.router.DefaultLimiterFactoryImp;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FlowLimiterServiceTest {

	/**
	 * Routes every key that starts with "user:" to the key "user".
	 */
	public static class PrefixRouter implements LimiterRouter {
		/**
		 * The rule names this class by its class name, and the service is given a constructor that
		 * takes the rule item; the item is not used.
		 */
		public PrefixRouter(LimitRuleConfigItem configItem) {
		}

		@Override
		public String route(String bizKey) {
			// user:1 and user:2 both route to "user" and so share one permit, while other keys get
			// null here and fall through to the next rule.
			return bizKey.startsWith("user:") ? "user" : null;
		}
	}

	private static FlowLimiterService service(LimitRuleConfigItem... rules) {
		FlowLimiterConfig config = new FlowLimiterConfig();
		config.setRules(Arrays.asList(rules));
		return new FlowLimiterManager().create(config, new DefaultLimiterFactoryImp());
	}

	@Test
	void firstMatchingRuleLimitsItsKey() {
		FlowLimiterService service = service(new LimitRuleConfigItem("/api/a.*", null, "a", 1, null),
				new LimitRuleConfigItem("/api/.*", "", "all", 1000, null));
		assertTrue(service.tryAcquire("/api/a1", 1));
		assertFalse(service.tryAcquire("/api/a1", 1));
		// /api/a2 also matches the first pattern, so it shares the limit /api/a1 just used up.
		// /api/b skips that pattern and is admitted by the second rule at rate 1000.
		assertFalse(service.tryAcquire("/api/a2", 1));
		assertTrue(service.tryAcquire("/api/b", 1));
		for (int i = 0; i < 5; i++) {
			assertTrue(service.tryAcquire("/other", 1));
			assertEquals(0, service.acquire("/other", 1));
		}
	}

	@Test
	void acquireWaitsForItsPermit() {
		FlowLimiterService service = service(new LimitRuleConfigItem("/slow", null, "slow", 1, null));
		service.acquire("/slow", 1);
		// acquire returns the time waited; the second call at rate 1 is expected to wait more than
		// half a unit.
		assertTrue(service.acquire("/slow", 1) > 0.5);
	}

	@Test
	void ruleRouterClassDecidesTheMatch() {
		FlowLimiterService service = service(new LimitRuleConfigItem(null, PrefixRouter.class.getName(), "ignored", 1, null),
				new LimitRuleConfigItem(".*", null, " ", 1, null));
		assertTrue(service.tryAcquire("user:1", 1));
		assertFalse(service.tryAcquire("user:2", 1));
		assertTrue(service.tryAcquire("order:1", 1));
		assertTrue(service.tryAcquire("order:1", 1));
		assertThrows(IllegalArgumentException.class, () -> service(new LimitRuleConfigItem(".*", "no.such.Router", "x", 1, null)));
	}
}
