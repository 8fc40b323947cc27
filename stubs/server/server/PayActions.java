/*
 * Part of the wallet backend stand-in: the payment chain and the account's money. An order (RequestOrder)
 * gets an id and an amount; the account pays it from its balance (JFPalAcctPay, with the SMS code and the
 * password), a bound prepaid card from its own (PrepaidPay, the same way), or a bank card does (ReaderActions). A
 * payment to a wallet account (merchant 0002000002) is credited to the account its order names once paid, by
 * whatever paid it. A withdrawal (JFPalCash) takes the
 * withdrawable part of the balance to a bound bank account and is kept as a paid order too. The records
 * (GetJFPalDetail2, GetJFPalPrePayDetail) and the order query (EnquiryOrder) read the
 * orders, newest first. Amounts are in fen.
 */
package server;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayActions {

	/** The merchant of a withdrawal's order. */
	static final String CASH = "JFPalCash";
	private static final String TO_ACCOUNT = "0002000002";
	private static final int PAGE = 10;
	private static final Map<String, String> NAMES = new HashMap<String, String>();

	static {
		String[] names = { "0001000001", "手机充值", "0001000002", "支付宝充值", "0001000003", "购物", "0001000004", "公用事业缴费",
				"0001000005", "机票预订", "0002000001", "信用卡还款", TO_ACCOUNT, "个人付款", "0002000003", "转账还款",
				"0002000004", "个人还贷", "0002000005", "高额转账", "0003000001", "酒店预订", "0003000002", "高尔夫",
				"0003000003", "租车", "0003000008", "极速转账", "0004000004", "火车票", "0005000001", "电影票", "0007000002", "ATM转账", CASH, "提现" };
		for (int i = 0; i < names.length; i += 2) {
			NAMES.put(names[i], names[i + 1]);
		}
	}

	private final WalletServer server;
	private final BankActions banks;
	/** Paid orders to a wallet account that the account has been credited with. */
	private final Set<String> credited = new HashSet<String>();

	public PayActions(WalletServer server) {
		this.server = server;
		this.banks = new BankActions(server);
		server.on("RequestOrder", this::requestOrder);
		server.on("JFPalAcctEnquiry", (request, reply) -> {
			settle();
			reply.put("availableAmt", String.valueOf(request.user.balance)).put("cashAvailableAmt", String.valueOf(request.user.cash));
		});
		server.on("JFPalAcctPay", this::accountPay);
		server.on("PrepaidPay", this::accountPay);
		server.on("QueryUserCash", (request, reply) -> {
			settle();
			if (request.user.get("realName").isEmpty()) {
				reply.code("00A0", "请先完善实名信息");
			} else {
				reply.put("realName", request.user.get("realName")).put("cashAmt", String.valueOf(request.user.cash));
			}
		});
		server.on("JFPalCash", this::cash);
		server.on("EnquiryOrder", this::enquiry);
		server.on("GetJFPalDetail2", this::records);
		server.on("GetJFPalPrePayDetail", this::prePayDetail);
	}

	static String name(String merchantId) {
		String name = NAMES.get(merchantId);
		return name == null ? "消费" : name;
	}

	/** orderDesc and orderRemark come URL-encoded, as PayInfo keeps them. */
	private void requestOrder(Request request, Reply reply) throws Exception {
		long amount = amount(request.param("orderAmt"));
		if (request.param("merchantId").isEmpty()) {
			reply.fail("商户不存在");
		} else if (amount <= 0) {
			reply.fail("订单金额不正确");
		} else {
			Order order = unpaid(request.user.phone, request.param("merchantId"), request.param("productId"), amount,
					URLDecoder.decode(request.param("orderDesc"), "UTF-8"));
			order.payTool = request.param("payTool");
			banks.keepAccount(request.user, order.merchantId, order.desc, URLDecoder.decode(request.param("orderRemark"), "UTF-8"));
			reply.put("orderId", order.id).put("realAmt", String.valueOf(amount)).put("merchantName", name(order.merchantId));
		}
	}

	/** The same order asked for again (e.g. found by its number) is the unpaid one there is; else a new one. */
	private Order unpaid(String phone, String merchantId, String productId, long amount, String desc) {
		synchronized (server.orders) {
			for (Order order : server.orders) {
				if (order.phone.equals(phone) && order.status.equals("0") && order.merchantId.equals(merchantId)
						&& order.productId.equals(productId) && order.amount == amount && order.desc.equals(desc)) {
					return order;
				}
			}
		}
		return server.newOrder(phone, merchantId, productId, amount, desc);
	}

	/** JFPalAcctPay pays from the account's balance, PrepaidPay from the balance of the bound prepaid card it names. */
	private void accountPay(Request request, Reply reply) throws Exception {
		settle();
		User user = request.user;
		Order order = server.order(request.param("orderId"));
		JsonObject card = request.action.equals("PrepaidPay") ? banks.card(request) : null;
		long balance = card != null ? card.get("balance").getAsLong() : user.balance;
		if (order == null || !order.phone.equals(user.phone)) {
			reply.fail("订单不存在");
		} else if (!order.status.equals("0")) {
			reply.fail("订单已支付");
		} else if (card == null && request.action.equals("PrepaidPay")) {
			reply.fail("预付卡不存在");
		} else if (!codeMatches(request, user)) {
			reply.fail("验证码错误");
		} else if (!user.password.equals(request.password("password"))) {
			reply.fail("支付密码错误");
		} else if (order.amount > balance) {
			reply.fail(card != null ? "预付卡余额不足" : "账户余额不足");
		} else {
			server.smsCodes.remove(user.phone);
			if (card != null) {
				card.addProperty("balance", balance - order.amount);
				order.cardNo = card.get("cardNo").getAsString();
			} else {
				user.balance -= order.amount;
				user.cash = Math.min(user.cash, user.balance);
			}
			order.status = "1";
			order.payTool = card != null ? "04" : "02";
			if (order.productId.equals("0000000005")) {
				// a gift bag: its picture and blessing come with the payment
				order.info.put("blesstype", request.param("blesstype"));
				order.info.put("sendword", URLDecoder.decode(request.param("sendword"), "UTF-8"));
			}
			settle();
			reply.put("orderId", order.id).put("realAmt", String.valueOf(order.amount))
					.put("balance", String.valueOf(card != null ? card.get("balance").getAsLong() : user.balance))
					.put("printInfo", name(order.merchantId) + " 订单号:" + order.id + " 金额:" + yuan(order.amount) + "元 时间:"
							+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.time)));
		}
	}

	private void cash(Request request, Reply reply) throws Exception {
		settle();
		User user = request.user;
		long amount = amount(request.param("cashAmt"));
		Map<String, Object> account = banks.account(user.phone, request.param("cardIdx"));
		if (!codeMatches(request, user)) {
			reply.fail("验证码错误");
		} else if (!user.password.equals(request.password("password"))) {
			reply.fail("支付密码错误");
		} else if (account == null || !((String) account.get("accountNo")).endsWith(request.param("cardTag"))) {
			reply.fail("提现账户不存在");
		} else if (amount <= 0 || amount > user.cash) {
			reply.fail("可提现余额不足");
		} else {
			server.smsCodes.remove(user.phone);
			user.balance -= amount;
			user.cash -= amount;
			Order order = server.newOrder(user.phone, CASH, request.param("cashType"), amount, (String) account.get("accountNo"));
			order.status = "1";
			reply.put("orderId", order.id).put("balance", String.valueOf(user.balance));
		}
	}

	private boolean codeMatches(Request request, User user) {
		String code = server.smsCodes.get(user.phone);
		return code != null && code.equals(request.param("mobileMac"));
	}

	/** Credits each paid payment to a wallet account to the account its order names. */
	private void settle() {
		synchronized (server.orders) {
			for (Order order : server.orders) {
				User to = server.user(order.desc);
				if (order.merchantId.equals(TO_ACCOUNT) && order.status.equals("1") && to != null && credited.add(order.id)) {
					to.balance += order.amount;
					to.cash += order.amount;
				}
			}
		}
	}

	/** Mode J: the order, whatever its state, when it is the user's. */
	private void enquiry(Request request, Reply reply) {
		Order order = server.order(request.param("orderId"));
		if (order == null || !order.phone.equals(request.user.phone)) {
			reply.data(Json.obj("result", Json.obj("resultCode", "0099", "message", "订单不存在")));
		} else {
			reply.data(Json.obj("result", Json.ok(), "resultBean", Json.obj("orderId", order.id, "merchantId", order.merchantId,
					"productId", order.productId, "orderDesc", order.desc, "orderAmt", String.valueOf(order.amount),
					"orderStatus", order.status.equals("1") ? "01" : "00")));
		}
	}

	/** The user's paid orders and the payments to the user's account, newest first. */
	private List<Order> history(String phone) {
		List<Order> list = new ArrayList<Order>();
		synchronized (server.orders) {
			for (int i = server.orders.size() - 1; i >= 0; i--) {
				Order order = server.orders.get(i);
				if (order.status.equals("1") && (order.phone.equals(phone) || income(order, phone))) {
					list.add(order);
				}
			}
		}
		return list;
	}

	private static boolean income(Order order, String phone) {
		return order.merchantId.equals(TO_ACCOUNT) && order.desc.equals(phone);
	}

	/** GetJFPalDetail2: PAGE records from the row offset, each value "code|text". */
	private void records(Request request, Reply reply) {
		settle();
		String phone = request.user.phone;
		List<Order> all = history(phone);
		int from = Math.min(Integer.parseInt(request.param("offset")), all.size());
		List<Object> rows = Json.list();
		for (Order order : all.subList(from, Math.min(from + PAGE, all.size()))) {
			String in = income(order, phone) ? "0|收入" : "1|支出";
			String payType = order.merchantId.equals(CASH) ? "提现" : order.payTool.equals("02") ? "账户余额"
					: order.payTool.equals("04") ? "预付卡" : "银行卡";
			String date = new SimpleDateFormat("yyyyMMdd").format(new Date(order.time));
			String time = new SimpleDateFormat("HHmmss").format(new Date(order.time));
			String amount = order.amount + "|￥" + yuan(order.amount);
			rows.add(Json.obj("transName", order.merchantId + "|" + name(order.merchantId), "amount", amount, "bizAmount", amount,
					"fee", "0|￥0.00", "account", "1|" + order.phone, "account2", "2|" + order.desc, "payTag", in,
					"payType", order.payTool + "|" + payType, "localDate", date + "|" + date, "localTime", time + "|" + time));
		}
		reply.data(Json.obj("result", Json.ok(), "summary", Json.obj("isLast", from + PAGE >= all.size() ? "1" : "0"), "resultBean", rows));
	}

	/** Payments the user made to wallet accounts: "orderId,phone,amount,date,comment|...". */
	private void prePayDetail(Request request, Reply reply) {
		StringBuilder detail = new StringBuilder();
		int count = 0;
		for (Order order : history(request.user.phone)) {
			if (order.merchantId.equals(TO_ACCOUNT) && order.phone.equals(request.user.phone)) {
				detail.append(order.id).append(',').append(order.desc).append(',').append(yuan(order.amount)).append(',')
						.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(order.time))).append(",个人付款|");
				count++;
			}
		}
		reply.put("lastDetail", "0").put("detailCnt", String.valueOf(count));
		if (count > 0) {
			reply.put("paymentDetail", detail.toString());
		}
	}

	static long amount(String fen) {
		try {
			return Long.parseLong(fen.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	static String yuan(long fen) {
		return String.format("%d.%02d", fen / 100, fen % 100);
	}
}
