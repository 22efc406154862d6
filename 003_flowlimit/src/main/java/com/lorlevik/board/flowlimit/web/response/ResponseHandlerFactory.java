/*
 * Builds an initialised response handler from a parameter map.
 */
package com.lorlevik.board.flowlimit.web.response;

import java.util.Map;

public interface ResponseHandlerFactory {

	LimitResponseHandler create(Map<String, Object> params) throws Exception;
}
