/*
 * Registers one RestTemplate with default settings as a Spring bean, to be injected wherever
 * outbound HTTP calls are made.
 */
package com.dy.common.webUtil;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

/**
 * 提供向Web系统发送请求的RestTemplate
 */
@Configuration
public class RestTemplateConfig {

	@Bean
	public RestTemplate restTemplate() {
		return new RestTemplate();
	}
}
