/*
 * Exports a Greeting service on Dubbo's in-JVM protocol and calls it through a reference in the
 * same process, with a trace id set on the calling thread beforehand. The service echoes the trace
 * id it finds in ThreadContext, so the returned text shows the id crossed the call. The log
 * records captured for DubboProviderFilter and DubboClientFilter then show one record per side,
 * each carrying that trace id or result flag in its MDC.
 */
package com.lorlevik.board.log.rpc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ch.qos.logback.classic.spi.ILoggingEvent;
import com.alibaba.dubbo.config.ApplicationConfig;
import com.alibaba.dubbo.config.ProtocolConfig;
import com.alibaba.dubbo.config.ReferenceConfig;
import com.alibaba.dubbo.config.RegistryConfig;
import com.alibaba.dubbo.config.ServiceConfig;
import com.lorlevik.board.log.LogCapture;
import com.lorlevik.board.log.ThreadContext;
import com.lorlevik.board.log.TraceLogConstants;
import com.lorlevik.board.log.TraceUtil;

import java.util.List;

import org.junit.jupiter.api.Test;

class DubboFilterTest {

    public interface Greeting {
        String hello(String name);
    }

    @Test
    void traceIdTravelsFromConsumerToProviderAndEachSideWritesARecord() throws Exception {
        ApplicationConfig application = new ApplicationConfig("filter-test");
        // Turns off Dubbo's QoS command server so the test does not open that extra port.
        application.setQosEnable(false);
        ServiceConfig<Greeting> service = new ServiceConfig<>();
        service.setApplication(application);
        // With no registry, the export is reachable only inside this JVM, which is what the injvm
        // reference below relies on.
        service.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        service.setProtocol(new ProtocolConfig("injvm"));
        service.setInterface(Greeting.class);
        service.setRef(name -> "hello " + name + " " + ThreadContext.getTraceId());
        service.export();
        ReferenceConfig<Greeting> reference = new ReferenceConfig<>();
        reference.setApplication(application);
        reference.setRegistry(new RegistryConfig(RegistryConfig.NO_AVAILABLE));
        reference.setInterface(Greeting.class);
        // Makes the reference bind to the in-JVM export rather than look for a remote provider.
        reference.setInjvm(true);
        try (LogCapture capture = new LogCapture()) {
            // The trace id is set before the call, so the expected reply proves the provider
            // thread saw "trace-dubbo-1".
            TraceUtil.traceStart("trace-dubbo-1");
            assertEquals("hello tom trace-dubbo-1", reference.get().hello("tom"));

            List<ILoggingEvent> provider = capture.await(DubboProviderFilter.class, 1);
            List<ILoggingEvent> client = capture.await(DubboClientFilter.class, 1);
            assertEquals(1, provider.size());
            assertEquals(1, client.size());
            assertEquals("trace-dubbo-1", provider.get(0).getMDCPropertyMap().get(TraceLogConstants.TRACE_ID_KEY));
            assertEquals("T", provider.get(0).getMDCPropertyMap().get(TraceLogConstants.RESULT_KEY));
            assertEquals("T", client.get(0).getMDCPropertyMap().get(TraceLogConstants.RESULT_KEY));
        } finally {
            // Clears the trace context first, then releases the consumer before withdrawing the
            // provider export.
            TraceUtil.traceEnd();
            reference.destroy();
            service.unexport();
        }
    }
}
