/* Part of the wallet backend stand-in: builds the JSON the app reads inside <data>. */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Json {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

	/** An object from key, value pairs, in order. */
	public static Map<String, Object> obj(Object... keyValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put((String) keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	public static List<Object> list(Object... items) {
		return new ArrayList<Object>(Arrays.asList(items));
	}

	/** The result object of the "QZ2" replies: {"resultCode":"0000","message":""}. */
	public static Map<String, Object> ok() {
		return obj("resultCode", "0000", "message", "");
	}

	public static String of(Object value) {
		return GSON.toJson(value);
	}

	public static <T> T parse(String json, Class<T> type) {
		return GSON.fromJson(json, type);
	}
}
