/*
 * Spring MVC interceptor that limits each request before its handler runs. A subclass derives the
 * business key. preHandle asks for one permit without blocking. On refusal it lets the response
 * handler write the reply and returns false, so the handler is skipped.
 */
package com.lorlevik.board.flowlimit.web.interceptor;

import com.lorlevik.board.flowlimit.FlowLimiterService;
import com.lorlevik.board.flowlimit.web.response.LimitResponseHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public abstract class AbstractFlowLimiterInterceptor extends HandlerInterceptorAdapter {

	protected FlowLimiterService limiterService;
	protected LimitResponseHandler responseHandler;
	
	public AbstractFlowLimiterInterceptor(FlowLimiterService limiterService, LimitResponseHandler responseHandler) {
		super();
		this.limiterService = limiterService;
		this.responseHandler = responseHandler;
	}

	@Override
	public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
			throws Exception {
		String key = generateBizKey(request, handler);
		// A key that matches no rule always passes here.
		if(!limiterService.tryAcquire(key, 1)) {
			responseHandler.responseTo(request, response, key);
			return false;
		}
		return true;
	}
	
	public abstract String generateBizKey(HttpServletRequest request, Object handler);
}
