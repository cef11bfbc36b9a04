/*
 * Test-side RTU connection to the middleware TCP port taken from TcpUnit.confVo. frame() completes
 * hand-written user data with the length and checksum, send and write push bytes out, and
 * readFrame collects bytes until the length field says a whole frame has arrived. await is a
 * polling helper that the Spring tests also use.
 */
package com.dy.rtuMw;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HexFormat;

import com.dy.common.mw.channel.tcp.TcpUnit;

/**
 * 测试用RTU连接：向中间件TCP端口写入手写的206系列帧（68H L 68H C A AFN 数据 CS 16H，本类只补长度与校验），并读取下行帧
 */
public class RtuTestClient implements AutoCloseable {

	public final Socket socket;
	private final InputStream in;
	private final OutputStream out;

	public RtuTestClient() throws Exception {
		socket = new Socket("127.0.0.1", TcpUnit.confVo.port);
		// The 200 ms read timeout lets readFrame's loop return to its own deadline check instead
		// of blocking on read.
		socket.setSoTimeout(200);
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	/**
	 * 组帧：c 控制域，addr RTU地址（10位十六进制），body 功能码（及子码）与数据的十六进制
	 */
	public static byte[] frame(int c, String addr, String body) {
		byte[] user = HexFormat.of().parseHex(String.format("%02X", c) + addr + body.replace(" ", ""));
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// L counts the user data (control, address and body) in two bytes, high byte first. For
		// example, control 0x81, a 5-byte address and body "02" give 7, so the frame starts 68 00
		// 07 68.
		bo.writeBytes(new byte[] {0x68, (byte) (user.length >> 8), (byte) user.length, 0x68});
		bo.writeBytes(user);
		// The checksum is the low byte of the sum of the user data bytes; the cast when writing
		// drops the higher bits.
		int cs = 0;
		for (byte b : user) {
			cs += b & 0xFF;
		}
		bo.writeBytes(new byte[] {(byte) cs, 0x16});
		return bo.toByteArray();
	}

	public void send(int c, String addr, String body) throws Exception {
		out.write(frame(c, addr, body));
		out.flush();
	}

	public void write(byte[] bs) throws Exception {
		out.write(bs);
		out.flush();
	}

	/**
	 * 读一个下行帧，超时返回null，结果为大写十六进制（无空格）
	 */
	public String readFrame(long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		while (System.currentTimeMillis() < end) {
			try {
				int b = in.read();
				if (b < 0) {
					return null;
				}
				bo.write(b);
				byte[] bs = bo.toByteArray();
				// A whole frame is L plus 6 bytes: the four header bytes, the checksum and 16H.
				if (bs.length >= 4 && bs.length == ((bs[1] & 0xFF) << 8 | (bs[2] & 0xFF)) + 6) {
					return HexFormat.of().withUpperCase().formatHex(bs);
				}
			} catch (SocketTimeoutException e) {
			}
		}
		return null;
	}

	/**
	 * 等待条件成立
	 */
	public static boolean await(java.util.function.BooleanSupplier cond, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < end) {
			if (cond.getAsBoolean()) {
				return true;
			}
			Thread.sleep(100);
		}
		// One last check after the deadline lets a condition that became true during the final
		// sleep still count.
		return cond.getAsBoolean();
	}

	@Override
	public void close() throws Exception {
		socket.close();
	}
}
