/*
 * Dubbo provider-side filter that times and logs each incoming call under the trace id the
 * consumer sent. It reads that id from the RPC attachments set by DubboClientFilter and runs the
 * service. A finally block then sends one log record with the service URL, a success flag and the
 * JSON of the arguments and result. RpcExceptions are logged and rethrown.
 */
package com.lorlevik.board.log.rpc;

import com.alibaba.dubbo.common.Constants;
import com.alibaba.dubbo.common.extension.Activate;
import com.alibaba.dubbo.rpc.Filter;
import com.alibaba.dubbo.rpc.Invocation;
import com.alibaba.dubbo.rpc.Invoker;
import com.alibaba.dubbo.rpc.Result;
import com.alibaba.dubbo.rpc.RpcContext;
import com.alibaba.dubbo.rpc.RpcException;
import com.lorlevik.board.log.LogFormater;
import com.lorlevik.board.log.LogRecordExecutor;
import com.lorlevik.board.log.ThreadContext;
import com.lorlevik.board.log.TraceLogConstants;
import com.lorlevik.board.log.TraceUtil;
import com.lorlevik.board.log.util.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 *    dubbo 服务 提供者  记录日志
 * </p>
 *
 */
@Activate(group = Constants.PROVIDER, order = 25)
public class DubboProviderFilter implements Filter {
    private final Logger LOG = LoggerFactory.getLogger(DubboProviderFilter.class);
    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        // Null when the consumer sent no trace attachment, for example a caller without
        // DubboClientFilter.
        String traceId = RpcContext.getContext().getAttachment(TraceLogConstants.TRACE_ID_KEY);
        Long start = TraceUtil.traceStart(traceId);
        Result result = null;
        try {
            result = invoker.invoke(invocation);
            return result;
        } catch (RpcException e) {
            LOG.error("[dubbo] provider 处理异常:", e);
            throw e;
        } finally {
            // Same record as on the consumer side, but with the response format. A null result
            // gives success false and an empty result JSON.
            LogRecordExecutor.getInstance(start, ThreadContext.getBizType())
                             .sendHttpClientLog(invoker.getUrl().toString(), result != null, LOG,
                        LogFormater.HTTP_CLIENT_RESPONSE_FORMAT, JSONUtil.toJSONString(invocation.getArguments()),
                        JSONUtil.toJSONString(result));
        }
    }
}
