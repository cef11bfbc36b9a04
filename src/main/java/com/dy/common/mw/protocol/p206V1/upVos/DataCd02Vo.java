package com.dy.common.mw.protocol.p206V1.upVos;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * 心跳（02）
 */
@JsonAutoDetect //无属性，使Jackson可序列化为{}
public class DataCd02Vo {
}
