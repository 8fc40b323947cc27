/*
 * Part of the wallet backend stand-in: life services. Public utility bills, the lottery, game cards, public-fee
 * organisations, Quqi prepaid cards and exchange rates come from the data files in stubs/server/data; what a
 * user bought (bills, bets, cards) is read from the orders the payment chain has paid. Also serves the
 * feedback page and keeps what it posts.
 */
package server;

import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LifeActions {

	private final WalletServer server;
	/** Lottery bets by order id: phone, period, numbers, amount (fen). */
	private final Map<String, String[]> bets = new HashMap<String, String[]>();
	/** Prepaid card number and password issued for each paid Quqi order. */
	private final Map<String, String[]> cards = new HashMap<String, String[]>();
	private final SecureRandom random = new SecureRandom();

	public LifeActions(WalletServer server) {
		this.server = server;
		server.on("QueryPublicUtilities", this::queryPublicUtilities);
		server.on("GetLotteryCurrentPeriod", (req, reply) -> {
			String[] lottery = rows("lottery.txt").get(0);
			reply.data(Json.obj("lotteryId", lottery[0], "lotteryName", lottery[1], "periodId", lottery[2], "endTime", lottery[3],
					"price", lottery[4]));
		});
		server.on("GetLotteryAwardNumber", (req, reply) -> {
			List<Object> list = Json.list();
			for (String[] row : rows("lottery.txt")) {
				if (row[0].equals("draw")) {
					list.add(Json.obj("periodId", row[1], "awardNumber", row[2]));
				}
			}
			reply.data(Json.obj("list", list));
		});
		server.on("SaveLotteryBetOrder", this::saveBet);
		server.on("GetUserLotteryBetRecord", (req, reply) -> {
			List<Object> list = Json.list();
			for (Map.Entry<String, String[]> bet : bets.entrySet()) {
				String[] b = bet.getValue();
				if (b[0].equals(req.phone())) {
					list.add(Json.obj("orderId", bet.getKey(), "periodId", b[1], "betData", b[2], "totalAmt", b[3],
							"status", paid(server, bet.getKey()) ? "已支付" : "待支付"));
				}
			}
			reply.data(Json.obj("list", list));
		});
		server.on("gamerecharge", (req, reply) -> {
			List<Object> list = Json.list();
			for (String[] row : rows("games.txt")) {
				if (row[0].equals("card")) {
					list.add(Json.obj("cardid", row[1], "cardname", row[2]));
				}
			}
			reply.data(Json.obj("result", Json.ok(), "ret_cardinfos", Json.obj("list", list)));
		});
		server.on("gamerechargesmallquery", (req, reply) -> {
			List<Object> list = Json.list();
			for (String[] row : rows("games.txt")) {
				if (row[0].equals("value") && row[1].equals(req.param("cardid"))) {
					list.add(Json.obj("cardid", row[2], "cardname", row[3], "amounts", row[4], "pervalue", row[5], "innum", row[6]));
				}
			}
			reply.data(Json.obj("result", Json.ok(), "ret_cardinfos", Json.obj("list", list)));
		});
		server.on("ChargeOrganizationCode", (req, reply) -> {
			List<Object> list = Json.list();
			for (String[] row : rows("male_orgs.txt")) {
				if (row[0].equals(req.param("bill_type"))) {
					list.add(Json.obj("flag", "1", "code", row[1], "name", row[2], "type", row[0], "clength", row[3], "cdate", row[4],
							"cmoney", row[5]));
				}
			}
			reply.data(Json.obj("result", Json.ok(), "resultBean", list));
		});
		server.on("quqigetproductno", (req, reply) -> {
			List<Object> records = Json.list();
			for (String[] row : rows("quqi_products.txt")) {
				if (row[0].equals(req.param("productType"))) {
					records.add(Json.obj("productType", row[0], "productNo", row[1], "productName", row[2], "unitprice", row[3],
							"memo", row[4]));
				}
			}
			reply.data(Json.obj("records", records));
		});
		server.on("QuqiGetHisRecords", this::quqiRecords);
		server.onPublic("MallgetExchangeRate", (req, reply) -> {
			String bank = URLDecoder.decode(req.serviceParams().get("bankName"), "UTF-8");
			List<Object> rates = Json.list();
			for (String[] row : rows("rates.txt")) {
				if (row[0].equals(bank)) {
					rates.add(Json.obj("name", row[1], "code", row[2], "buy", row[3], "sell", row[4]));
				}
			}
			reply.data(Json.obj("result", Json.list(Json.ok()), "resultBean", Json.list(Json.obj("rateList", rates))));
		});
		server.page("/newsManagePlatform/addFeedbackInit", "text/html; charset=UTF-8", WalletServer.data("feedback.html"));
		server.page("/newsManagePlatform/addFeedback", "text/html; charset=UTF-8", "<html><body>感谢您的反馈！</body></html>");
	}

	/**
	 * With orderContent (a query code) the bill is "account|name|address|balance|overdue|amount" (fen); with companyId
	 * it is the JSON list of the account's bills. A bill that a paid order has settled is due 0.
	 */
	private void queryPublicUtilities(Request req, Reply reply) {
		boolean byCompany = !req.param("companyId").isEmpty();
		String key = byCompany ? req.param("companyId") : req.param("orderContent");
		String account = byCompany ? req.param("billKey") : req.param("orderNo");
		for (String[] row : rows("utility_bills.txt")) {
			if (row[0].equals(key) && row[1].equals(account)) {
				String due = paidOrders(server, null, account, "0001000004").isEmpty() ? row[6] : "0";
				if (byCompany) {
					reply.put("paymentDetail", Json.of(Json.obj("resultBean", Json.list(Json.obj("contractNo", row[1],
							"customerName", row[2], "balance", row[4], "payAmount", due, "beginDate", row[7], "endDate", row[8])))));
				} else {
					reply.put("paymentDetail", row[1] + "|" + row[2] + "|" + row[3] + "|" + row[4] + "|" + row[5] + "|" + due);
				}
				return;
			}
		}
		reply.fail("户号不存在");
	}

	/** A bet on the current period: numbers "r r r r r r b" (6 red of 01-33, 1 blue of 01-16), price × periods. */
	private void saveBet(Request req, Reply reply) throws Exception {
		String[] lottery = rows("lottery.txt").get(0);
		String numbers = URLDecoder.decode(req.param("betData"), "UTF-8").trim();
		String[] n = numbers.split(" +");
		boolean valid = n.length == 7 && req.param("periodId").equals(lottery[2]);
		for (int i = 0; valid && i < 7; i++) {
			valid = n[i].matches("\\d\\d") && Integer.parseInt(n[i]) >= 1 && Integer.parseInt(n[i]) <= (i < 6 ? 33 : 16);
		}
		int periods = req.param("bookPeriods").matches("\\d+") ? Integer.parseInt(req.param("bookPeriods")) : 0;
		long total = Long.parseLong(lottery[4]) * periods;
		if (!valid || periods < 1) {
			reply.fail("投注号码或期数不正确");
		} else if (!req.param("totalAmt").equals(String.valueOf(total))) {
			reply.fail("投注金额不正确");
		} else {
			Order order = server.newOrder(req.phone(), "0006000001", "0000000000", total, numbers);
			bets.put(order.id, new String[] { req.phone(), lottery[2], numbers, String.valueOf(total) });
			reply.data(Json.obj("orderId", order.id, "totalAmt", String.valueOf(total), "merchantId", order.merchantId,
					"productId", order.productId));
		}
	}

	/** The prepaid cards of the user's paid Quqi orders (merchant 0007000001) of one type, within the dates. */
	private void quqiRecords(Request req, Reply reply) {
		List<Object> records = Json.list();
		for (Order order : paidOrders(server, req.phone(), null, "0007000001")) {
			String day = new SimpleDateFormat("yyyyMMdd").format(new Date(order.time));
			if (productType(order).equals(req.param("productType")) && day.compareTo(req.param("beginDate")) >= 0
					&& day.compareTo(req.param("endDate")) <= 0) {
				String[] card = cards.computeIfAbsent(order.id, id -> new String[] { digits(16), digits(8) });
				records.add(Json.obj("cardNo", card[0], "cardPass", Base64.getEncoder().encodeToString(card[1].getBytes()),
						"bizTrackNo", order.id, "amount", String.format("%.2f", order.amount / 100.0), "ysdate", day));
			}
		}
		reply.data(records.isEmpty() ? Json.obj("code", "01") : Json.obj("code", "00", "records", records));
	}

	/** The card type of a Quqi order: the order names its product number (orderDesc). */
	private String productType(Order order) {
		for (String[] row : rows("quqi_products.txt")) {
			if (row[1].equals(order.desc)) {
				return row[0];
			}
		}
		return "";
	}

	private String digits(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(random.nextInt(10));
		}
		return sb.toString();
	}

	/** Whether this order, or an order paying it (one whose description is its id), is paid. */
	static boolean paid(WalletServer server, String orderId) {
		synchronized (server.orders) {
			for (Order order : server.orders) {
				if ((order.id.equals(orderId) || order.desc.equals(orderId)) && order.status.equals("1")) {
					return true;
				}
			}
		}
		return false;
	}

	/** The paid orders of a user (phone) or to one (desc) with this merchant, oldest first. */
	static List<Order> paidOrders(WalletServer server, String phone, String desc, String merchantId) {
		List<Order> list = new ArrayList<Order>();
		synchronized (server.orders) {
			for (Order order : server.orders) {
				if ((phone == null || order.phone.equals(phone)) && (desc == null || order.desc.equals(desc))
						&& order.merchantId.equals(merchantId) && order.status.equals("1")) {
					list.add(order);
				}
			}
		}
		return list;
	}

	/** The rows of a data file, split at '|', without comments. */
	static List<String[]> rows(String name) {
		List<String[]> rows = new ArrayList<String[]>();
		for (String line : WalletServer.data(name).split("\n")) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}
}
