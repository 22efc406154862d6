/*
 * Routes a business key to the rule's group key when the rule's regex matches the entire key. For
 * example, pattern /api/.* maps /api/user to the rule's key but not /v1/api/user. Null or
 * non-matching keys yield null.
 */
package com.lorlevik.board.flowlimit.router;

import com.lorlevik.board.flowlimit.LimiterRouter;
import com.lorlevik.board.flowlimit.config.LimitRuleConfigItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexLimiterRouter implements LimiterRouter {

	private Pattern pattern;
	
	private LimitRuleConfigItem configItem;
	
	public RegexLimiterRouter(LimitRuleConfigItem configItem) {
		super();
		this.configItem = configItem;
		this.pattern = Pattern.compile(configItem.getPattern());
	}

	@Override
	public String route(String bizKey) {
		if(bizKey == null) {
			return null;
		}
		Matcher matcher = pattern.matcher(bizKey);
		if(matcher.matches()) {
			return configItem.getKey();
		}
		return null;
	}
}
