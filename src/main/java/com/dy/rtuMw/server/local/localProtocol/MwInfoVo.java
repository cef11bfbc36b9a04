/*
 * Snapshot of middleware runtime figures: RTU connection counts, unanswered downstream command
 * counts, pending upstream data, short and long thread pool sizes and the task tree instance
 * count, plus optional JVM, memory and system sections. Lombok's @Data supplies the accessors,
 * while the explicit toString replaces the generated one and prints an indented, human-readable
 * report.
 */
package com.dy.rtuMw.server.local.localProtocol;

import com.dy.common.util.SysJvmUtil;
import com.dy.common.util.SysMemoryUtil;
import com.dy.common.util.SysSysUtil;
import lombok.Data;

/**
 *   通信中间件运行情况
 */
@Data
public class MwInfoVo {
    /** RTU总连接数 */
    public Integer rtuTotalConnect;
    /** 在线RTU总数 */
    public Integer rtuTotalOnLine;
    /** 离线RTU总数 */
    public Integer rtuTotalOffLine;

    /** 下行未应答总数 */
    public Integer comTotalDown;
    /** RTU在线未应答总数 */
    public Integer comNoResTotalDownByOnLine;
    /** RTU离线未应答总数 */
    public Integer comNoResTotalDownByOffLine;

    /** 上行待处理数据总数 */
    public Integer dataTotalUp;

    /** 短线程池当前线程数 */
    public Integer shortCurThread = 0;
    /** 短线程池最大线程数 */
    public Integer shortMaxThread = 0;
    /** 短线程池最小线程数 */
    public Integer shortMinThread = 0;

    /** 长线程池当前线程数 */
    public Integer longCurThread = 0;
    /** 长线程池最大线程数 */
    public Integer longMaxThread = 0;
    /** 长线程池最小线程数 */
    public Integer longMinThread = 0;

    /** 任务树池任务实例总数 */
    public Integer taskTreePoolTotalInstance = 0;

    /** JVM信息*/
    public SysJvmUtil.JvmInfoVo jvmInfoVo;
    /** 内存信息*/
    public SysMemoryUtil.MemInfoVo memInfoVo;
    /** sys信息*/
    public SysSysUtil.SysInfoVo sysInfoVo;




    /**
     * The count fields above the thread pool block have no default, so any left unset print as
     * null here, while the thread and task counters start at 0.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("通信中间件运行信息:\n");
        // Three-space lines are totals, and the six-space lines under them break that total down,
        // e.g. online and offline RTUs under connected RTUs.
        sb.append("   连接RTU总数："+rtuTotalConnect+"\n");
        sb.append("      在线RTU总数："+rtuTotalOnLine+"\n");
        sb.append("      离线RTU总数："+rtuTotalOffLine+"\n");
        sb.append("   下行未应答命令总数："+comTotalDown+"\n");
        sb.append("      在线RTU未应答命令总数："+comNoResTotalDownByOnLine+"\n");
        sb.append("      离线RTU未应答命令总数："+comNoResTotalDownByOffLine+"\n");
        sb.append("   上行未处理数据总数："+dataTotalUp+"\n");
        sb.append("   短线程池当前线程数："+shortCurThread+"\n");
        sb.append("      短线程池配置最大线程数："+shortMaxThread+"\n");
        sb.append("      短线程池配置最小线程数："+shortMinThread+"\n");
        sb.append("   长线程池当前线程数："+longCurThread+"\n");
        sb.append("      长线程池配置最大线程数："+longMaxThread+"\n");
        sb.append("      长线程池配置最小线程数："+longMinThread+"\n");
        sb.append("   任务树池任务实例总数："+taskTreePoolTotalInstance+"\n");
        // Each nested section is appended only when present and relies on its own toString for
        // formatting.
        if(jvmInfoVo!=null) {
            sb.append(jvmInfoVo.toString());
        }
        if(memInfoVo!=null) {
            sb.append(memInfoVo.toString());
        }
        if(sysInfoVo!=null) {
            sb.append(sysInfoVo.toString());
        }
        sb.append("\n");
        return sb.toString();
    }
}
