/*
 * Passes each decoded message to the next tasks, except for DataCd02Vo alarm and state reports
 * that repeat the last one from the same RTU. The first message seen from an RTU address is always
 * forwarded, and its alarm and state bit strings are stored in a static map shared by all
 * instances. After that, a DataCd02Vo report is forwarded only when its concatenated alarm and
 * state string differs from the stored one, and the new string replaces it. Any other payload is
 * forwarded.
 */
package com.dy.rtuMw.server.rtuData.p206V2;

import com.dy.common.mw.protocol.Data;
import com.dy.common.mw.protocol.p206V2.DataV2;
import com.dy.common.mw.protocol.p206V2.upVos.DataCd02Vo;
import com.dy.rtuMw.server.rtuData.TaskSurpport;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class TkDealHearBeatV2 extends TaskSurpport {

	private static final Map<String, String> onceUpDataRtus = new HashMap<String, String>();

	private static final Logger log = LogManager.getLogger(TkDealHearBeatV2.class
			.getName());

	public final static String taskId = "TkDealHearBeatV2";

	@Override
	public void execute(Object data) throws ParseException {
		Data d = (Data) data;

		String rtuAddr = d.getRtuAddr();

		DataV2 data2 = null;

		DataCd02Vo cd02Vo = null;

		// The report is read only when the payload is a DataV2 that holds a DataCd02Vo; cd02Vo
		// stays null for any other message.
		if (d.subData != null && d.subData instanceof DataV2) {
			data2 = (DataV2) d.subData;
			if (data2.subData != null && data2.subData instanceof DataCd02Vo) {
				cd02Vo = (DataCd02Vo) data2.subData;
			}
		}

		boolean toNext = true;

		if (!onceUpDataRtus.containsKey(rtuAddr)) {
			if (cd02Vo != null) {
				onceUpDataRtus.put(
						rtuAddr,
						(cd02Vo.alarmVo == null ? "" : cd02Vo.alarmVo.to1010())
								+ (cd02Vo.stateVo == null ? "" : cd02Vo.stateVo
										.to1010()));
			} else {
				// A first message without a DataCd02Vo still registers the RTU, so later reports
				// are compared against this entry.
				onceUpDataRtus.put(rtuAddr, "");
			}
		} else {
			if (cd02Vo != null) {
				String alarmStateOld = onceUpDataRtus.get(rtuAddr);
				String alarmStateNew = (cd02Vo.alarmVo == null ? ""
						: cd02Vo.alarmVo.to1010())
						+ (cd02Vo.stateVo == null ? "" : cd02Vo.stateVo
								.to1010());

				// An unchanged report stops the chain. For example, if "01" plus "10" is stored
				// and the same two strings arrive again, nothing is forwarded. A report that
				// differs replaces the stored value and is forwarded.
				if (alarmStateOld.equals(alarmStateNew))
					toNext = false;
				else
					onceUpDataRtus.put(rtuAddr, alarmStateNew);
			}

		}

		if (toNext)
			toNextTasks(data);
	}
}
