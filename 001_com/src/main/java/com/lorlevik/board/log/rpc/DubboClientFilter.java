/*
 * Dubbo consumer-side filter that passes the calling thread's trace id to the provider and logs
 * each outgoing call. Before invoking, it copies ThreadContext's trace id into the RPC attachments
 * under the key that DubboProviderFilter reads back. After the call returns or throws, a finally
 * block sends one log record with the service URL, a success flag and the JSON of the arguments
 * and result.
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
 *Dubbo 消费者 记录请求日志
 * </p>
 *
 */
@Activate(group = Constants.CONSUMER, order = 26)
public class DubboClientFilter implements Filter {

    private final Logger LOG = LoggerFactory.getLogger(DubboClientFilter.class);

    @Override
    public Result invoke(Invoker<?> invoker, Invocation invocation) throws RpcException {
        Long start = TraceUtil.traceStart(ThreadContext.getTraceId());
        Result result = null;

        try {
            // Set before invoker.invoke so the attachment goes out with this call.
            RpcContext.getContext().setAttachment(TraceLogConstants.TRACE_ID_KEY, ThreadContext.getTraceId());
            result = invoker.invoke(invocation);
            return result;
        } catch (RpcException e) {
            LOG.error("[dubbo] client 调用服务异常:", e);
            throw e;
        } finally {
            // Runs on both paths. An RpcException leaves result null, so success is false and the
            // result JSON is an empty string.
            LogRecordExecutor.getInstance(start, ThreadContext.getBizType())
                    .sendHttpClientLog(invoker.getUrl().toString(), result != null, LOG,
                        LogFormater.HTTP_CLIENT_REQUEST_FORMAT,
                            JSONUtil.toJSONString(invocation.getArguments()), JSONUtil.toJSONString(result));

        }
    }
}
