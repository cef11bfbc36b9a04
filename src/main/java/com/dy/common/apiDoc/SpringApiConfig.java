package com.dy.common.apiDoc;

import org.springframework.context.annotation.Configuration;

/**
 * 接口文档配置（本程序启动时被排除在组件扫描之外）
 */
@Configuration
public class SpringApiConfig {
}
