package com.dy.pipIrrGlobal.daoPr;

import com.dy.pipIrrGlobal.pojoPr.PrController;

import java.util.List;

/**
 * 控制器
 */
public interface PrControllerMapper {
	/**按控制器地址查绑定了取水口的控制器*/
	List<PrController> getControllersByRtuAddrAndIntakeNotNull(String rtuAddr);
}
