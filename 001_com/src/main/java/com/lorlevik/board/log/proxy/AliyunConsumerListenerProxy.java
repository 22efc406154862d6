/*
 * Decorates an ONS MessageListener so each delivered message runs under a trace id and is logged
 * after consumption. The trace id is read from the message's user properties under
 * TraceLogConstants.TRACE_ID_KEY, which AliyunProducerImplProxy sets on send. The wrapped
 * listener's Action is returned unchanged; any exception it throws is logged and turned into
 * ReconsumeLater.
 */
package com.lorlevik.board.log.proxy;

import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.ConsumeContext;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;
import com.lorlevik.board.log.LogFormater;
import com.lorlevik.board.log.LogRecordExecutor;
import com.lorlevik.board.log.ThreadContext;
import com.lorlevik.board.log.TraceLogConstants;
import com.lorlevik.board.log.TraceUtil;
import com.lorlevik.board.log.util.JSONUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliyunConsumerListenerProxy implements MessageListener {
    private final Logger LOG = LoggerFactory.getLogger(this.getClass());
    private MessageListener messageListener;

    public AliyunConsumerListenerProxy(MessageListener messageListener) {
        this.messageListener = messageListener;
    }

    @Override
    public Action consume(Message message, ConsumeContext consumeContext) {
        // The start time is taken under the thread's existing trace id, before the message's own
        // trace id is applied below.
        Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
        Action result = null;
        try {
            //从用户自定义属性获取traceId
            if (message != null && message.getUserProperties() != null) {
                Object traceId = message.getUserProperties().get(TraceLogConstants.TRACE_ID_KEY);
                TraceUtil.traceStart(traceId);
            } else {
                TraceUtil.traceStart();
            }
            result = messageListener.consume(message, consumeContext);
            return result;
        } catch (Exception e) {
            LOG.error("接受阿里云消息处理业务失败--", e);
        } finally {
            // Success means the listener returned CommitMessage; ReconsumeLater, null or an
            // exception all log as failure. traceEnd runs after the log call on every path,
            // including exceptions.
            LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendCacheLog(message.getMsgID(), result != null && Action.CommitMessage == result, LOG,
                    LogFormater.ONS_FORMAT, JSONUtil.toJSONString(message), JSONUtil.toJSONString(result));
            TraceUtil.traceEnd();
        }
        return Action.ReconsumeLater;
    }
}
