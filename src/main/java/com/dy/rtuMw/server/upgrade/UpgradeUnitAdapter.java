/*
 * Adapter contract through which UpgradeUnit obtains its configuration.
 */
package com.dy.rtuMw.server.upgrade;

import com.dy.common.mw.UnitAdapterInterface;

public interface UpgradeUnitAdapter extends UnitAdapterInterface {
    UpgradeUnitConfigVo getConfig();
}
