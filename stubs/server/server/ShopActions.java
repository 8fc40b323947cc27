/*
 * Part of the wallet backend stand-in: the shop (Mall* actions, products from stubs/server/data/products.txt; a
 * cart becomes an order), gift bags (the paid gift orders, merchant 0002000007, listed for sender and receiver
 * and opened once into the receiver's balance), traffic fines (cities and fines from data files) and the
 * transaction list of what the user paid.
 */
package server;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopActions {

	private static final int PAGE = 25;
	/** Shipping (fen), free from FREE_SHIPPING on. */
	private static final long SHIPPING = 1000, FREE_SHIPPING = 9900;
	private static final String GIFT = "0002000007";
	private static final Map<String, String> NAMES = new HashMap<String, String>();

	static {
		NAMES.put(GIFT, "礼包");
		NAMES.put("0001000003", "商品购买");
		NAMES.put("0001000004", "公用事业缴费");
		NAMES.put("0003000001", "Q币充值");
		NAMES.put("0003000002", "游戏充值");
		NAMES.put("0004000000", "公共缴费");
		NAMES.put("0006000001", "彩票");
		NAMES.put("0007000001", "礼品卡");
		NAMES.put("0010000001", "交通罚款");
	}

	private final WalletServer server;
	/** Opened gift bags: order id -> opening time. */
	private final Map<String, Date> opened = new HashMap<String, Date>();

	public ShopActions(WalletServer server) {
		this.server = server;
		server.onPublic("MallqueryProductByType", (req, reply) -> {
			String type = decoded(req, "productType");
			Set<String> smallTypes = new LinkedHashSet<String>();
			for (String[] p : LifeActions.rows("products.txt")) {
				if (p[0].equals(type)) {
					smallTypes.add(p[1]);
				}
			}
			List<Object> list = Json.list();
			for (String smallType : smallTypes) {
				list.add(Json.obj("smallType", smallType));
			}
			reply.data(Json.obj("result", Json.list(Json.ok()), "resultBean", list));
		});
		server.onPublic("MallqueryProductBySmallType", (req, reply) -> {
			String type = decoded(req, "productType"), smallType = decoded(req, "smallType");
			List<Object> list = Json.list();
			for (String[] p : LifeActions.rows("products.txt")) {
				if (p[0].equals(type) && p[1].equals(smallType)) {
					list.add(product(p));
				}
			}
			reply.data(Json.obj("result", Json.list(Json.ok()), "resultBean", list));
		});
		server.onPublic("MallselectProduct", (req, reply) -> {
			String name = decoded(req, "searchName");
			int from = Integer.parseInt(req.serviceParams().get("pageIndex")) * PAGE;
			List<Object> found = Json.list();
			for (String[] p : LifeActions.rows("products.txt")) {
				if (p[3].contains(name)) {
					found.add(product(p));
				}
			}
			reply.data(Json.obj("result", Json.list(Json.ok()), "resultBean",
					found.subList(Math.min(from, found.size()), Math.min(from + PAGE, found.size()))));
		});
		server.onPublic("MallqueryProductByBarCode", (req, reply) -> {
			String[] p = byBarCode(req.serviceParams().get("barCode"));
			if (p == null) {
				reply.inner("0099", "没有找到该商品", "");
			} else {
				reply.inner("0000", "", "<product id=\"" + p[2] + "\" barCode=\"" + p[2] + "\" productName=\"" + Reply.escape(p[3])
						+ "\" productImage=\"" + p[7] + "\" productType=\"" + Reply.escape(p[0]) + "\" parPrice=\"" + p[5]
						+ "\" sellPrice=\"" + p[4] + "\" productIntro=\"" + Reply.escape(p[8]) + "\" isInstock=\"1\" productSpec=\""
						+ Reply.escape(p[9]) + "\" productUnit=\"" + Reply.escape(p[10]) + "\" provider=\"" + Reply.escape(p[6]) + "\"/>");
			}
		});
		server.onPublic("MallproductTransExpenses", (req, reply) -> {
			long total = cartTotal(decoded(req, "products"));
			if (total < 0) {
				reply.inner("0099", "商品不存在", "");
			} else {
				reply.inner("0000", "", "<money value=\"" + shipping(total) + "\"/>");
			}
		});
		server.onPublic("MalljfpaySubmitPayInfo", (req, reply) -> {
			long total = cartTotal(decoded(req, "products"));
			if (total < 0) {
				reply.inner("0099", "商品不存在", "");
			} else if (!req.serviceParams().get("amount").equals(String.valueOf(total + shipping(total)))) {
				reply.inner("0099", "订单金额不正确", "");
			} else {
				Order order = server.newOrder(req.phone(), "0001000003", "0000030001", total + shipping(total),
						decoded(req, "contact") + " " + decoded(req, "province") + decoded(req, "detailAddress"));
				reply.inner("0000", "", "<orderId>" + order.id + "</orderId><cashAmt>" + order.amount + "</cashAmt>");
			}
		});
		server.on("JFGetSenderTradeInfo", (req, reply) -> giftBags(req, reply, req.phone(), null));
		server.on("JFGetRecverTradeInfo", (req, reply) -> giftBags(req, reply, null, req.phone()));
		server.on("YJOpenGiftBag", (req, reply) -> {
			Order bag = server.order(req.param("giftId"));
			if (bag == null || !bag.merchantId.equals(GIFT) || !bag.desc.equals(req.phone()) || !bag.status.equals("1")) {
				reply.fail("礼包不存在");
			} else if (opened.containsKey(bag.id)) {
				reply.fail("礼包已开启");
			} else {
				opened.put(bag.id, new Date());
				req.user.balance += bag.amount;
				reply.put("balance", String.valueOf(req.user.balance));
			}
		});
		server.on("TrafficSeachCity", (req, reply) -> {
			List<Object> rules = Json.list();
			for (String[] c : LifeActions.rows("traffic_cities.txt")) {
				rules.add(Json.obj("id", c[0], "name", c[1], "cityName", c[2], "cityID", c[3], "carNumberPrefix", c[4], "carCodeLen", c[5],
						"carOwnerLen", c[6], "carEngineLen", c[7], "proxyEnable", c[8]));
			}
			reply.data(Json.obj("resultBean", Json.of(Json.obj("RESULT", "0000", "ruleList", rules, "returnMsg", ""))));
		});
		server.on("TrafficSeaFiOrder", (req, reply) -> {
			List<Object> records = Json.list();
			for (String[] f : fines(req)) {
				records.add(Json.obj("secondaryUnicode", f[2], "fineTime", f[3], "place", f[4], "reason", f[5], "fineAmt", f[6],
						"degree", f[7], "latefine", f[8], "lanProcess", f[9]));
			}
			reply.data(Json.obj("resultBean", Json.of(Json.obj("RESULT", "0000", "recordList", records, "ERROR_MSG", ""))));
		});
		server.on("TrafficInsertOrder", (req, reply) -> {
			for (String[] f : fines(req)) {
				if (f[2].equals(req.param("secondaryUniqueCode"))) {
					long amount = Math.round((Double.parseDouble(f[6]) + Double.parseDouble(f[8])) * 100);
					Order order = server.newOrder(req.phone(), "0010000001", "0000000000", amount, f[2]);
					String orderInfo = Json.of(Json.obj("orderId", order.id, "orderAmt", PayActions.yuan(amount)));
					reply.data(Json.obj("resultBean", Json.of(Json.obj("RESULT", "0000", "orderInfo", orderInfo))));
					return;
				}
			}
			reply.data(Json.obj("resultBean", Json.of(Json.obj("RESULT", "0099", "ERROR_MSG", "罚单不存在或已缴纳"))));
		});
		server.on("getJFPalDetailNew", (req, reply) -> {
			List<Order> paid = new ArrayList<Order>();
			synchronized (server.orders) {
				for (Order order : server.orders) {
					if (order.phone.equals(req.phone()) && order.status.equals("1")) {
						paid.add(order);
					}
				}
			}
			Collections.reverse(paid);
			int from = Integer.parseInt(req.param("offset")) * 10;
			List<Object> list = Json.list();
			for (Order o : paid.subList(Math.min(from, paid.size()), Math.min(from + 10, paid.size()))) {
				Date time = new Date(o.time);
				list.add(Json.obj("transName", NAMES.getOrDefault(o.merchantId, "消费"), "localLogNo", o.id,
						"localDate", new SimpleDateFormat("yyyyMMdd").format(time), "localTime", new SimpleDateFormat("HHmmss").format(time),
						"account", o.cardNo.isEmpty() ? o.phone : o.cardNo, "account2", o.desc, "amount", PayActions.yuan(o.amount),
						"bizAmount", PayActions.yuan(o.amount), "fee", "0.00", "mobileno", o.phone, "mobileno2", "", "tradeCode", o.merchantId,
						"status", "交易成功", "payType", o.payTool.equals("01") ? "账户余额" : "银行卡", "balance", PayActions.yuan(req.user.balance),
						"payTag", "1"));
			}
			reply.data(Json.obj("code", "0000", "isLast", from + 10 >= paid.size() ? "1" : "0", "resultBean", list));
		});
	}

	private static String decoded(Request req, String key) throws Exception {
		return URLDecoder.decode(req.serviceParams().get(key), "UTF-8");
	}

	private static Map<String, Object> product(String[] p) {
		return Json.obj("barCode", p[2], "productName", p[3], "productImage", p[7], "sellPrice", p[4], "costPrice", p[5], "provider", p[6]);
	}

	private static String[] byBarCode(String barCode) {
		for (String[] p : LifeActions.rows("products.txt")) {
			if (p[2].equals(barCode)) {
				return p;
			}
		}
		return null;
	}

	/** The price (fen) of a cart [{barCode, amount, ...}], or -1 when it names an unknown product. */
	private static long cartTotal(String products) {
		long total = 0;
		for (Object item : Json.parse(products, List.class)) {
			Map<?, ?> line = (Map<?, ?>) item;
			String[] p = byBarCode((String) line.get("barCode"));
			if (p == null) {
				return -1;
			}
			total += Long.parseLong(p[4]) * Long.parseLong((String) line.get("amount"));
		}
		return total;
	}

	private static long shipping(long total) {
		return total >= FREE_SHIPPING ? 0 : SHIPPING;
	}

	/** The unpaid fines of the car in the request (city and plate). */
	private List<String[]> fines(Request req) throws Exception {
		List<String[]> list = new ArrayList<String[]>();
		String plate = URLDecoder.decode(req.param("carNumber"), "UTF-8");
		for (String[] f : LifeActions.rows("traffic_fines.txt")) {
			if (f[0].equals(req.param("cityId")) && f[1].equals(plate) && !finePaid(f[2])) {
				list.add(f);
			}
		}
		return list;
	}

	private boolean finePaid(String code) {
		List<Order> orders = new ArrayList<Order>();
		synchronized (server.orders) {
			orders.addAll(server.orders);
		}
		for (Order order : orders) {
			if (order.merchantId.equals("0010000001") && order.desc.equals(code) && LifeActions.paid(server, order.id)) {
				return true;
			}
		}
		return false;
	}

	/** The paid gift bags sent by sender or to receiver, sent within the request's dates (yyyyMMdd). */
	private void giftBags(Request req, Reply reply, String sender, String receiver) {
		List<Object> list = Json.list();
		for (Order bag : LifeActions.paidOrders(server, sender, receiver, GIFT)) {
			Date sent = new Date(bag.time);
			String day = new SimpleDateFormat("yyyyMMdd").format(sent);
			if (day.compareTo(req.param("startDate")) < 0 || day.compareTo(req.param("endDate")) > 0) {
				continue;
			}
			Date open = opened.get(bag.id);
			list.add(Json.obj("bagamount", PayActions.yuan(bag.amount), "bagid", bag.id, "status", open == null ? "0" : "2",
					"giftpicid", bag.info.getOrDefault("blesstype", "1"), "sendbagdate", day,
					"sendbagtime", new SimpleDateFormat("HHmmss").format(sent),
					"openbagdate", open == null ? "" : new SimpleDateFormat("yyyyMMdd").format(open),
					"openbagtime", open == null ? "" : new SimpleDateFormat("HHmmss").format(open),
					"sendworid", bag.info.getOrDefault("sendword", ""), "planonintoaccountdate", day,
					"recever", bag.desc, "sender", bag.phone, "orderid", bag.id));
		}
		reply.data(Json.obj("list", list));
	}
}
