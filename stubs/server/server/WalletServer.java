/*
 * Stand-in for the wallet backend (a payment and sign-in server, not rebuilt here): one HTTP endpoint that
 * takes the request the app posts (requestXml=<KSPay application="X.Req" ...>, raw XML), switches on the
 * action and answers in the reply format the app's EpaymentXMLHandler reads. State lives in memory.
 * Each area's actions are in its own *Actions class, registered in the constructor.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class WalletServer {

	/** One action: reads the request, fills the reply. */
	public interface Action {
		void handle(Request request, Reply reply) throws Exception;
	}

	private static WalletServer shared;

	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<String, Action> publicActions = new HashMap<String, Action>();
	private final Map<String, String> pages = new HashMap<String, String>();
	private final Map<String, HttpHandler> contexts = new HashMap<String, HttpHandler>();
	/** The last body posted to each page path (e.g. a form the page sends). */
	public final Map<String, String> posted = new HashMap<String, String>();
	private HttpServer http;

	/** The coupon service (and map geocoder) stand-in, served under /coupon/ and /geocoder. */
	public final CouponService coupons = new CouponService(this);

	/** Users by mobile number. */
	public final Map<String, User> users = new HashMap<String, User>();
	/** The last SMS code sent to each number (GetMobileMac), for the actions that check it and for tests. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	/** Every order, oldest first. */
	public final List<Order> orders = new ArrayList<Order>();

	/** ClientUpdate2 answers from these settings; a blank updateUrl means no update. */
	public String version = "1.0";
	public String updateUrl = "";
	public String mustUpdate = "n";
	public String updateContent = "";

	public WalletServer() {
		onPublic("ClientUpdate2", (request, reply) -> reply.data(Json.obj("result", Json.ok(),
				"resultBean", Json.list(Json.obj("updateContent", updateContent)),
				"summary", Json.obj("version", version, "updateUrl", updateUrl, "must", mustUpdate))));
		new TravelActions(this);
		new AccountActions(this);
		new LifeActions(this);
		new ShopActions(this);
		new ReaderActions(this);
		new PayActions(this);
	}

	/** The server the tests and the start run share: started once on a free port. */
	public static synchronized WalletServer shared() throws IOException {
		if (shared == null) {
			shared = new WalletServer();
			shared.start(0);
		}
		return shared;
	}

	public void start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", this::serve);
		for (Map.Entry<String, HttpHandler> context : contexts.entrySet()) {
			http.createContext(context.getKey(), context.getValue());
		}
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
	}

	public void stop() {
		http.stop(0);
	}

	/** Base address, e.g. http://localhost:PORT; the wallet endpoint is base + "/jfpay". */
	public String url() {
		return "http://localhost:" + http.getAddress().getPort();
	}

	/** An action that needs the session token of a logged-in user. */
	public void on(String action, Action handler) {
		actions.put(action, handler);
	}

	/** An action that anyone may call (the app sends it with a fixed token). */
	public void onPublic(String action, Action handler) {
		publicActions.put(action, handler);
	}

	/** Another service on this server: the handler answers every path under the given one. */
	public void context(String path, HttpHandler handler) {
		contexts.put(path, handler);
	}

	/** A plain page or file served at a path (GET or POST), e.g. the web pages the app opens. */
	public void page(String path, String contentType, String body) {
		pages.put(path, contentType + "\n" + body);
	}

	public User user(String phone) {
		return users.get(phone);
	}

	public Order newOrder(String phone, String merchantId, String productId, long amount, String desc) {
		synchronized (orders) {
			Order order = new Order(String.format("%016d", orders.size() + 1), phone, merchantId, productId, amount, desc);
			orders.add(order);
			return order;
		}
	}

	public Order order(String orderId) {
		synchronized (orders) {
			for (Order order : orders) {
				if (order.id.equals(orderId)) {
					return order;
				}
			}
			return null;
		}
	}

	/** A data file of the stand-in (stubs/server/data/NAME). */
	public static String data(String name) {
		try {
			return new String(Files.readAllBytes(Paths.get("stubs/server/data", name)), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = readAll(exchange.getRequestBody());
		String contentType = "text/xml; charset=UTF-8";
		String answer;
		if (pages.containsKey(path)) {
			if (body.length > 0) {
				posted.put(path, new String(body, StandardCharsets.UTF_8));
			}
			String page = pages.get(path);
			contentType = page.substring(0, page.indexOf('\n'));
			answer = page.substring(page.indexOf('\n') + 1);
		} else if (path.equals("/jfpay")) {
			answer = answer(new String(body, StandardCharsets.UTF_8));
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	/** Answers one wallet request body. */
	String answer(String body) {
		Request request;
		try {
			request = Request.parse(body);
		} catch (Exception e) {
			return new Reply("Unknown").code("9999", "报文格式错误").toXml();
		}
		Reply reply = new Reply(request.action);
		try {
			Action handler = publicActions.get(request.action);
			if (handler == null) {
				handler = actions.get(request.action);
				if (handler == null) {
					return reply.code("9998", "不支持的交易").toXml();
				}
				User user = users.get(request.phone());
				if (user == null || user.token == null || !user.token.equals(request.attr("token"))) {
					return reply.code("0001", "登录已失效，请重新登录").toXml();
				}
				request.user = user;
			}
			synchronized (this) {
				handler.handle(request, reply);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return new Reply(request.action).code("9999", "系统错误").toXml();
		}
		return reply.toXml();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
