package com.lorlevik.board.log.proxy;

import com.aliyun.openservices.ons.api.MessageListener;
import com.aliyun.openservices.ons.api.impl.rocketmq.ONSUtil;

import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class AliyunClientProxyFactory {
	
	private static final ConcurrentHashMap<MessageListener,AliyunConsumerListenerProxy> consumerListeners = new ConcurrentHashMap<MessageListener,AliyunConsumerListenerProxy>();
	
	/**
	 * A null listener gives a null proxy. Proxies are cached by listener, so each listener gets
	 * the proxy wrapping itself.
	 */
	public static AliyunConsumerListenerProxy createConsumerListererProxy(MessageListener messageListener) {
		if (messageListener == null) {
			return null;
		}
		// A new proxy is built on every call even when the cache already has one. Only the first
		// one for a listener is kept.
		consumerListeners.putIfAbsent(messageListener, new AliyunConsumerListenerProxy(messageListener));
		return consumerListeners.get(messageListener);
	}
	
	public static AliyunProducerImplProxy createProducerImplProxy(final Properties properties) {
		// The raw properties go through ONSUtil.extractProperties before the producer sees them.
		return new AliyunProducerImplProxy(ONSUtil.extractProperties(properties));
	}
}
