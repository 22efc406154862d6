/*
 * Starts a RocketMQ name server and broker in the test JVM, then sends messages through the ONS
 * producer proxy and consumes them through the listener proxy. It checks that each side writes a
 * record keyed by message id. It also checks that the trace id set on the sending thread reaches
 * the message's "X-B3-TraceId" user property and the consumer record's MDC. A last check makes
 * sure each listener proxy calls only its own listener.
 */
package com.lorlevik.board.log.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import com.aliyun.openservices.ons.api.Action;
import com.aliyun.openservices.ons.api.Consumer;
import com.aliyun.openservices.ons.api.Message;
import com.aliyun.openservices.ons.api.MessageListener;
import com.aliyun.openservices.ons.api.ONSFactory;
import com.aliyun.openservices.ons.api.PropertyKeyConst;
import com.aliyun.openservices.ons.api.SendResult;
import com.aliyun.openservices.ons.api.exception.ONSClientException;
import com.lorlevik.board.log.LogCapture;
import com.lorlevik.board.log.TraceLogConstants;
import com.lorlevik.board.log.TraceUtil;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.UtilAll;
import org.apache.rocketmq.common.constant.PermName;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The Aliyun server is stood in for by RocketMQ's own name server and broker, started in-process.
 */
class AliyunClientProxyTest {
    /**
     * Created on the broker in startServer with one read and one write queue, before any client
     * starts.
     */
    private static final String TOPIC = "trace_test_topic";

    /**
     * Temporary directory for the broker's commit log and other store files, deleted in
     * stopServer.
     */
    private static File store;
    private static NamesrvController namesrv;
    private static BrokerController broker;
    private static String namesrvAddr;

    /**
     * A free port whose port - 2 (the broker's VIP channel) is free too.
     */
    private static int freePort() throws IOException {
        // Loops until both binds succeed. Both sockets close on leaving the try, so the ports are
        // checked as free but not held.
        while (true) {
            try (ServerSocket socket = new ServerSocket(0); ServerSocket vip = new ServerSocket(socket.getLocalPort() - 2)) {
                return socket.getLocalPort();
            } catch (IOException e) {
                // try another
            }
        }
    }

    @BeforeAll
    static void startServer() throws Exception {
        // Sets the remoting protocol version property to this RocketMQ version before any server
        // or client object is built.
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        store = Files.createTempDirectory("ons-store").toFile();
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        namesrvNetty.setListenPort(freePort());
        namesrv = new NamesrvController(new NamesrvConfig(), namesrvNetty);
        namesrv.initialize();
        namesrv.start();
        // The broker and both clients connect through this address.
        namesrvAddr = "127.0.0.1:" + namesrvNetty.getListenPort();

        BrokerConfig brokerConfig = new BrokerConfig();
        brokerConfig.setBrokerIP1("127.0.0.1");
        brokerConfig.setNamesrvAddr(namesrvAddr);
        brokerConfig.setAutoCreateTopicEnable(true);
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(freePort());
        MessageStoreConfig storeConfig = new MessageStoreConfig();
        storeConfig.setStorePathRootDir(store.getPath());
        storeConfig.setStorePathCommitLog(new File(store, "commitlog").getPath());
        // A 4 MB commit log file and small index limits keep the temporary store small.
        storeConfig.setMappedFileSizeCommitLog(4 * 1024 * 1024);
        storeConfig.setMaxHashSlotNum(1000);
        storeConfig.setMaxIndexNum(4000);
        storeConfig.setHaListenPort(freePort());
        broker = new BrokerController(brokerConfig, brokerNetty, new NettyClientConfig(), storeConfig);
        broker.initialize();
        broker.start();
        // OR-ing the two permission bits lets the topic be both written to and read from.
        broker.getTopicConfigManager().updateTopicConfig(new TopicConfig(TOPIC, 1, 1, PermName.PERM_READ | PermName.PERM_WRITE));
        // Registers the broker and its topics with the name server right away, so the clients can
        // find TOPIC as soon as they start.
        broker.registerBrokerAll(false, false, true);
    }

    @AfterAll
    static void stopServer() {
        broker.shutdown();
        namesrv.shutdown();
        UtilAll.deleteFile(store);
    }

    /**
     * Client properties for one group id, with fixed test access keys and message trace switched
     * off.
     */
    private static Properties properties(String group) {
        Properties properties = new Properties();
        properties.put(PropertyKeyConst.NAMESRV_ADDR, namesrvAddr);
        properties.put(PropertyKeyConst.AccessKey, "test-ak");
        properties.put(PropertyKeyConst.SecretKey, "test-sk");
        properties.put(PropertyKeyConst.GROUP_ID, group);
        properties.put(PropertyKeyConst.MsgTraceSwitch, "false");
        return properties;
    }

    /**
     * Looks for the INFO record of one message id under one logger. It awaits 1, 2, … 9 events in
     * turn, so records that arrive late from the consumer thread are still found. Each await can
     * wait up to 10 s, and the method returns null if no match turns up.
     */
    private static ILoggingEvent record(LogCapture capture, Class<?> loggerClass, String msgId) throws InterruptedException {
        for (int n = 1; n < 10; n++) {
            for (ILoggingEvent event : capture.await(loggerClass, n)) {
                if (event.getLevel() == Level.INFO && msgId.equals(event.getMDCPropertyMap().get(TraceLogConstants.CACHE_ID_KEY))) {
                    return event;
                }
            }
        }
        return null;
    }

    @Test
    void traceIdTravelsWithTheMessageAndEachSideWritesARecord() throws Exception {
        Map<String, String> received = new ConcurrentHashMap<>();
        // The listener throws on body "fail", so that message should be recorded with "F"; for any
        // other body it stores the trace id header it received.
        MessageListener listener = (message, context) -> {
            String body = new String(message.getBody(), StandardCharsets.UTF_8);
            if ("fail".equals(body)) {
                throw new IllegalStateException("listener failed");
            }
            received.put(body, message.getUserProperties("X-B3-TraceId"));
            return Action.CommitMessage;
        };
        // Only the producer is wrapped; the consumer is a plain ONS consumer whose listener is
        // wrapped, and consumer-side records are expected under AliyunConsumerListenerProxy's
        // logger.
        AliyunProducerImplProxy producer = AliyunClientProxyFactory.createProducerImplProxy(properties("GID_trace_test"));
        Consumer consumer = ONSFactory.createConsumer(properties("GID_trace_test"));
        consumer.subscribe(TOPIC, "*", AliyunClientProxyFactory.createConsumerListererProxy(listener));
        producer.start();
        consumer.start();
        try (LogCapture capture = new LogCapture()) {
            // The trace id is set on the test thread before sending; the consumer thread has its
            // own MDC, so the id can only reach it through the message.
            TraceUtil.traceStart("trace-ons-1");
            SendResult ok = producer.send(new Message(TOPIC, "tag", "ok".getBytes(StandardCharsets.UTF_8)));
            SendResult fail = producer.send(new Message(TOPIC, "tag", "fail".getBytes(StandardCharsets.UTF_8)));
            // A message with an empty body is expected to be refused with ONSClientException.
            assertThrows(ONSClientException.class, () -> producer.send(new Message(TOPIC, "tag", new byte[0])));
            // Cleared right after the sends, so the id seen on the consumer side cannot come from
            // this thread.
            TraceUtil.traceEnd();

            // The message id from SendResult links each record to its message, since both sides
            // put it under CACHE_ID_KEY.
            ILoggingEvent sent = record(capture, AliyunProducerImplProxy.class, ok.getMessageId());
            assertEquals("T", sent.getMDCPropertyMap().get(TraceLogConstants.RESULT_KEY));
            ILoggingEvent consumed = record(capture, AliyunConsumerListenerProxy.class, ok.getMessageId());
            assertNotNull(consumed);
            assertEquals("trace-ons-1", received.get("ok"));
            assertEquals("trace-ons-1", consumed.getMDCPropertyMap().get(TraceLogConstants.TRACE_ID_KEY));
            assertEquals("T", consumed.getMDCPropertyMap().get(TraceLogConstants.RESULT_KEY));
            ILoggingEvent failed = record(capture, AliyunConsumerListenerProxy.class, fail.getMessageId());
            assertEquals("F", failed.getMDCPropertyMap().get(TraceLogConstants.RESULT_KEY));
        } finally {
            // The clients shut down here even if an assertion fails, before stopServer stops the
            // broker and name server.
            consumer.shutdown();
            producer.shutdown();
        }
    }

    @Test
    void eachListenerGetsItsOwnProxy() {
        // Two listeners that only record their names are both wrapped, but only the second proxy
        // is called, so the list must hold just "second".
        List<String> calls = new ArrayList<>();
        List<MessageListener> listeners = new ArrayList<>();
        for (String name : Arrays.asList("first", "second")) {
            // ArrayList.add always returns true here, so each listener records its name and
            // commits.
            listeners.add((message, context) -> calls.add(name) ? Action.CommitMessage : Action.ReconsumeLater);
        }
        AliyunClientProxyFactory.createConsumerListererProxy(listeners.get(0));
        AliyunClientProxyFactory.createConsumerListererProxy(listeners.get(1)).consume(new Message(TOPIC, "tag", new byte[1]), null);
        assertEquals(Arrays.asList("second"), calls);
    }
}
