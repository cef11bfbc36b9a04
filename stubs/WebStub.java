/*
 * 替身：web平台（接收命令结果回调等POST）及钉钉机器人（/dingtalk下的路径）。只在127.0.0.1上监听，
 * 打印每个POST的路径与内容并应答成功：钉钉为{"errcode":0,"errmsg":"ok"}，其他为BaseResponse形式的成功应答。
 * 用法：java -cp target/stubs WebStub <port>
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public class WebStub {

	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.err.println("用法：java -cp target/stubs WebStub <port>");
			System.exit(1);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", WebStub::deal);
		server.start();
		System.out.println("WebStub监听 http://127.0.0.1:" + args[0] + "/");
	}

	static void deal(HttpExchange ex) throws java.io.IOException {
		String path = ex.getRequestURI().toString();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		String now = new SimpleDateFormat("HH:mm:ss").format(new Date());
		System.out.println(now + " " + ex.getRequestMethod() + " " + path + (body.isEmpty() ? "" : "\n" + body));
		// Any /dingtalk request gets success here regardless of token or content; the real
		// DingTalk robot webhook returns a nonzero errcode for an invalid token.
		String res = path.startsWith("/dingtalk") ? "{\"errcode\":0,\"errmsg\":\"ok\"}"
				: "{\"code\":\"0001\",\"msg\":\"成功\",\"content\":null,\"success\":true}";
		byte[] bs = res.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, bs.length);
		ex.getResponseBody().write(bs);
		ex.close();
	}
}
