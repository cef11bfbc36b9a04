/*
 * 替身（RTU设备替身用）：一种206系列协议的用户数据编码，由 RtuStub 调用。
 * 帧头、地址、校验与帧尾由 RtuStub 统一组装，本接口只管功能码之后的数据。
 */
import java.util.Map;

public interface StubProtocol {

	/** 控制域低4位的协议号：1=p206V1，2=p206V2，3=p206V202404 */
	int protocolNibble();

	/** 上线时发送的第一帧的功能码，如 "02"、"8A" */
	String onLineCode();

	/** 上行报文的数据（功能码之后、校验之前），values 为命令行给出的 名=值 */
	byte[] upData(String code, Map<String, String> values) throws Exception;

	/** 下行命令对应的应答功能码（如 "92"→"92"，"1601"→"9601"），不应答时返回 null */
	String replyCode(String downCode);

	/** 应答报文的数据，downData 为下行命令功能码之后的数据，options 为命令行给出的 名=值（如应答失败） */
	byte[] replyData(String downCode, byte[] downData, Map<String, String> options) throws Exception;
}
