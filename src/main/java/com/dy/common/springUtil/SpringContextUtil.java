/*
 * Spring calls setApplicationContext when it creates this component. That stores the context in a
 * static field, so the static getBean works from code Spring doesn't manage. Before that call,
 * getBean throws NullPointerException.
 */
package com.dy.common.springUtil;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 保存Spring上下文，供非Spring管理的对象取得bean
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {

	/**
	 * Static, so every caller shares the one context Spring handed in, and the last injected
	 * context wins.
	 */
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) throws BeansException {
		SpringContextUtil.applicationContext = context;
	}

	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}

	public static <T> T getBean(Class<T> type) {
		return applicationContext.getBean(type);
	}
}
