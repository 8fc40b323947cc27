/*
 * Part of the wallet backend stand-in: the travel actions. Flights, hotels with rooms, trains with seats, hire
 * cars, golf courses, yachts, business jets, helicopters and high-end tours come from the data files
 * stubs/server/data/{flights,hotels,trains,cars,services}.json and are searched by the request's city, station,
 * date and keyword. A booking becomes an order (server.newOrder) that the payment chain pays; the order lists
 * read those orders back, paid when the order, or the payment order made for it, is paid. Passengers (link men)
 * are kept per user.
 */
package server;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class TravelActions {

	private static final int PAGE_SIZE = 10;

	private final WalletServer server;
	private final List<Map<String, Object>> flights = list(WalletServer.data("flights.json"));
	private final List<Map<String, Object>> hotels = list(WalletServer.data("hotels.json"));
	private final Map<String, Object> trainData = Json.parse(WalletServer.data("trains.json"), Map.class);
	private final List<Map<String, Object>> cars = list(WalletServer.data("cars.json"));
	private final Map<String, Object> serviceData = Json.parse(WalletServer.data("services.json"), Map.class);
	/** What each booking order holds (flight, train or hotel fields), by order id. */
	private final Map<String, Map<String, String>> bookings = new LinkedHashMap<String, Map<String, String>>();
	/** Passengers by user phone. */
	private final Map<String, List<Map<String, String>>> linkMen = new HashMap<String, List<Map<String, String>>>();
	private int linkManCount;

	public TravelActions(WalletServer server) {
		this.server = server;
		server.on("YJAriFlightQuery", this::flightQuery);
		server.on("KDHWMakeAirOrder", this::flightOrder);
		server.on("YJAriOrderQuery", (request, reply) -> reply.data(orderList(request, "flight")));
		server.on("YJAriOrderDetailQuery", this::flightOrderDetail);
		server.on("YJHotelSearchPub", this::hotelSearch);
		server.on("YJHotelPub", this::hotelDetail);
		server.on("YJHotelOrderPub", this::hotelOrder);
		server.on("YJHotelOrderList", this::hotelOrders);
		server.on("YJHotelGetStatePub", this::hotelOrderState);
		server.on("GetStationHouseList", this::stations);
		server.on("GetTrainNumberInfo", this::trainQuery);
		server.on("SaveTrainOrderInfo", this::trainOrder);
		server.on("GetHistoryOrderList", (request, reply) -> reply.data(orderList(request, "train")));
		server.on("GetHistoryLinkManInfo", this::linkManList);
		server.on("SaveLinkManInfo", this::saveLinkMan);
		server.on("UpdateLinkManInfo", this::saveLinkMan);
		server.on("DeleteLinkManInfo", this::deleteLinkMan);
		// The car-hire and service actions come with the public token "0003" and one signed <parameter>.
		server.onPublic("RentgetDistanceByHours", (request, reply) -> reply.inner("0000", "",
				"<distances value=\"" + Integer.parseInt(sp(request, "hours")) * 20 + "\"/>"));
		server.onPublic("RentqueryCarCity", (request, reply) -> reply.data(qz(values(cars, "city", null, null))));
		server.onPublic("RentgetCarInfo", (request, reply) -> reply.data(qz(match(cars, "city", sp(request, "city")))));
		server.onPublic("RentjfpayCarReservation", this::carOrder);
		server.onPublic("GolfqueryCityByType", (request, reply) -> reply.data(qz(values(services(), "city", "businessType", sp(request, "businessType")))));
		server.onPublic("GolfqueryAreaByCityType", this::serviceAreas);
		server.onPublic("GolfqueryAllByCityTypeArea", this::serviceSearch);
		server.onPublic("GolfqueryById", this::serviceById);
		server.onPublic("GolfjfpayReservation", this::serviceOrder);
		server.onPublic("TourqueryHighByType", (request, reply) -> reply.data(qz(match(cast(serviceData.get("tours")), "businessType", sp(request, "businessType")))));
	}

	// ---------------------------------------------------------------- flights

	private void flightQuery(Request request, Reply reply) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> flight : flights) {
			if (flight.get("DEP").equals(request.param("dep")) && flight.get("ARR").equals(request.param("arr"))) {
				found.add(flight);
			}
		}
		reply.data(Json.obj("resultBean", Json.obj("RESULT", "0", "DEP", request.param("dep"), "ARR", request.param("arr"),
				"DATE", request.param("date"), "TOTAL", String.valueOf(found.size()), "TOTALPAGE", String.valueOf(pages(found)),
				"DATA", page(found, request.param("page")),
				"OTHER", Json.obj("INSURE", Json.list(Json.obj("TEXT", "航空意外险", "INSURE", "20", "INSURE_COST", "20"))))));
	}

	/** flight_info FLIGHT|PTYPE|DATE|DEP|ARR|start|end|GO|TO, seat_info SEAT|ZK|PRICE_COST, passengers joined by '^'. */
	private void flightOrder(Request request, Reply reply) throws Exception {
		String[] info = request.param("flight_info").split("\\|", -1);
		String[] seat = request.param("seat_info").split("\\|", -1);
		Map<String, Object> flight = null;
		Map<String, Object> cabin = null;
		for (Map<String, Object> f : flights) {
			if (f.get("FLIGHT").equals(info[0]) && f.get("DEP").equals(info[3]) && f.get("ARR").equals(info[4])) {
				for (Map<String, Object> s : cast(f.get("DATA"))) {
					if (s.get("SEAT").equals(seat[0]) && s.get("ZK").equals(seat[1])) {
						flight = f;
						cabin = s;
					}
				}
			}
		}
		if (cabin == null) {
			reply.data(Json.obj("resultBean", Json.obj("RESULT", "1", "MSG", "航班或舱位不存在")));
			return;
		}
		int passengers = request.param("passenageInfo").split("\\^").length;
		long perPerson = yuan(cabin.get("PRICE_SALE")) + yuan(flight.get("RY")) + yuan(flight.get("JJ")) + 20;
		long amount = perPerson * passengers * 100;
		Order order = server.newOrder(request.user.phone, "0001000005", "0000000000", amount, "机票" + info[0]);
		bookings.put(order.id, booking("flight", "FLIGHT", info[0], "PTYPE", decode(info[1]), "GO_DATE", info[2],
				"DEP", decode(info[5]), "ARR", decode(info[6]), "GO_TIME", info[7], "TO_TIME", info[8], "SEAT", seat[0],
				"AMOUNT", money(amount)));
		reply.data(Json.obj("resultBean", Json.obj("RESULT", "0", "LOCALID", order.id, "ORDERID", order.id, "AMOUNT", money(amount))));
	}

	private void flightOrderDetail(Request request, Reply reply) {
		Map<String, String> booking = bookingOf(request.param("orderId"), request.user.phone, "flight");
		if (booking == null) {
			reply.data(Json.obj("resultBean", Json.obj("RESULT", "1", "MSG", "订单不存在")));
			return;
		}
		reply.data(Json.obj("resultBean", Json.obj("RESULT", "0", "ORDERID", request.param("orderId"), "ORDER_BUSINESS",
				Json.list(Json.obj("DEP", booking.get("DEP"), "ARR", booking.get("ARR"), "FLIGHT", booking.get("FLIGHT"),
						"GO_DATE", booking.get("GO_DATE"))))));
	}

	// ---------------------------------------------------------------- hotels

	private void hotelSearch(Request request, Reply reply) throws Exception {
		String city = decode(request.param("cityname"));
		String name = decode(request.param("hotelname"));
		String area = decode(request.param("areaname"));
		int star = Integer.parseInt(request.param("starcode"));
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> hotel : hotels) {
			int stars = (int) number(hotel.get("StarCode"));
			if (hotel.get("City").equals(city) && ((String) hotel.get("HotelName")).contains(name)
					&& (((String) hotel.get("AreaName")).contains(area) || ((String) hotel.get("Address")).contains(area))
					&& (star == 0 || stars == star || star == 2 && stars < 2)) {
				long lowest = Long.MAX_VALUE;
				for (Map<String, Object> room : cast(hotel.get("Rooms"))) {
					lowest = Math.min(lowest, (long) number(room.get("Price")));
				}
				found.add(Json.obj("HotelId", hotel.get("HotelId"), "PicUrl", "", "HotelName", hotel.get("HotelName"),
						"StarCode", hotel.get("StarCode"), "Distance", hotel.get("Distance"), "Address", hotel.get("Address"),
						"Latitude", hotel.get("Latitude"), "Longitude", hotel.get("Longitude"), "TotalCommentCount",
						hotel.get("TotalCommentCount"), "LowestPrice", lowest, "DistrictName", hotel.get("DistrictName"),
						"Rating", hotel.get("Rating")));
			}
		}
		if (found.isEmpty()) {
			reply.data(Json.obj("resultBean", Json.obj("RESULT", "1", "MSG", "没有符合条件的酒店")));
			return;
		}
		// the hotel screens count pages from 0
		int page = Integer.parseInt(request.param("page"));
		reply.data(Json.obj("resultBean", Json.obj("RESULT", "0", "MSG", "", "TOTAL", String.valueOf(found.size()),
				"TOTALPAGE", String.valueOf(pages(found)), "PAGESIZE", String.valueOf(PAGE_SIZE), "PAGE", String.valueOf(page),
				"DATA", Json.obj("HotelList", page(found, String.valueOf(page + 1))))));
	}

	private void hotelDetail(Request request, Reply reply) throws Exception {
		Map<String, Object> hotel = hotel(request.param("hotelid"));
		if (hotel == null) {
			reply.data(Json.obj("resultBean", Json.obj("RESULT", "1", "MSG", "酒店不存在")));
			return;
		}
		long nights = nights(request.param("checkindate"), request.param("checkoutdate"));
		List<Object> rooms = new ArrayList<Object>();
		for (Map<String, Object> room : cast(hotel.get("Rooms"))) {
			long price = (long) number(room.get("Price"));
			rooms.add(Json.obj("RoomTypeId", room.get("RoomTypeId"), "RoomTypeName", room.get("RoomTypeName"),
					"FirstDayPrice", price, "AveragePrice", price, "TotalPrice", price * nights, "Description",
					room.get("Description"), "RatePlanId", room.get("RatePlanId"), "IsAvailable", room.get("IsAvailable"),
					"OriginalPrice", String.valueOf(price), "AdditionInfoList", room.get("AdditionInfoList")));
		}
		reply.data(Json.obj("resultBean", Json.obj("RESULT", "0", "DATA", Json.obj("PicUrls", Json.list(),
				"GeneralAmenities", hotel.get("GeneralAmenities"), "Phone", hotel.get("Phone"), "HotelId", hotel.get("HotelId"),
				"GoodCommentCount", hotel.get("GoodCommentCount"), "CityName", hotel.get("City"), "BadCommentCount",
				hotel.get("BadCommentCount"), "AreaName", hotel.get("AreaName"), "HotelName", hotel.get("HotelName"),
				"Address", hotel.get("Address"), "FeatureInfo", hotel.get("FeatureInfo"), "Rooms", rooms))));
	}

	private void hotelOrder(Request request, Reply reply) throws Exception {
		Map<String, Object> hotel = hotel(request.param("hotelid"));
		Map<String, Object> room = null;
		for (Map<String, Object> r : hotel == null ? new ArrayList<Map<String, Object>>() : cast(hotel.get("Rooms"))) {
			if (r.get("RoomTypeId").equals(request.param("roomtypeid"))) {
				room = r;
			}
		}
		if (room == null || !Boolean.TRUE.equals(room.get("IsAvailable"))) {
			reply.data(Json.obj("resultBean", Json.obj("RESULT", "1", "MSG", "该房型已满房，请选择其他房型")));
			return;
		}
		int rooms = Integer.parseInt(request.param("roomcount"));
		long total = (long) number(room.get("Price")) * rooms * nights(request.param("arrivedate"), request.param("leavedate"));
		Order order = server.newOrder(request.user.phone, "", "", total * 100, "酒店" + hotel.get("HotelName"));
		order.info.put("arrivetimeearly", request.param("arrivetimeearly"));
		order.info.put("arrivetimelate", request.param("arrivetimelate"));
		bookings.put(order.id, booking("hotel", "hotelid", (String) hotel.get("HotelId"), "hotelname", (String) hotel.get("HotelName"),
				"roomtypeid", (String) room.get("RoomTypeId"), "roomtypename", (String) room.get("RoomTypeName"),
				"roomcount", String.valueOf(rooms), "arrivedate", request.param("arrivedate").substring(0, 10),
				"leavedate", request.param("leavedate").substring(0, 10), "totalprice", String.valueOf(total),
				"guests", decode(request.param("guestnames")), "connector", decode(request.param("connectorname"))));
		reply.data(Json.obj("resultBean", Json.obj("RESULT", "0", "MSG", "", "ORDERID", order.id)));
	}

	private void hotelOrders(Request request, Reply reply) {
		List<Object> list = new ArrayList<Object>();
		for (Order order : ordersOf(request.user.phone, "hotel")) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(bookings.get(order.id));
			row.remove("kind");
			row.put("orderid", order.id);
			row.put("orderdate", new SimpleDateFormat("yyyyMMdd").format(new Date(order.time)));
			row.put("ordertime", new SimpleDateFormat("HHmmss").format(new Date(order.time)));
			list.add(row);
		}
		if (list.isEmpty()) {
			reply.data(Json.obj("resultBean", Json.obj("RESULT", "1", "total", "0", "page", "0")));
			return;
		}
		int page = Integer.parseInt(request.param("page"));
		reply.data(Json.obj("resultBean", Json.obj("RESULT", "0", "total", String.valueOf(pages(list)), "page",
				String.valueOf(page), "orderList", page(list, String.valueOf(page + 1)))));
	}

	private void hotelOrderState(Request request, Reply reply) {
		Map<String, String> booking = bookingOf(request.param("orderId"), request.user.phone, "hotel");
		if (booking == null) {
			reply.data(Json.obj("resultBean", Json.obj("RESULT", 1)));
			return;
		}
		Map<String, Object> hotel = hotel(booking.get("hotelid"));
		reply.data(Json.obj("resultBean", Json.obj("RESULT", 0, "DATA", Json.obj("HotelName", booking.get("hotelname"),
				"SumPrice", Integer.parseInt(booking.get("totalprice")), "HotelAddress", hotel.get("Address"), "HotelPhone",
				hotel.get("Phone"), "ClientStatusDesc", "已确认，到店付款", "OrderNo", request.param("orderId"),
				"RoomCount", Integer.parseInt(booking.get("roomcount")), "RoomTypeName", booking.get("roomtypename")))));
	}

	// ---------------------------------------------------------------- trains

	/** Stations by the upper-case first letter of their short code; the hot ones under "hot", which sorts last. */
	private void stations(Request request, Reply reply) {
		Map<String, List<Object>> groups = new TreeMap<String, List<Object>>();
		for (Map<String, Object> station : cast(trainData.get("stations"))) {
			Map<String, Object> row = Json.obj("STATIONNAME", station.get("STATIONNAME"), "CODE", station.get("CODE"),
					"FIRSTCODE", station.get("FIRSTCODE"), "FULLCODE", station.get("FULLCODE"));
			groups.computeIfAbsent(((String) station.get("FIRSTCODE")).substring(0, 1).toUpperCase(), k -> new ArrayList<Object>()).add(row);
			if (number(station.get("HOT")) == 1) {
				groups.computeIfAbsent("hot", k -> new ArrayList<Object>()).add(row);
			}
		}
		reply.data(Json.obj("summary", Json.obj("version", "2"), "resultBean", groups));
	}

	/** Trains from a station starting with outCity to one starting with arrCity, leaving within timeQuantum, of trainType. */
	private void trainQuery(Request request, Reply reply) throws Exception {
		String from = decode(request.param("outCity"));
		String to = decode(request.param("arrCity"));
		String[] slot = request.param("timeQuantum").split("-");
		List<Object> found = new ArrayList<Object>();
		for (Map<String, Object> train : cast(trainData.get("trains"))) {
			String go = (String) train.get("GO_TIME");
			boolean reserve = false;
			for (Map<String, Object> seat : cast(train.get("SEAT"))) {
				reserve |= "1".equals(seat.get("RESERVE"));
			}
			if (((String) train.get("DEP_STATION")).startsWith(from) && ((String) train.get("ARR_STATION")).startsWith(to)
					&& go.compareTo(slot[0]) >= 0 && go.compareTo(slot[1]) < 0
					&& request.param("trainType").contains(((String) train.get("TRAIN_NO")).substring(0, 1))) {
				Map<String, Object> row = new LinkedHashMap<String, Object>(train);
				row.put("RESERVE", reserve ? "1" : "0");
				row.put("RESERVE_NO_TEXT", reserve ? "" : "无票");
				found.add(row);
			}
		}
		reply.data(Json.obj("resultBean", Json.obj("SERVICE", Json.list(Json.obj("INSURE", "5.00", "INSURE_COST", "10", "TEXT", "乘车意外险")),
				"TOTAL", String.valueOf(found.size()), "TOTALPAGE", String.valueOf(pages(found)), "PAGESIZE", String.valueOf(PAGE_SIZE),
				"PAGE", String.valueOf(pageNo(request.param("page"))), "DATA", page(found, request.param("page")))));
	}

	/** trainInfo TRAIN_NO|date|dep|arr|GO|TO; each passenger type|name|pidType|pid|mobile|seat|price|fee|fee|insurance. */
	private void trainOrder(Request request, Reply reply) throws Exception {
		String[] info = request.param("trainInfo").split("\\|", -1);
		Map<String, Object> train = null;
		for (Map<String, Object> t : cast(trainData.get("trains"))) {
			if (t.get("TRAIN_NO").equals(info[0])) {
				train = t;
			}
		}
		long amount = 0;
		String seatName = "";
		for (String passenger : request.param("passenageInfo").split("\\^")) {
			String[] p = passenger.split("\\|", -1);
			seatName = decode(p[5]);
			Map<String, Object> seat = null;
			for (Map<String, Object> s : train == null ? new ArrayList<Map<String, Object>>() : cast(train.get("SEAT"))) {
				if (s.get("NAME").equals(seatName) && "1".equals(s.get("RESERVE"))) {
					seat = s;
				}
			}
			if (seat == null) {
				reply.data(Json.obj("resultBean", Json.obj("RESULT", "1", "MSG", "所选车次或席别已无票")));
				return;
			}
			amount += Math.round((Double.parseDouble((String) seat.get("PRICE")) + 5 + 5 + 10) * 100);
		}
		Order order = server.newOrder(request.user.phone, "0004000004", "0000000000", amount, "火车票" + info[0]);
		bookings.put(order.id, booking("train", "TRAIN_NO", info[0], "GO_DATE", info[1], "DEP", decode(info[2]),
				"ARR", decode(info[3]), "GO_TIME", info[4], "TO_TIME", info[5], "SEAT", seatName, "AMOUNT", money(amount)));
		reply.data(Json.obj("resultBean", Json.obj("RESULT", "0", "LOCALID", order.id, "ORDERID", order.id, "AMOUNT", money(amount))));
	}

	private void linkManList(Request request, Reply reply) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> man : linkMen(request.user.phone)) {
			list.add(Json.obj("CID", man.get("id"), "CUSTOMER", request.user.phone, "CNAME", man.get("name"), "SEX", man.get("sex"),
					"PIDTYPE", man.get("cardType"), "PID", man.get("cardNum"), "MOBILENO", man.get("phone"), "CTYPE", man.get("type")));
		}
		reply.data(Json.obj("resultBean", list));
	}

	/** SaveLinkManInfo adds a passenger, UpdateLinkManInfo (with linkManNum) changes one; a card number is kept once. */
	private void saveLinkMan(Request request, Reply reply) throws Exception {
		List<Map<String, String>> men = linkMen(request.user.phone);
		Map<String, String> man = null;
		for (Map<String, String> m : men) {
			if (m.get("id").equals(request.param("linkManNum"))) {
				man = m;
			} else if (m.get("cardNum").equals(request.param("cardNum"))) {
				reply.fail("此乘客已存在");
				return;
			}
		}
		if (man == null) {
			if (request.action.equals("UpdateLinkManInfo")) {
				reply.fail("乘客不存在");
				return;
			}
			man = new HashMap<String, String>();
			man.put("id", String.valueOf(++linkManCount));
			men.add(man);
		}
		man.put("name", decode(request.param("linkManName")));
		man.put("sex", decode(request.param("linkManSex")));
		man.put("cardType", decode(request.param("cardType")));
		man.put("cardNum", request.param("cardNum"));
		man.put("phone", request.param("linkManPhone"));
		man.put("type", decode(request.param("linkManType")));
	}

	private void deleteLinkMan(Request request, Reply reply) {
		if (!linkMen(request.user.phone).removeIf(m -> m.get("id").equals(request.param("linkManNum")))) {
			reply.fail("乘客不存在");
		}
	}

	// ---------------------------------------------------------------- car hire, golf and other services

	/** Priced as the order screen shows it: hours × hourly price + driver fee + night fee, or days × daily price + driver fee; half again as deposit. */
	private void carOrder(Request request, Reply reply) throws Exception {
		Map<String, Object> car = null;
		for (Map<String, Object> c : match(cars, "city", sp(request, "city"))) {
			if (c.get("carName").equals(sp(request, "carName")) && c.get("company").equals(sp(request, "company"))) {
				car = c;
			}
		}
		String length = sp(request, "UseCarLength");
		if (car == null || !length.matches("\\d+(小时|天)")) {
			reply.inner("0099", "车型或租用时长有误", "");
			return;
		}
		long count = Long.parseLong(length.replaceAll("\\D", ""));
		long rent = length.endsWith("小时")
				? count * yuan(car.get("hoursPrice")) + yuan(car.get("driverServiceFee")) + yuan(car.get("nightPrice"))
				: count * yuan(car.get("dayPrice")) + yuan(car.get("driverServiceFee"));
		long amount = rent * 150;
		Order order = server.newOrder(request.phone(), "0003000003", "0000000000", amount, "租车" + car.get("carName"));
		reply.inner("0000", "", "<carhire orderNumber=\"" + order.id + "\" totalPrice=\"" + amount + "\"/>");
	}

	private void serviceAreas(Request request, Reply reply) throws Exception {
		reply.data(qz(values(match(services(), "city", sp(request, "city")), "area", "businessType", sp(request, "businessType"))));
	}

	private void serviceSearch(Request request, Reply reply) throws Exception {
		List<Map<String, Object>> found = match(match(services(), "city", sp(request, "city")), "businessType", sp(request, "businessType"));
		reply.data(qz(sp(request, "area").isEmpty() ? found : match(found, "area", sp(request, "area"))));
	}

	/** The service by id, its current price the weekend one on a Saturday or Sunday gfDate (yyyyMMdd). */
	private void serviceById(Request request, Reply reply) throws Exception {
		List<Map<String, Object>> found = match(services(), "id", sp(request, "id"));
		if (!found.isEmpty()) {
			Map<String, Object> service = new LinkedHashMap<String, Object>(found.get(0));
			service.put("nowPrice", price(service, sp(request, "gfDate")));
			found.set(0, service);
		}
		reply.data(qz(found));
	}

	/** Golf: players × the course's price on gfDate, to pay. Yacht, business jet, helicopter: a credit-card guarantee, nothing to pay now. */
	private void serviceOrder(Request request, Reply reply) throws Exception {
		String type = sp(request, "businessType");
		if (!"01".equals(type)) {
			if (sp(request, "cardNumber").length() < 12 || sp(request, "guarantorPhone").length() != 11) {
				reply.inner("0099", "担保信息有误", "");
				return;
			}
			Order order = server.newOrder(request.phone(), "0003000002", "0000000000", 0, "担保预订" + sp(request, "cardownerName"));
			reply.inner("0000", "", "<golf orderNumber=\"" + order.id + "\" totalPrice=\"0\"/>");
			return;
		}
		List<Map<String, Object>> found = match(match(services(), "placeName", sp(request, "placeName")), "businessType", type);
		int players = Integer.parseInt(sp(request, "gfNumber"));
		if (found.isEmpty() || players < 1 || players > 4) {
			reply.inner("0099", "球场或人数有误", "");
			return;
		}
		long amount = Long.parseLong(price(found.get(0), sp(request, "gfDate"))) * players;
		Order order = server.newOrder(request.phone(), "0003000002", "0000000000", amount, "高尔夫" + sp(request, "placeName"));
		reply.inner("0000", "", "<golf orderNumber=\"" + order.id + "\" totalPrice=\"" + amount + "\"/>");
	}

	private static String price(Map<String, Object> service, String date) throws Exception {
		Calendar day = Calendar.getInstance();
		day.setTime(new SimpleDateFormat("yyyyMMdd").parse(date.isEmpty() ? new SimpleDateFormat("yyyyMMdd").format(new Date()) : date));
		int weekday = day.get(Calendar.DAY_OF_WEEK);
		return (String) service.get(weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY ? "weekendPrice" : "normalPrice");
	}

	private List<Map<String, Object>> services() {
		return cast(serviceData.get("services"));
	}

	// ---------------------------------------------------------------- orders

	/** The user's bookings of a kind, newest first, as the flight and train order lists read them. */
	private Map<String, Object> orderList(Request request, String kind) {
		List<Object> list = new ArrayList<Object>();
		for (Order order : ordersOf(request.user.phone, kind)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>(bookings.get(order.id));
			row.remove("kind");
			row.put("ORDERID", order.id);
			row.put("ZL_BILL_NO", order.id);
			row.put("ORDER_TIME", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(order.time)));
			row.put("STATE", paid(order) ? "已出票" : "待支付");
			list.add(row);
		}
		return Json.obj("resultBean", Json.obj("RESULT", "0", "TOTAL", String.valueOf(list.size()), "TOTALPAGE",
				String.valueOf(Math.max(1, pages(list))), "PAGESIZE", String.valueOf(PAGE_SIZE), "PAGE",
				String.valueOf(pageNo(request.param("page"))), "DATA", page(list, request.param("page"))));
	}

	private List<Order> ordersOf(String phone, String kind) {
		List<Order> list = new ArrayList<Order>();
		synchronized (server.orders) {
			for (Order order : server.orders) {
				Map<String, String> booking = bookings.get(order.id);
				if (order.phone.equals(phone) && booking != null && booking.get("kind").equals(kind)) {
					list.add(0, order);
				}
			}
		}
		return list;
	}

	private Map<String, String> bookingOf(String orderId, String phone, String kind) {
		Order order = server.order(orderId);
		Map<String, String> booking = bookings.get(orderId);
		return order != null && order.phone.equals(phone) && booking != null && booking.get("kind").equals(kind) ? booking : null;
	}

	/** Paid when the booking's order is, or when a payment order made for it (its description) is. */
	private boolean paid(Order booking) {
		synchronized (server.orders) {
			for (Order order : server.orders) {
				if ("1".equals(order.status) && (order == booking || order.desc.equals(booking.id))) {
					return true;
				}
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- helpers

	private List<Map<String, String>> linkMen(String phone) {
		return linkMen.computeIfAbsent(phone, k -> new ArrayList<Map<String, String>>());
	}

	private Map<String, Object> hotel(String id) {
		List<Map<String, Object>> found = match(hotels, "HotelId", id);
		return found.isEmpty() ? null : found.get(0);
	}

	private static Map<String, String> booking(String kind, String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("kind", kind);
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/** The "QZ" reply of the service actions: result as an array, then the records. */
	private static Map<String, Object> qz(List<?> records) {
		return Json.obj("result", Json.list(Json.ok()), "resultBean", records);
	}

	private static List<Map<String, Object>> match(List<Map<String, Object>> records, String key, String value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> record : records) {
			if (value.equals(record.get(key))) {
				found.add(record);
			}
		}
		return found;
	}

	/** The distinct values of a key, each as {key: value}, of the records whose filterKey (if any) matches. */
	private static List<Object> values(List<Map<String, Object>> records, String key, String filterKey, String filter) {
		List<Object> seen = new ArrayList<Object>();
		List<Object> list = new ArrayList<Object>();
		for (Map<String, Object> record : records) {
			if ((filterKey == null || filter.equals(record.get(filterKey))) && !seen.contains(record.get(key))) {
				seen.add(record.get(key));
				list.add(Json.obj(key, record.get(key)));
			}
		}
		return list;
	}

	private static int pageNo(String page) {
		return page.isEmpty() ? 1 : Integer.parseInt(page);
	}

	private static int pages(List<?> list) {
		return (list.size() + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	private static List<Object> page(List<?> list, String page) {
		int from = Math.min(list.size(), (pageNo(page) - 1) * PAGE_SIZE);
		return new ArrayList<Object>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
	}

	private static long nights(String in, String out) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		long days = (format.parse(out.substring(0, 10)).getTime() - format.parse(in.substring(0, 10)).getTime()) / 86400000L;
		return Math.max(1, days);
	}

	/** A value of a service's <parameter>: the app URL-encodes some of them once more. */
	private static String sp(Request request, String key) throws Exception {
		String value = request.serviceParams().get(key);
		return value == null ? "" : decode(value);
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}

	private static long yuan(Object value) {
		return Math.round(number(value));
	}

	private static double number(Object value) {
		return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble((String) value);
	}

	private static String money(long cents) {
		return String.format("%d.%02d", cents / 100, cents % 100);
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, Object>> cast(Object list) {
		return (List<Map<String, Object>>) list;
	}

	private static List<Map<String, Object>> list(String json) {
		return cast(Json.parse(json, List.class));
	}
}
