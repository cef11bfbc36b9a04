package com.dy.common.mw.protocol.p206V202404.upVos;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * 8A上报，按心跳处理
 */
@JsonAutoDetect //无属性，使Jackson可序列化为{}
public class DataCd8AVo {
}
