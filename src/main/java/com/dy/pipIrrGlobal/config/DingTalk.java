/*
 * Posts a text message to a DingTalk robot webhook. sendMessage reads the enable, webhook and
 * secret settings through prop. When a secret is set, it adds a signature from sign to the URL. It
 * then sends a JSON body with the shared HttpClient and logs the reply. Every failure is caught
 * and logged, so callers never get an exception.
 */
package com.dy.pipIrrGlobal.config;

import com.alibaba.fastjson2.JSONObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Component;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 钉钉机器人发送文本消息。
 * 配置：dingtalk.<orgTag>.webhook（无则取dingtalk.webhook），可选的...secret（加签密钥）与...enable（默认true）
 */
@Component
public class DingTalk {

	private static final Logger log = LogManager.getLogger(DingTalk.class.getName());

	/**
	 * One client, with a 10-second connect timeout, is shared by every call.
	 */
	private static final HttpClient client = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();

	/**
	 * 发送消息，出错只记日志，不抛给调用者
	 */
	public void sendMessage(String orgTag, Environment env, String ms) {
		try {
			String enable = prop(env, orgTag, "enable");
			// Only an explicit value that isn't "true" turns sending off. An absent setting leaves
			// sending on, and a value such as "yes" also turns it off.
			if(enable != null && !Boolean.parseBoolean(enable.trim())) {
				return;
			}
			String url = prop(env, orgTag, "webhook");
			if(url == null || url.isBlank()) {
				log.error("未配置钉钉机器人地址（dingtalk." + orgTag + ".webhook或dingtalk.webhook），消息未发送：" + ms);
				return;
			}
			url = url.trim();
			String secret = prop(env, orgTag, "secret");
			if(secret != null && !secret.isBlank()) {
				// The signature is joined with & when the webhook already has a query string, and
				// with ? otherwise.
				url += (url.contains("?") ? "&" : "?") + sign(secret.trim());
			}
			JSONObject text = new JSONObject();
			text.put("content", ms);
			JSONObject body = new JSONObject();
			body.put("msgtype", "text");
			body.put("text", text);
			HttpRequest req = HttpRequest.newBuilder(URI.create(url))
					.timeout(Duration.ofSeconds(20))
					.header("Content-Type", "application/json;charset=utf-8")
					.POST(HttpRequest.BodyPublishers.ofString(body.toJSONString(), StandardCharsets.UTF_8))
					.build();
			HttpResponse<String> res = client.send(req, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
			// A non-2xx status is only logged here; it is not treated as an error.
			log.info("发送钉钉消息（" + ms + "）应答：" + res.statusCode() + " " + res.body());
		} catch (Exception e) {
			log.error("发送钉钉消息异常：" + ms, e);
		}
	}

	/**先取组织的配置，无则取通用配置*/
	private String prop(Environment env, String orgTag, String key) {
		// An organisation value wins over the general key even when it is empty. So an empty
		// dingtalk.<org>.webhook skips the fallback, and the send is logged as not configured.
		String v = orgTag == null ? null : env.getProperty("dingtalk." + orgTag + "." + key);
		return v != null ? v : env.getProperty("dingtalk." + key);
	}

	/**钉钉加签：timestamp + "\n" + secret 以HmacSHA256（密钥secret）签名，Base64后URL编码*/
	private String sign(String secret) throws Exception {
		long timestamp = System.currentTimeMillis();
		Mac mac = Mac.getInstance("HmacSHA256");
		mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
		byte[] data = mac.doFinal((timestamp + "\n" + secret).getBytes(StandardCharsets.UTF_8));
		return "timestamp=" + timestamp + "&sign=" + URLEncoder.encode(Base64.getEncoder().encodeToString(data), StandardCharsets.UTF_8);
	}
}
