package com.zalrevia.ott.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 替身: 应用的服务器(http://ott.example:19090/ottthreepoint)。它按随附的 catalog.json 真正地应答:
 * 首页(按盒子的mac分配用户id)、课程包(按用户算出订购状态)、更新(最新版本和apk的md5)、统计和观看记录(记下来),
 * 以及图片、二维码和apk文件。支付是计费服务, 这里只是一个简单的替身: 订单都记下来但一直未支付,
 * 只有测试自己调用 markPaid 才会变成已支付。
 */
public class OttServer {
	public static final int PORT = 19090;
	private static final String ROOT = "/ottthreepoint";
	private static final String FILES = "http://ott.example:" + PORT + ROOT + "/files/";

	private final JSONObject catalog;
	private final HttpServer http;
	private final Map<String, String> users = new HashMap<String, String>();
	private final Map<String, Map<String, String>> orders = new LinkedHashMap<String, Map<String, String>>();
	private final Map<String, List<Map<String, String>>> requests = new HashMap<String, List<Map<String, String>>>();
	private String newestVersion;
	private boolean qrcodeImages = true;
	private String broken;
	private String cut;

	public OttServer() throws Exception {
		catalog = new JSONObject(new String(read("catalog.json"), "UTF-8"));
		newestVersion = catalog.getJSONObject("update").getString("versionNumber");
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		http.createContext(ROOT, new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				try {
					answer(ex);
				} catch (Exception e) {
					send(ex, 500, String.valueOf(e).getBytes("UTF-8"));
				}
			}
		});
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** 测试用: 此后的更新应答给出这个版本 */
	public synchronized void setNewestVersion(String version) {
		newestVersion = version;
	}

	/** 测试用: 二维码图片是否能下载 */
	public synchronized void setQrcodeImages(boolean available) {
		qrcodeImages = available;
	}

	/** 测试用: 此后这个接口(如"package")答一段不是 JSON 的文字 */
	public synchronized void setBroken(String name) {
		broken = name;
	}

	/** 测试用: 下一次下载这个文件(如"jdegdq.apk")时只发出一半就断开连接 */
	public synchronized void cutOnce(String file) {
		cut = file;
	}

	/** 测试用(计费的替身): 把订单标为已支付 */
	public synchronized void markPaid(String serial) {
		orders.get(serial).put("paid", "1");
	}

	/** 所有订单的编号,按下单顺序 */
	public synchronized List<String> orderSerials() {
		return new ArrayList<String>(orders.keySet());
	}

	/** 某个接口(如"watchRecord")收到的每个请求的参数,按收到的顺序 */
	public synchronized List<Map<String, String>> requests(String name) {
		List<Map<String, String>> list = requests.get(name);
		return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
	}

	public synchronized String apkMd5() throws Exception {
		return md5(read("files/" + catalog.getJSONObject("update").getString("apk")));
	}

	private synchronized void answer(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().substring(ROOT.length());
		if (path.startsWith("/files/")) {
			String name = path.substring("/files/".length());
			if (name.startsWith("qrcode/")) {
				boolean known = orders.containsKey(name.substring(7).replace(".png", ""));
				name = known && qrcodeImages ? "qrcode.png" : null;
			}
			byte[] data = name == null || name.contains("..") ? null : read("files/" + name);
			if (data != null && name.equals(cut)) {
				cut = null;
				ex.sendResponseHeaders(200, data.length);
				ex.getResponseBody().write(data, 0, data.length / 2);
				ex.getResponseBody().flush();
				ex.close();
				return;
			}
			send(ex, data == null ? 404 : 200, data == null ? new byte[0] : data);
			return;
		}
		Map<String, String> p = query(ex.getRequestURI().getRawQuery());
		String name = path.replace("/", "").replace(".htm", "");
		if (!requests.containsKey(name)) {
			requests.put(name, new ArrayList<Map<String, String>>());
		}
		requests.get(name).add(p);
		JSONObject o = new JSONObject();
		if (name.equals(broken)) {
			send(ex, 200, "<html>502 Bad Gateway</html>".getBytes("UTF-8"));
			return;
		}
		if (name.equals("home")) {
			String uid = users.get(p.get("mac"));
			if (uid == null) {
				uid = String.valueOf(1000 + users.size());
				users.put(p.get("mac"), uid);
			}
			o.put("welcomeUrl", catalog.getString("welcomeUrl"));
			o.put("operatorUserEntity", new JSONObject().put("uid", uid).put("userCode", p.get("mac")));
			o.put("advertList", new JSONArray());
		} else if (name.equals("package")) {
			o = findPackage(p.get("id"));
			if (o == null) {
				send(ex, 404, new byte[0]);
				return;
			}
			o = new JSONObject(o.toString()).put("orderState", owns(p.get("uid"), p.get("id")) ? "1" : "0");
		} else if (name.equals("update")) {
			JSONObject u = catalog.getJSONObject("update");
			o.put("versionNumber", newestVersion).put("type", u.getString("type"));
			o.put("description", u.getString("description")).put("path", FILES + u.getString("apk"));
			o.put("file", apkMd5());
		} else if (name.equals("createQrcode")) {
			addOrder(p, "qrcode");
			o.put("qrcodeUrl", FILES + "qrcode/" + p.get("order_serial") + ".png");
			o.put("uid", p.get("uid")).put("packageId", p.get("packageId"));
		} else if (name.equals("verifyOrder")) {
			boolean own = owns(p.get("uid"), p.get("packageId"));
			o.put("res", own ? "1" : "0").put("reason", own ? "已订购" : "未订购");
		} else if (name.equals("addHiveviewOrder")) {
			if (owns(p.get("uid"), p.get("packageId"))) {
				o.put("res", "2").put("reason", "已订购");
			} else {
				addOrder(p, p.get("order_source"));
				o.put("res", "1").put("reason", UUID.randomUUID().toString());
			}
		} else if (name.equals("orderState")) {
			Map<String, String> order = orders.get(p.get("order_serial"));
			boolean paid = order != null && "1".equals(order.get("paid"));
			o.put("res", paid ? "1" : "0").put("reason", paid ? "已支付" : "未支付");
		} else {
			// count, watchRecord 等: 记下即可
			o.put("res", "1").put("reason", "ok");
		}
		send(ex, 200, o.toString().getBytes("UTF-8"));
	}

	private JSONObject findPackage(String id) throws Exception {
		JSONArray arr = catalog.getJSONArray("packages");
		for (int i = 0; i < arr.length(); i++) {
			if (arr.getJSONObject(i).getString("id").equals(id)) {
				return arr.getJSONObject(i);
			}
		}
		return null;
	}

	private void addOrder(Map<String, String> p, String source) {
		Map<String, String> order = new HashMap<String, String>(p);
		order.put("source", source);
		order.put("paid", "0");
		orders.put(p.get("order_serial"), order);
	}

	private boolean owns(String uid, String packageId) {
		for (Map<String, String> order : orders.values()) {
			if ("1".equals(order.get("paid")) && order.get("uid").equals(uid)
					&& order.get("packageId").equals(packageId)) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, String> query(String raw) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				map.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
						i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		}
		return map;
	}

	private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static byte[] read(String name) throws IOException {
		InputStream is = OttServer.class.getResourceAsStream("/" + name);
		if (is == null) {
			return null;
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = is.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		is.close();
		return bos.toByteArray();
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
