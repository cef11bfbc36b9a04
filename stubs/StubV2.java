/*
 * 替身：p206V2协议RTU（IC卡阀门控制器）的用户数据编码，供RtuStub模拟该协议的RTU；独立编码，不调用项目中的类。
 */
import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * p206V2：编码、功能码及应答同p206V1（见StubV1），协议号2，不同的只有：
 * 02：报警+状态（valveState默认0）；C0：rtuDt+lossAmount+totalAmount+报警+状态。
 */
public class StubV2 extends StubV1 {

	/**
	 * StubV2 changes only these three overrides; a C0 report still reaches the c0 override through
	 * StubV1.upData.
	 */
	@Override
	public int protocolNibble() {
		return 2;
	}

	@Override
	public byte[] upData(String code, Map<String, String> v) throws Exception {
		if (!code.equals("02")) {
			return super.upData(code, v);
		}
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		alarmState(o, v, "0");
		return o.toByteArray();
	}

	@Override
	void c0(ByteArrayOutputStream o, Map<String, String> v) throws Exception {
		dt(o, v, "rtuDt", 0);
		amount(o, v, "lossAmount", "0");
		amount(o, v, "totalAmount", "0");
		alarmState(o, v, "0");
	}
}
