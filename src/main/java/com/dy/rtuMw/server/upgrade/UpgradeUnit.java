/*
 * Singleton unit that plugs remote RTU upgrading into the middleware lifecycle. setAdapter must
 * run before start, because start reads the config that setAdapter stores in the shared static
 * confVo. start creates the UpgradeManager only when the config enables upgrading. After that,
 * setting a task, force-ending a task and triggering are all passed to the manager. If the manager
 * was never created, these three calls throw, return an error text, or do nothing, in that order.
 */
package com.dy.rtuMw.server.upgrade;

import com.dy.common.mw.UnitAdapterInterface;
import com.dy.common.mw.UnitCallbackInterface;
import com.dy.common.mw.UnitInterface;
import com.dy.common.softUpgrade.state.UpgradeTaskVo;
import com.dy.common.util.Callback;

public class UpgradeUnit implements UnitInterface {
    private static UpgradeUnit instance = new UpgradeUnit();
    public static UpgradeUnitAdapter adapter;
    public static UpgradeUnitConfigVo confVo;
    /**
     * Stays null until start runs with enable true, and the other methods use that null to tell
     * whether the module is running.
     */
    private static UpgradeManager manager;

    private UpgradeUnit() {
    }

    public static UpgradeUnit getInstance() {
        return instance;
    }

    @Override
    public void setAdapter(UnitAdapterInterface adapter) throws Exception {
        if (adapter == null) throw new Exception("RTU远程升级模块适配器对象不能为空！");
        // An adapter of any other UnitAdapterInterface type fails here with ClassCastException.
        UpgradeUnit.adapter = (UpgradeUnitAdapter) adapter;
        confVo = UpgradeUnit.adapter.getConfig();
        if (confVo == null) throw new Exception("RTU远程升级模块配置对象不能为空！");
    }

    @Override
    public void start(UnitCallbackInterface callback) throws Exception {
        // Unboxes the Boolean and reads confVo, so start before setAdapter, or a null enable,
        // throws NullPointerException.
        if (confVo.enable) {
            manager = UpgradeManager.getInstance();
            manager.initOption(confVo);
            // The callback is invoked only on the enabled path; when upgrading is disabled it is
            // never called.
            callback.call(null);
            System.out.println("RTU远程升级模块成功启动");
        } else {
            System.out.println("RTU远程升级模块配置不启动");
        }
    }

    @Override
    public void stop(UnitCallbackInterface callback) throws Exception {
        // The callback is not invoked and the returned message is discarded.
        forceOverUpgradeTask();
    }

    public void setUpgradeTask(UpgradeTaskVo vo) throws Exception {
        if (manager != null) manager.setUpgradeTask(vo);
        else throw new Exception("RTU远程升级模块未启动");
    }

    public String forceOverUpgradeTask() throws Exception {
        if (manager != null) return manager.forceOverUpgradeTask();
        // A null return means the stop succeeded, so this non-null text is what callers see as a
        // failure when the module never started.
        return "通信中间件内部错误";
    }

    public void trigger(String rtuAddr, String code, String protocolName, Short protocolVersion, Callback callback, Object... objects) {
        if (manager != null) manager.trigger(rtuAddr, code, protocolName, protocolVersion, callback, objects);
    }
}
