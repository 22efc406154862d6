/*
 * An empty class with no members; nothing in it proxies or logs.
 */
package com.lorlevik.board.log.proxy;

public class RocketMQProducerProxy {
}
