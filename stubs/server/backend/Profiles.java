// Replacement backend: user profiles, in-app registration and the merchants' map. A number signed up on the web form is an
// account (data.json "accounts") with a registrationLevel below 3 and no PIN yet, its "profile" the form's fields (strings,
// named as the app's form names them); verifyWalletClient checks its NRIC and the OTP last sent to it, registerWalletClient
// sets the chosen PIN, the confirmed details and a secure token and opens the wallet (registrationLevel 3).
// data.json "heatmapMerchants": [{"outletId", "outletName", "name", "categoryCode", "latitude", "longitude"}].
package backend;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;


public class Profiles implements BackendServer.Api {
	private final Accounts accounts;
	private final Set<String> verified = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();

	public Profiles(Accounts accounts) {
		this.accounts = accounts;
	}

	@Override
	public boolean call(BackendServer backend, BackendServer.Call call) throws JSONException, BackendServer.ApiError {
		String msisdn = call.vo.optString("msisdn");
		JSONObject account;
		switch (call.method) {
		case "getUserProfile":
			call.needSession();
			account = Accounts.account(backend, call.msisdn);
			call.rs.put("userInfo", userInfo(account));
			break;
		case "verifyWalletClient":
			account = signUp(backend, msisdn);
			if (!account.getString("nric").equalsIgnoreCase(call.vo.optString("nric")))
				throw new BackendServer.ApiError("2003", "The mobile number and NRIC do not match our records.");
			if (!call.vo.optString("otp").equals(backend.lastOtp(msisdn)))
				throw new BackendServer.ApiError("2002", "The OTP is incorrect. Please try again.");
			verified.add(msisdn);
			call.rs.put("userInfo", userInfo(account).put("secretAnswer", account.getString("secretAnswer")));
			break;
		case "registerWalletClient":
			account = signUp(backend, msisdn);
			String pin = accounts.pin(call.vo.optString("preferredPin"));
			if (pin == null || !pin.matches("\\d{6}"))
				throw new BackendServer.ApiError("2008", "Please enter a valid 6-digit PIN.");
			if (!verified.remove(msisdn))
				throw new BackendServer.ApiError("2007", "Please verify your mobile number first.");
			JSONObject info = call.vo.getJSONObject("userInfo");
			String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			account.put("pin", pin).put("registrationLevel", 3).put("secureToken", token)
					.put("secretQuestion", info.optString("secretQuestion")).put("secretAnswer", info.optString("secretAnswer"));
			info.remove("secretQuestion");
			info.remove("secretAnswer");
			account.put("profile", info);
			call.rs.put("secureToken", token);
			break;
		case "getMerchantsForHeatmap":
			call.rs.getJSONObject("responseVO").put("MerchantVO", backend.state.getJSONArray("heatmapMerchants"));
			break;
		default:
			return false;
		}
		return true;
	}

	/** A number's sign-up: its account before the wallet is opened. */
	private static JSONObject signUp(BackendServer backend, String msisdn) throws JSONException, BackendServer.ApiError {
		JSONObject account = Accounts.account(backend, msisdn);
		if (account == null)
			throw new BackendServer.ApiError("2010", "Please sign up for Dash first.");
		if (account.getInt("registrationLevel") >= 3)
			throw new BackendServer.ApiError("2011", "This mobile number is already registered with Dash.");
		return account;
	}

	/** The account's details as the app's form reads them: strings under its field names, and the secret question. */
	private static JSONObject userInfo(JSONObject account) throws JSONException {
		JSONObject profile = account.getJSONObject("profile"), info = new JSONObject();
		for (Iterator<String> keys = profile.keys(); keys.hasNext();) {
			String key = keys.next();
			info.put(key, profile.getString(key));
		}
		if (!info.has("name"))
			info.put("name", (profile.optString("firstName") + " " + profile.optString("lastName")).trim());
		if (!info.has("idNumber"))
			info.put("idNumber", account.getString("nric"));
		return info.put("secretQuestion", account.getString("secretQuestion"));
	}
}
