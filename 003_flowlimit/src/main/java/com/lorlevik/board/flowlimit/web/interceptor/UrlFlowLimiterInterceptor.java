/*
 * Keys each request by its servlet path, so rule patterns are matched against that path, which
 * carries no query string.
 */
package com.lorlevik.board.flowlimit.web.interceptor;

import com.lorlevik.board.flowlimit.FlowLimiterService;
import com.lorlevik.board.flowlimit.web.response.LimitResponseHandler;

import javax.servlet.http.HttpServletRequest;

public class UrlFlowLimiterInterceptor extends AbstractFlowLimiterInterceptor {

	public UrlFlowLimiterInterceptor(FlowLimiterService limiterService, LimitResponseHandler responseHandler) {
		super(limiterService, responseHandler);
	}

	@Override
	public String generateBizKey(HttpServletRequest request, Object handler) {
		return request.getServletPath();
	}
}
