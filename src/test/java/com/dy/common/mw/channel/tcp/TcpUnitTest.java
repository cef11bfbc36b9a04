/*
 * Starts the singleton TcpUnit on a free loopback port, with an adapter whose frames begin with
 * their own total length. A real socket then checks frame splitting, byte discarding, stop and
 * recover. Received frames and stop callbacks go into fields shared with the inner adapter, and
 * poll takes the frames in arrival order.
 */
package com.dy.common.mw.channel.tcp;

import org.apache.mina.core.session.IoSession;
import org.junit.jupiter.api.Test;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

/**
 * TCP模块断帧（分两次到达的一帧、一次到达的两帧、丢弃无法识别的字节）及停止、恢复
 */
class TcpUnitTest {

	private final BlockingQueue<byte[]> received = new LinkedBlockingQueue<>();
	private final AtomicInteger stopped = new AtomicInteger();

	@Test
	void framesStopRecover() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once borrows a free port number for the unit to
		// listen on.
		try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = ss.getLocalPort();
		}
		TcpConfigVo vo = new TcpConfigVo();
		vo.port = port;
		vo.processors = 1;
		vo.idle = 5;
		vo.showStartInfo = true;
		TcpUnit unit = TcpUnit.getInstance();
		unit.setAdapter(new TestAdapter(vo));
		unit.start(obj -> {});
		try (Socket s = new Socket("127.0.0.1", port)) {
			OutputStream os = s.getOutputStream();
			os.write(new byte[]{4, 1, 2});//一帧的前半部分
			os.flush();
			// The pause makes the first three bytes arrive alone; the length byte says 4 with only
			// 3 present, so the unit must wait.
			Thread.sleep(200);
			os.write(new byte[]{3});//一帧的后半部分
			// Trace: the leading 0 gives -1, so one byte is dropped; then 3 cuts {3,7,8}, then 2
			// cuts {2,9}.
			os.write(new byte[]{0, 3, 7, 8, 2, 9});//无法识别的一个字节 + 两帧
			os.flush();
			assertArrayEquals(new byte[]{4, 1, 2, 3}, poll());
			assertArrayEquals(new byte[]{3, 7, 8}, poll());
			assertArrayEquals(new byte[]{2, 9}, poll());

			unit.stop(obj -> stopped.incrementAndGet());
			// The adapter's stop callback and the lambda passed to stop each add one, giving 2.
			assertEquals(2, stopped.get());//停止回调 + callback
			s.setSoTimeout(5000);
			assertEquals(-1, s.getInputStream().read());//会话已被关闭
		}
		// After stop nothing listens on the port, so the connection attempt must fail.
		assertThrows(Exception.class, () -> new Socket("127.0.0.1", port).close());

		// Recovery must reopen the same port, because the next socket connects to it again.
		unit.recover();
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.getOutputStream().write(new byte[]{3, 5, 6});
			assertArrayEquals(new byte[]{3, 5, 6}, poll());
		}
		unit.stop(obj -> {});
	}

	private byte[] poll() throws InterruptedException {
		byte[] bs = received.poll(5, TimeUnit.SECONDS);
		assertNotNull(bs, "未收到完整帧");
		return bs;
	}

	/**
	 * 帧格式：首字节为帧总长度；首字节为0时不能识别
	 */
	private class TestAdapter implements TcpUnitAdapter {
		private final TcpConfigVo vo;

		TestAdapter(TcpConfigVo vo) {
			this.vo = vo;
		}

		public TcpConfigVo getConfig() {
			return vo;
		}

		public PrefixedDataAvailableHandle newPrefixedDataAvailableHandle() {
			// Bytes are signed, so a first byte of 0 or any value above 127 gives -1. Otherwise
			// the rule gives the frame length once that many bytes are in, and 0 to wait until
			// then.
			return bs -> bs[0] <= 0 ? -1 : (bs.length >= bs[0] ? bs[0] : 0);
		}

		public TcpIoSessionEventCallback newSessionEventCallback() {
			return new TcpIoSessionEventCallback() {
				public void sessionOpened(IoSession session) {}
				public void sessionClosed(IoSession session) {}
				public void exceptionCaught(IoSession session, Throwable cause) {}
				public void messageSended(IoSession session, Object message) {}
				public void messageReceived(IoSession session, Object message) {
					received.add((byte[]) message);
				}
			};
		}

		public TcpUnitStopCallback newUnitStopCallback() {
			return stopped::incrementAndGet;
		}
	}
}
