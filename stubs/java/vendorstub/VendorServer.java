// Stand-in for the SDK vendor's server (sdk.jsp, cp.jsp and the game's endpoints), which can't be
// had here. It runs in-process on a loopback port and is reached as the JVM's HTTP proxy, so the
// SDK's fixed URLs stay as they are. It keeps its own state (devices, users, orders, uploads) and
// computes each answer from the request, in the JSON shapes that the SDK's parsers read.
package vendorstub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class VendorServer {

	/**
	 * One request: the path, the query's and the form body's parameters, decoded, and the headers,
	 * by lower-case name.
	 */
	public static class Request {
		public final String path;
		public final Map<String, String> params;
		public final Map<String, String> headers;

		Request(String path, Map<String, String> params, Map<String, String> headers) {
			this.path = path;
			this.params = params;
			this.headers = headers;
		}

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/** Answers one kind of request; null answers 404. */
	public interface Handler {
		String handle(Request request) throws Exception;
	}

	public static class User {
		public final String uid;
		public final String name;
		public final String password;
		/** The session sign the SDK stores and sends back with orders. */
		public final String sign;
		public String sid;

		User(String uid, String name, String password, String sign) {
			this.uid = uid;
			this.name = name;
			this.password = password;
			this.sign = sign;
		}
	}

	/** An order: made by t=7, paid when a billing back end or a test's own call says so. */
	public static class Order {
		public final String id;
		/** The game's own order id (t=7's cporderid), which cp.jsp's queries name. */
		public final String cpOrderId;
		public final String uid;
		public final String payId;
		public final String payType;
		public final String money;
		/** "-9" unpaid (waiting for the billing back end), "1" paid, "2" paid and the CP told. */
		public volatile String status = "-9";
		/** The billing back end's own trade id, once it has reported the order paid. */
		public volatile String tradeNo;

		public Order(String id, String cpOrderId, String uid, String payId, String payType,
				String money) {
			this.id = id;
			this.cpOrderId = cpOrderId;
			this.uid = uid;
			this.payId = payId;
			this.payType = payType;
			this.money = money;
		}
	}

	public static final String SDK_PATH = "/gamesdk/sdk.jsp";
	public static final String CP_PATH = "/gamesdk/cp.jsp";

	/** The game's settings, as the vendor's back office holds them. */
	public volatile String gameName = "魔塔";
	public volatile String useSign = "0";
	public volatile String pinKey = "k3y-" + Long.toHexString(System.nanoTime());
	public volatile String smsNumber = "10658000";
	public volatile String regex = "魔塔";

	/** A test's own call: the next signed answer has its content changed after signing. */
	public volatile boolean tamperNextAnswer = false;

	public final Map<String, String> devicePins = new ConcurrentHashMap<String, String>();
	private volatile String lastPin = "";
	public final Map<String, User> users = new ConcurrentHashMap<String, User>();
	public final Map<String, Order> orders = new ConcurrentHashMap<String, Order>();
	/** The pay requests' side, and the records' and queries' side. */
	public final VendorPay pay;
	public final VendorRecords records;
	public final AtomicInteger requests = new AtomicInteger();

	/** Handlers by path, and for sdk.jsp and cp.jsp by their "t". */
	private final Map<String, Handler> routes = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Handler> sdk = new ConcurrentHashMap<String, Handler>();
	private final Map<String, Handler> cp = new ConcurrentHashMap<String, Handler>();

	private final AtomicInteger serial = new AtomicInteger(1000);
	private ServerSocket socket;

	/**
	 * Starts a server on a free loopback port and makes it the JVM's HTTP proxy.
	 */
	public static VendorServer start() throws IOException {
		VendorServer vendor = new VendorServer();
		vendor.socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(vendor::acceptLoop, "vendor-stand-in");
		accept.setDaemon(true);
		accept.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(vendor.socket.getLocalPort()));
		return vendor;
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		try {
			socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	VendorServer() {
		route(SDK_PATH, request -> signedOk(request) ? dispatch(sdk, request)
				: new JSONObject().put("error", "签名错误").toString());
		route(CP_PATH, request -> dispatch(cp, request));
		sdk("0", this::init);
		sdk("3", this::register);
		sdk("4", this::login);
		pay = new VendorPay(this);
		records = new VendorRecords(this);
	}

	public void route(String path, Handler handler) {
		routes.put(path, handler);
	}

	public void sdk(String t, Handler handler) {
		sdk.put(t, handler);
	}

	public void cp(String t, Handler handler) {
		cp.put(t, handler);
	}

	private static String dispatch(Map<String, Handler> byType, Request request) throws Exception {
		Handler handler = byType.get(request.get("t"));
		return handler == null ? null : handler.handle(request);
	}

	/**
	 * A request the SDK signed (header signflag) must carry signval: the values, pin being pinkey
	 * and the device's pin, in the SDK's key order, joined by '#', md5 in capitals.
	 */
	private boolean signedOk(Request r) {
		if (!"true".equals(r.headers.get("signflag"))) {
			return true;
		}
		Map<String, String> params = new HashMap<String, String>(r.params);
		String sign = params.remove("signval");
		String pin = devicePins.get(r.headers.get("mid"));
		if (sign == null || pin == null) {
			return false;
		}
		params.put("pin", pinKey + pin);
		List<String> keys = new ArrayList<String>(params.keySet());
		for (int i = 1; i < keys.size(); i++) {
			for (int j = i; j >= 1 && !after(keys.get(j), keys.get(j - 1)); j--) {
				Collections.swap(keys, j, j - 1);
			}
		}
		StringBuilder joined = new StringBuilder();
		for (int i = 0; i < keys.size(); i++) {
			String value = params.get(keys.get(i));
			if (value != null && !value.isEmpty() && !"null".equals(value)) {
				joined.append(value).append(i < keys.size() - 1 ? "#" : "");
			}
		}
		return md5(joined.toString()).toUpperCase().equals(sign);
	}

	/**
	 * The SDK's key order: the first letters or digits that differ, both being letters or digits,
	 * decide; with none, a key stays after one that it contains.
	 */
	private static boolean after(String a, String b) {
		a = a.replace(" ", "");
		b = b.replace(" ", "");
		for (int i = 0; i < Math.min(a.length(), b.length()); i++) {
			char x = a.charAt(i);
			char y = b.charAt(i);
			if (x != y && Character.isLetterOrDigit(x) && Character.isLetterOrDigit(y)) {
				return x > y;
			}
		}
		return a.contains(b);
	}

	public String nextId() {
		return String.valueOf(serial.incrementAndGet());
	}

	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A fresh 1024-bit RSA key pair, as each signing party (Alipay, the merchant) holds one. */
	public static KeyPair rsaKeys() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			return generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** content signed SHA1withRSA with key, in Base64. */
	public static String rsaSign(PrivateKey key, String content) {
		try {
			Signature signer = Signature.getInstance("SHA1withRSA");
			signer.initSign(key);
			signer.update(content.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(signer.sign());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String ts() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * The sign of an order status answer, as the SDK checks it: md5(type ts pinkey pin), pin being
	 * that of the device that initialised last (status requests name none).
	 */
	public String statusSign(String type, String ts) {
		return md5(type + ts + pinKey + lastPin);
	}

	/** A test's own call: a paid order, which the game knows as cpOrderId. */
	public Order paidOrder(String id, String cpOrderId) {
		Order order = new Order(id, cpOrderId, null, null, null, null);
		order.status = "1";
		orders.put(id, order);
		return order;
	}

	/** Whether the tamper switch was on; turns it off. */
	public boolean takeTamper() {
		boolean tamper = tamperNextAnswer;
		tamperNextAnswer = false;
		return tamper;
	}

	/** t=0: registers the device and answers the game's settings. */
	private String init(Request r) throws Exception {
		JSONObject init = new JSONObject();
		if (r.get("cpid").isEmpty() || r.get("gameid").isEmpty()) {
			init.put("type", "0").put("msg", "参数错误");
		} else {
			String mid = r.get("mid");
			String pin = devicePins.get(mid);
			if (pin == null) {
				pin = md5(mid + nextId()).substring(0, 8);
				devicePins.put(mid, pin);
			}
			lastPin = pin;
			init.put("type", "1").put("msg", "初始化成功");
			init.put("gamename", gameName).put("usesign", useSign).put("pinkey", pinKey);
			init.put("pin", pin).put("smsnumber", smsNumber).put("regex", regex);
			init.put("appsetup", "0").put("smshint", "0").put("phonereg", "0").put("loger", "0");
		}
		return new JSONObject().put("init", init).toString();
	}

	/** t=3: makes a new account; signed as md5(uid username password ts pinkey). */
	private String register(Request r) throws Exception {
		String uid = nextId();
		String name = "pt" + uid;
		String password = md5(name + System.nanoTime()).substring(0, 8);
		User user = new User(uid, name, password, md5(uid + pinKey + "session"));
		users.put(name, user);
		String ts = ts();
		String sign = md5(uid + name + password + ts + pinKey);
		JSONObject reg = new JSONObject().put("isLogin", "1").put("uid", uid)
				.put("username", takeTamper() ? name + "x" : name).put("password", password)
				.put("sign", user.sign);
		return new JSONObject().put("register", reg).put("ts", ts).put("sign", sign).toString();
	}

	/**
	 * t=4: logs in with n and p (the password's md5); signed as md5(uid username sid ts pinkey
	 * pin), pin being that of the device that initialised last (the login request names none).
	 */
	private String login(Request r) throws Exception {
		User user = users.get(r.get("n"));
		JSONObject login = new JSONObject();
		String ts = ts();
		String sign = "";
		if (user == null || !md5(user.password).equals(r.get("p"))) {
			login.put("isLogin", "0").put("msg", "用户名或密码错误");
		} else {
			user.sid = md5(user.uid + ts + nextId());
			sign = md5(user.uid + user.name + user.sid + ts + pinKey + lastPin);
			login.put("isLogin", "1").put("uid", user.uid).put("username", user.name)
					.put("sid", takeTamper() ? user.sid + "0" : user.sid).put("sign", user.sign);
		}
		return new JSONObject().put("login", login).put("ts", ts).put("sign", sign).toString();
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				Thread exchange = new Thread(() -> serve(client), "vendor-stand-in");
				exchange.setDaemon(true);
				exchange.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	/**
	 * One exchange a connection. The request line is read as UTF-8: the JVM's HTTP client sends a
	 * query's characters (Chinese, spaces) unencoded, as the SDK builds them.
	 */
	private void serve(Socket client) {
		try (Socket connection = client) {
			InputStream in = new BufferedInputStream(connection.getInputStream());
			String requestLine = line(in);
			Map<String, String> headers = new HashMap<String, String>();
			for (String header = line(in); !header.isEmpty(); header = line(in)) {
				int colon = header.indexOf(':');
				headers.put(header.substring(0, colon).trim().toLowerCase(),
						header.substring(colon + 1).trim());
			}
			int length = Integer.parseInt(headers.getOrDefault("content-length", "0"));
			String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
			// through a proxy the target is absolute: http://host:port/path?query
			String target = requestLine.substring(requestLine.indexOf(' ') + 1,
					requestLine.lastIndexOf(' '));
			if (!target.startsWith("/")) {
				target = target.substring(target.indexOf('/', target.indexOf("//") + 2));
			}
			int query = target.indexOf('?');
			String path = query < 0 ? target : target.substring(0, query);
			Map<String, String> params = new HashMap<String, String>();
			parse(query < 0 ? null : target.substring(query + 1), params);
			parse(body, params);
			requests.incrementAndGet();
			String status = "200 OK";
			String answer = null;
			try {
				Handler handler = routes.get(path);
				answer = handler == null ? null : handler.handle(new Request(path, params, headers));
				if (answer == null) {
					status = "404 Not Found";
				}
			} catch (Exception e) {
				e.printStackTrace();
				status = "500 Internal Server Error";
			}
			byte[] bytes = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
			OutputStream out = connection.getOutputStream();
			out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\n"
					+ "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
					.getBytes(StandardCharsets.US_ASCII));
			out.write(bytes);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				out.write(b);
			}
		}
		return out.toString("UTF-8");
	}

	private static void parse(String query, Map<String, String> into) {
		if (query == null || query.isEmpty()) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(key), decode(value));
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}
}
