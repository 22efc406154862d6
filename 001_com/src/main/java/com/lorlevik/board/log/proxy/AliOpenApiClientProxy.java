/*
 * Wraps the Alipay SDK client so every request made through the three-argument execute is timed
 * and reported to LogRecordExecutor. The one- and two-argument overloads both funnel into that
 * method and supply the appAuthCode stored at construction as the app auth token. Inside, the
 * request is tagged with the proxy's class name as terminal info and sent by the SDK. Then, in a
 * finally block, it is logged with the server URL, a success flag, the sub code and sub message,
 * and both request and response as JSON.
 */
package com.lorlevik.board.log.proxy;

import com.alipay.api.AlipayApiException;
import com.alipay.api.AlipayRequest;
import com.alipay.api.AlipayResponse;
import com.alipay.api.DefaultAlipayClient;
import com.lorlevik.board.log.LogFormater;
import com.lorlevik.board.log.LogRecordExecutor;
import com.lorlevik.board.log.ThreadContext;
import com.lorlevik.board.log.TraceUtil;
import com.lorlevik.board.log.util.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliOpenApiClientProxy extends DefaultAlipayClient {
    private final Logger LOG = LoggerFactory.getLogger(AliOpenApiClientProxy.class);

    private String serverUrl;
    /**
     * Null when the seven-argument constructor is used, in which case the shorter execute
     * overloads pass a null app auth token.
     */
    private String appAuthCode;

    public AliOpenApiClientProxy(String serverUrl, String appId, String privateKey, String format, String charset, String alipayPublicKey, String signType) {
        super(serverUrl, appId, privateKey, format, charset, alipayPublicKey, signType);
        this.serverUrl = serverUrl;
    }
    public AliOpenApiClientProxy(String serverUrl, String appId, String privateKey, String format, String charset, String alipayPublicKey, String signType, String appAuthCode) {
        super(serverUrl, appId, privateKey, format, charset, alipayPublicKey, signType);
        this.serverUrl = serverUrl;
        this.appAuthCode = appAuthCode;
    }

    /**
     * Sends with a null auth token; the app auth token is the stored appAuthCode.
     */
    public <T extends AlipayResponse> T execute(AlipayRequest<T> tAlipayRequest) throws AlipayApiException {
        return this.execute(tAlipayRequest, null, this.appAuthCode);
    }

    public <T extends AlipayResponse> T execute(AlipayRequest<T> tAlipayRequest, String accessToken) throws AlipayApiException {
        return this.execute(tAlipayRequest, accessToken, this.appAuthCode);
    }

    @Override
    public <T extends AlipayResponse> T execute(AlipayRequest<T> tAlipayRequest, String authToken, String appAuthToken) throws AlipayApiException {
        // The start time from TraceUtil.traceStart is handed to LogRecordExecutor in the finally
        // block, so it must be taken before the SDK call.
        Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
        T rsp = null;
        try {
            // getSimpleName follows the runtime class, so a subclass of this proxy tags its
            // requests with its own name.
            tAlipayRequest.setTerminalInfo(this.getClass().getSimpleName());
            rsp = super.execute(tAlipayRequest, authToken, appAuthToken);
        } catch (AlipayApiException e) {
            LOG.error("请求支付宝接口处理失败", e);
            throw e;
        } finally {
            if (rsp != null) {
                LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendAlipayClientLog(serverUrl, rsp.isSuccess(), rsp.getSubCode(), rsp.getSubMsg(), LOG,
                        LogFormater.ALIPAY_FORMAT, JSONUtil.toJSONString(tAlipayRequest), JSONUtil.toJSONString(rsp));
            }else{
                // A null response is logged as a failure with sub code "-1", whether it came from
                // an exception, which is then rethrown, or a null return.
                LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendAlipayClientLog(serverUrl, false, "-1", "系统异常", LOG,
                        LogFormater.ALIPAY_FORMAT, JSONUtil.toJSONString(tAlipayRequest), JSONUtil.toJSONString(rsp));
            }
        }
        return rsp;
    }
}
