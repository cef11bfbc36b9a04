/*
 * Singleton that owns the single software-upgrade task and supervises it as a periodic timer job.
 * Callers set options through initOption, then install a task with setUpgradeTask, which builds an
 * UpgradeTask from those options and starts the timer. RTU events reach the task through trigger
 * only while it is not over. Each tick checks the no-upgrade timeout, offline RTUs and idle RTUs,
 * marks the task over once every RTU has finished, and posts the overall and per-RTU state to the
 * task's callback URL. After the task ends, notifications continue for a configured number of
 * ticks, and then the timer stops.
 */
package com.dy.rtuMw.server.upgrade;

import com.dy.common.softUpgrade.state.UpgradeInfo;
import com.dy.common.softUpgrade.state.UpgradeRtu;
import com.dy.common.softUpgrade.state.UpgradeState;
import com.dy.common.softUpgrade.state.UpgradeTaskVo;
import com.dy.common.springUtil.SpringContextUtil;
import com.dy.common.util.Callback;
import com.dy.common.util.DateTime;
import com.dy.common.util.TimerTaskJob;
import com.dy.rtuMw.web.webRequest.WebRequestDeal;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class UpgradeManager extends TimerTaskJob implements Callback {
    private final static Logger log = LogManager.getLogger(UpgradeManager.class.getName());
    private final static UpgradeManager INSTANCE = new UpgradeManager();
    /**
     * 是否单独处理未上线会掉线的rtu
     */
    private Boolean openNoUpgrade;
    /**
     * 开启RTU断网期间，最长异常等待时长，在此期间，RTU如果恢复在线，那么继续升级，否则设置升级失败
     */
    private Integer lastOpenMaxGoOn;
    /**
     * 升级单包失败时，尝试升级次数
     */
    private Integer failTryTimes;
    /**
     * 同一时刻，最大升级RTU个数
     */
    private Integer ugMaxRtuSameTime;

    /**
     *升级结束后，额外通知的次数
     */
    private Integer notifyTimesAfterOver;
    /**
     * 升级结束后已经执行了多少次通知
     */
    private int nowNotifyTimesAfterOver;

    /**
     * 唯一的一个升级任务
     */
    private UpgradeTask task;


    /**
     * True until the first tick after a task is set. That tick starts offline monitoring and skips
     * the status notification.
     */
    private boolean monitorFirst = true;

    private UpgradeManager(){}

    public static UpgradeManager getInstance() {
        return INSTANCE;
    }

    /**
     * 每次升级前，要调用此方法
     * @param configVo 升级的配置
     */
    public void initOption(UpgradeUnitConfigVo configVo){
        // These values are only passed into a new UpgradeTask inside setUpgradeTask, so they must
        // be set before it. Later calls do not reach a task already created.
        this.openNoUpgrade = configVo.openNoUpgrade;
        this.lastOpenMaxGoOn = configVo.lastOpenMaxGoOn;
        this.failTryTimes = configVo.failTryTimes;
        this.ugMaxRtuSameTime = configVo.ugMaxRtuAtOnce;
        this.notifyTimesAfterOver = configVo.notifyTimesAfterOver;
    }

    /**
     * 设置升级任务，并启动升级监控定时任务
     * @param vo
     */
    public void setUpgradeTask(UpgradeTaskVo vo) throws Exception{
        // A new task is refused while one is running. A finished task is force-ended and then
        // replaced.
        if(this.task!=null&&!task.taskIsOver){
            //如果当前已经存在正在运行的任务，则抛异常
            throw new Exception("当前存在升级任务，请等待当前任务执行完或强制结束当前任务");
        }
        // The exception is held so the finally block can drop the half-built task and rethrow it.
        // Only on success is start called, with this object as callback and the configured notify
        // interval.
        Exception ex = null;
        try{
            if(this.task!=null){//当前任务已经结束，强制结束后再替换
                this.task.forceOver();
            }
            this.task = new UpgradeTask();
            this.task.initOption(this.openNoUpgrade,this.lastOpenMaxGoOn,this.failTryTimes,this.ugMaxRtuSameTime);
            this.task.setTask(vo);
            // Reset for each task, so the first-tick handling and the post-finish notifications
            // begin afresh.
            this.nowNotifyTimesAfterOver = 0;
            this.monitorFirst = true;
            log.info("======================================================");
            log.info("=                                                    =");
            log.info("=设置了升级任务，涉及RTU" + vo.rtuAddrList.size()+"台                            =");
            log.info("=                                                    =");
            log.info("======================================================");
        }catch (Exception e){
            ex = e;
        }finally {
            if (ex!=null){
                this.task = null;
                throw ex;
            }
            start(1000,UpgradeUnit.confVo.notifyStateInterval,this);
        }
    }

    /**
     * 返回 null表示结束成功
     * 否则返回错误信息
     * @return
     */
    public String forceOverUpgradeTask(){
        // Refuses to end while any RTU is mid-upgrade. Otherwise it stops the timer and force-ends
        // the task. A task that is already over can still be force-ended here.
        if(task!=null){
            task.countRunningRtuCount();
            if(task.curUgRunningRtuTotal>0){
                return "当前存在升级中的设备，不能结束升级任务";
            }
            stop();
            task.forceOver();
            return null;
        }
        return "当前没有升级任务";
    }

    /**
     * 关键方法：触发升级，在RTU登录、召测或上传升级结果时调用此方法
     */
    public void trigger(String rtuAddr,String code,String protocolName ,Short protocolVersion,Callback callbackCom,Object... objects){
        // Events that arrive with no task, or after the task is over, are ignored.
        if(this.task!=null && !this.task.taskIsOver) {
            task.trigger(rtuAddr,code,protocolName,protocolVersion,callbackCom,objects);
        }
    }

    /**
     * 返回当前总体的升级状态
     * @return
     */
    public UpgradeState currentUpgradeState() {
        if(this.task!=null){
            return this.task.currentUpgradeState();
        }
        return null;
    }

    public UpgradeRtu upgradeRtuInfo(String rtuAddr) {
        if(this.task!=null){
            return this.task.upgradeInfos(rtuAddr);
        }
        return null;
    }

    public List<UpgradeRtu> upgradeRtuInfos(List<String> rtuAddrList) {
        if(this.task!=null){
            return this.task.upgradeInfos(rtuAddrList);
        }
        return null;
    }

    public List<UpgradeRtu> upgradeRtuInfoAll() {
        if(this.task!=null){
            return this.task.upgradeInfoAll();
        }
        return null;
    }

    @Override
    public Object execute() {
        // With no task, no task data, or an empty RTU list, the timer just stops.
        if(task!=null&&task.taskVo!=null&&(task.taskVo.rtuAddrList!=null&&task.taskVo.rtuAddrList.size()!=0)){
            if(!task.taskIsOver){
                if(openNoUpgrade!=null && openNoUpgrade && monitorFirst){
                    task.openNoUpgrade();//监听该RTU未上线，如果在上线之后，会掉线，那么设置其失败
                }
                // Held at 0 while the task runs, so the post-finish count starts from zero.
                this.nowNotifyTimesAfterOver = 0;

                // -1 means the wait expired with no RTU upgrading, and 1 means the task may
                // continue. Any other value skips the per-RTU checks on this tick.
                int temp = task.countNoOneRtuUpgradeInDuration();
                if(temp == -1){//表明等待超时期间无一RTU进行升级，那么强制设置升级任务结束
                    task.taskIsOver = true;
                    stop();
                    log.info("===========================================================");
                    log.info("=                                                         =");
                    log.info("=无RTU升级超时，因无一台RTU进行升级，并且等待超时，强制设置升级完成  =");
                    log.info("=                                                         =");
                    log.info("===========================================================");
                }else if(temp == 1){//任务还可以继续
                    //查看该RTU掉线的情况
                    temp = task.countRunningRtuCount();
                    // Both checks return how many RTUs they have just forced to fail and finish. A
                    // count of 0 logs nothing.
                    int tmp = task.countOffRtuAndSetIfOver();
                    if(tmp >= 1){
                        log.info("======================================================");
                        log.info("=                                                    =");
                        log.info("=因离线超时，强制设置"+tmp+"台RTU升级失败并且升级完成            =");
                        log.info("=                                                    =");
                        log.info("======================================================");
                    }
                    tmp = task.countRunningIdleRtuAndSetIfOver();
                    if(tmp >= 1){
                        log.info("======================================================");
                        log.info("=                                                    =");
                        log.info("=因升级发呆超时，强制设置"+tmp+"台RTU升级失败并且升级完成          =");
                        log.info("=                                                    =");
                        log.info("======================================================");
                    }
                    //看看是不是全部过期了，如果全部完成，那么设置 taskIsOver = true
                    task.taskIsOver = task.countIsAllOver();
                    if(task.taskIsOver){
                        log.info("==================================================");
                        log.info("=                                                =");
                        log.info("= 升级全部结束，设置升级任务完成，涉及RTU" + task.taskVo.rtuAddrList.size()+"台          =");
                        log.info("=                                                =");
                        log.info("==================================================");
                    }
                }
                if(task.taskIsOver){
                    // A force-ended task keeps its type. Otherwise the task is marked natural,
                    // with the current time as its end time.
                    if(task.taskOverType.equals(UpgradeTask.TaskOverType_Force)){
                    }else{
                        task.taskOverType = UpgradeTask.TaskOverType_Natural;
                        task.taskOverDt = DateTime.yyyy_MM_dd_HH_mm_ss();
                    }
                }
                // On later ticks the state is sent even on the tick where the task has just become
                // over.
                if(!monitorFirst){//第一次执行时不发送结果通知
                    notifyUpgradeStatus();
                }
            }else{
                //任务结束，先通知一次，再按照时间通知剩余次数
                if(this.nowNotifyTimesAfterOver==0){
                    nowNotifyTimesAfterOver++;
                    notifyUpgradeStatus();//表示任务结束，具体结束原因由type字段表示，是 “自然” 或者 “强制”
                }else{
                    if(this.nowNotifyTimesAfterOver<=notifyTimesAfterOver){
                        nowNotifyTimesAfterOver++;
                        notifyUpgradeStatus();//表示任务结束，具体结束原因由type字段表示，是 “自然” 或者 “强制”
                    }else{
                        stop();
                    }
                }
            }
        }else{
            stop();
        }

        // Cleared after the first tick whichever branch ran.
        if (monitorFirst) {
            this.monitorFirst = false;
        }

        return true;
    }



    /**
     * 必须确保在调用此方法之前，task不为空
     */
    private void notifyUpgradeStatus() {
        // Nothing is sent when the task has no callback URL. Otherwise the report bundles the task
        // id, the overall state and every RTU's state, and is handed to the WebRequestDeal bean
        // from the Spring context.
        if(task.taskVo.callbackWebUrl!=null&&task.taskVo.callbackWebUrl.length()>0){
            //封装 UpgradeInfo
            UpgradeInfo info = new UpgradeInfo();
            info.ugTaskId = task.taskVo.id;
            info.ugOverallState = currentUpgradeState();//获取总体状态
            List<UpgradeRtu> list = upgradeRtuInfoAll();
            info.ugRtuStateList = list;
            WebRequestDeal deal = SpringContextUtil.getBean(WebRequestDeal.class);
            deal.deal(task.taskVo.callbackWebUrl,info);
        }
    }

    /**
     * The callback methods do nothing. Only exceptions raised in the timer thread are logged.
     */
    @Override
    public void call(Object obj) {

    }

    @Override
    public void call(Object... objs) {

    }

    @Override
    public void exception(Exception e) {
        log.error("远程升级伺服线程发生异常",e);
    }
}
