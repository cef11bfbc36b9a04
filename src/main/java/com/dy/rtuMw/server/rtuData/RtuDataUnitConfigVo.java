/*
 * Carries the Spring ResourceLoader that RtuDataUnit.start uses to parse the task tree.
 */
package com.dy.rtuMw.server.rtuData;

import org.springframework.core.io.ResourceLoader;

public class RtuDataUnitConfigVo {

	public ResourceLoader resourceLoader; //加载配置文件
	
}
