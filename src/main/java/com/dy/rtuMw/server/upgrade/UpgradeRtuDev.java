/*
 * Tracks one RTU's progress through a software upgrade and chooses the next downlink command on
 * each event. trigger runs a state machine over state. An RTU that has not started gets the erase
 * command 1601. While the RTU is upgrading, the code-table reply 9601 sends the current data
 * package 1602. Each package reply 9602 moves on to the next 512-byte package, or after the last
 * package sends the CRC command 1603. The result report 9603 ends the upgrade and requests the
 * code table with 1600. Commands leave through the supplied callback, and errors lead to a fresh
 * erase until failTryTimes retries are used.
 */
package com.dy.rtuMw.server.upgrade;

import com.alibaba.fastjson2.annotation.JSONField;
import com.dy.common.mw.protocol.Command;
import com.dy.common.mw.protocol.p206V1.upVos.DataCd960XVo;
import com.dy.common.softUpgrade.Com1601Vo;
import com.dy.common.softUpgrade.state.UpgradeRtu;
import com.dy.common.softUpgrade.state.UpgradeTaskVo;
import com.dy.common.util.Callback;
import com.dy.common.util.DateTime;
import lombok.Data;

@Data
public class UpgradeRtuDev extends UpgradeRtu {
    /**
     * 最大失败次数
     */
    @JSONField(serialize = false)
    private Integer failTryTimes;
    @JSONField(serialize = false)
    public UpgradeTaskVo taskVo;

    private UpgradeRtuDev() {
    }

    /**
     * Starts in state 0 with every counter at zero, so the first trigger sends the erase command.
     */
    public UpgradeRtuDev(UpgradeTaskVo taskVo,Integer failTryTimes,String rtuAddr,int totalPackage) {
        this.taskVo = taskVo;
        this.failTryTimes = failTryTimes;
        this.rtuAddr = rtuAddr;
        this.state = 0;//未升级
        this.totalPackage = totalPackage;//总发送包个数，
        this.currentPackage = 0;//当前升级包下标（从0开始计）
        this.currentRamAddr = 0;//当前升级包的下标的RAM地址
        this.lastDownDt = "";//上次（查询升级结果）下行时间
        this.lastDownDtAt = 0L;//上次下行 时间戳
        this.reTryTimes = 0;//初始重复尝试次数为0次
        this.isOver = false;//初始升级结果为false，true表示升级结束
    }

    /**
     * 指定初始状态构造RtuDev
     *
     * @param rtuAddr
     * @param totalPackage
     * @param state
     */
    public UpgradeRtuDev(UpgradeTaskVo taskVo,Integer failTryTimes,String rtuAddr, int totalPackage, int state) {
        this.taskVo = taskVo;
        this.failTryTimes = failTryTimes;
        this.rtuAddr = rtuAddr;
        this.state = state;
        this.totalPackage = totalPackage;
        this.currentPackage = 0;//当前升级包下标（从0开始计）
        this.currentRamAddr = 0;//当前升级包的下标的RAM地址
        this.lastDownDt = "";//上次（查询升级结果）下行时间
        this.lastDownDtAt = 0L;//上次下行 时间戳
        this.reTryTimes = 0;//初始重复尝试次数为0次
        this.isOver = false;//初始升级结果为false，true表示升级结束
    }


    @Override
    public void trigger(String code, String protocolName, Short protocolVersion, byte[][] softData,Callback callbackCom,Object... objects) {
        // Once isOver is set, no further command is sent for this RTU.
        if (!isOver) {//当前RTU升级未结束时才处理
            switch (state) {
                case -1://未擦除
                case 0://表示rtu还未开始升级，那么需要立即升级
                {
                    setStateAtSendCom1601Time();
                    callbackCom.call(createCommand1601(protocolName, protocolVersion));//马上要升级，首先变更为擦除
                }
                break;
                case 1://已下发擦除命令，升级进行中
                {
                    //触发都为：RTU回复上的升级返回码
                    if (code.equals(UpgradeCode.cd_9601)) {//RTU回复的码表数据，那么下行开始发送当前包
                        lastDownDt = DateTime.yyyy_MM_dd_HH_mm_ss();
                        lastDownDtAt = System.currentTimeMillis();
                        // Sends from currentPackage, which is 0 right after an erase.
                        callbackCom.call(createCommand1602(protocolName, protocolVersion, currentPackage, currentRamAddr, softData));
                    } else if (code.equals(UpgradeCode.cd_9602)) {//表示 接收到升级包回复，继续发送剩余包，或者发送CRC
                        // Example with totalPackage 3: acks move to package 1 at address 512, then
                        // package 2 at 1024, sending each. The third ack reaches 3, so the CRC
                        // command is sent instead.
                        currentPackage++;
                        currentRamAddr += 512;//每包512字节
                        if (currentPackage < totalPackage) {//表示继续发包
                            lastDownDt = DateTime.yyyy_MM_dd_HH_mm_ss();
                            lastDownDtAt = System.currentTimeMillis();
                            callbackCom.call(createCommand1602(protocolName, protocolVersion, currentPackage, currentRamAddr, softData));
                        } else {//表现为发送软件包crc16 0x1603
                            lastDownDt = DateTime.yyyy_MM_dd_HH_mm_ss();
                            lastDownDtAt = System.currentTimeMillis();
                            callbackCom.call(createCommand1603(protocolName, protocolVersion));
                        }
                    } else if (code.equals(UpgradeCode.cd_9603)) {//表示升级结果返回，那么表明下一步就是将 isOver = true
                        // The RTU is marked over before the 1600 request goes out.
                        setStateAtReceiveRes9603Time(objects);
                        callbackCom.call(createCommand1600(protocolName, protocolVersion));
                    } else if (currentPackage == 0 || (currentPackage == 1)) {//当前是第0号包或者第1号包
                        state = 3;//表示升级中错(其实没开始)
                    } else {//否则是 4;
                        state = 4;
                    }
                }
                break;
                case 3://升级中出错，但尚未超过失败次数
                case 4://升级中出错，但尚未超过失败次数
                {
                    // Example with failTryTimes 2: the first two errors each re-erase and restart
                    // from package 0. The trigger after a third error ends the RTU.
                    if (reTryTimes < this.failTryTimes) {//如果尝试次数没有超过最大
                        reTryTimes++;
                        setStateAtSendCom1601Time();
                        callbackCom.call(createCommand1601(protocolName, protocolVersion));
                    } else {//尝试次数超过最大，那么设置结束
                        isOver = true;
                    }
                }
                break;
                case 2://表示升级完成
                {
                    isOver = true;
                }
                break;
                case 5://表示升级后CRC错误
                {
                    isOver = true;
                }
                break;
                default: //其他状态，都算失败
                {
                    isOver = true;
                }
                break;
            }
        }
    }


    /**
     * Restarts the transfer from the beginning: package 0 at RAM address 0, with the send time
     * recorded.
     */
    private void setStateAtSendCom1601Time() {
        state = 1;
        currentPackage = 0;
        currentRamAddr = 0;
        isOver = false;
        lastDownDt = DateTime.yyyy_MM_dd_HH_mm_ss();
        lastDownDtAt = System.currentTimeMillis();
    }

    /**
     * Defaults to success, state 2. A result object of any of the three protocol versions that
     * reports failure sets state 7. A missing or unrecognised object leaves state 2.
     */
    private void setStateAtReceiveRes9603Time(Object... objects) {
        //我们认为它升级完成了
        isOver = true;
        state = 2;
        if (objects != null && objects.length > 0) {
            if (objects[0] instanceof DataCd960XVo) {
                DataCd960XVo vo = (DataCd960XVo) objects[0];
                if (vo != null && !vo.success) {
                    state = 7;
                }
            } else if (objects[0] instanceof com.dy.common.mw.protocol.p206V2.upVos.DataCd960XVo) {
                com.dy.common.mw.protocol.p206V2.upVos.DataCd960XVo vo = (com.dy.common.mw.protocol.p206V2.upVos.DataCd960XVo) objects[0];
                if (vo != null && !vo.success) {
                    state = 7;
                }
            } else if (objects[0] instanceof com.dy.common.mw.protocol.p206V202404.upVos.DataCd960XVo) {
                com.dy.common.mw.protocol.p206V202404.upVos.DataCd960XVo vo = (com.dy.common.mw.protocol.p206V202404.upVos.DataCd960XVo) objects[0];
                if (vo != null && !vo.success) {
                    state = 7;
                }
            }
        }
        lastDownDt = DateTime.yyyy_MM_dd_HH_mm_ss();
        lastDownDtAt = System.currentTimeMillis();
    }


    /**
     * 0x1601 软件存储区擦除
     *
     * @return
     */
    public Command createCommand1601(String protocolName, Short protocolVersion) {
        Command com = new Command();
        // Each command carries the same fixed id, type and result URL values, plus this RTU's
        // address, the code and the protocol.
        com.id = "999999999";
        com.type = "outerCommand";
        com.rtuAddr = rtuAddr;
        com.code = UpgradeCode.cd_1601;
        com.protocol = protocolName;
        com.protocolVersion = protocolVersion;
        com.rtuResultSendWebUrl = "http://0.0.0.0";
        Com1601Vo com1 = new Com1601Vo();
        com1.softStoreAddr = taskVo.softStoreAddr;
        com1.softStartAddr = taskVo.softStartAddr;
        com1.totalByte = taskVo.softBytesCalculate;
        com1.softCrc = taskVo.softByteSrc16;
        com.param = com1;
        return com;
    }

    /**
     * 0x1602 发送软件数据
     *
     * @return
     */
    public Command createCommand1602(String protocolName, Short protocolVersion, int currentPackage, Integer ramAddr, byte[][] softData) {
        Command com = new Command();
        com.id = "999999999";
        com.type = "outerCommand";
        com.rtuAddr = rtuAddr;
        com.code = UpgradeCode.cd_1602;
        com.protocol = protocolName;
        com.protocolVersion = protocolVersion;
        // The package's RAM address goes in param and its bytes in attachment. An index past the
        // end of softData leaves attachment unset.
        com.param = ramAddr;
        if(currentPackage<softData.length){
            com.attachment = softData[currentPackage];
        }
        com.rtuResultSendWebUrl = "http://0.0.0.0";
        return com;
    }

    /**
     * 0x1603 发送软件包crc16
     *
     * @return
     */
    public Command createCommand1603(String protocolName, Short protocolVersion) {
        Command com = new Command();
        com.id = "999999999";
        com.type = "outerCommand";
        com.rtuAddr = rtuAddr;
        com.code = UpgradeCode.cd_1603;
        com.protocol = protocolName;
        com.protocolVersion = protocolVersion;
        com.rtuResultSendWebUrl = "http://0.0.0.0";
        return com;
    }

    /**
     * Code-table request, sent after the result report.
     */
    public Command createCommand1600(String protocolName, Short protocolVersion) {
        Command com = new Command();
        com.id = "999999999";
        com.type = "outerCommand";
        com.rtuAddr = rtuAddr;
        com.code = UpgradeCode.cd_1600;
        com.protocol = protocolName;
        com.protocolVersion = protocolVersion;
        com.rtuResultSendWebUrl = "http://0.0.0.0";
        return com;
    }
}
