/*
 * Part of the wallet backend stand-in: the account actions (sign-in, registration, SMS codes, passwords,
 * real-name and VIP information, notices, usage instructions) on the users the server keeps in memory,
 * and the reverse geocoder that the app's location listener asks. Notices and instructions come from
 * stubs/server/data/notices.json, the geocoder's cities from stubs/server/data/cities.json.
 * User.info keys kept here: realName, certType, certPid, email, authFlag ("0" none, "1" filled in, "2" photos
 * under review, "3" passed, "4" refused), remark (why refused), vipCert ("0" none, "1" under review, "2" passed)
 * and vipAccount (the card the VIP check names).
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

public class AccountActions {

	private final WalletServer server;
	private final SecureRandom random = new SecureRandom();
	/** Notices by content_type ("1" public notices, "2" messages), and the instructions with their version. */
	public final JsonObject notices = JsonParser.parseString(WalletServer.data("notices.json")).getAsJsonObject();
	private final JsonArray cities = JsonParser.parseString(WalletServer.data("cities.json")).getAsJsonArray();

	public AccountActions(WalletServer server) {
		this.server = server;
		server.onPublic("UserLogin", this::login);
		server.onPublic("GetMobileMac", this::smsCode);
		server.onPublic("UserRegister", this::register);
		server.onPublic("RetrievePassword", this::retrievePassword);
		server.onPublic("GetPublicNotice", this::notices);
		server.onPublic("GetUserInstruction", this::instructions);
		server.on("UserUpdatePwd", this::updatePassword);
		server.on("UserUpdateInfo", this::updateInfo);
		server.on("EnterpriseUserUpdateInfo", this::updateEnterpriseInfo);
		server.on("UserInfoQuery", this::queryInfo);
		server.on("UserIdentityPicUpload2", this::uploadPicture);
		server.on("VipCertificat", this::vipCheck);
		server.on("SeniorRealNameAuth", this::vipStatus);
		server.context("/location/geocoder", this::geocode);
	}

	private void login(Request request, Reply reply) throws Exception {
		User user = server.user(request.param("mobileNo"));
		if (user == null || !user.password.equals(request.password("password"))) {
			reply.fail("手机号或密码错误");
			return;
		}
		user.token = Long.toHexString(random.nextLong());
		reply.put("token", user.token).put("authenFlag", flag(user, "authFlag")).put("realName", user.get("realName"))
				.put("certPid", user.get("certPid")).put("certType", user.get("certType"));
	}

	/** Sends (keeps) a new six-digit code; the password and registration codes need a known or a new number. */
	private void smsCode(Request request, Reply reply) {
		String phone = request.param("mobileNo");
		String appType = request.param("appType");
		if (phone.length() != 11) {
			reply.fail("手机号格式不正确");
		} else if (appType.equals("UserRegister") && server.user(phone) != null) {
			reply.fail("该手机号已注册");
		} else if ((appType.equals("RetrievePassword") || appType.equals("UserUpdatePwd")) && server.user(phone) == null) {
			reply.fail("该手机号未注册");
		} else {
			server.smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
		}
	}

	/** Takes the code sent to the number; a code works once. */
	private boolean checkCode(Request request, String phone, Reply reply) {
		String code = server.smsCodes.get(phone);
		if (code == null || !code.equals(request.param("mobileMac"))) {
			reply.fail("验证码错误");
			return false;
		}
		server.smsCodes.remove(phone);
		return true;
	}

	private void register(Request request, Reply reply) throws Exception {
		String phone = request.param("mobileNo");
		if (server.user(phone) != null) {
			reply.fail("该手机号已注册");
		} else if (checkCode(request, phone, reply)) {
			User user = new User(phone, request.password("password"));
			user.info.put("authFlag", "0");
			server.users.put(phone, user);
		}
	}

	private void retrievePassword(Request request, Reply reply) throws Exception {
		String phone = request.param("mobileNo");
		User user = server.user(phone);
		if (user == null) {
			reply.fail("该手机号未注册");
		} else if (!user.get("realName").equals(decode(request.param("realName")))
				|| !user.get("certPid").equalsIgnoreCase(request.param("certPid"))) {
			reply.fail("姓名或证件号与实名信息不符");
		} else if (checkCode(request, phone, reply)) {
			user.password = request.password("newPassword");
		}
	}

	private void updatePassword(Request request, Reply reply) throws Exception {
		if (!request.user.password.equals(request.password("password"))) {
			reply.fail("原密码错误");
		} else if (checkCode(request, request.user.phone, reply)) {
			request.user.password = request.password("newPassword");
		}
	}

	private void updateInfo(Request request, Reply reply) throws Exception {
		Map<String, String> info = request.user.info;
		info.put("realName", decode(request.param("realName")));
		info.put("certType", request.param("certType"));
		info.put("certPid", request.param("certPid"));
		info.put("email", decode(request.param("email")));
		info.put("authFlag", "1");
	}

	private void updateEnterpriseInfo(Request request, Reply reply) throws Exception {
		Map<String, String> info = request.user.info;
		info.put("realName", decode(request.param("enterName")));
		info.put("certType", request.param("enterCertType"));
		info.put("certPid", request.param("enterCertPid"));
		info.put("email", request.param("enterEmail"));
		info.put("authFlag", "1");
	}

	/** The user the request names (the caller itself, or a payee it looks up). */
	private void queryInfo(Request request, Reply reply) {
		User user = server.user(request.param("mobileNo"));
		if (user == null) {
			reply.data(Json.obj("result", Json.obj("resultCode", "0001", "message", "用户不存在")));
			return;
		}
		reply.data(Json.obj("result", Json.ok(), "resultBean", Json.obj("authenFlag", flag(user, "authFlag"),
				"certPid", user.get("certPid"), "certType", user.get("certType"), "realName", user.get("realName"),
				"email", user.get("email"), "remark", user.get("remark"), "vipCert", flag(user, "vipCert"))));
	}

	/** One of the three identity photos (01 face, 02 front, 03 back), with the MD5 of its bytes. */
	private void uploadPicture(Request request, Reply reply) throws Exception {
		String type = request.param("imgApplyType");
		byte[] image = Base64.getDecoder().decode(decode(request.param("img")));
		if (image.length == 0 || !md5(image).equals(request.param("imgSign"))) {
			reply.fail("照片校验失败，请重新上传");
			return;
		}
		Map<String, String> info = request.user.info;
		info.put("photo" + type, String.valueOf(image.length));
		if (info.containsKey("photo01") && info.containsKey("photo02") && info.containsKey("photo03")) {
			info.put("authFlag", "2");
		}
	}

	private void vipCheck(Request request, Reply reply) throws Exception {
		User user = request.user;
		if (!flag(user, "authFlag").equals("3")) {
			reply.fail("请先完成实名认证");
		} else if (!user.get("realName").equals(decode(request.param("realName")))
				|| !user.get("certPid").equalsIgnoreCase(request.param("certPid"))) {
			reply.fail("姓名或证件号与实名信息不符");
		} else if (request.param("cardIdx").length() < 12) {
			reply.fail("请刷卡获取本人银行卡号");
		} else {
			user.info.put("vipAccount", request.param("cardIdx"));
			user.info.put("vipCert", "1");
		}
	}

	/** Whether a VIP check was asked for: message and seniorRealNameAuth are JSON texts inside the JSON. */
	private void vipStatus(Request request, Reply reply) {
		User user = request.user;
		boolean asked = !flag(user, "vipCert").equals("0");
		reply.data(Json.obj("message", Json.of(Json.obj("resultCode", asked ? "0000" : "0001", "message", asked ? "" : "未申请")),
				"seniorRealNameAuth", Json.of(Json.obj("account", user.get("vipAccount"), "vipCert", flag(user, "vipCert")))));
	}

	/** The notices of a kind with a code (a number) above the one the app already has, as new (tag 1). */
	private void notices(Request request, Reply reply) {
		String known = request.param("noticeCode");
		List<Object> list = new ArrayList<Object>();
		JsonArray all = notices.getAsJsonArray(request.param("content_type"));
		for (JsonElement element : all == null ? new JsonArray() : all) {
			JsonObject notice = element.getAsJsonObject();
			if (Long.parseLong(notice.get("noticeCode").getAsString()) > Long.parseLong(known)) {
				list.add(Json.obj("noticeCode", notice.get("noticeCode").getAsString(), "noticeTitle", notice.get("noticeTitle").getAsString(),
						"noticeContent", notice.get("noticeContent").getAsString(), "effectTime", notice.get("effectTime").getAsString(),
						"noticeTag", "1"));
			}
		}
		reply.data(Json.obj("result", Json.ok(), "resultBean", list));
	}

	/** The usage instructions, unless the app already has this version. */
	private void instructions(Request request, Reply reply) {
		JsonObject instructions = notices.getAsJsonObject("instructions");
		String version = instructions.get("version").getAsString();
		List<Object> list = new ArrayList<Object>();
		if (!version.equals(request.param("instrVersion"))) {
			for (Map.Entry<String, JsonElement> entry : instructions.getAsJsonObject("texts").entrySet()) {
				list.add(Json.obj("instrCode", entry.getKey(), "instrContent", entry.getValue().getAsString()));
			}
		}
		reply.data(Json.obj("result", Json.ok(), "summary", Json.obj("version", version, "appPhone", instructions.get("appPhone").getAsString()),
				"resultBean", list));
	}

	/** GET /location/geocoder?output=json&location=LAT,LON: the nearest city of the table, in the Baidu geocoder's form. */
	private void geocode(HttpExchange exchange) throws IOException {
		String query = exchange.getRequestURI().getRawQuery();
		String body;
		try {
			String[] point = decode(query.replaceAll(".*location=([^&]*).*", "$1")).split(",");
			double lat = Double.parseDouble(point[0]);
			double lng = Double.parseDouble(point[1]);
			JsonObject nearest = null;
			for (JsonElement element : cities) {
				JsonObject city = element.getAsJsonObject();
				if (nearest == null || distance(city, lat, lng) < distance(nearest, lat, lng)) {
					nearest = city;
				}
			}
			String address = nearest.get("city").getAsString() + nearest.get("district").getAsString() + nearest.get("street").getAsString();
			body = Json.of(Json.obj("status", "OK", "result", Json.obj("formatted_address", address, "addressComponent",
					Json.obj("city", nearest.get("city").getAsString(), "district", nearest.get("district").getAsString(),
							"street", nearest.get("street").getAsString()))));
		} catch (Exception e) {
			body = Json.of(Json.obj("status", "INVALID_PARAMETERS"));
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private static double distance(JsonObject city, double lat, double lng) {
		double dLat = city.get("lat").getAsDouble() - lat;
		double dLng = city.get("lng").getAsDouble() - lng;
		return dLat * dLat + dLng * dLng;
	}

	private static String flag(User user, String key) {
		return user.get(key).isEmpty() ? "0" : user.get(key);
	}

	private static String decode(String text) throws IOException {
		return URLDecoder.decode(text, "UTF-8");
	}

	private static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
