/*
 * Buffers RTU log lines in a named queue and writes them to one file per RTU address on pool
 * threads. pushRtuLog appends a node and starts a worker if none is running; each worker pops
 * nodes and appends a timestamped line, and starts extra workers when the backlog grows. The
 * workThread counter is shared by all workers and is updated under the instance lock.
 * getFileForWrite picks the file to write and rotates it by size before returning it.
 */
package com.dy.rtuMw.resource.rtuLog;

import com.dy.common.queue.Queue;
import com.dy.common.threadPool.ThreadPool;
import com.dy.common.threadPool.TreadPoolFactory;
import com.dy.common.util.DateTime;
import com.dy.rtuMw.resource.ResourceUnit;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Rtu日志管理类
 */
public class RtuLogManager {

    private final static Logger log = LogManager.getLogger(RtuLogManager.class);

    //单例模式
    private final static RtuLogManager instance = new RtuLogManager();
    //Rtu日志队列
    private final static Queue logQueue = new Queue("rtuLogQueue");
    //队列中节点数超过此值时增加工作线程
    private final static Integer maxNodeAddWorkThread = 500;
    /**
     * At most this many workers, with extra ones added only while more than maxNodeAddWorkThread
     * nodes are waiting.
     */
    private final static Integer maxWorkThread = 5;
    private final static Object maxWorkThreadSynObj = new Object();
    /**
     * Volatile so workers read the current count without taking a lock; the count is changed only
     * inside synchronized code.
     */
    private static volatile int workThread = 0;

    //私有构造方法
    private RtuLogManager() {
    }

    /**
     * 获取单例对象
     *
     * @return 单例对象
     */
    public static RtuLogManager getInstance() {
        return instance;
    }

    /**
     * 设置队列临界值
     *
     * @param warnSize 警告值
     * @param maxSize  最大值
     */
    public void setQueueLimit(int warnSize, int maxSize) {
        logQueue.setLimit(warnSize, maxSize);
    }

    /**
     * 把Rtu日志推入队列
     *
     * @param logNodeObj Rtu日志节点对象
     * @throws Exception 异常对象
     */
    public synchronized void pushRtuLog(RtuLogNode logNodeObj) throws Exception {
        // This method shares the instance lock with a worker's exit block, so a push cannot slip
        // in between a worker's last emptiness check and its decrement and leave a node with no
        // worker.
        logQueue.pushTail(logNodeObj);
        if (workThread <= 0) {
            startWorkThread();
        }
    }

    /**
     * 启动工作线程
     */
    private synchronized void startWorkThread() {
        // The count is raised before the job is submitted, so a push arriving meanwhile sees a
        // worker and does not start another.
        ++workThread;
        try {
            TreadPoolFactory.getThreadPoolShort().putJob(new ThreadPool.Job() {
                @Override
                public void execute() {
                    // A worker ends as soon as it finds the queue empty, so no thread stays idle
                    // waiting for logs.
                    while (logQueue.size() > 0) {
                        RtuLogNode node;
                        // With more than one worker, pops are serialized on the queue's monitor; a
                        // lone worker pops without that lock.
                        if (workThread > 1) {
                            synchronized (logQueue) {
                                node = (RtuLogNode) logQueue.pop();
                            }
                        } else {
                            node = (RtuLogNode) logQueue.pop();
                        }
                        // A pop can return null when another worker emptied the queue first.
                        if (node != null) {
                            log(node.rtuAddr, node.content);
                        }
                        // For example, with 501 queued nodes and one worker, a second worker
                        // starts; the count is checked again under the lock so that racing workers
                        // stay within the cap.
                        if (logQueue.size() > maxNodeAddWorkThread && workThread < maxWorkThread) {
                            synchronized (maxWorkThreadSynObj) {
                                if (workThread < maxWorkThread) {
                                    startWorkThread();
                                }
                            }
                        }
                    }

                    //与推入日志互斥：退出时若又有日志推入而无工作线程，则再启动一个
                    synchronized (RtuLogManager.this) {
                        // The count is clamped at zero, and if nodes arrived after the loop ended
                        // another worker starts, so the queue is never left without a consumer.
                        --workThread;
                        if (workThread < 0) {
                            workThread = 0;
                        }
                        if (workThread <= 0 && logQueue.size() > 0) {
                            startWorkThread();
                        }
                    }
                }

                @Override
                public void destroy() {
                    // Destroying this job starts a new worker in its place.
                    startWorkThread();
                }

                @Override
                public boolean isDestroy() {
                    return false;
                }
            });
        } catch (Exception e) {
            // Undoing the increment when submission fails lets the next push try to start a worker
            // again.
            log.error(e);
            --workThread;
            if (workThread < 0) {
                workThread = 0;
            }
        }
    }

    /**
     * 保存Rtu日志
     *
     * @param rtuAddr Rtu地址
     * @param content Rtu日志内容
     */
    private void log(String rtuAddr, String content) {
        // The address is trimmed because it becomes part of the file name; res[1] carries the
        // numeric code that explains a null file.
        Object[] res = getFileForWrite(ResourceUnit.confVo.rtuLogDir, rtuAddr.trim());
        if (res[0] != null) {
            writeLog((File) res[0], DateTime.yyyy_MM_dd_HH_mm_ss() + "  " + content);
        } else {
            log.error("不能得到地址为:" + rtuAddr + "的Rtu日志文件！（信息编码" + res[1] + "）");
        }
    }

    /**
     * 得到Rtu的Log文件句柄对象
     *
     * @param path    Rtu日志文件路径
     * @param rtuAddr Rtu地址
     * @return 对象数据，返回对象为：File对象（得不到文件时为null），Integer对象（信息码）
     */
    private Object[] getFileForWrite(String path, String rtuAddr) {

        //检测Rtu日志文件的目录是否存在
        File dir = new File(path);
        // A missing directory is created, and code 1 reports that it could not be.
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return new Object[]{null, 1};
            }
        }

        // The directory and the name are joined without a separator, so the configured directory
        // must end with one.
        File f = new File(path + rtuAddr + ".log");
        FileInputStream in = null;
        try {
            if (f.exists()) {//如果日志文件已存在
                //检测日志是否已经超过配置的文件最大尺寸，如果超过则删除最后一个日志，其它的日志按从小到大的顺序重命名，最后再新生成一个文件
                in = new FileInputStream(f);
                // The readable byte count from a fresh stream serves as the file size and is
                // compared with the configured maximum.
                if (in.available() >= ResourceUnit.confVo.rtuLogFileMaxSize) {
                    in.close();

                    //检测最大的文件是否存在，存在则先删除
                    File oldestLog = new File(path + rtuAddr + ".log." + (ResourceUnit.confVo.rtuLogFileMaxCount - 1));
                    if (oldestLog.exists()) {
                        if (!oldestLog.delete()) {
                            return new Object[]{null, 2};
                        }
                    }

                    //把第（配置的最大文件数-2）个文件顺次重新命名为（配置的最大文件数-1）
                    //最后一个原始文件直接重命名为第1个备份文件
                    for (int i = ResourceUnit.confVo.rtuLogFileMaxCount - 2; i > 0; --i) {
                        File oldLog = new File(path + rtuAddr + ".log." + i);
                        if (oldLog.exists()) {
                            // Codes 3 and 4 mark a failed rename and a leftover source file that
                            // could not be deleted.
                            if (!oldLog.renameTo(new File(path + rtuAddr + ".log." + (i + 1)))) {
                                return new Object[]{null, 3};
                            }
                            //重命名后原文件若仍存在则删除
                            if (oldLog.exists() && !oldLog.delete()) {
                                return new Object[]{null, 4};
                            }
                        }
                    }
                    if (!f.renameTo(new File(path + rtuAddr + ".log.1"))) {
                        return new Object[]{null, 5};
                    }
                    // A new File object is needed for the same path, because the old name now
                    // belongs to the renamed backup.
                    f = new File(path + rtuAddr + ".log");

                    if (!f.exists()) {
                        if (f.createNewFile()) {
                            // Code 7 returns the fresh file created after rotation, and code 8
                            // reports that it could not be created.
                            return new Object[]{f, 7};
                        }

                        return new Object[]{null, 8};
                    }

                    return new Object[]{null, 12};
                }

                // Below the size limit the existing file is reused (code 9).
                return new Object[]{f, 9};
            } else {
                // The first log for an address creates its file (code 10, or 11 on failure).
                if (f.createNewFile()) {
                    return new Object[]{f, 10};
                }

                return new Object[]{null, 11};
            }
        } catch (Exception e) {
            // Exceptions are logged here, and execution then falls through to the generic failure
            // result.
            log.error("得到Rtu(" + rtuAddr + ")日志文件时出错", e);
        } finally {
            // The stream may already have been closed before rotation; closing a FileInputStream
            // again has no effect.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                log.error("关闭Rtu日志文件(" + f.getName() + ")读入流时出错", e);
            }
        }

        return new Object[]{null, 12};
    }

    /**
     * 写入日志
     *
     * @param f       日志文件对象
     * @param conent  日志内容
     */
    private void writeLog(File f, String conent) {
        // Each call opens the file in append mode, writes one line ending in "\n" using the
        // platform's default charset, and closes it again; a missing file is skipped without
        // logging.
        if (f.exists()) {
            BufferedWriter out = null;
            try {
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(f, true)));
                out.write(conent + "\n");
            } catch (Exception e) {
                log.error("写入Rtu日志文件(" + f.getName() + ")时出错", e);
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    log.error("关闭Rtu日志文件(" + f.getName() + ")写出流时出错", e);
                }
            }
        }
    }
}
