/*
 * Builds a snapshot of middleware health for the LCD0200 command. It collects TCP session and
 * downlink command counts, pending uplink data, short and long thread-pool sizes and task
 * instances. Host memory, system and JVM details are read through OSHI and utility classes. Each
 * source is read once per call into a new MwInfoVo.
 */
package com.dy.rtuMw.server.local.localProtocol;

import com.dy.common.threadPool.TreadPoolFactory;
import com.dy.common.util.SysJvmUtil;
import com.dy.common.util.SysMemoryUtil;
import com.dy.common.util.SysSysUtil;
import com.dy.rtuMw.server.forTcp.TcpDownCommandCache;
import com.dy.rtuMw.server.forTcp.TcpSessionCache;
import com.dy.rtuMw.server.rtuData.RtuDataCache;
import com.dy.rtuMw.server.rtuData.TaskPool;

import oshi.SystemInfo;
import oshi.hardware.HardwareAbstractionLayer;

/**
 * 服务端状态 查询
 */
public class MwInfoDeal {
    public MwInfoVo deal() throws Exception {
        MwInfoVo vo = new MwInfoVo();

        //tcp服务端 rtu连接数
        Integer[] info = TcpSessionCache.info();//总连接数 在线 离线
        vo.rtuTotalConnect = info[0];
        vo.rtuTotalOnLine = info[1];
        vo.rtuTotalOffLine = info[2];
        //下行命令数
        info = TcpDownCommandCache.info(); //总数 在线未响应 离线未响应
        vo.comTotalDown = info[0];
        vo.comNoResTotalDownByOnLine = info[1];
        vo.comNoResTotalDownByOffLine = info[2];
        //等待上传的 数据
        vo.dataTotalUp = RtuDataCache.size();

        // 线程池
        info = TreadPoolFactory.pool_short_state(); //当前 最大 最小
        vo.shortCurThread = info[0];
        vo.shortMaxThread = info[1];
        vo.shortMinThread = info[2];

        info = TreadPoolFactory.pool_long_state();
        vo.longCurThread = info[0];
        vo.longMaxThread = info[1];
        vo.longMinThread = info[2];

        // 交换规则 提交的 任务实例数
        vo.taskTreePoolTotalInstance = TaskPool.totalTasks();
        // 平台所在机器相关状态
        SystemInfo si = new SystemInfo();
        HardwareAbstractionLayer hal = si.getHardware();
        vo.memInfoVo = SysMemoryUtil.info(hal.getMemory());//总 内存 剩余
        vo.sysInfoVo = SysSysUtil.info();
        vo.jvmInfoVo = SysJvmUtil.info();
        return vo;
    }

}
