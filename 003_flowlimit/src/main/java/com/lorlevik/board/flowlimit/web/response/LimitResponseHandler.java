/*
 * Writes the reply for a rejected request; the default factory calls init once with the configured
 * parameters before handing the handler out.
 */
package com.lorlevik.board.flowlimit.web.response;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface LimitResponseHandler {

	void init(Map<String, Object> params) throws Exception;
	
	void responseTo(HttpServletRequest request, HttpServletResponse response, String bizKey) throws Exception;
}
