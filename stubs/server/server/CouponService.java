/*
 * Stand-in for the Dingding coupon service (an outside server that the coupon screens read), and for the
 * geocoder that the Baidu map stand-in asks. GET requests are answered from the data file
 * stubs/server/data/coupons.json, which holds one list of records per file or action; tests add their own.
 * - /coupon/api/city.xml, /coupon/api/category.xml: the records as <display> elements, in GBK (XmlParse's form).
 * - /coupon/couponListService.do: the records of the city (cityNo) whose district or circle is the center and
 *   whose coupon or category holds the keyword, one page (page, pagesize) as a JSON array closed by
 *   {"couponCount":N}, the number found.
 * - /coupon/getpoiinfobyid.do: the first record whose id matches, as one JSON object ("" when none).
 * - /coupon/<other action>: the records whose keys match every parameter given, as a JSON array.
 * - /geocoder?address=..: the point of the merchant at that address, {"lat","lng","address"}; 404 when none.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponService implements HttpHandler {

	/** The records, by file or action name. */
	public final JsonObject data = JsonParser.parseString(WalletServer.data("coupons.json")).getAsJsonObject();

	public CouponService(WalletServer server) {
		server.context("/coupon/", this);
		server.context("/geocoder", this::geocode);
	}

	/** Adds a record (JSON text) to the list of a file or action. */
	public synchronized void add(String action, String record) {
		data.getAsJsonArray(action).add(JsonParser.parseString(record));
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String action = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> params = params(exchange, "GBK");
		if (!data.has(action)) {
			send(exchange, 404, "", "UTF-8");
		} else if (action.endsWith(".xml")) {
			StringBuilder xml = new StringBuilder("<list>");
			for (JsonElement record : data.getAsJsonArray(action)) {
				xml.append("<display>");
				xml(xml, record.getAsJsonObject());
				xml.append("</display>");
			}
			send(exchange, 200, xml.append("</list>").toString(), "GBK");
		} else if (action.equals("couponListService.do")) {
			send(exchange, 200, couponList(params), "UTF-8");
		} else {
			JsonArray found = new JsonArray();
			for (JsonElement record : data.getAsJsonArray(action)) {
				if (matches(record.getAsJsonObject(), params)) {
					found.add(record);
				}
			}
			String body = found.toString();
			if (action.equals("getpoiinfobyid.do")) {
				body = found.size() == 0 ? "" : found.get(0).toString();
			}
			send(exchange, 200, body, "UTF-8");
		}
	}

	private String couponList(Map<String, String> params) {
		String cityNo = params.get("cityNo");
		String center = params.get("center");
		String keyword = params.get("keyword");
		List<JsonObject> found = new ArrayList<JsonObject>();
		for (JsonElement element : data.getAsJsonArray("couponListService.do")) {
			JsonObject record = element.getAsJsonObject();
			if ((blank(cityNo) || cityNo.equals(text(record, "cityNo")))
					&& (blank(center) || center.equals(text(record, "district")) || center.equals(text(record, "circle")))
					&& (blank(keyword) || (record.get("coupon") + text(record, "category")).contains(keyword))) {
				found.add(record);
			}
		}
		int size = blank(params.get("pagesize")) ? 10 : Integer.parseInt(params.get("pagesize"));
		int from = (blank(params.get("page")) ? 0 : Integer.parseInt(params.get("page")) - 1) * size;
		StringBuilder out = new StringBuilder("[");
		for (int i = from; i < Math.min(from + size, found.size()); i++) {
			out.append(found.get(i)).append(',');
		}
		return out.append("{\"couponCount\":").append(found.size()).append("}]").toString();
	}

	private synchronized void geocode(HttpExchange exchange) throws IOException {
		String address = params(exchange, "UTF-8").get("address");
		for (JsonElement record : data.getAsJsonArray("couponListService.do")) {
			for (JsonElement merchant : record.getAsJsonObject().getAsJsonArray("merchants")) {
				JsonObject m = merchant.getAsJsonObject();
				if (text(m, "ca_address").equals(address)) {
					JsonObject point = new JsonObject();
					point.add("lat", m.get("ca_y"));
					point.add("lng", m.get("ca_x"));
					point.addProperty("address", address);
					send(exchange, 200, point.toString(), "UTF-8");
					return;
				}
			}
		}
		send(exchange, 404, "", "UTF-8");
	}

	/** A record matches when it holds the same value for each parameter given that it has (apikey aside). */
	private static boolean matches(JsonObject record, Map<String, String> params) {
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!param.getKey().equals("apikey") && !blank(param.getValue()) && record.has(param.getKey())
					&& !param.getValue().equals(text(record, param.getKey()))) {
				return false;
			}
		}
		return true;
	}

	/** Writes a record's values as elements; a list's records follow one another in place. */
	private static void xml(StringBuilder out, JsonObject record) {
		for (Map.Entry<String, JsonElement> entry : record.entrySet()) {
			if (entry.getValue().isJsonArray()) {
				for (JsonElement child : entry.getValue().getAsJsonArray()) {
					xml(out, child.getAsJsonObject());
				}
			} else {
				out.append('<').append(entry.getKey()).append('>').append(entry.getValue().getAsString())
						.append("</").append(entry.getKey()).append('>');
			}
		}
	}

	private static String text(JsonObject record, String key) {
		return record.has(key) ? record.get(key).getAsString() : "";
	}

	private static boolean blank(String value) {
		return value == null || value.isEmpty();
	}

	private static Map<String, String> params(HttpExchange exchange, String charset) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), charset));
				}
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String body, String charset) throws IOException {
		byte[] out = body.getBytes(charset);
		exchange.getResponseHeaders().set("Content-Type", (body.startsWith("<") ? "text/xml" : "application/json") + "; charset=" + charset);
		exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}
}
