/*
 * Keeps the resource module as one eagerly built instance whose state lives in static fields.
 * setAdapter loads the configuration object and must run first, because log listing, log lookup
 * and RtuLogManager's writer all read the log directory from it. setSpringContext must run before
 * start, which checks it and then signals success through the callback. rtuLog hands log nodes to
 * the RtuLogManager queue, and the two file methods serve the files that queue produces.
 */
package com.dy.rtuMw.resource;

import com.dy.common.mw.UnitAdapterInterface;
import com.dy.common.mw.UnitCallbackInterface;
import com.dy.common.mw.UnitInterface;
import com.dy.common.util.DateTime;
import com.dy.rtuMw.resource.rtuLog.RtuLogManager;
import com.dy.rtuMw.resource.rtuLog.RtuLogNode;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationContext;

/**
 * 资源模块
 */
public class ResourceUnit implements UnitInterface {

    private final static Logger log = LogManager.getLogger(ResourceUnit.class);

    /**
     * The adapter, configuration and context are static, so they are shared by every caller of
     * getInstance.
     */
    private final static ResourceUnit instance = new ResourceUnit();

    //适配器
    public static ResourceUnitAdapter adapter;
    //配置对象
    public static ResourceUnitConfigVo confVo;

    public static ApplicationContext springContext;

    //单例模式，私有构造方法
    private ResourceUnit() {
    }

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static ResourceUnit getInstance() {
        return instance;
    }

    /**
     * 设置资源模块适配器
     *
     * @param adapter 适配器接口对象
     * @throws Exception 抛出的异常
     */
    public void setAdapter(UnitAdapterInterface adapter) throws Exception {
        if (adapter == null) {
            throw new Exception("资源模块适配器对象不能为空！");
        }
        // An adapter of another type fails here with a ClassCastException; a null configuration is
        // rejected just after, and the adapter stays assigned.
        ResourceUnit.adapter = (ResourceUnitAdapter) adapter;
        ResourceUnit.confVo = ResourceUnit.adapter.getConfig();
        if (confVo == null) {
            throw new Exception("资源模块配置对象不能为空！");
        }
    }

    /**
     * 设置Spring上下文环境
     *
     * @param springContext Spring上下文环境对象
     */
    public void setSpringContext(ApplicationContext springContext) {
        ResourceUnit.springContext = springContext;
    }

    //----开始资源模块----

    @Override
    public void start(UnitCallbackInterface callback) throws Exception {
        //检查Spring是否赋值
        if (springContext == null) {
            // Without a context the callback is never called, so the caller does not see a
            // successful start.
            throw new Exception("Spring上下文对象未设置！");
        }

        //回调执行表示启动成功
        callback.call(null);
        System.out.println("资源模块成功启动");
    }

    @Override
    public void stop(UnitCallbackInterface callback) {

    }

    //----资源模块功能----

    /**
     * 保存Rtu日志
     *
     * @param node Rtu日志结构体
     */
    public void rtuLog(RtuLogNode node) {
        // Nodes without an address or content are dropped silently, and push failures are only
        // logged, so the caller never learns that a log line was lost.
        if (node != null && node.rtuAddr != null && node.content != null) {
            try {
                RtuLogManager.getInstance().pushRtuLog(node);
            } catch (Exception e) {
                log.error(e);
            }
        }
    }

    /**
     * 获得终端日志文件列表
     *
     * @param rtuAddr 终端文件名开头
     * @return 文件列表 MAP<文件名，列表元素>
     */
    public TreeMap<String, String[]> listLogFilesName(String rtuAddr) {
        // Files are later located by plain string concatenation with this directory, so the
        // configured value must end with a path separator.
        File f = new File(ResourceUnit.confVo.rtuLogDir);
        TreeMap<String, String[]> map = new TreeMap<>();
        if (f.isDirectory()) {
            File[] fs = f.listFiles();
            if (fs != null && fs.length > 0) {
                for (File ff : fs) {
                    if (ff != null) {
                        String fileName = ff.getName();
                        // This is a prefix match, so an address of 12 also lists the files of
                        // address 123; a null address makes startsWith throw.
                        if (fileName.startsWith(rtuAddr)) {
                            // Each entry holds the name, the formatted size and the last-modified
                            // time; keying by name keeps the map sorted by file name.
                            String[] ss = new String[3];
                            ss[0] = ff.getName();
                            ss[1] = formatFileSize(ff.length());
                            ss[2] = DateTime.yyyy_MM_dd_HH_mm_ss(new Date(ff.lastModified()));
                            map.put(ss[0], ss);
                        }
                    }
                }
            }
        }

        return map;
    }

    /**
     * 取得日志文件句柄
     *
     * @param fileName 日志文件名
     * @return 日志文件句柄，文件名不是日志目录下的单个文件名时返回null
     */
    public File getLogFile(String fileName) {
        // Names that fail the check get null rather than a file, so only entries directly inside
        // the log directory can be returned.
        if (!isPlainFileName(fileName)) {
            return null;
        }
        return new File(ResourceUnit.confVo.rtuLogDir + fileName);
    }

    /**
     * 判断是否为不含目录成分的单个文件名
     *
     * @param fileName 文件名
     * @return 是否为单个文件名
     */
    private boolean isPlainFileName(String fileName) {
        if (fileName == null || fileName.isEmpty()) {
            return false;
        }
        // Forward slashes, backslashes and NUL characters would let the name reach another
        // directory or be cut short, and "." and ".." name the directory itself or its parent, so
        // all of them are rejected.
        if (fileName.indexOf('/') >= 0 || fileName.indexOf('\\') >= 0 || fileName.indexOf('\0') >= 0) {
            return false;
        }
        return !fileName.equals(".") && !fileName.equals("..");
    }

    /**
     * 格式化文件大小
     *
     * @param fileS 文件大小字节数
     * @return 格式化后的字符串
     */
    private String formatFileSize(long fileS) {//转换文件大小  
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString;
        // The thresholds are 1024, 1024² and 1024³, and the pattern always prints two decimals:
        // 1536 bytes gives "1.50 K", while 0 bytes gives ".00 B" because the pattern has no
        // required integer digit.
        if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + " B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + " K";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + " M";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + " G";
        }
        return fileSizeString;
    }
}
