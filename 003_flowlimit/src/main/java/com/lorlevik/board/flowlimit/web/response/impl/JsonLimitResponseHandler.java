/*
 * Replies to rejected requests with a fixed JSON body. init serialises the value entry of params
 * once with fastjson, and responseTo prints that cached string, so init must run first.
 */
package com.lorlevik.board.flowlimit.web.response.impl;

import com.alibaba.fastjson.JSON;
import com.lorlevik.board.flowlimit.web.response.LimitResponseHandler;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JsonLimitResponseHandler implements LimitResponseHandler {

	String responseValueString;
	@Override
	public void init(Map<String, Object> params) throws Exception {
		this.responseValueString = JSON.toJSONString(params.get("value"));
	}

	@Override
	public void responseTo(HttpServletRequest request, HttpServletResponse response, String bizKey) throws Exception {
		response.getWriter().print(responseValueString);
	}

}
