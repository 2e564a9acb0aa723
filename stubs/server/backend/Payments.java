// Replacement backend: payments. Pay a friend or a merchant (pay), a counter an amount (requestP2M, executeP2M) or its pending
// bill (requestPosPayment, proceedPosPayment), merchants near a place (getMerchantList), the festive free Hong Bao
// (newYearEvent), and the pairing service the in-tree proximity SDK calls. Every
// payment moves the balances of Accounts' accounts and writes a transaction in History's schema.
//
// data.json "outlets": [{"outletName", "name", "categoryCode", "brandGroupId", "brandGroup", "address", "latitude",
//   "longitude", "counters": [aliases; each counter is the merchant account with that alias]}];
// "posBills": [{"transactionId", "counter" (alias), "amount", "status" (PENDING, PAID)}]; "hongBao": {"amount"}.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Payments implements BackendServer.Api {
	/** A match offered to a sender stays open this long; a receiver waits this long for a sender's confirmation. */
	private static final long PAIRING_WINDOW_MS = 30000;
	private static final double NEARBY_METRES = 100;

	private final Map<String, JSONObject> p2mRequests = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> receivers = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> transfers = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> matches = new HashMap<String, JSONObject>();
	private long ids;

	@Override
	public boolean call(BackendServer server, BackendServer.Call call) throws JSONException, BackendServer.ApiError {
		if (!call.method.matches("pay|requestP2M|executeP2M|requestPosPayment|proceedPosPayment|getMerchantList|newYearEvent"))
			return false;
		call.needSession();
		JSONObject vo = call.vo, payer = Accounts.account(server, call.msisdn), rs = call.rs, t;
		switch (call.method) {
		case "pay":
			JSONObject payee = vo.optBoolean("payToMerchant") ? Accounts.merchant(server, vo.optString("recipient"))
					: Accounts.account(server, msisdn(vo.optString("recipient")));
			if (payee == null)
				throw new BackendServer.ApiError("3001", "The recipient is not registered with Dash.");
			t = pay(server, payer, payee, amount(vo.optString("amount")), vo.optString("message"));
			rs.put("accountSummaryVO", new JSONObject().put("newBalance", payer.getDouble("balance"))
					.put("originalAmount", t.getDouble("originalAmount"))).put("salesOrder", t.get("id")).put("transactionId", t.get("id"));
			break;
		case "requestP2M":
			JSONObject counter = Accounts.merchant(server, vo.optString("counterAlias"));
			if (counter == null)
				throw new BackendServer.ApiError("3005", "This counter is not known.");
			String id = "P2M" + ++ids;
			p2mRequests.put(id, new JSONObject().put("payer", call.msisdn).put("counter", counter.getString("alias"))
					.put("amount", amount(vo.optString("amount"))));
			rs.put("requestId", id);
			break;
		case "executeP2M":
			JSONObject request = p2mRequests.remove(vo.optString("requestId"));
			if (request == null || !request.getString("payer").equals(call.msisdn))
				throw new BackendServer.ApiError("3006", "This payment request is not known.");
			if (vo.optString("action").equals("APPROVE")) {
				t = pay(server, payer, Accounts.merchant(server, request.getString("counter")), request.getDouble("amount"), "");
				rs.put("accountSummaryVO", new JSONObject().put("balance", String.valueOf(payer.getDouble("balance")))
						.put("salesOrder", t.getString("id")).put("finalAmount", String.valueOf(t.getDouble("debitAmount"))));
			}
			break;
		case "requestPosPayment":
			counter = Accounts.merchant(server, vo.optString("counterId"));
			if (counter == null)
				throw new BackendServer.ApiError("3005", "This counter is not known.");
			JSONObject bill = bill(server, counter.getString("alias"), null), outlet = outlet(server, counter.getString("alias"));
			rs.put("flag", bill == null ? 1 : 0);
			if (bill != null)
				rs.put("transactionId", bill.getString("transactionId")).put("paymentInfo", new JSONObject()
						.put("amount", bill.getDouble("amount")).put("merchantName", outlet.getString("outletName"))
						.put("outletAddress", outlet.getString("address")).put("merchantId", counter.getString("msisdn")));
			break;
		case "proceedPosPayment":
			counter = Accounts.merchant(server, vo.optString("counterId"));
			bill = counter == null ? null : bill(server, counter.getString("alias"), vo.optString("transactionId"));
			if (bill == null)
				throw new BackendServer.ApiError("3007", "This bill is no longer waiting for payment.");
			t = pay(server, payer, counter, bill.getDouble("amount"), "");
			bill.put("status", "PAID");
			rs.put("newBalance", payer.getDouble("balance")).put("finalAmount", t.getDouble("debitAmount")).put("salesOrder", t.get("id"));
			break;
		case "getMerchantList":
			rs.put("merchants", merchants(server, call.rq.optJSONObject("geoInfo")));
			break;
		case "newYearEvent":
			hongBao(server, payer, vo.optString("recipientMsisdn"));
			break;
		}
		return true;
	}

	/** Moves amount from payer to payee (an account, or a merchant counter's account) and writes the transaction. */
	private static JSONObject pay(BackendServer server, JSONObject payer, JSONObject payee, double amount, String message)
			throws JSONException, BackendServer.ApiError {
		if (payer == payee)
			throw new BackendServer.ApiError("3004", "You can not pay yourself.");
		if (amount > payer.getDouble("balance"))
			throw new BackendServer.ApiError("3003", "You do not have enough mCash for this payment.");
		payer.put("balance", cents(payer.getDouble("balance") - amount));
		payee.put("balance", cents(payee.getDouble("balance") + amount));
		JSONObject t = record(server, payer.getString("msisdn"), payee.getString("msisdn"), amount, payer)
				.put("originalMessage", message);
		JSONObject outlet = payee.has("alias") ? outlet(server, payee.getString("alias")) : null;
		if (outlet == null)
			return t.put("brandGroupId", 4).put("brandName", "Dash").put("serviceClassName", "P2P").put("iconCategoryCode", 1);
		return t.put("brandGroupId", outlet.getInt("brandGroupId")).put("brandGroup", outlet.getString("brandGroup"))
				.put("brandName", outlet.getString("outletName")).put("serviceClassName", "P2M")
				.put("iconCategoryCode", outlet.getInt("categoryCode")).put("destinationCounterAlias", payee.getString("alias"));
	}

	/** A new posted transaction in History's schema, by the user named by account, newest id. */
	private static JSONObject record(BackendServer server, String source, String destination, double amount, JSONObject account)
			throws JSONException {
		JSONArray all = server.state.getJSONArray("transactions");
		long id = 0;
		for (int i = 0; i < all.length(); i++)
			id = Math.max(id, all.getJSONObject(i).getLong("id"));
		JSONObject profile = account.getJSONObject("profile");
		JSONObject t = new JSONObject().put("id", id + 1).put("brandGroup", "mCash").put("status", "POSTED")
				.put("originalAmount", amount).put("debitAmount", amount).put("sourceAccountMsisdn", source)
				.put("destinationAccountMsisdn", destination)
				.put("sourceAccountName", profile.optString("firstName") + " " + profile.optString("lastName"))
				.put("transactionTime", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString()).put("originalMessage", "")
				.put("externalReference", "").put("destinationReference", "");
		all.put(t);
		return t;
	}

	/** The festive free Hong Bao: the bank gives the recipient the season's amount, once from each sender, in the window. */
	private static void hongBao(BackendServer server, JSONObject sender, String recipient) throws JSONException, BackendServer.ApiError {
		JSONObject window = server.state.getJSONObject("freePayment");
		SimpleDateFormat day = new SimpleDateFormat("dd/MM/yy", Locale.ENGLISH);
		String today = day.format(new Date());
		try {
			if (!window.optString("ShowFreePaymentButton").equalsIgnoreCase("true")
					|| day.parse(today).before(day.parse(window.getString("FromDate")))
					|| day.parse(today).after(day.parse(window.getString("ToDate"))))
				throw new BackendServer.ApiError("3008", "The free Hong Bao is not available now.");
		} catch (ParseException e) {
			throw new JSONException(e.getMessage());
		}
		JSONObject friend = Accounts.account(server, msisdn(recipient));
		if (friend == null)
			throw new BackendServer.ApiError("3001", "The recipient is not registered with Dash.");
		if (friend == sender)
			throw new BackendServer.ApiError("3004", "You can not pay yourself.");
		String reference = "HONGBAO-" + sender.getString("msisdn");
		JSONArray all = server.state.getJSONArray("transactions");
		for (int i = 0; i < all.length(); i++)
			if (all.getJSONObject(i).optString("externalReference").equals(reference)
					&& all.getJSONObject(i).optString("destinationAccountMsisdn").equals(friend.getString("msisdn")))
				throw new BackendServer.ApiError("3009", "You have already sent this friend a free Hong Bao.");
		double amount = server.state.getJSONObject("hongBao").getDouble("amount");
		friend.put("balance", cents(friend.getDouble("balance") + amount));
		JSONObject t = record(server, "", friend.getString("msisdn"), amount, sender).put("brandGroupId", 30)
				.put("brandName", "Hong Bao").put("serviceClassName", "HongBao").put("iconCategoryCode", 4);
		t.put("externalReference", reference).put("originalMessage", "A free Hong Bao from " + t.getString("sourceAccountName"));
	}

	/** The outlets within geo's radius (km) of its place, each with its counters. */
	private static JSONArray merchants(BackendServer server, JSONObject geo) throws JSONException {
		JSONArray outlets = server.state.getJSONArray("outlets"), list = new JSONArray();
		for (int i = 0; geo != null && i < outlets.length(); i++) {
			JSONObject outlet = outlets.getJSONObject(i);
			if (metres(geo.getDouble("latitude"), geo.getDouble("longitude"), outlet.getDouble("latitude"),
					outlet.getDouble("longitude")) > geo.getDouble("radius") * 1000)
				continue;
			JSONArray counters = new JSONArray();
			for (int j = 0; j < outlet.getJSONArray("counters").length(); j++) {
				JSONObject counter = Accounts.merchant(server, outlet.getJSONArray("counters").getString(j));
				counters.put(new JSONObject().put("alias", counter.getString("alias")).put("msisdn", counter.getString("msisdn")));
			}
			list.put(new JSONObject().put("latitude", outlet.getDouble("latitude")).put("longitude", outlet.getDouble("longitude"))
					.put("categoryCode", outlet.getString("categoryCode")).put("outletName", outlet.getString("outletName"))
					.put("name", outlet.getString("name")).put("outletAddressCombined", outlet.getString("address"))
					.put("counters", counters));
		}
		return list;
	}

	private static JSONObject outlet(BackendServer server, String alias) throws JSONException {
		JSONArray outlets = server.state.getJSONArray("outlets");
		for (int i = 0; i < outlets.length(); i++)
			for (int j = 0; j < outlets.getJSONObject(i).getJSONArray("counters").length(); j++)
				if (outlets.getJSONObject(i).getJSONArray("counters").getString(j).equals(alias))
					return outlets.getJSONObject(i);
		return null;
	}

	/** The counter's pending bill, the one with transactionId if given. */
	private static JSONObject bill(BackendServer server, String alias, String transactionId) throws JSONException {
		JSONArray bills = server.state.getJSONArray("posBills");
		for (int i = 0; i < bills.length(); i++) {
			JSONObject bill = bills.getJSONObject(i);
			if (bill.getString("counter").equals(alias) && bill.getString("status").equals("PENDING")
					&& (transactionId == null || bill.getString("transactionId").equals(transactionId)))
				return bill;
		}
		return null;
	}

	private static double amount(String text) throws BackendServer.ApiError {
		try {
			double amount = Double.parseDouble(text);
			if (amount > 0)
				return cents(amount);
		} catch (NumberFormatException e) {
		}
		throw new BackendServer.ApiError("3002", "Please enter a valid amount.");
	}

	private static double cents(double dollars) {
		return Math.round(dollars * 100) / 100.0;
	}

	/** A Singapore mobile number as the accounts hold it: 65 and 8 digits. */
	private static String msisdn(String number) {
		number = number.replaceAll("[^0-9]", "");
		return number.length() == 8 ? "65" + number : number;
	}

	private static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	// ---- pairing service ----------------------------------------------------------------------------

	/** One pairing call (GET query: ver, x, y, action, udid, reqid; tid; matchid, amount, msg; receiverid). A sender's send
	 * and resend answer the receivers registered near it in the window, not yet offered to it; sconfirm confirms one of those
	 * matches with the amount; a receiver's rconfirm waits for a sender's confirmation and answers its amount and message. */
	public synchronized String pairing(String query) throws JSONException, UnsupportedEncodingException, InterruptedException {
		JSONObject q = new JSONObject();
		for (String pair : (query == null ? "" : query).split("&"))
			if (pair.contains("="))
				q.put(URLDecoder.decode(pair.substring(0, pair.indexOf('=')), "UTF-8"),
						URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), "UTF-8"));
		long now = System.currentTimeMillis();
		q.put("time", now);
		String udid = q.optString("udid");
		switch (q.optString("action")) {
		case "receive":
			String id = "R" + ++ids;
			receivers.put(id, q.put("id", id));
			return new JSONObject().put("Msg", "RECEIVER_REGISTERED").put("Receiverid", id).toString();
		case "send":
			id = "T" + ++ids;
			transfers.put(id, q.put("id", id).put("offered", new JSONObject()));
			return offer(q, now).toString();
		case "resend":
			JSONObject transfer = transfers.get(q.optString("tid"));
			if (transfer == null || !transfer.getString("udid").equals(udid))
				return new JSONArray().put(new JSONObject().put("Msg", "INVALID_TRANSFER_OR_MATCH")).toString();
			return offer(transfer, now).toString();
		case "sconfirm":
			JSONObject match = matches.get(q.optString("matchid"));
			if (match == null || !match.getJSONObject("transfer").getString("udid").equals(udid))
				return msg("INVALID_TRANSFER_OR_MATCH");
			if (now - match.getLong("time") > PAIRING_WINDOW_MS)
				return msg("CONFIRMATION_TIME_WINDOW_VIOLATION");
			JSONObject receiver = match.getJSONObject("receiver");
			if (receiver.has("confirmed") || !receivers.containsKey(receiver.getString("id")))
				return msg("MATCH_NOT_CONFIRMED");
			receiver.put("confirmed", new JSONObject().put("Msg", "SUCCESS").put("Amount", q.optString("amount"))
					.put("UserMessage", q.optString("msg")).put("Userid", udid));
			notifyAll();
			return msg("MATCH_CONFIRMED");
		case "rconfirm":
			receiver = receivers.get(q.optString("receiverid"));
			if (receiver == null || !receiver.getString("udid").equals(udid))
				return msg("INVALID_TRANSFER_OR_MATCH");
			for (long end = now + PAIRING_WINDOW_MS; !receiver.has("confirmed") && System.currentTimeMillis() < end;)
				wait(Math.max(1, end - System.currentTimeMillis()));
			receivers.remove(receiver.getString("id"));
			return receiver.has("confirmed") ? receiver.getJSONObject("confirmed").toString() : msg("MATCH_NOT_CONFIRMED");
		default:
			return msg("INVALID_TRANSFER_OR_MATCH");
		}
	}

	/** The receivers near the transfer's place, registered in the window and not yet offered to it, as matches. */
	private JSONArray offer(JSONObject transfer, long now) throws JSONException {
		JSONArray found = new JSONArray();
		for (JSONObject receiver : receivers.values()) {
			if (receiver.getString("udid").equals(transfer.getString("udid")) || receiver.has("confirmed")
					|| now - receiver.getLong("time") > PAIRING_WINDOW_MS || transfer.getJSONObject("offered").has(receiver.getString("id"))
					|| metres(transfer.optDouble("y"), transfer.optDouble("x"), receiver.optDouble("y"), receiver.optDouble("x")) > NEARBY_METRES)
				continue;
			String id = "M" + ++ids;
			transfer.getJSONObject("offered").put(receiver.getString("id"), id);
			matches.put(id, new JSONObject().put("transfer", transfer).put("receiver", receiver).put("time", now));
			found.put(new JSONObject().put("Msg", "MATCH_FOUND").put("Matchid", id).put("Userid", receiver.getString("udid"))
					.put("UserMessage", "").put("RequestID", transfer.optString("reqid")).put("Transferid", transfer.getString("id")));
		}
		if (found.length() == 0)
			found.put(new JSONObject().put("Msg", "NO_MATCH").put("Transferid", transfer.getString("id")));
		return found;
	}

	private static String msg(String msg) throws JSONException {
		return new JSONObject().put("Msg", msg).toString();
	}
}
