/*
 * Starts a Spring Boot app on a random port whose only added interceptor is a
 * UrlFlowLimiterInterceptor for a single rule on /limited at rate 0.1 with a configured limit
 * response. Two quick requests to /limited show the second one answered with that JSON instead of
 * the controller's text, while /free, which matches no rule, keeps passing. A second test shows
 * the response handler factory throwing ClassNotFoundException for an unknown policy class.
 */
package com.lorlevik.board.flowlimit.web.interceptor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lorlevik.board.flowlimit.FlowLimiterManager;
import com.lorlevik.board.flowlimit.config.FlowLimiterConfig;
import com.lorlevik.board.flowlimit.config.LimitRuleConfigItem;
import com.lorlevik.board.flowlimit.router.DefaultLimiterFactoryImp;
import com.lorlevik.board.flowlimit.web.response.impl.DefaultResponseHandlerFactory;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.context.annotation.Bean;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@SpringBootTest(classes = UrlFlowLimiterInterceptorTest.App.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UrlFlowLimiterInterceptorTest {

	@SpringBootConfiguration
	@EnableAutoConfiguration
	static class App implements WebMvcConfigurer {
		@Override
		public void addInterceptors(InterceptorRegistry registry) {
			FlowLimiterConfig config = new FlowLimiterConfig();
			config.setRules(Collections.singletonList(new LimitRuleConfigItem("/limited", null, "limited", 0.1, null)));
			// LinkedHashMap keeps code before msg, which the exact string compared in the first
			// test depends on.
			Map<String, Object> value = new LinkedHashMap<>();
			value.put("code", 429);
			value.put("msg", "too many requests");
			// The reply map is nested under the key "value", and the body expected when a request
			// is limited is that map written as JSON.
			config.setLimitResponse(Collections.singletonMap("value", value));
			// create can throw checked exceptions, such as ClassNotFoundException, that
			// addInterceptors cannot declare. They are rethrown unchecked so context start-up
			// fails.
			try {
				registry.addInterceptor(new UrlFlowLimiterInterceptor(new FlowLimiterManager().create(config, new DefaultLimiterFactoryImp()),
						new DefaultResponseHandlerFactory().create(config.getLimitResponse())));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Bean
		HelloController helloController() {
			return new HelloController();
		}
	}

	@RestController
	static class HelloController {
		@GetMapping({"/limited", "/free"})
		String hello() {
			return "hello";
		}
	}

	@Autowired
	private TestRestTemplate rest;

	@Test
	void requestOverTheRateGetsTheConfiguredBody() {
		assertEquals("hello", rest.getForObject("/limited", String.class));
		// At rate 0.1 the permit used by the first call is not back yet, so this call gets the
		// configured body and never reaches the controller.
		assertEquals("{\"code\":429,\"msg\":\"too many requests\"}", rest.getForObject("/limited", String.class));
		// /free matches no rule, so all three calls in a row reach the controller.
		for (int i = 0; i < 3; i++) {
			assertEquals("hello", rest.getForObject("/free", String.class));
		}
	}

	@Test
	void unknownPolicyClassFailsCreate() {
		Map<String, Object> params = new HashMap<>();
		params.put("policyClass", "no.such.Handler");
		assertThrows(ClassNotFoundException.class, () -> new DefaultResponseHandlerFactory().create(params));
	}
}
