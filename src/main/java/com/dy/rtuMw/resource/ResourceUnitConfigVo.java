package com.dy.rtuMw.resource;

/**
 * 资源模块配置文件类
 */
public class ResourceUnitConfigVo {
    //Rtu日志文件的路径
    public String rtuLogDir;
    //Rtu日志文件的最大大小
    public int rtuLogFileMaxSize;
    //Rtu日志文件最大数量
    public int rtuLogFileMaxCount;
    //监测时间间隔（默认2）
    public int monitorInterval = 2;
    //入库时间间隔（默认10）
    public int saveDbInterval = 10;
    //未上报数据的时限（默认30）
    public int noUpDataLimitTime = 30;
}
