package com.lorlevik.board.log.proxy;

import com.aliyun.openservices.ons.api.MessageListener;
import com.aliyun.openservices.ons.api.impl.rocketmq.ONSUtil;

import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class AliyunClientProxyFactory {
	
	private static final ConcurrentHashMap<String,AliyunConsumerListenerProxy> consumerListeners = new ConcurrentHashMap<String,AliyunConsumerListenerProxy>();
	
	/**
	 * A null listener gives a null proxy. Proxies are cached by listener class name, so a second
	 * listener of the same class gets the proxy wrapping the first one.
	 */
	public static AliyunConsumerListenerProxy createConsumerListererProxy(MessageListener messageListener) {
		if (messageListener == null) {
			return null;
		}
		// A new proxy is built on every call even when the cache already has one. Only the first
		// one for a class is kept.
		consumerListeners.putIfAbsent(messageListener.getClass().getName(), new AliyunConsumerListenerProxy(messageListener));
		AliyunConsumerListenerProxy proxy =consumerListeners.get(messageListener.getClass().getName());
		return proxy;
	}
	
	public static AliyunProducerImplProxy createProducerImplProxy(final Properties properties) {
		// The raw properties go through ONSUtil.extractProperties before the producer sees them.
		return new AliyunProducerImplProxy(ONSUtil.extractProperties(properties));
	}
}
