// Replacement backend: a merchant's void (refund) of a sale, authorised by one of its supervisors' ID and PIN. The refund moves
// the sale's money back from the merchant to the payer and is recorded as a REFUND transaction.
//
// Sales are History's transactions paid to the merchant (serviceClassName P2M, destinationAccountMsisdn the merchant), with
// "destinationCounterAlias" (the counter paid, "" for the outlet), "isRefunded" (bool) and "sourceAccountId" (number).
// data.json "supervisors": [{"id" (msisdn or staff id), "name", "merchant" (its msisdn), "pin"}].
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;

public class Merchants implements BackendServer.Api {
	private final Accounts accounts;
	/** requestId → the sale it was asked for. */
	private final Map<String, String> requests = new HashMap<String, String>();

	public Merchants(Accounts accounts) {
		this.accounts = accounts;
	}

	@Override
	public boolean call(BackendServer server, BackendServer.Call call) throws JSONException, BackendServer.ApiError {
		if (!call.method.matches("requestRefund|proceedRefund"))
			return false;
		call.needSession();
		JSONObject vo = call.vo, sale = sale(server, call.msisdn, vo.optString("salesOrder"));
		if (call.method.equals("requestRefund")) {
			String id = server.nonce();
			requests.put(id, sale.optString("id"));
			call.rs.put("requestId", id);
			return true;
		}
		if (!sale.optString("id").equals(requests.get(vo.optString("requestId"))))
			throw new BackendServer.ApiError("2014", "Please start the void again.");
		if (!supervisor(server, call.msisdn, vo.optString("superviserId"), vo.optString("encryptedPin")))
			throw new BackendServer.ApiError("2012", "The supervisor ID or PIN is incorrect.");
		requests.remove(vo.getString("requestId"));
		double amount = sale.getDouble("originalAmount");
		JSONObject merchant = Accounts.account(server, call.msisdn), payer = Accounts.account(server, sale.optString("sourceAccountMsisdn"));
		merchant.put("balance", Math.round((merchant.getDouble("balance") - amount) * 100) / 100.0);
		if (payer != null)
			payer.put("balance", Math.round((payer.getDouble("balance") + amount) * 100) / 100.0);
		JSONArray transactions = server.state.getJSONArray("transactions");
		long id = 0;
		for (int i = 0; i < transactions.length(); i++)
			id = Math.max(id, transactions.getJSONObject(i).getLong("id"));
		JSONObject refund = new JSONObject(sale.toString()).put("id", id + 1).put("status", "REFUND")
				.put("transactionTime", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
		transactions.put(refund);
		sale.put("isRefunded", true);
		call.rs.put("refNumber", refund.optString("id")).put("salesOrder", sale.optString("id"));
		return true;
	}

	/** The merchant's sale that may still be voided. */
	private static JSONObject sale(BackendServer server, String merchant, String id) throws JSONException, BackendServer.ApiError {
		JSONArray transactions = server.state.getJSONArray("transactions");
		for (int i = 0; i < transactions.length(); i++) {
			JSONObject sale = transactions.getJSONObject(i);
			if (sale.optString("id").equals(id) && merchant.equals(sale.optString("destinationAccountMsisdn"))
					&& sale.optString("serviceClassName").equals("P2M") && sale.optString("status").equals("POSTED")) {
				if (sale.optBoolean("isRefunded"))
					throw new BackendServer.ApiError("2013", "This sale has already been voided.");
				return sale;
			}
		}
		throw new BackendServer.ApiError("2010", "Transaction not found.");
	}

	private boolean supervisor(BackendServer server, String merchant, String id, String encryptedPin) throws JSONException {
		JSONArray supervisors = server.state.getJSONArray("supervisors");
		for (int i = 0; i < supervisors.length(); i++) {
			JSONObject supervisor = supervisors.getJSONObject(i);
			if (supervisor.getString("id").equals(id) && supervisor.getString("merchant").equals(merchant))
				return supervisor.getString("pin").equals(accounts.pin(server, encryptedPin));
		}
		return false;
	}
}
