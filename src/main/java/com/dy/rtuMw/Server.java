/*
 * Starts the middleware inside Spring. It reads config.xml through Spring's ResourceLoader and
 * copies the base settings into ServerProperties statics. It then gives each singleton unit a
 * config object and adapter, starts it, and records it in the units list. Control runs from
 * startServer to doStartServer to startUnits, then a console banner is printed and, only on
 * success, the shutdown-hook step runs. conf and doc are assigned in doStartServer before
 * startUnits reads them, so startUnits must not be called on its own.
 */
package com.dy.rtuMw;

import com.dy.common.mw.UnitInterface;
import com.dy.common.mw.channel.tcp.TcpConfigVo;
import com.dy.common.mw.channel.tcp.TcpUnit;
import com.dy.common.mw.core.CoreUnit;
import com.dy.common.mw.core.CoreUnitConfigVo;
import com.dy.common.mw.protocol.ProtocolConfigVo;
import com.dy.common.mw.protocol.ProtocolUnit;
import com.dy.common.mw.support.SupportUnit;
import com.dy.common.mw.support.SupportUnitConfigVo;
import com.dy.common.springUtil.SpringContextUtil;
import com.dy.common.util.ConfigXml4Springboot;
import com.dy.common.util.IDLongGenerator;
import com.dy.rtuMw.resource.ResourceUnit;
import com.dy.rtuMw.resource.ResourceUnitConfigVo;
import com.dy.rtuMw.server.AdapterImp_CoreUnit;
import com.dy.rtuMw.server.AdapterImp_MsCenterUnit;
import com.dy.rtuMw.server.AdapterImp_ProtocolUnit;
import com.dy.rtuMw.server.AdapterImp_ResourceUnit;
import com.dy.rtuMw.server.AdapterImp_RtuDataUnit;
import com.dy.rtuMw.server.AdapterImp_SupportUnit;
import com.dy.rtuMw.server.AdapterImp_TcpUnit;
import com.dy.rtuMw.server.AdapterImp_UpgradeUnit;
import com.dy.rtuMw.server.ServerProperties;
import com.dy.rtuMw.server.msCenter.MsCenterConfigVo;
import com.dy.rtuMw.server.msCenter.MsCenterUnit;
import com.dy.rtuMw.server.rtuData.RtuDataUnit;
import com.dy.rtuMw.server.rtuData.RtuDataUnitConfigVo;
import com.dy.rtuMw.server.tasks.FromRtuComResultConstantTask;
import com.dy.rtuMw.server.tasks.FromRtuDataConstantTask;
import com.dy.rtuMw.server.tasks.RtuDownConstantTask;
import com.dy.rtuMw.server.tasks.SendMsConstantTask;
import com.dy.rtuMw.server.upgrade.UpgradeUnit;
import com.dy.rtuMw.server.upgrade.UpgradeUnitConfigVo;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ResourceLoader;
import org.springframework.stereotype.Component;

/**
 * 
 * 工程名称：rtuMw
 * 用途：必须运行在spring环境中
 *
 */
@Component
public class Server {

	/**
	 * Set by doStartServer before startUnits runs; startUnits reads every setting through conf and
	 * doc.
	 */
	private ConfigXml4Springboot conf=null;
	private Document doc=null;
	/**
	 * Read before any unit starts, because each unit's config object copies this flag.
	 */
	private boolean showStartInfo=false;
	private String RmiSvUrl;
	/**
	 * Assigned only after the TCP unit has started; it stays null when TCP is disabled, and the
	 * banner then prints a blank line.
	 */
	private String TcpSvUrl;
	/**
	 * Port and context path come from Spring properties; the banner prints the HTTP line only when
	 * both are non-null.
	 */
	@Value("${server.port}")
	private String HttpSvPort;
	@Value("${server.servlet.context-path}")
	private String HttpSvPath;
	@Autowired
	protected ResourceLoader resourceLoader;
	
	/**
	 * Holds the started units in start order; a unit is added only after its start call returns
	 * without throwing.
	 */
	private List<UnitInterface> units=new ArrayList<UnitInterface>();
	
	public void startServer(){
		// The shutdown-hook step runs only after a start that returned true.
		if(doStartServer()){
			ServerShutDownHook.OnShutDown();
		}
	}
	
	/**
	 * Returns false if config loading, the showStartInfo read, a unit's start or banner output
	 * throws; the exception is printed and no banner is shown.
	 */
	private boolean doStartServer(){
		boolean running=false;
		// The startup time in the banner covers config parsing and every unit start, not just the
		// banner output.
		long start=System.currentTimeMillis();
		try{
			conf=new ConfigXml4Springboot();	
			doc=conf.createDom(resourceLoader, "config.xml");
			showStartInfo=conf.getSetAttrBoolean(doc, "config.server", "showStartInfo", null, null);
			startUnits();
			String svName;
			// A missing or unreadable name falls back to an empty string; company below is handled
			// the same way.
			try{svName=conf.getSetAttrTxt(doc, "config.server", "name", null, false, null);}catch(Exception e){svName="";}
			// startUnits has already set isLowPower to a non-null value, so unboxing it here is
			// safe. Example: name "X" without low power gives "X-", shown as "X-RtuMw 1.0.00".
			svName+=(ServerProperties.isLowPower.booleanValue()?"（低功耗）":"")+"-";
			String company;
			try{company=conf.getSetAttrTxt(doc, "config.server", "company", null, true, null);}catch(Exception e){company="";}
		    System.out.println("OOOOOOOOOO           OOOOOOOO       OOOOOOOO");
		    System.out.println("@@@@@@@@@@@@@@@@#O    $@@@@@@@@&    @@@@@@@@#");
		    System.out.println("@@@@@@@@@@@@@@@@@@@#    @@@@@@@@# $@@@@@@@@&");
		    System.out.println("@@@@@@@@@@@@@@@@@@@@@#   #@@@@@@@@@@@@@@@@O");
		    System.out.println("@@@@@@@@@@@@@@@@@@@@@@@   &@@@@@@@@@@@@@@");
		    System.out.println("@@@@@@$      $@@@@@@@@@&   O@@@@@@@@@@@#");
		    System.out.println("@@@@@@$        @@@@@@@@@     @@@@@@@@@&      "+svName+"RtuMw 1.0.00");
		    if(HttpSvPath!=null&&HttpSvPort!=null){
		          System.out.println("@@@@@@$       O@@@@@@@@@     &@@@@@@@@       HttpSv [ip]:"+HttpSvPort+HttpSvPath);
		    }else{
		          System.out.println("@@@@@@$       O@@@@@@@@@     &@@@@@@@@");	
		    }
		    if(TcpSvUrl!=null){
		          System.out.println("@@@@@@$       O@@@@@@@@@     &@@@@@@@@       TcpSv "+TcpSvUrl);
		    }else{
		          System.out.println("@@@@@@$       O@@@@@@@@@     &@@@@@@@@");	
		    }
		    if(RmiSvUrl!=null){
		          System.out.println("@@@@@@$      #@@@@@@@@@$     &@@@@@@@@       RmiSv "+RmiSvUrl);
		    }else{
		          System.out.println("@@@@@@$      #@@@@@@@@@$     &@@@@@@@@");	
		    }
		    System.out.println("@@@@@@@@@@@@@@@@@@@@@@#      &@@@@@@@@       Running in standalone mode");
		    System.out.println("@@@@@@@@@@@@@@@@@@@@@&       &@@@@@@@@       Startup in "+(System.currentTimeMillis()-start)+" MS");
		    System.out.println("@@@@@@@@@@@@@@@@@@@#         &@@@@@@@@       "+company);
		    System.out.println("@@@@@@@@@@@@@@@@#O           &@@@@@@@@");
		    // running becomes true only after every unit has started and the whole banner has
		    // printed.
		    running=true;
		}catch(Exception e){
			e.printStackTrace();
			running=false;
		}	
		return running;
	}
	
	/**
	 * Units start in this order: protocol, support, resource, msCenter, upgrade, rtuData, core,
	 * and TCP last, so connections are accepted only after core and its tasks run. The first
	 * exception skips all later units and is passed on; units already started stay in the list.
	 */
	private void startUnits() throws Exception{
		try{
			//dy.base
			ServerProperties.orgTag=conf.getSetAttrTxt(doc, "config.base", "orgTag", null, false, null);
			// A blank or missing orgTag throws before any unit starts, so the units list stays
			// empty.
			if(ServerProperties.orgTag==null||ServerProperties.orgTag.trim().equals("")){
				throw new Exception("机构tag不能为空");
			}
			// A missing flag is treated as false; onlyOneProtocol below gets the same default.
			ServerProperties.isLowPower=conf.getSetAttrBoolean(doc, "config.base", "isLowPower", null, null);
			if(ServerProperties.isLowPower==null){
				ServerProperties.isLowPower=false;
			}
			String onlyDealRtus=conf.getSetAttrTxt(doc, "config.base", "onlyDealRtus", null, true, null);
			// A blank list turns the RTU filter off. Otherwise full-width commas become ASCII
			// commas and spaces are removed before splitting. Example: "a， b,c" becomes "a,b,c"
			// and then ["a","b","c"].
			if(onlyDealRtus==null||onlyDealRtus.trim().equals("")){
				ServerProperties.onlyDealRtusTest=false;
			}else{
				onlyDealRtus=onlyDealRtus.replaceAll("，", ",");
				onlyDealRtus=onlyDealRtus.replaceAll(" ","");
				ServerProperties.onlyDealRtus=onlyDealRtus.split(",");
				// split never returns null, but it can return an empty array. Example: " , "
				// becomes "," and splits to a zero-length array, which leaves the filter off.
				if(ServerProperties.onlyDealRtus!=null&&ServerProperties.onlyDealRtus.length>0){
					ServerProperties.onlyDealRtusTest=true;
				}else{
					ServerProperties.onlyDealRtusTest=false;
				}
			}
			ServerProperties.onlyOneProtocol=conf.getSetAttrBoolean(doc, "config.base", "onlyOneProtocol", null, null);
			if(ServerProperties.onlyOneProtocol==null){
				ServerProperties.onlyOneProtocol=false;
			}
			// The resend count is kept in a byte; the read range 1 to 5 fits.
			ServerProperties.downComandMaxResendTimes=conf.getSetAttrPlusInt(doc, "config.base", "downComandMaxResendTimes", null, 1, 5, null).byteValue();
			// Multiplying by 1000L turns the value into a long (40 gives 40000). The fast interval
			// on the next line is only widened with *1L, not scaled.
			ServerProperties.commandSendInterval=conf.getSetAttrPlusInt(doc, "config.base", "commandSendInterval", null, 1, 40, null)*1000L;
			ServerProperties.fastCommandSendInterval=conf.getSetAttrPlusInt(doc, "config.base", "fastCommandSendInterval", null, 1, 40*1000, null)*1L;
			ServerProperties.cacheWaitResultTimeout=conf.getSetAttrPlusInt(doc, "config.base", "cacheWaitResultTimeout", null, 10, 360, null)*1000L;
			// The long multiply keeps large values exact: 172800 becomes 172800000.
			ServerProperties.offLineCacheTimeout=conf.getSetAttrPlusInt(doc, "config.base", "offLineCacheTimeout", null, 15, 60*60*48, null)*1000L;
			ServerProperties.lastUpDataTimeLive=conf.getSetAttrPlusInt(doc, "config.base", "lastUpDataTimeLive", null, 0, 5000, null)*1L;
			// 0 to 99; the value is passed to IDLongGenerator below.
			ServerProperties.dbDataIdSuffix=conf.getSetAttrInt(doc, "config.base", "dbDataIdSuffix", null, 0, 99, null);
			ServerProperties.cacheUpDownDataWarnCount=conf.getSetAttrPlusInt(doc, "config.base", "cacheUpDownDataWarnCount", null, 1, null, null);
			ServerProperties.cacheUpDownDataMaxCount=conf.getSetAttrPlusInt(doc, "config.base", "cacheUpDownDataMaxCount", null, 1, null, null);
			// Equal values are rejected (warn 100 with max 100 throws). Core receives both counts
			// later as its queue warn and max sizes.
			if(ServerProperties.cacheUpDownDataMaxCount<=ServerProperties.cacheUpDownDataWarnCount){
				throw new Exception("cacheUpDownDataMaxCount必须大于cacheUpDownDataWarnCount");
			}
			// 0L+ widens the value to long. After the 1 to 100 check, the minutes are turned into
			// milliseconds, e.g. 5 gives 300000.
			ServerProperties.disconnectedByNoUpDataMinutes=0L+conf.getSetAttrPlusInt(doc, "config.base", "disconnectedByNoUpDataMinutes", null, 1, 100, null);
			if(ServerProperties.disconnectedByNoUpDataMinutes<1||ServerProperties.disconnectedByNoUpDataMinutes>100){
				throw new Exception("disconnectedByNoUpDataMinutes取值必须是1~100");
			}
			ServerProperties.disconnectedByNoUpDataMinutes=ServerProperties.disconnectedByNoUpDataMinutes*60L*1000L;
			ServerProperties.workReportDealOneByTimes=conf.getSetAttrPlusInt(doc, "config.base", "workReportDealOneByTimes", null, 1, 100, null);
			ServerProperties.intakeAlarmLossMinValue=conf.getSetAttrPlusDouble(doc, "config.base", "intakeAlarmLossMinValue", null, 0d, 1000000d, null);
			ServerProperties.sendDingDingAlarmMsInterval=conf.getSetAttrPlusInt(doc, "config.base", "sendDingDingAlarmMsInterval", null, 1, 600, null);
			
			// The ID suffix is set before any unit starts, so every ID they generate carries it.
			IDLongGenerator.setSuffix(ServerProperties.dbDataIdSuffix);
			//dy.protocol
			ProtocolConfigVo protoVo=new ProtocolConfigVo();
			protoVo.centerAddr=conf.getSetAttrPlusInt(doc, "config.protocol", "centerAddr", null, 1, 4, null);
			protoVo.synchroRtuClock=conf.getSetAttrBoolean(doc, "config.protocol", "synchroRtuClock", null, null);
			// This multiply is done in int arithmetic; 60 gives 60000.
			protoVo.synchroRtuClockTimepieces=1000*conf.getSetAttrPlusInt(doc, "config.protocol", "synchroRtuClockTimepieces", null, null, null, null);
			protoVo.showStartInfo=this.showStartInfo;
			
			AdapterImp_ProtocolUnit protoAdap=new AdapterImp_ProtocolUnit();
			protoAdap.setConfig(protoVo);
			ProtocolUnit protoUnit=ProtocolUnit.getInstance();
			protoUnit.setAdapter(protoAdap);
			// The start callbacks ignore their result; only an exception from start stops the
			// sequence.
			protoUnit.start((starOk)->{});
			units.add(protoUnit);
			
			//dy.support
			SupportUnitConfigVo supVo=new SupportUnitConfigVo();
			// Support pools: any negative thread count collapses to -1. A zero in either the max
			// or the min turns that pool off.
			supVo.short_maxThread=conf.getSetAttrPlusInt(doc, "config.support", "short_maxThread", null, -1, 1000, null);
			if(supVo.short_maxThread<0){
				supVo.short_maxThread=-1;
			}
			supVo.short_minThread=conf.getSetAttrPlusInt(doc, "config.support", "short_minThread", null, -1, 100, null);
			if(supVo.short_minThread<0){
				supVo.short_minThread=-1;
			}
			// The free and busy timeouts are multiplied by 1000, e.g. 90 gives 90000.
			supVo.short_freeTimeout=conf.getSetAttrPlusInt(doc, "config.support", "short_freeTimeout", null, 1, 90, null)*1000;
			supVo.short_busyTimeout=conf.getSetAttrPlusInt(doc, "config.support", "short_busyTimeout", null, 1, 10, null)*1000;
			if(supVo.short_maxThread==0||supVo.short_minThread==0){
				supVo.enableShortThreadPool=false;
			}else{
				supVo.enableShortThreadPool=true;
			}
			// long_maxThread is read with getSetAttrInt rather than getSetAttrPlusInt and is then
			// normalised the same way.
			supVo.long_maxThread=conf.getSetAttrInt(doc, "config.support", "long_maxThread", null, -1, 1000, null);
			if(supVo.long_maxThread<0){
				supVo.long_maxThread=-1;
			}
			supVo.long_minThread=conf.getSetAttrPlusInt(doc, "config.support", "long_minThread", null, -1, 100, null);
			if(supVo.long_minThread<0){
				supVo.long_minThread=-1;
			}
			supVo.long_freeTimeout=conf.getSetAttrPlusInt(doc, "config.support", "long_freeTimeout", null, 1, 90, null)*1000;
			// long_busyTimeout is kept as read, with negatives collapsed to -1. It is not
			// multiplied by 1000 as short_busyTimeout is.
			supVo.long_busyTimeout=conf.getSetAttrInt(doc, "config.support", "long_busyTimeout", null, -1, 10, null);
			if(supVo.long_busyTimeout<0){
				supVo.long_busyTimeout=-1;
			}
			if(supVo.long_maxThread==0||supVo.long_minThread==0){
				supVo.enableLongThreadPool=false;
			}else{
				supVo.enableLongThreadPool=true;
			}
			supVo.showStartInfo=this.showStartInfo;
			
			AdapterImp_SupportUnit supAdap=new AdapterImp_SupportUnit();
			supAdap.setConfig(supVo);
			SupportUnit supUnit=SupportUnit.getInstance();
			supUnit.setAdapter(supAdap);
			supUnit.start((starOk)->{});
			units.add(supUnit);
			
			//dy.resource
			ResourceUnitConfigVo resVo=new ResourceUnitConfigVo();
			resVo.rtuLogDir=conf.getSetAttrTxt(doc, "config.resource", "rtuLogDir", null, false, null);
			resVo.rtuLogFileMaxSize=conf.getSetAttrPlusInt(doc, "config.resource", "rtuLogFileMaxSize", null, 10, 2000000, null);
			resVo.rtuLogFileMaxCount=conf.getSetAttrPlusInt(doc, "config.resource", "rtuLogFileMaxCount", null, 1, 10, null);
			resVo.monitorInterval=conf.getSetAttrPlusInt(doc, "config.resource", "monitorInterval", null, 1, 5, null);
			resVo.saveDbInterval=conf.getSetAttrPlusInt(doc, "config.resource", "saveDbInterval", null, 5, 20, null);
			
			AdapterImp_ResourceUnit resAdap=new AdapterImp_ResourceUnit();
			resAdap.setConfig(resVo);
			ResourceUnit resUnit=ResourceUnit.getInstance();
			resUnit.setAdapter(resAdap);
			// The resource unit receives the Spring application context held by SpringContextUtil.
			resUnit.setSpringContext(SpringContextUtil.getApplicationContext());
			resUnit.start((starOk)->{});
			units.add(resUnit);
			
			//dy.msCenter
			MsCenterConfigVo mscVo=new MsCenterConfigVo();
			mscVo.enable=conf.getSetAttrBoolean(doc, "config.msCenter", "enable", null, null);
			// notifyInterval is multiplied by 1000L, so 600 gives 600000 as a long.
			mscVo.notifyMsInterval=1000L*conf.getSetAttrPlusInt(doc, "config.msCenter", "notifyInterval", null, 1, 600, null);
			mscVo.showStartInfo=this.showStartInfo;
			
			AdapterImp_MsCenterUnit mscAdapt=new AdapterImp_MsCenterUnit();
			mscAdapt.setConfig(mscVo);
			MsCenterUnit mscUnit=MsCenterUnit.getInstance();
			mscUnit.setAdapter(mscAdapt);
			mscUnit.start((starOk)->{});
			units.add(mscUnit);
			
			//dy.upgrade
			UpgradeUnitConfigVo ugVo=new UpgradeUnitConfigVo();
			ugVo.enable=conf.getSetAttrBoolean(doc, "config.upgrade", "enable", null, null);
			ugVo.openNoUpgrade=conf.getSetAttrBoolean(doc, "config.upgrade", "openNoUpgrade", null, null);
			// Each upgrade duration is read and then multiplied by 1000 in int arithmetic. For
			// example, 360000 gives 360000000.
			ugVo.lastOpenMaxGoOn=conf.getSetAttrPlusInt(doc, "config.upgrade", "lastOpenMaxGoOn", null, 5, 60*60*100, null);
			ugVo.lastOpenMaxGoOn*=1000;
			ugVo.noOneRtuUpgradeMaxDuration=conf.getSetAttrPlusInt(doc, "config.upgrade", "noOneRtuUpgradeMaxDuration", null, 5, 60*60*100, null);
			ugVo.noOneRtuUpgradeMaxDuration*=1000;
			ugVo.runningAndIdleDuration=conf.getSetAttrPlusInt(doc, "config.upgrade", "runningAndIdleDuration", null, 5, 60*60*100, null);
			ugVo.runningAndIdleDuration*=1000;
			// failTryTimes and ugMaxRtuAtOnce accept a lower bound of 0 and are kept as read.
			ugVo.failTryTimes=conf.getSetAttrPlusInt(doc, "config.upgrade", "failTryTimes", null, 0, 100, null);
			ugVo.ugMaxRtuAtOnce=conf.getSetAttrPlusInt(doc, "config.upgrade", "ugMaxRtuAtOnce", null, 0, 1000000, null);
			// The upper bound here is 3600000. Multiplying that by 1000 in int arithmetic would
			// exceed the int range.
			ugVo.rtuOffLineWaitDuration=conf.getSetAttrPlusInt(doc, "config.upgrade", "rtuOffLineWaitDuration", null, 1, 1000*60*60, null);
			ugVo.rtuOffLineWaitDuration=(ugVo.rtuOffLineWaitDuration)*1000;
			ugVo.notifyStateInterval=conf.getSetAttrPlusInt(doc, "config.upgrade", "notifyStateInterval", null, 1, 300, null);
			ugVo.notifyStateInterval=(ugVo.notifyStateInterval)*1000;
			// No upper bound is passed for notifyTimesAfterOver.
			ugVo.notifyTimesAfterOver=conf.getSetAttrPlusInt(doc, "config.upgrade", "notifyTimesAfterOver", null, 0, null, null);
			ugVo.showStartInfo=this.showStartInfo;

			AdapterImp_UpgradeUnit ugAdap=new AdapterImp_UpgradeUnit();
			ugAdap.setConfig(ugVo);
			UpgradeUnit ugUnit=UpgradeUnit.getInstance();
			ugUnit.setAdapter(ugAdap);
			ugUnit.start((starOk)->{});
			units.add(ugUnit);
			
			//dy.rtuData
			RtuDataUnitConfigVo rducVo=new RtuDataUnitConfigVo();
			// The rtuData unit gets the same ResourceLoader that was used to read config.xml.
			rducVo.resourceLoader=resourceLoader;
			
			AdapterImp_RtuDataUnit rducAdap=new AdapterImp_RtuDataUnit();
			rducAdap.setConfig(rducVo);
			RtuDataUnit rducUnit=RtuDataUnit.getInstance();
			rducUnit.setAdapter(rducAdap);
			rducUnit.start((starOk)->{});
			units.add(rducUnit);
			
			//dy.core
			CoreUnitConfigVo coreConfVo=new CoreUnitConfigVo();
			// Unlike most intervals here, coreInterval is only widened to long and not scaled.
			coreConfVo.coreInterval=(long)conf.getSetAttrPlusInt(doc, "config.core", "coreInterval", null, 1, 200, null);
			coreConfVo.queueWarnSize=ServerProperties.cacheUpDownDataWarnCount;
			coreConfVo.queueMaxSize=ServerProperties.cacheUpDownDataMaxCount;
			coreConfVo.showStartInfo=this.showStartInfo;
			AdapterImp_CoreUnit coreAdap=	new AdapterImp_CoreUnit();
			coreAdap.setConfig(coreConfVo);
			CoreUnit coreUnit=CoreUnit.getInstance();
			coreUnit.setAdapter(coreAdap);
			// The four constant tasks are registered on CoreUnit before core starts, and after
			// every unit they depend on has started.
			CoreUnit.addConstantTask(new RtuDownConstantTask());
			CoreUnit.addConstantTask(new FromRtuDataConstantTask());
			CoreUnit.addConstantTask(new FromRtuComResultConstantTask());
			CoreUnit.addConstantTask(new SendMsConstantTask());
			coreUnit.start((starOk)->{});
			units.add(coreUnit);
			
			//dy.tcp
			TcpConfigVo tcpVo=new TcpConfigVo();
			tcpVo.enable=conf.getSetAttrBoolean(doc, "config.tcp", "enable", null, null);
			// When TCP is disabled, port, processors and idle are not read, and no TCP unit is
			// created or added.
			if(tcpVo.enable){
				tcpVo.port=conf.getSetAttrPlusInt(doc, "config.tcp", "port", null, 100, 65535, null);
				tcpVo.processors=conf.getSetAttrPlusInt(doc, "config.tcp", "processors", null, 1, 100, null);
				tcpVo.idle=conf.getSetAttrPlusInt(doc, "config.tcp", "idle", null, 1, 20, null);
				tcpVo.showStartInfo=this.showStartInfo;
				AdapterImp_TcpUnit tcpAdap=new AdapterImp_TcpUnit();
				tcpAdap.setConfig(tcpVo);
				TcpUnit tcpUnit=TcpUnit.getInstance();
				tcpUnit.setAdapter(tcpAdap);
				tcpUnit.start((starOk)->{});
				// The banner's TCP text is built from the configured port only after the TCP unit
				// has started.
				TcpSvUrl="[ip]:"+tcpVo.port;
				units.add(tcpUnit);
			}
		}catch(Exception e){
			// The exception is rethrown unchanged, and doStartServer prints it and returns false.
			throw e;
		}
	}

	
	
}
