/*
 * Stand-in for the app's backend, which is not part of this project. It answers every
 * "android/..." path the app posts to (shared/backend.md) from its own in-memory store, seeded
 * from stubs/seed.json, and prints each SMS check code it hands out instead of sending it.
 * Run on its own: see README.md; the tests start it in-process on 127.0.0.1.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class BackendStub {
	private static final String OK_PROFILE = "修改个人资料成功！";

	private final HttpServer server;
	private final List<JSONObject> companies, accounts, spots, sheets, buyings, quotations, orders;
	private final JSONArray units;
	private final Random random = new Random();
	private int nextId = 1000;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		BackendStub stub = new BackendStub(port, "stubs/seed.json");
		stub.server.start();
		System.out.println("backend stand-in on http://127.0.0.1:" + stub.getPort() + "/");
	}

	/** Binds 127.0.0.1:port (0 picks a free port) and loads the seed; start() serves. */
	public BackendStub(int port, String seedFile) throws IOException {
		JSONObject seed = JSONObject.fromObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
		companies = list(seed, "companies");
		accounts = list(seed, "accounts");
		spots = list(seed, "spots");
		sheets = list(seed, "sheets");
		units = seed.getJSONArray("units");
		buyings = new ArrayList<JSONObject>();
		quotations = new ArrayList<JSONObject>();
		orders = new ArrayList<JSONObject>();
		for (Object b : seed.getJSONArray("buyings")) {
			JSONObject buying = (JSONObject) b;
			addBuying(find(accounts, "userId", buying.getString("userId")), buying);
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/android/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring("/android/".length());
		JSONObject req = JSONObject.fromObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		JSONObject res;
		synchronized (this) {
			res = answer(path, req);
		}
		byte[] body = res == null ? new byte[0] : res.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(res == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private JSONObject answer(String path, JSONObject req) {
		JSONObject res = new JSONObject();
		JSONObject account = find(accounts, "userId", s(req, "userId"));
		switch (path) {
		case "register/getmsg":
		case "member/getmsg": {
			String phone = s(req, "cellphone");
			boolean exists = find(accounts, "cellphone", phone) != null;
			res.put("cellphone", phone);
			// register hands out a code to a new phone, member to a known one
			boolean sends = exists != path.startsWith("register");
			res.put("Error_mag", exists ? "1" : "0");
			if (sends) {
				String code = String.valueOf(100000 + random.nextInt(900000));
				System.out.println("SMS to " + phone + ": 验证码 " + code);
				res.put("msgCode", code);
			}
			return res;
		}
		case "register/save": {
			String phone = s(req, "cellphone");
			boolean empty = phone.isEmpty() || s(req, "company").isEmpty() || s(req, "realname").isEmpty()
					|| s(req, "password").isEmpty();
			if (empty || find(accounts, "cellphone", phone) != null) {
				res.put("msg", "0");
				return res;
			}
			JSONObject company = new JSONObject();
			company.put("custId", id());
			company.put("custName", s(req, "company"));
			company.put("email", "");
			companies.add(company);
			JSONObject created = new JSONObject();
			created.put("userId", id());
			created.put("cellphone", phone);
			created.put("password", s(req, "password"));
			created.put("realname", s(req, "realname"));
			created.put("custId", company.getString("custId"));
			created.put("integration", "0");
			accounts.add(created);
			res.put("msg", "1");
			return res;
		}
		case "member/login": {
			JSONObject user = find(accounts, "cellphone", s(req, "cellphone"));
			if (user == null || !user.getString("password").equals(s(req, "password"))) {
				res.put("msg", "0");
				return res;
			}
			res.put("msg", "1");
			res.put("userId", user.getString("userId"));
			res.put("cellphone", user.getString("cellphone"));
			res.put("contactName", user.getString("realname"));
			res.put("userName", user.getString("realname"));
			res.put("custName", custName(user.getString("custId")));
			res.put("custId", user.getString("custId"));
			return res;
		}
		case "member/changepwd": {
			JSONObject user = find(accounts, "cellphone", s(req, "cellphone"));
			if (user != null) {
				user.put("password", s(req, "password"));
			}
			res.put("changemsg", user == null ? "0" : "1");
			return res;
		}
		case "member/home":
			res.put("integration", account == null ? "0" : account.getString("integration"));
			res.put("infoAuth", "");
			return res;
		case "member/updateuserinfo":
			if (account == null) {
				res.put("msg", "用户不存在！");
				return res;
			}
			account.put("realname", s(req, "realname"));
			find(companies, "custId", account.getString("custId")).put("custName", s(req, "company"));
			res.put("msg", OK_PROFILE);
			res.put("userName", account.getString("realname"));
			res.put("cellphone", account.getString("cellphone"));
			res.put("custName", custName(account.getString("custId")));
			return res;
		case "spot/index":
			if (req.has("search")) {
				return searched(spots, s(req, "search"), "3", "productName");
			}
			res = page(spots, 0);
			res.put("msg", "查询成功");
			return res;
		case "spot/inserttable": {
			JSONObject buying = new JSONObject();
			buying.put("buyingName", "现货找货");
			buying.put("buyingDesc", s(req, "buyingDesc"));
			addBuying(account, buying);
			res.put("msg", "提交成功，请等待交易员与您联系！");
			return res;
		}
		case "product/index": {
			if (req.has("search")) {
				return searched(sheets, s(req, "search"), "2", "custName", "className", "productSite");
			}
			res = page(sheets, req.optInt("lastposition"));
			res.put("msgCode", "1");
			return res;
		}
		case "buyingmgr/resource": {
			JSONObject sheet = find(sheets, "productId", s(req, "productId"));
			JSONArray list = new JSONArray();
			if (sheet != null) {
				list.add(new String[] { sheet.getString("custName") });
				list.add(new String[] { sheet.getString("contactName") });
				list.add(new JSONArray());
				list.add(new JSONArray());
				list.addAll(sheet.getJSONArray("rows"));
			}
			res.put("list", list);
			return res;
		}
		case "purchase/index":
			res = page(live(null), req.optInt("lastposition"));
			res.put("msgCode", "1");
			return res;
		case "buyingmgr/inserttable": {
			JSONObject owner = find(accounts, "cellphone", s(req, "cellphone"));
			if (owner != null) {
				JSONObject buying = new JSONObject();
				buying.put("buyingName", "求购");
				buying.put("buyingDesc", s(req, "search"));
				addBuying(owner, buying);
			}
			res.put("code", owner == null ? "0" : "1");
			return res;
		}
		case "purchase/saveQuotation": {
			JSONObject old = null;
			for (JSONObject q : quotations) {
				if (q.getString("purchaseId").equals(s(req, "buyingId")) && q.getString("userId").equals(s(req, "userId"))) {
					old = q;
				}
			}
			if (old != null && !"1".equals(s(req, "isExist"))) {
				res.put("resultCode", "0");
				res.put("msg", "您已报价");
				return res;
			}
			if (old == null) {
				old = new JSONObject();
				old.put("quotationId", id());
				old.put("purchaseId", s(req, "buyingId"));
				old.put("userId", s(req, "userId"));
				old.put("custId", account == null ? "" : account.getString("custId"));
				old.put("stockPrice", 0);
				old.put("stockNum", 0);
				old.put("stockUnit", units.getJSONObject(0).getString("paramValue"));
				old.put("status", "0");
				quotations.add(old);
			}
			old.put("stockName", s(req, "stockName"));
			JSONObject buying = find(buyings, "buyingId", s(req, "buyingId"));
			if (buying != null) {
				buying.put("buyingStatus", "au");
				buying.put("validity", "1");
			}
			res.put("resultCode", "1");
			res.put("msg", "报价成功！");
			return res;
		}
		case "buyingmgr/AbuyingList":
			return page(live(s(req, "userId")), req.optInt("lastposition"));
		case "buyingmgr/delbuying": {
			JSONObject buying = find(buyings, "buyingId", s(req, "buyingId"));
			if (buying != null) {
				buying.put("validity", s(req, "validity"));
			}
			res.put("msg", buying == null ? "求购不存在！" : "操作成功！");
			return res;
		}
		case "buyingmgr/quotationlist": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject q : quotations) {
				JSONObject buying = find(buyings, "buyingId", q.getString("purchaseId"));
				if (buying != null && buying.getString("userId").equals(s(req, "userId"))) {
					JSONObject row = new JSONObject();
					for (String key : new String[] { "stockName", "stockPrice", "stockNum", "purchaseId", "custId", "status" }) {
						row.put(key, q.get(key));
					}
					row.put("custName", custName(q.getString("custId")));
					row.put("telphone", find(accounts, "userId", q.getString("userId")).getString("cellphone"));
					rows.add(row);
				}
			}
			return page(rows, req.optInt("lastposition"));
		}
		case "buyingmgr/getQuotationdetail": {
			JSONObject q = null;
			for (JSONObject each : quotations) {
				if (each.getString("purchaseId").equals(s(req, "purchaseId")) && each.getString("custId").equals(s(req, "custId"))) {
					q = each;
				}
			}
			if (q == null) {
				res.put("msg", "报价不存在！");
				return res;
			}
			JSONObject buying = find(buyings, "buyingId", q.getString("purchaseId"));
			JSONObject quotation = new JSONObject();
			for (String key : new String[] { "quotationId", "purchaseId", "stockName", "stockPrice", "stockNum", "stockUnit" }) {
				quotation.put(key, q.get(key));
			}
			quotation.put("purchaseDesc", buying.getString("buyingDesc"));
			JSONObject buyingView = new JSONObject();
			for (String key : new String[] { "buyingName", "className", "buyingSite", "buyingDesc", "expectPrice", "buyingNum" }) {
				buyingView.put(key, buying.get(key));
			}
			JSONObject seller = find(accounts, "userId", q.getString("userId"));
			JSONObject company = find(companies, "custId", q.getString("custId"));
			JSONObject user = new JSONObject();
			user.put("contactName", seller.getString("realname"));
			user.put("cellphone", seller.getString("cellphone"));
			res.put("quotationViewVo", quotation);
			res.put("buyingViewVo", buyingView);
			res.put("unit", units);
			res.put("moneyDPList", new JSONArray());
			res.put("companyVo", company);
			res.put("userinfoVo", user);
			res.put("productunittype", new JSONArray());
			res.put("moneytype", new JSONArray());
			return res;
		}
		case "buyingmgr/ordersubmit": {
			JSONObject q = find(quotations, "quotationId", s(req, "quotationId"));
			if (q == null || account == null) {
				res.put("msg", "订单生成失败！");
				return res;
			}
			JSONObject order = new JSONObject();
			order.put("orderId", id());
			order.put("purchaseId", q.getString("purchaseId"));
			order.put("userId", account.getString("userId"));
			order.put("sellerCustId", q.getString("custId"));
			order.put("paymentAmount", new BigDecimal(q.getString("stockPrice"))
					.multiply(new BigDecimal(q.getString("stockNum"))).toPlainString());
			order.put("saleCustName", custName(q.getString("custId")));
			order.put("addTime", now());
			order.put("payment", "未付款");
			order.put("status", "待确认");
			order.put("orderStatus", "0");
			order.put("operUser", account.getString("userId"));
			orders.add(order);
			res.put("msg", "订单生成成功！");
			return res;
		}
		case "buyingmgr/allorderlist": {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject order : orders) {
				boolean placed = order.getString("userId").equals(s(req, "userId"));
				if (placed || order.getString("sellerCustId").equals(s(req, "custId"))) {
					JSONObject row = JSONObject.fromObject(order);
					row.put("com", placed ? "customer" : "seller");
					rows.add(row);
				}
			}
			return page(rows, req.optInt("lastposition"));
		}
		case "buyingmgr/updatemoney": {
			JSONObject order = find(orders, "orderId", s(req, "orderId"));
			try {
				if (order == null) {
					throw new NumberFormatException();
				}
				order.put("paymentAmount", new BigDecimal(s(req, "paymentAmount")).toPlainString());
				res.put("msg", "修改金额成功！");
			} catch (NumberFormatException e) {
				res.put("msg", "修改金额失败！");
			}
			return res;
		}
		default:
			return null;
		}
	}

	/** Stores a purchase request of the given account, not yet quoted on. */
	private void addBuying(JSONObject owner, JSONObject buying) {
		buying.put("buyingId", id());
		for (String key : new String[] { "className", "buyingSite", "expectPrice", "buyingNum" }) {
			buying.put(key, buying.optString(key, ""));
		}
		buying.put("updateTime", now());
		buying.put("buyingStatus", "un");
		buying.put("validity", "0");
		buying.put("userId", owner == null ? "" : owner.getString("userId"));
		buying.put("custId", owner == null ? "" : owner.getString("custId"));
		buying.put("buyerId", buying.getString("userId"));
		buying.put("operId", buying.getString("userId"));
		buying.put("operCellphone", owner == null ? "" : owner.getString("cellphone"));
		buying.put("traderUser", owner == null ? "" : owner.getString("realname"));
		buyings.add(buying);
	}

	/** Purchase requests not deleted, of one user or (null) of all. */
	private List<JSONObject> live(String userId) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject buying : buyings) {
			if (!buying.getString("validity").equals("9") && (userId == null || buying.getString("userId").equals(userId))) {
				rows.add(buying);
			}
		}
		return rows;
	}

	private static JSONObject searched(List<JSONObject> rows, String term, String msgCode, String... keys) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			for (String key : keys) {
				if (row.getString(key).contains(term)) {
					found.add(row);
					break;
				}
			}
		}
		JSONObject res = new JSONObject();
		JSONObject pages = new JSONObject();
		pages.put("pageList", found);
		res.put("pages", pages);
		res.put("msgCode", msgCode);
		res.put("size", String.valueOf(found.size()));
		return res;
	}

	/** Page n holds rows n*10 to n*10+9. */
	private static JSONObject page(List<JSONObject> rows, int n) {
		JSONObject pages = new JSONObject();
		pages.put("pageList", rows.subList(Math.min(n * 10, rows.size()), Math.min(n * 10 + 10, rows.size())));
		JSONObject res = new JSONObject();
		res.put("pages", pages);
		return res;
	}

	private String custName(String custId) {
		JSONObject company = find(companies, "custId", custId);
		return company == null ? "" : company.getString("custName");
	}

	private static JSONObject find(List<JSONObject> rows, String key, String value) {
		for (JSONObject row : rows) {
			if (row.optString(key).equals(value)) {
				return row;
			}
		}
		return null;
	}

	private static List<JSONObject> list(JSONObject seed, String key) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object row : seed.getJSONArray(key)) {
			rows.add((JSONObject) row);
		}
		return rows;
	}

	private static String s(JSONObject req, String key) {
		return req.optString(key, "");
	}

	private String id() {
		return String.valueOf(nextId++);
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
