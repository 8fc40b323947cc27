/*
 * Part of the wallet backend stand-in: card readers and bank cards. The bank cards, the card readers the backend
 * knows (their users and bound cards), the SDK merchants and the messages pushed to clients come from
 * stubs/server/data/readers.txt. A balance query reads the swiped card, a card payment debits it and pays the
 * order, answering what the sales slip shows; an SDK checkout is an order of the payment chain for merchant 0004000005.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ReaderActions {

	/** Track 2 in the clear ("PAN=YYMM"), or EMV tag 57 (track 2 equivalent) or 5A (PAN) in hex. */
	private static final Pattern TRACK2 = Pattern.compile("(\\d{12,19})=\\d{4}");
	private static final Pattern TAG = Pattern.compile("(57|5A)([0-9A-F]{2})");

	private final WalletServer server;
	/** Balance (fen) of each bank card by number. */
	private final Map<String, Long> balances = new HashMap<String, Long>();
	private final Map<String, String> banks = new HashMap<String, String>();
	private final List<String[]> terminals = new ArrayList<String[]>();
	private final Map<String, String[]> merchants = new HashMap<String, String[]>();
	private final List<String[]> pulls = new ArrayList<String[]>();
	/** Client (device serial) and message index pairs already pulled. */
	private final Set<String> pulled = new HashSet<String>();

	public ReaderActions(WalletServer server) {
		this.server = server;
		for (String line : WalletServer.data("readers.txt").split("\n")) {
			String[] row = line.split("\\|", -1);
			if (row[0].equals("card")) {
				balances.put(row[1], Long.parseLong(row[3]));
				banks.put(row[1], row[2]);
			} else if (row[0].equals("terminal")) {
				terminals.add(row);
			} else if (row[0].equals("merchant")) {
				merchants.put(row[1], row);
			} else if (row[0].equals("pull")) {
				pulls.add(row);
			}
		}
		server.on("BankCardBalance", (req, reply) -> {
			String card = card(req.param("cardInfo"));
			if (card == null) {
				reply.fail("无法识别的银行卡");
			} else {
				reply.put("balance", String.valueOf(balances.get(card)));
			}
		});
		server.on("JFPalCardPay", this::pay);
		server.on("JFPalCardPaySDK", this::pay);
		server.on("YJGetPsamStatus", (req, reply) -> {
			String[] t = terminal(req.param("psamid"));
			if (t == null) {
				t = new String[] { "", req.param("psamid"), "", "2", "", "0", "", "", "0", "", "该终端未登记", "" };
			}
			reply.data(Json.obj("psamid", t[1], "flag", t[3], "termDevType", t[4], "termDevType2", t[5], "branchid", t[6],
					"branchname", t[7], "branchbalance", t[8], "branchremark", t[9], "describe", t[10]));
		});
		server.on("QueryBindTerminalAndCard", (req, reply) -> {
			List<Object> list = Json.list();
			for (String[] t : terminals) {
				if (t[2].equals(req.phone())) {
					List<Object> cards = Json.list();
					for (String card : t[11].isEmpty() ? new String[0] : t[11].split(",")) {
						cards.add(Json.obj("bankId", banks.get(card), "cardNo", masked(card)));
					}
					list.add(Json.obj("terminalId", t[1], "bindCards", cards));
				}
			}
			reply.data(Json.obj("result", Json.list(Json.ok()), "resultBean", list));
		});
		server.onPublic("ClientPullService", (req, reply) -> {
			List<Object> list = Json.list();
			for (int i = 0; i < pulls.size(); i++) {
				if (pulled.add(req.attr("mobileSerialNum") + "#" + i)) {
					list.add(Json.obj("pullTitle", pulls.get(i)[1], "pullType", pulls.get(i)[2], "pullMessage", pulls.get(i)[3]));
				}
			}
			reply.data(Json.obj("result", Json.ok(), "resultBean", list));
		});
		server.on("EnquiryOrder2", (req, reply) -> {
			String[] merchant = merchants.get(req.param("merchantId"));
			if (merchant == null) {
				reply.fail("商户不存在");
				return;
			}
			String status = "00";
			for (Order order : server.orders) {
				if (order.merchantId.equals("0004000005") && order.desc.equals(req.param("orderId")) && order.status.equals("1")) {
					status = "01";
				}
			}
			reply.data(Json.obj("result", Json.ok(), "resultBean", Json.obj("orderId", req.param("orderId"), "orderAmt",
					req.param("orderAmt"), "merchantId", merchant[1], "orderStatus", status, "feeCode", merchant[4])));
		});
		server.on("MerchantQuerySDK", (req, reply) -> {
			String[] merchant = merchants.get(req.param("partnerId"));
			if (merchant == null) {
				reply.fail("商户不存在");
			} else {
				reply.put("realName", merchant[2]).put("payMode", merchant[3]).put("feeCode", merchant[4]);
			}
		});
		server.on("RequestOrderSDK", (req, reply) -> {
			String[] merchant = merchants.get(req.param("partnerId"));
			if (merchant == null || !merchant[3].contains(req.param("payTool"))) {
				reply.fail("该商家不支持此支付方式");
				return;
			}
			Order order = server.newOrder(req.phone(), req.param("merchantId"), req.param("productId"),
					Long.parseLong(req.param("orderAmt")), req.param("orderDesc"));
			reply.put("orderId", order.id).put("realAmt", String.valueOf(order.amount)).put("realName", merchant[2]);
		});
	}

	/** A card payment: the swiped card pays the order, when it holds enough. */
	private void pay(Request req, Reply reply) {
		Order order = server.order(req.param("orderId"));
		String card = card(req.param("cardInfo"));
		if (order == null || !order.status.equals("0")) {
			reply.fail("订单不存在或已支付");
		} else if (card == null) {
			reply.fail("无法识别的银行卡");
		} else if (balances.get(card) < order.amount) {
			reply.fail("银行卡余额不足");
		} else {
			balances.put(card, balances.get(card) - order.amount);
			order.status = "1";
			order.payTool = "01";
			order.cardNo = card;
			reply.put("orderId", order.id).put("printInfo", "订单号:" + order.id + ",金额:" + order.amount / 100.0 + "元,卡号:" + masked(card));
			Date now = new Date();
			reply.data(Json.obj("cardNo", masked(card), "termId", psamid(req.param("cardInfo")), "sysRefNo", order.id.substring(4),
					"tranType", "消费", "tranDate", new SimpleDateFormat("yyyy-MM-dd").format(now),
					"tranTime", new SimpleDateFormat("HH:mm:ss").format(now)));
		}
	}

	/**
	 * The terminal (psamid, the KSN's last 16 digits) of an audio reader, whose packet behind "FF00" carries the
	 * KSN: its length (2 bytes), the lengths of tracks 1-3, random, KSN and PAN (a byte each), then the tracks
	 * (as long as their lengths, the stand-in reader sending them in the clear), the random and the KSN; "" for
	 * other card data.
	 */
	private static String psamid(String cardInfo) {
		String hex = cardInfo.startsWith("FF00") ? cardInfo.substring(4) : "";
		if (hex.length() < 16 || byteAt(hex, 0) * 256 + byteAt(hex, 1) != hex.length() / 2 - 2) {
			return "";
		}
		int at = 8 + byteAt(hex, 2) + byteAt(hex, 3) + byteAt(hex, 4) + byteAt(hex, 5);
		String ksn = hex.substring(2 * at, 2 * (at + byteAt(hex, 6)));
		return ksn.substring(Math.max(0, ksn.length() - 16));
	}

	private static int byteAt(String hex, int i) {
		return Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
	}

	/** The number of a known bank card in the card data a reader produced (a prefix such as "FF", then hex). */
	private String card(String cardInfo) {
		String hex = cardInfo.length() % 2 == 0 ? cardInfo.substring(2).toUpperCase() : "";
		Matcher tag = TAG.matcher(hex);
		for (int at = 0; tag.find(at); at = tag.start() + 1) {
			int end = Math.min(hex.length(), tag.end() + 2 * Integer.parseInt(tag.group(2), 16));
			String pan = hex.substring(tag.end(), end).split("[DF]")[0];
			if (balances.containsKey(pan)) {
				return pan;
			}
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length && hex.substring(i * 2, i * 2 + 2).matches("[0-9A-Fa-f]{2}"); i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		Matcher track = TRACK2.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
		return track.find() && balances.containsKey(track.group(1)) ? track.group(1) : null;
	}

	private String[] terminal(String psamid) {
		for (String[] t : terminals) {
			if (t[1].equals(psamid)) {
				return t;
			}
		}
		return null;
	}

	private static String masked(String card) {
		return card.substring(0, 6) + "******" + card.substring(card.length() - 4);
	}
}
