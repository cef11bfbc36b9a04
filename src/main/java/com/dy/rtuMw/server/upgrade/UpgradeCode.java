/*
 * Holds the function codes of the remote software-upgrade exchange as strings. The 16xx codes are
 * sent down to an RTU, and the 96xx codes come back from it.
 */
package com.dy.rtuMw.server.upgrade;

public class UpgradeCode {
    /**
     * 召测软件存储区码表
     */
    public static final String cd_1600 = "1600";
    /**
     * 擦除软件存储区
     */
    public static final String cd_1601 = "1601";
    /**
     * 发送软件数据
     */
    public static final String cd_1602 = "1602";
    /**
     * 发送软件包crc16
     */
    public static final String cd_1603 = "1603";

    /**
     * RTU上传软件存储区码表
     */
    public static final String cd_9601 = "9601";
    /**
     * RTU上传软件存储包的实际crc、预期crc以及crc错误的序号
     */
    public static final String cd_9602 = "9602";
    /**
     *软件升级结果说明
     */
    public static final String cd_9603 = "9603";


    /**
     * Compares by exact string equality against all seven codes. A null code returns false because
     * equals is called on the constants.
     */
    public boolean isUpgradeCode(String code){
        return (cd_1600.equals(code) || cd_1601.equals(code) || cd_1602.equals(code) ||cd_1603.equals(code)
            || cd_9601.equals(code) || cd_9602.equals(code) || cd_9603.equals(code));
    }
}
