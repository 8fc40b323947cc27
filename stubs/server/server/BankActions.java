/*
 * Part of the wallet backend stand-in: banks, and the bank accounts and prepaid cards kept per user. The banks
 * (their card-number prefixes and how their credit cards may be repaid) and their branches come from
 * stubs/server/data/banks.json, the prepaid cards that exist from stubs/server/data/prepaid_cards.json.
 * Account kinds (bindType): 01 withdrawal account, 02 receiving account of transfers, 03 loan account,
 * 04 credit card. A withdrawal account is bound explicitly (BankCardBind); the others are kept when an order
 * of a transfer or a repayment names them (keepAccount). Prepaid-card balances are in fen.
 */
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BankActions {

	private static final int PAGE = 10;

	private final WalletServer server;
	private final JsonObject data = JsonParser.parseString(WalletServer.data("banks.json")).getAsJsonObject();
	/** Each user's accounts, as the rows GetBankCardList2 answers (plus their bindType). */
	private final Map<String, List<Map<String, Object>>> accounts = new HashMap<String, List<Map<String, Object>>>();
	/** Prepaid cards by number: cardNo, password, name, balance, and owner and cardIdx once bound. */
	private final Map<String, JsonObject> cards = new LinkedHashMap<String, JsonObject>();
	private int nextIdx = 1;

	public BankActions(WalletServer server) {
		this.server = server;
		for (JsonElement card : JsonParser.parseString(WalletServer.data("prepaid_cards.json")).getAsJsonArray()) {
			cards.put(card.getAsJsonObject().get("cardNo").getAsString(), card.getAsJsonObject());
		}
		server.onPublic("GetBankHeadQuarter", (request, reply) -> {
			List<Object> rows = Json.list();
			for (JsonElement bank : data.getAsJsonArray("banks")) {
				rows.add(Json.obj("bankId", str(bank, "bankId"), "bankName", str(bank, "bankName")));
			}
			reply.data(Json.obj("result", Json.ok(), "resultBean", rows));
		});
		server.onPublic("GetBankBranch", this::branches);
		server.on("GetBankCardList2", (request, reply) -> reply.data(accountList(request)));
		server.on("GetBankCardList", (request, reply) -> reply.put("cardList", Json.of(accountList(request))));
		server.on("BankCardBind", this::bind);
		server.on("BankCardUnBind", (request, reply) -> {
			if (!list(request.user.phone).remove(account(request.user.phone, request.param("cardIdx")))) {
				reply.fail("账户不存在");
			}
		});
		server.on("QueryCreditInfo", (request, reply) -> {
			JsonObject bank = bankOfCard(request.param("accountNo"));
			if (bank == null) {
				reply.code("00B2", "无法识别的信用卡卡号");
			} else {
				reply.put("payMode", str(bank, "payMode"));
			}
		});
		server.on("GetUserCardList", (request, reply) -> {
			StringBuilder list = new StringBuilder();
			for (JsonObject card : cards.values()) {
				if (request.user.phone.equals(str(card, "owner"))) {
					list.append(str(card, "cardIdx")).append(",01,").append(str(card, "name")).append(',').append(str(card, "cardNo")).append('|');
				}
			}
			reply.put("cardList", list.toString());
		});
		server.on("UserCardBind", this::bindCard);
		server.on("UserCardUnBind", (request, reply) -> {
			JsonObject card = card(request);
			if (card != null) {
				card.remove("owner");
			} else {
				reply.fail("预付卡不存在");
			}
		});
		server.on("UserCardBalanceEnquiry", (request, reply) -> {
			JsonObject card = card(request);
			if (card != null) {
				reply.put("cardAlias", str(card, "name")).put("balance", str(card, "balance"));
			} else {
				reply.fail("预付卡不存在");
			}
		});
		server.on("UserCardMerger", this::merge);
	}

	private static String str(JsonElement object, String key) {
		JsonElement value = object.getAsJsonObject().get(key);
		return value == null ? "" : value.getAsString();
	}

	private JsonObject bankOfCard(String cardNo) {
		for (JsonElement bank : data.getAsJsonArray("banks")) {
			for (JsonElement bin : bank.getAsJsonObject().getAsJsonArray("bins")) {
				if (cardNo.startsWith(bin.getAsString())) {
					return bank.getAsJsonObject();
				}
			}
		}
		return null;
	}

	private JsonObject branch(String branchBankId) {
		for (JsonElement branch : data.getAsJsonArray("branches")) {
			if (str(branch, "branchBankId").equals(branchBankId)) {
				return branch.getAsJsonObject();
			}
		}
		return null;
	}

	/** The branches of a bank in a city whose name holds the keyword, PAGE at a time from offset. */
	private void branches(Request request, Reply reply) throws Exception {
		String keyword = URLDecoder.decode(request.param("condition"), "UTF-8");
		List<Object> found = Json.list();
		for (JsonElement branch : data.getAsJsonArray("branches")) {
			if (str(branch, "bankId").equals(request.param("bankId")) && str(branch, "bankCityId").equals(request.param("bankCityId"))
					&& str(branch, "branchBankName").contains(keyword)) {
				found.add(Json.obj("bankId", str(branch, "branchBankId"), "bankName", str(branch, "branchBankName")));
			}
		}
		int from = Math.min(Integer.parseInt(request.param("offset")), found.size());
		int to = Math.min(from + PAGE, found.size());
		reply.data(Json.obj("result", Json.ok(), "summary", Json.obj("isLast", to == found.size() ? "1" : "0"),
				"resultBean", found.subList(from, to)));
	}

	private List<Map<String, Object>> list(String phone) {
		List<Map<String, Object>> list = accounts.get(phone);
		if (list == null) {
			list = new ArrayList<Map<String, Object>>();
			accounts.put(phone, list);
		}
		return list;
	}

	Map<String, Object> account(String phone, String cardIdx) {
		for (Map<String, Object> account : list(phone)) {
			if (account.get("cardIdx").equals(cardIdx)) {
				return account;
			}
		}
		return null;
	}

	/** The accounts of one kind (the app asks for 05 as 02), cardNum of them from the cardIdx-th. */
	private Map<String, Object> accountList(Request request) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> account : list(request.user.phone)) {
			if (account.get("bindType").equals(request.param("bindType"))) {
				rows.add(account);
			}
		}
		int from = Math.min(Integer.parseInt(request.param("cardIdx")), rows.size());
		int to = Math.min(from + Integer.parseInt(request.param("cardNum")), rows.size());
		return Json.obj("result", Json.ok(), "resultBean", rows.subList(from, to));
	}

	private boolean has(String phone, String bindType, String accountNo) {
		for (Map<String, Object> account : list(phone)) {
			if (account.get("bindType").equals(bindType) && account.get("accountNo").equals(accountNo)) {
				return true;
			}
		}
		return false;
	}

	private Map<String, Object> add(User user, String bindType, String realName, JsonObject bank, JsonObject branch, String accountNo) {
		Map<String, Object> account = Json.obj("cardIdx", String.format("%02d", nextIdx++), "bindType", bindType,
				"bankId", bank == null ? "" : str(bank, "bankId"), "bankName", bank == null ? "" : str(bank, "bankName"),
				"name", realName, "accountNo", accountNo, "flagInfo", "");
		for (String key : new String[] { "bankProvince", "bankProvinceId", "bankCity", "bankCityId", "branchBankName", "branchBankId" }) {
			account.put(key, branch == null ? "" : str(branch, key));
		}
		list(user.phone).add(account);
		return account;
	}

	private void bind(Request request, Reply reply) {
		JsonObject branch = branch(request.param("bankId"));
		String accountNo = request.param("accountNo");
		if (branch == null) {
			reply.fail("开户支行不存在");
		} else if (accountNo.length() < 12) {
			reply.fail("银行卡号不正确");
		} else if (has(request.user.phone, request.param("bindType"), accountNo)) {
			reply.fail("该账户已绑定");
		} else {
			JsonObject bank = null;
			for (JsonElement each : data.getAsJsonArray("banks")) {
				if (str(each, "bankId").equals(str(branch, "bankId"))) {
					bank = each.getAsJsonObject();
				}
			}
			reply.put("cardIdx", (String) add(request.user, request.param("bindType"), request.user.get("realName"), bank, branch, accountNo).get("cardIdx"));
		}
	}

	/**
	 * Keeps the account that an order of a transfer or a repayment pays into. Its remark is
	 * "realName,cityId,bankId,branchId,,cardNum,cardName" (a credit card's "realName,,,,day|").
	 */
	void keepAccount(User user, String merchantId, String accountNo, String remark) {
		String bindType = merchantId.equals("0002000001") ? "04" : merchantId.equals("0002000004") ? "03"
				: merchantId.equals("0002000003") || merchantId.equals("0002000005") ? "02" : null;
		if (bindType == null || accountNo.isEmpty() || has(user.phone, bindType, accountNo)) {
			return;
		}
		String[] fields = remark.split(",", -1);
		JsonObject branch = fields.length > 3 ? branch(fields[3]) : null;
		JsonObject bank = bankOfCard(accountNo);
		if (fields.length > 2 && !fields[2].isEmpty()) {
			for (JsonElement each : data.getAsJsonArray("banks")) {
				if (str(each, "bankId").equals(fields[2])) {
					bank = each.getAsJsonObject();
				}
			}
		}
		add(user, bindType, fields[0], bank, branch, accountNo);
	}

	/** The user's bound card that cardIdx and cardTag (its last four digits) name. */
	JsonObject card(Request request) {
		for (JsonObject card : cards.values()) {
			if (request.user.phone.equals(str(card, "owner")) && str(card, "cardIdx").equals(request.param("cardIdx"))
					&& str(card, "cardNo").endsWith(request.param("cardTag"))) {
				return card;
			}
		}
		return null;
	}

	private void bindCard(Request request, Reply reply) throws Exception {
		JsonObject card = cards.get(request.param("cardNo"));
		// "FFFFFFFF", the card number in 16 characters, the password, yyyyMMddHHmmss
		String plain = request.decrypt2("cardPassword");
		String password = plain.substring(24, plain.length() - 14);
		if (card == null || !str(card, "password").equals(password)) {
			reply.fail("卡号或密码错误");
		} else if (card.has("owner")) {
			reply.fail("该卡已绑定");
		} else {
			card.addProperty("owner", request.user.phone);
			card.addProperty("cardIdx", String.format("%02d", nextIdx++));
		}
	}

	/** Moves a bound card's balance into the account's balance; the account's password confirms it. */
	private void merge(Request request, Reply reply) throws Exception {
		// The app sends "password" twice: empty first, then the one typed.
		request.params.removeIf(p -> p[0].equals("password") && p[1].isEmpty());
		JsonObject card = card(request);
		if (!request.user.password.equals(request.password("password"))) {
			reply.fail("支付密码错误");
		} else if (card == null) {
			reply.fail("预付卡不存在");
		} else {
			request.user.balance += card.get("balance").getAsLong();
			card.addProperty("balance", 0);
		}
	}
}
