/*
 * Runs a MINA TCP server as a singleton unit. setAdapter stores the adapter and its config in
 * static fields, and start, stop and recover all read them, so setAdapter must come first. bind
 * builds a NioSocketAcceptor with a codec filter: Decoder cuts the accumulated byte stream into
 * frames using a PrefixedDataAvailableHandle kept per session, and Encoder sends byte[] unchanged.
 * Decoded frames and other session events pass through Handler to the callback the adapter creates
 * at bind time. stop unbinds, closes the managed sessions and disposes the acceptor, and recover
 * binds again only when no acceptor exists and config is set.
 */
package com.dy.common.mw.channel.tcp;

import com.dy.common.mw.UnitAdapterInterface;
import com.dy.common.mw.UnitCallbackInterface;
import com.dy.common.mw.UnitInterface;

import java.net.InetSocketAddress;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.transport.socket.nio.NioSocketAcceptor;

/**
 * TCP模块（基于MINA的TCP服务端），上行数据按帧（byte[]）交给会话事件回调，下行数据为byte[]
 */
public class TcpUnit implements UnitInterface {
	private static final Logger log = LogManager.getLogger(TcpUnit.class.getName());

	private static final TcpUnit instance = new TcpUnit();

	//会话属性：RTU地址、协议名称、协议版本
	private static final String KEY_RTU_ADDR = "key_rtuAddr";
	private static final String KEY_P_NAME = "key_pName";
	private static final String KEY_P_VERSION = "key_pVerson";
	//会话属性：断帧处理对象
	private static final String KEY_FRAME_HANDLE = "key_frameHandle";

	public static TcpUnitAdapter adapter;
	public static TcpConfigVo confVo;

	/**
	 * Null while the server is stopped; stop and recover test it to decide whether to act, and
	 * bind sets it only after the port is bound.
	 */
	private static NioSocketAcceptor acceptor;

	private TcpUnit() {
	}

	public static TcpUnit getInstance() {
		return instance;
	}

	@Override
	public void setAdapter(UnitAdapterInterface adapter) throws Exception {
		if (adapter == null) {
			throw new Exception("TCP模块适配器对象不能为空！");
		}
		// The cast throws ClassCastException if the adapter is not a TcpUnitAdapter.
		TcpUnit.adapter = (TcpUnitAdapter) adapter;
		TcpUnit.confVo = TcpUnit.adapter.getConfig();
		if (confVo == null) {
			throw new Exception("TCP模块配置对象不能为空！");
		}
	}

	@Override
	public synchronized void start(UnitCallbackInterface callback) throws Exception {
		this.bind();
		if (confVo.showStartInfo) {
			System.out.println("TCP模块监听端口：" + confVo.port);
			System.out.println("        IO处理器个数：" + confVo.processors);
			System.out.println("        会话空闲时长（秒）：" + confVo.idle);
		}
		// Reached only after bind succeeded; a bind exception propagates and the start callback is
		// not called.
		callback.call(null);
		System.out.println("TCP模块成功启动");
	}

	/**
	 * 停止TCP服务：解除监听、关闭所有会话，再执行停止回调
	 */
	@Override
	public synchronized void stop(UnitCallbackInterface callback) throws Exception {
		if (acceptor != null) {
			// Unbinding first stops new connections; the sessions already managed are then closed
			// at once.
			acceptor.unbind();
			for (IoSession se : acceptor.getManagedSessions().values()) {
				se.closeNow();
			}
			acceptor.dispose();
			acceptor = null;
			log.info("TCP服务已停止");
		}
		if (adapter != null) {
			// The adapter's stop callback runs on every stop, even when the server was already
			// stopped.
			adapter.newUnitStopCallback().callback();
		}
		callback.call(null);
	}

	/**
	 * 停止后恢复TCP服务
	 */
	public synchronized void recover() throws Exception {
		// Does nothing while the server is running, or before setAdapter has set confVo.
		if (acceptor == null && confVo != null) {
			this.bind();
			log.info("TCP服务已恢复");
		}
	}

	/**
	 * 会话绑定RTU地址、协议名称及版本
	 */
	public void setIoSessionArrs(IoSession session, String rtuAddr, String protocolName, Short protocolVersion) throws Exception {
		session.setAttribute(KEY_RTU_ADDR, rtuAddr);
		session.setAttribute(KEY_P_NAME, protocolName);
		session.setAttribute(KEY_P_VERSION, protocolVersion);
	}

	private void bind() throws Exception {
		// processors sets the NIO processor count; idle is in seconds and counts both read and
		// write inactivity.
		NioSocketAcceptor acp = new NioSocketAcceptor(confVo.processors);
		acp.setReuseAddress(true);//停止后可立即恢复监听同一端口
		acp.getSessionConfig().setIdleTime(IdleStatus.BOTH_IDLE, confVo.idle);
		acp.getFilterChain().addLast("codec", new ProtocolCodecFilter(new Encoder(), new Decoder()));
		// A new session event callback is taken from the adapter on each bind, so a recovered
		// server uses a fresh one.
		acp.setHandler(new Handler(adapter.newSessionEventCallback()));
		try {
			acp.bind(new InetSocketAddress(confVo.port));
		} catch (Exception e) {
			// If binding fails, the half-built acceptor is disposed and the acceptor field keeps
			// its previous value.
			acp.dispose();
			throw e;
		}
		acceptor = acp;
	}

	/**
	 * 断帧解码：由适配器提供的断帧处理对象（每会话一个）判断帧边界，每次输出完整的一帧byte[]
	 */
	private static class Decoder extends CumulativeProtocolDecoder {
		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			// The frame handle is created lazily, one per session, and stored as a session
			// attribute so it lasts as long as the session.
			PrefixedDataAvailableHandle h = (PrefixedDataAvailableHandle) session.getAttribute(KEY_FRAME_HANDLE);
			if (h == null) {
				h = adapter.newPrefixedDataAvailableHandle();
				session.setAttribute(KEY_FRAME_HANDLE, h);
			}
			while (in.hasRemaining()) {
				// The unread remainder is copied out and the position restored, so nothing is
				// consumed until a frame length is known.
				int pos = in.position();
				byte[] bs = new byte[in.remaining()];
				in.get(bs);
				in.position(pos);
				int len = h.frameLength(bs);
				// Example: 20 bytes buffered and frameLength returns 12; those 12 bytes are
				// written as one frame and 8 remain, and returning true makes
				// CumulativeProtocolDecoder call doDecode again for the rest.
				if (len > 0) {
					byte[] frame = new byte[len];
					in.get(frame);
					out.write(frame);
					return true;
				} else if (len == 0) {
					return false;//不足一帧，等待后续数据
				}
				in.get();//不能识别，丢弃一个字节后重新判断
			}
			// Reached when every byte was discarded; returning false waits for more data.
			return false;
		}
	}

	/**
	 * 编码：byte[]原样发送
	 */
	private static class Encoder extends ProtocolEncoderAdapter {
		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
			// A message that is not byte[] throws ClassCastException at this cast.
			out.write(IoBuffer.wrap((byte[]) message));
		}
	}

	/**
	 * 会话事件转给适配器提供的回调
	 */
	private static class Handler extends IoHandlerAdapter {
		private final TcpIoSessionEventCallback callback;

		Handler(TcpIoSessionEventCallback callback) {
			this.callback = callback;
		}

		@Override
		public void sessionOpened(IoSession session) throws Exception {
			callback.sessionOpened(session);
		}

		@Override
		public void sessionClosed(IoSession session) throws Exception {
			callback.sessionClosed(session);
		}

		@Override
		public void exceptionCaught(IoSession session, Throwable cause) throws Exception {
			callback.exceptionCaught(session, cause);
		}

		@Override
		public void messageSent(IoSession session, Object message) throws Exception {
			// MINA's messageSent is forwarded to the callback's messageSended.
			callback.messageSended(session, message);
		}

		@Override
		public void messageReceived(IoSession session, Object message) throws Exception {
			callback.messageReceived(session, message);
		}
	}
}
