/*
 * Handles one frame received from an RTU over TCP, where data holds the MINA session and the raw
 * bytes. A session with no RTU address is treated as coming online: the frame is first parsed for
 * address and protocol, which are then bound to the session and the session cache. Frames from
 * RTUs outside a configured test list are dropped. Other frames refresh the RTU's status and go to
 * the protocol driver, whose callback updates address, status, log and upgrade state before the
 * returned MidResults run.
 */
package com.dy.rtuMw.server.tasks;

import com.dy.common.mw.channel.tcp.TcpUnit;
import com.dy.common.mw.core.CoreTask;
import com.dy.common.mw.protocol.Command;
import com.dy.common.mw.protocol.Driver;
import com.dy.common.mw.protocol.DriverParserDataCallback;
import com.dy.common.mw.protocol.MidResult;
import com.dy.common.mw.protocol.OnLine;
import com.dy.common.mw.protocol.OnLineHandle;
import com.dy.common.mw.protocol.ProtocolCache;
import com.dy.common.springUtil.SpringContextUtil;
import com.dy.common.util.ByteUtil;
import com.dy.common.util.Callback;
import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.forTcp.RtuLogDealer;
import com.dy.rtuMw.server.forTcp.RtuStatusDealer;
import com.dy.rtuMw.server.forTcp.TcpSessionCache;
import com.dy.rtuMw.server.upgrade.UpgradeUnit;
import com.dy.rtuMw.web.com.CommandCtrl;

import java.net.InetSocketAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.core.session.IoSession;

/**
 * RTU上行数据处理任务
 */
public class RtuUpTask extends CoreTask{
	private final static Logger log = LogManager.getLogger(RtuUpTask.class.getName());
	@Override
	public Integer execute() {
		// data must be an Object[] holding the session, then the bytes. Errors in handling are
		// logged, and execute always returns null.
		Object[] os = (Object[])data;
		IoSession session = (IoSession)os[0];
		byte[] upBuf = (byte[])os[1];				
		try {
			upData(session,upBuf);
		} catch (Exception e) {
			log.error("解析上行数据出错"+(e.getMessage()==null?"!":"，"+e.getMessage()),e);
		}
		return null;
	}
	/**
	 * 处理上行数据，会话中无RTU地址时先解析上线数据并绑定会话
	 */
	private void upData(IoSession session,byte[] upBuf) throws Exception {	
		if(upBuf == null) {
			log.error("出错，收到RTU的数据为空！");
			return;
		}else{
			String upHex=null;
			try {
				// If hex conversion fails, upHex stays null and handling continues with the raw
				// bytes.
				upHex = ByteUtil.bytes2Hex(upBuf, true);
				log.info("收到RTU数据:"+upHex);
			} catch (Exception e) {			
				e.printStackTrace();
				log.error("将数据转换为十六进制时出错！");
			}
			// The address attribute is also replaced in the driver callback below when the data
			// names a different address.
			String rtuAddr = (String)session.getAttribute("key_rtuAddr");
			String protocolName = (String)session.getAttribute("key_pName");
			Short protocolVersion = (Short)session.getAttribute("key_pVerson");	
			boolean isOnLine=false;
			if(rtuAddr==null){//会话中无rtuAddr，视为上线
				isOnLine=true;
				Object[] rtuAddrProtocolNameVersion = parseOnLine(session,upBuf);
				// parseOnLine always returns three elements, but any of them may be null. Binding
				// to the session and cache happens only when all three are non-null.
				if(rtuAddrProtocolNameVersion.length == 3) {
					rtuAddr = (String)rtuAddrProtocolNameVersion[0];
					protocolName = (String)rtuAddrProtocolNameVersion[1];
					protocolVersion = (Short)rtuAddrProtocolNameVersion[2];
					if(rtuAddr!=null && protocolName!=null && protocolVersion != null) {
						TcpUnit.getInstance().setIoSessionArrs(session,rtuAddr,protocolName,protocolVersion);
						TcpSessionCache.putNewTcpSession(rtuAddr,session);
						log.info("RTU(地址："+rtuAddr+"，协议："+protocolName+"，版本号："+protocolVersion+")上线了。");
					}
				}							
			}
			if(rtuAddr!=null) {
				boolean toDeal=true;
				// With the test switch on, only addresses in onlyDealRtus are processed. A frame
				// from any other RTU is dropped without refreshing its status.
				if(ServerProperties.onlyDealRtusTest) {//判断此RTU是否在测试范围内,在范围内才会继续解析
					boolean find=false;
					for(String testRtu:ServerProperties.onlyDealRtus) {
						if(testRtu.equals(rtuAddr)) {
							find=true;
							break;
						}
					}
					if(!find) {
						toDeal=false;
					}
				}
				
				if(toDeal) {
					TcpSessionCache.whenUpData(rtuAddr);//刷新rtu状态
					// Without a protocol name no driver can be chosen, so only the status refresh
					// above happens.
					if(protocolName!=null) {
						dealUpData(session,rtuAddr,protocolName,protocolVersion,isOnLine,upBuf,upHex);//处理数据
					}	
				}
		    	
			}
	    }		
	}

	/**解析上线数据
	 * @param session
	 * @param upBuf
	 * @return
	 */
	private Object[] parseOnLine(IoSession session,byte[] upBuf){	
		String rtuAddr=null;
		String protocolName= null;	
		Short protocolVersion=null;
		try {
			// Result 1 gives address and protocol. Result 3 means the frame needs a reply, so
			// remoteData is written back and nulls are returned. Results 0 and 2, a null result,
			// or an exception also give nulls.
			OnLine.OnLineResult rs = new OnLineHandle().parse(upBuf);
			if(rs == null || rs.result==0 || rs.result==2) {		
				log.error("严重错误，解析上线数据失败 ！");	
			}else if(rs.result==1) {
				if(rs.rtuAddr==null) {
					log.error("严重错误，解析上线结果中RTU地址为空 ！");
				}else {
					rtuAddr=rs.rtuAddr;
				}
				if(rs.protocolName==null) {
					log.error("严重错误，解析上线结果中协议名称为空 ！");
				}else {
					protocolName=rs.protocolName;
					protocolVersion=rs.protocolVersion;							
				}
			}else if(rs.result==3) {
				if(rs.remoteData != null && rs.remoteData.length>0) {
					session.write(rs.remoteData);
				}else {
					log.error("严重错误，解析上线成功，并需要回写数据，但数据为空 ！");
				}
			}
		} catch (Exception e) {				
			log.error("严重错误，分析上线数据时产生异常 ！\n"+e.getMessage(),e);
		}
		return new Object[] {rtuAddr,protocolName,protocolVersion};
	}
	
	/**解析数据与上报
	 * @param session
	 * @param rtuAddrAtHead 报文头部的rtuAddr，非空
	 * @param protocolName
	 * @param isOnLine
	 * @param upBuf
	 * @param upHex
	 * @throws Exception
	 */
	private void dealUpData(IoSession session,String rtuAddrAtHead,String protocolName,Short protocolVersion,boolean isOnLine,byte[] upBuf,String upHex) throws Exception {
		// The driver is chosen by protocol name and version. parseData receives the low-power
		// flag, header address, bytes, hex and the callback below.
		Driver dri = ProtocolCache.getDriver(protocolName,protocolVersion);
		if(dri == null) {
			log.error("严重错误，未能得到协议"+protocolName+"驱动类实例！");
		}else {			
			MidResult[] midRs = dri.parseData(ServerProperties.isLowPower,rtuAddrAtHead,upBuf, upHex, new DriverParserDataCallback() {
				@Override
				public void callback(String rtuAddrAtHead,String code, String codeName,String upHex,Boolean reportOrResponse_trueOrFalse,boolean parseFail,String rtuAddrInData,Object... objs) { 
					//rtuAddr是数据中表示的RTU地址，可能为空，即使存在也可能与协议头中的rtuAddr不一致，此处rtuAddr以数据中表示的地址为优先
					if(rtuAddrInData != null && !rtuAddrInData.equals(rtuAddrAtHead)) {//判断RTU地址是否改变，在这里包含上线、上行数据
						// For example, with header A1 and data A2, the session cache entry moves
						// from A1 to A2 and the session attribute becomes A2. Later frames on this
						// session then carry A2 as their header address.
						TcpSessionCache.changeRtuAddr(rtuAddrAtHead, rtuAddrInData, session);
						session.setAttribute("key_rtuAddr", rtuAddrInData);//更新会话中的RTU地址
					}
					String rtuAddr;
					if(rtuAddrInData != null) {
						rtuAddr = rtuAddrInData;
					}else {
						rtuAddr = rtuAddrAtHead;
					}
					InetSocketAddress sa = (InetSocketAddress) session.getRemoteAddress();
					// Online is reported with the peer IP and port only for a frame that arrived
					// on a session with no address yet.
					if(isOnLine) {
						RtuStatusDealer.onLine(rtuAddr,sa.getAddress().getHostAddress(),sa.getPort(),protocolName,protocolVersion);//通知上线
					}
					if(reportOrResponse_trueOrFalse!=null && reportOrResponse_trueOrFalse) {//处理前端状态信息
						RtuStatusDealer.upAutoReport(rtuAddr, code, codeName, upBuf.length);
					}else {
						// A false flag and a null flag both count as a response.
						RtuStatusDealer.upData(rtuAddr, code, codeName, upBuf.length);
					}
					if(parseFail) {
						RtuLogDealer.log(rtuAddr,(isOnLine?"上线数据 ":"上行数据 ")+code+"（"+codeName+"）："+upHex+"（解析失败）");
					}else {
						RtuLogDealer.log(rtuAddr,(isOnLine?"上线数据 ":"上行数据 ")+code+"（"+codeName+"）："+upHex);
					}
					// UpgradeUnit may hand back a Command through call(Object), which is sent with
					// CommandCtrl when that bean exists. The other two callback methods do
					// nothing.
					UpgradeUnit.getInstance().trigger(rtuAddr,code,protocolName,protocolVersion,new Callback() {
						@Override
						public void call(Object obj) {
							if(obj!=null) {
								Command com = (Command)obj;
								CommandCtrl comCtrl = SpringContextUtil.getBean(CommandCtrl.class);
								if(comCtrl != null) {
									comCtrl.sendOutComFromLocal(com);
								}
							}
						}
						@Override
						public void call(Object... objs) {}
						@Override
						public void exception(Exception e) {}
					},objs);  

				}
			},new Object[]{});
			// The MidResults returned by the driver run in array order after parsing, and a null
			// array means there are none.
			if(midRs!=null) {
				for(MidResult rs:midRs) {
					rs.action();
				}
			}
		}
	}
}
