/*
 * Subclasses the ONS ProducerImpl so each synchronous send carries the current thread's trace id
 * and is logged through LogRecordExecutor with its timing, message id and outcome.
 */
package com.lorlevik.board.log.proxy;

import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.impl.rocketmq.ProducerImpl;
import com.lorlevik.board.log.LogFormater;
import com.lorlevik.board.log.LogRecordExecutor;
import com.lorlevik.board.log.ThreadContext;
import com.lorlevik.board.log.TraceLogConstants;
import com.lorlevik.board.log.TraceUtil;
import com.lorlevik.board.log.util.JSONUtil;

import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AliyunProducerImplProxy extends ProducerImpl {
	private final Logger LOG = LoggerFactory.getLogger(this.getClass());

	public AliyunProducerImplProxy(Properties properties) {
		super(properties);
	}

	@Override
	public SendResult send(Message message) {
		Long startTime = TraceUtil.traceStart(ThreadContext.getTraceId());
		SendResult result = null;
		try {
			//添加traceId到用户属性中
			message.putUserProperties(TraceLogConstants.TRACE_ID_KEY, ThreadContext.getTraceId());
			result = super.send(message);
			return result;
		} catch (Exception e) {
			// Send exceptions are logged and rethrown to the caller.
			LOG.error("调用阿里云mq生产者发送数据异常--", e);
			throw e;
		} finally {
			// A null result, as after a thrown exception, logs as failure with an empty message
			// id.
			LogRecordExecutor.getInstance(startTime, ThreadContext.getBizType()).sendCacheLog(result!=null?result.getMessageId():"", result != null, LOG,
					LogFormater.ONS_FORMAT, JSONUtil.toJSONString(message), JSONUtil.toJSONString(result));
		}
	}
}
