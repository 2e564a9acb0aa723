// Replacement backend: the bank's transaction history. A user's transactions by date and page, the transaction icons (and
// their placeholder pictures), and a P2P payment's message thread with its one reply. Reads the balances, never moves them.
//
// data.json "transactions": [{"id" (number), "brandGroupId", "brandGroup", "brandName", "status" (POSTED, REFUND, DECLINED),
//   "serviceClassName" (P2P, P2M, Cashin4CASA, Cashout2CASA, ...), "originalAmount", "debitAmount", "sourceAccountMsisdn",
//   "destinationAccountMsisdn", "sourceAccountName", "iconCategoryCode", "transactionTime" (UTC yyyy-MM-dd'T'HH:mm:ss'Z'),
//   "originalMessage", "externalReference", "destinationReference"; "replyMessage" once replied}], their times as of the day
// "transactionsAsOf" (moved on by the days since, so that they stay recent); "transactionIcons": [{"categoryCode", "color"}].
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

public class History implements BackendServer.Api {
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'").withZone(ZoneOffset.UTC);

	public History(JSONObject state) throws JSONException {
		long days = ChronoUnit.DAYS.between(LocalDate.parse(state.getString("transactionsAsOf")), LocalDate.now(ZoneOffset.UTC));
		JSONArray transactions = state.getJSONArray("transactions");
		for (int i = 0; i < transactions.length(); i++) {
			JSONObject transaction = transactions.getJSONObject(i);
			Instant time = Instant.from(TIME.parse(transaction.getString("transactionTime")));
			transaction.put("transactionTime", TIME.format(time.plus(days, ChronoUnit.DAYS)));
		}
	}

	@Override
	public boolean call(BackendServer server, BackendServer.Call call) throws JSONException, BackendServer.ApiError {
		if (!call.method.matches("getTransactionHistory|getTransactionIcon|getDialog|setReplyMessage"))
			return false;
		call.needSession();
		JSONObject vo = call.vo;
		switch (call.method) {
		case "getTransactionHistory":
			call.rs.put("transactionListVO", history(server, call.msisdn, vo.optString("startDate"), vo.optString("endDate"),
					call.rq.optJSONObject("pageVO")));
			break;
		case "getTransactionIcon":
			JSONArray icons = server.state.getJSONArray("transactionIcons"), list = new JSONArray();
			for (int i = 0; i < icons.length(); i++) {
				String code = icons.getJSONObject(i).getString("categoryCode");
				list.put(new JSONObject().put("categoryCode", code).put("iconUrl", server.baseUrl() + "icons/" + code + ".png"));
			}
			call.rs.put("iconList", list);
			break;
		case "getDialog":
			JSONObject transaction = transaction(server, call.msisdn, vo.optString("transactionId"));
			call.rs.put("originalMessage", transaction.optString("originalMessage"));
			if (transaction.has("replyMessage"))
				call.rs.put("replyMessage", transaction.getString("replyMessage"));
			break;
		case "setReplyMessage":
			transaction = transaction(server, call.msisdn, vo.optString("transactionId"));
			if (vo.optString("replyMessage").trim().isEmpty())
				throw new BackendServer.ApiError("2011", "Please enter a message.");
			transaction.put("replyMessage", vo.getString("replyMessage"));
			break;
		}
		return true;
	}

	/** The user's transactions between start and end (UTC times compare as text), newest first, one page of them. */
	private static JSONArray history(BackendServer server, String msisdn, String start, String end, JSONObject page)
			throws JSONException {
		List<JSONObject> mine = new ArrayList<JSONObject>();
		JSONArray transactions = server.state.getJSONArray("transactions");
		for (int i = 0; i < transactions.length(); i++) {
			JSONObject transaction = transactions.getJSONObject(i);
			String time = transaction.getString("transactionTime");
			if (party(transaction, msisdn) && (start.isEmpty() || time.compareTo(start) >= 0)
					&& (end.isEmpty() || time.compareTo(end) <= 0))
				mine.add(transaction);
		}
		mine.sort((a, b) -> b.optString("transactionTime").compareTo(a.optString("transactionTime")));
		int size = page == null ? mine.size() : Math.max(1, page.optInt("pageSize", 10));
		int from = page == null ? 0 : (Math.max(1, page.optInt("pageNumber", 1)) - 1) * size;
		JSONArray list = new JSONArray();
		for (int i = from; i < mine.size() && i < from + size; i++)
			list.put(mine.get(i));
		return list;
	}

	private static boolean party(JSONObject transaction, String msisdn) {
		return msisdn.equals(transaction.optString("sourceAccountMsisdn"))
				|| msisdn.equals(transaction.optString("destinationAccountMsisdn"));
	}

	private static JSONObject transaction(BackendServer server, String msisdn, String id) throws JSONException, BackendServer.ApiError {
		JSONArray transactions = server.state.getJSONArray("transactions");
		for (int i = 0; i < transactions.length(); i++) {
			JSONObject transaction = transactions.getJSONObject(i);
			if (transaction.optString("id").equals(id) && party(transaction, msisdn))
				return transaction;
		}
		throw new BackendServer.ApiError("2010", "Transaction not found.");
	}

	/** An icon's placeholder picture: one solid colour, the one its category names. */
	static byte[] icon(BackendServer server, String name) throws Exception {
		JSONArray icons = server.state.getJSONArray("transactionIcons");
		for (int i = 0; i < icons.length(); i++)
			if ((icons.getJSONObject(i).getString("categoryCode") + ".png").equals(name))
				return BackendServer.png(icons.getJSONObject(i).getString("color"), 64, 64);
		return null;
	}
}
