/*
 * Picks the handler class from the policyClass entry of a non-null map. It falls back to the JSON
 * handler when that entry is absent, blank or not a String. It then loads the class reflectively,
 * builds it with its no-arg constructor and calls init with the same map before returning it.
 */
package com.lorlevik.board.flowlimit.web.response.impl;

import com.lorlevik.board.flowlimit.web.response.LimitResponseHandler;
import com.lorlevik.board.flowlimit.web.response.ResponseHandlerFactory;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class DefaultResponseHandlerFactory implements ResponseHandlerFactory {

	public static final String DEFAULT_POLICY_CLASS = JsonLimitResponseHandler.class.getName();
	
	@Override
	public LimitResponseHandler create(Map<String, Object> params) throws Exception {
		Object policy = params.get("policyClass");
		String policyClass = DEFAULT_POLICY_CLASS;
		if(policy instanceof String && !StringUtils.isBlank((String)policy)) {
			policyClass = (String)policy;
		}
		Class<?> clazz = getClass().getClassLoader().loadClass(policyClass);
		LimitResponseHandler handler = (LimitResponseHandler)clazz.newInstance();
		handler.init(params);
		return handler;
	}

}
