/*
 * Keeps the Spring application context in a static field so that objects Spring did not create,
 * such as process listeners, can look up beans.
 */
package com.fentanix.core.context;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * 保存Spring上下文, 供非Spring创建的对象(如流程监听器)获取bean
 */
@Component
public class SpringContextUtil implements ApplicationContextAware {
	private static ApplicationContext applicationContext;

	@Override
	public void setApplicationContext(ApplicationContext context) {
		SpringContextUtil.applicationContext = context;
	}

	/**
	 * Returns null until Spring has created this component and called setApplicationContext.
	 */
	public static ApplicationContext getApplicationContext() {
		return applicationContext;
	}
}
