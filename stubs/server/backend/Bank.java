// Replacement backend: the bank's SOAP gateway to its (CASA) accounts: E2E login (RSA modulus, exponent and nonce), OTP or MAS
// token, account list, cash in to the wallet, auto top-up set-up, logout; and the wallet's JSON calls that move money between
// the bank and the wallet (cash out, top up from the phone bill) and keep the auto sweep settings. Money moves between these
// bank accounts and the wallet balances of Accounts' accounts, and each move is written to History's transactions.
//
// data.json "bankUsers": [{"userId", "password", "msisdn" (the phone the bank texts; its wallet takes the cash outs, into the
//   first account), "twoFA" ("SMS": OTP; "CT": MAS token, whose device shows its answer in the outbox), "accounts":
//   [{"accountNumber", "accountStatus", "productCategory", "productCode", "subProductCode", "balance" (dollars)}]}];
// "autosweeps": {msisdn: {"in": {"onoff", "limit", "amount", "accountNumber" (set up with the bank)}, "out": {"onoff", "limit"}}}.
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.xml.parsers.DocumentBuilderFactory;

public class Bank implements BackendServer.Api {
	/** A bank login: its user, the codes the app hashes into every token, the nonce the next step carries, the OTP or token. */
	public static class Session {
		JSONObject user;
		String securityCode, nonce, code, challenge;
		boolean verified;
		final Set<String> serviceIds = new HashSet<String>();
	}

	private static final String[] ACCOUNT_FIELDS = { "accountNumber", "accountStatus", "availableBalance", "currencyCode",
			"currentBalance", "productCategory", "productCode", "subProductCode", "localAvailableBalance", "localCurrentBalance" };

	private final KeyPair key;
	private final SecureRandom random = new SecureRandom();
	/** The E2E nonce of each login under way, by the reply nonce that the login request carries. */
	private final Map<String, String> preLogins = new HashMap<String, String>();
	public final Map<String, Session> sessions = new HashMap<String, Session>();

	public Bank() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			key = generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- SOAP ----------------------------------------------------------------------------------------

	public String soap(BackendServer server, String xml) throws Exception {
		Element rq = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
				.getElementsByTagName("request").item(0);
		String method = rq.getParentNode().getNodeName().replaceFirst(".*:", "");
		StringBuilder body = new StringBuilder();
		String nonce = server.nonce(), status = "1", code = "", message = "";
		try {
			step(server, method, rq, body, nonce);
		} catch (BackendServer.ApiError e) {
			status = "0";
			code = e.code;
			message = e.getMessage();
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><" + method + "Response><return><responseHeader><status>" + status + "</status><nonce>" + nonce
				+ "</nonce><currentTimestamp>" + now() + "</currentTimestamp><errorCode>" + code + "</errorCode><errorMessage>"
				+ message + "</errorMessage><version>1.0</version></responseHeader>" + body + "</return></" + method
				+ "Response></soap:Body></soap:Envelope>";
	}

	private void step(BackendServer server, String method, Element rq, StringBuilder body, String nonce)
			throws JSONException, BackendServer.ApiError {
		if (method.equals("getPreE2ELoginParameters")) {
			String e2e = server.nonce();
			preLogins.put(nonce, e2e);
			RSAPublicKey pub = (RSAPublicKey) key.getPublic();
			body.append("<preE2ELogin><modulus>").append(pub.getModulus().toString(16)).append("</modulus><exponent>")
					.append(pub.getPublicExponent().toString(16)).append("</exponent><nonce>").append(e2e)
					.append("</nonce><sessionId>").append(server.nonce()).append("</sessionId></preE2ELogin>");
			return;
		}
		if (method.equals("login")) {
			login(server, rq, body, nonce);
			return;
		}
		String id = text(rq, "userContext", "sessionId"), serviceId = text(rq, "serviceContext", "serviceId");
		Session session = sessions.get(id);
		if (session == null || !session.user.getString("userId").equals(text(rq, "userContext", "userId"))
				|| !digest("SG|" + id + "|" + session.user.getString("userId") + "|" + serviceId + "|" + session.securityCode)
						.equals(text(rq, "serviceContext", "token")))
			throw new BackendServer.ApiError("E102", "Your bank session has ended. Please log in again.");
		if (!session.serviceIds.add(serviceId))
			throw new BackendServer.ApiError("E103", "This request has already been made.");
		if (method.equals("logout")) {
			sessions.remove(id);
			return;
		}
		boolean chained = method.matches("validateOTP|renewOTP|validateMacToken|getAccountList");
		if (chained && !text(rq, "serviceContext", "nonce").equals(session.nonce))
			throw new BackendServer.ApiError("E104", "The request has expired. Please log in again.");
		if (!session.verified && !method.matches("validateOTP|renewOTP|validateMacToken"))
			throw new BackendServer.ApiError("E105", "Please verify your identity first.");
		switch (method) {
		case "validateOTP":
			if (!text(rq, "otpToken").equals(session.code))
				throw new BackendServer.ApiError("E201", "The OTP is incorrect. Please try again.");
			session.verified = true;
			break;
		case "renewOTP":
			sendOtp(server, session);
			break;
		case "validateMacToken":
			if (!text(rq, "macToken").equals(session.code)) {
				challenge(server, session);
				body.append(session.challenge);
				throw new BackendServer.ApiError("E202", "The token is incorrect. Please try again with the new challenge.");
			}
			session.verified = true;
			break;
		case "getAccountList":
			JSONArray accounts = session.user.getJSONArray("accounts");
			for (int i = 0; i < accounts.length(); i++) {
				JSONObject account = accounts.getJSONObject(i);
				body.append("<accounts>");
				for (String field : ACCOUNT_FIELDS)
					body.append('<').append(field).append('>').append(field.endsWith("Balance")
							? String.format(Locale.ROOT, "%.2f", account.getDouble("balance"))
							: field.equals("currencyCode") ? "SGD" : account.getString(field)).append("</").append(field).append('>');
				body.append("</accounts>");
			}
			break;
		case "makeCashIn":
		case "cashInAutoSetup":
		case "cashInSwitchOff":
			String wallet = msisdn(text(rq, "customerVO", "moblieNumber"));
			JSONObject account = account(session.user, text(rq, "customerVO", "accountNumber")), to = Accounts.account(server, wallet);
			if (to == null || account == null && !method.equals("cashInSwitchOff"))
				throw new BackendServer.ApiError("E301", "The account was not found.");
			JSONObject in = autosweep(server, wallet).getJSONObject("in");
			if (method.equals("cashInAutoSetup"))
				in.put("accountNumber", account.getString("accountNumber"));
			else if (method.equals("cashInSwitchOff"))
				in.remove("accountNumber");
			else
				body.append("<transactionStatusVO><transactionId>").append(cashIn(server, account, to, text(rq, "cashInVO", "amount")))
						.append("</transactionId><transactionStatus>3</transactionStatus><ackErrorCode></ackErrorCode>")
						.append("<ackErrorMessage></ackErrorMessage></transactionStatusVO>");
			break;
		default:
			throw new BackendServer.ApiError("E900", "Unknown method " + method);
		}
		session.nonce = nonce;
	}

	private void login(BackendServer server, Element rq, StringBuilder body, String nonce) throws JSONException, BackendServer.ApiError {
		String e2e = preLogins.remove(text(rq, "serviceContext", "nonce"));
		if (e2e == null)
			throw new BackendServer.ApiError("E101", "The login has expired. Please try again.");
		JSONObject user = null;
		JSONArray users = server.state.getJSONArray("bankUsers");
		for (int i = 0; i < users.length(); i++)
			if (HexFormat.of().formatHex(sha1(users.getJSONObject(i).getString("userId"))).equals(text(rq, "loginRequest", "userId")))
				user = users.getJSONObject(i);
		if (user == null || !(e2e + user.getString("password")).equals(decrypt(text(rq, "loginRequest", "password"))))
			throw new BackendServer.ApiError("E100", "The user ID or password is incorrect.");
		Session session = new Session();
		session.user = user;
		session.securityCode = server.nonce();
		session.nonce = nonce;
		String id = server.nonce() + server.nonce();
		sessions.put(id, session);
		boolean token = user.optString("twoFA").equals("CT");
		body.append("<login><securityCode>").append(session.securityCode).append("</securityCode><sessionId>").append(id)
				.append("</sessionId><currentTimestamp>").append(now()).append("</currentTimestamp><twoFAType>")
				.append(token ? "CT" : "SMS").append("</twoFAType>");
		if (token) {
			challenge(server, session);
			body.append(session.challenge);
		} else {
			sendOtp(server, session);
		}
		body.append("</login>");
	}

	private void sendOtp(BackendServer server, Session session) throws JSONException {
		session.code = String.format("%06d", random.nextInt(1000000));
		server.send("Bank OTP", session.user.getString("msisdn"), session.code);
	}

	/** A new MAS challenge (3 and 4 digits); the user's token device answers it with the code it shows (in the outbox). */
	private void challenge(BackendServer server, Session session) throws JSONException {
		session.challenge = String.format("<macTokenParams><param>%03d</param><param>%04d</param></macTokenParams>",
				random.nextInt(1000), random.nextInt(10000));
		session.code = String.format("%06d", random.nextInt(1000000));
		server.send("MAS token", session.user.getString("msisdn"), session.code);
	}

	/** Moves amount from the bank account into the wallet; answers the transaction id. */
	private static long cashIn(BackendServer server, JSONObject account, JSONObject wallet, String amount)
			throws JSONException, BackendServer.ApiError {
		double value = Double.parseDouble(amount);
		if (!(value > 0))
			throw new BackendServer.ApiError("E302", "Please enter a valid amount.");
		if (account.getDouble("balance") < value)
			throw new BackendServer.ApiError("E303", "Your bank account balance is not enough.");
		add(account, -value);
		add(wallet, value);
		return record(server, "Cashin4CASA", 27, "Bank account", value, "", wallet.getString("msisdn"), "", "externalReference", "CASA-IN-");
	}

	// ---- JSON ----------------------------------------------------------------------------------------

	@Override
	public boolean call(BackendServer server, BackendServer.Call call) throws JSONException, BackendServer.ApiError {
		if (!call.method.matches("cashOutToCasa|cashInFromBill|getCurrentAutosweep|setAutosweepIn|setAutosweepOut"))
			return false;
		call.needSession();
		JSONObject vo = call.vo, wallet = Accounts.account(server, call.msisdn), sweep = autosweep(server, call.msisdn);
		double amount = vo.optDouble("amount", 0);
		long id;
		switch (call.method) {
		case "cashOutToCasa":
			JSONObject account = null;
			JSONArray users = server.state.getJSONArray("bankUsers");
			for (int i = 0; i < users.length(); i++)
				if (users.getJSONObject(i).getString("msisdn").equals(call.msisdn))
					account = users.getJSONObject(i).getJSONArray("accounts").getJSONObject(0);
			if (account == null)
				throw new BackendServer.ApiError("3001", "No bank account is linked to your mobile number.");
			if (!(amount > 0) || amount > wallet.getDouble("balance"))
				throw new BackendServer.ApiError("3002", "Your mCash balance is not enough.");
			add(wallet, -amount);
			add(account, amount);
			JSONObject profile = wallet.getJSONObject("profile");
			id = record(server, "Cashout2CASA", 3, "Bank account", amount, call.msisdn, "",
					profile.getString("firstName") + " " + profile.getString("lastName"), "destinationReference", "CASA-OUT-");
			moved(call, wallet, amount, id);
			break;
		case "cashInFromBill":
			JSONObject subscriber = Accounts.account(server, msisdn(vo.optString("recipient")));
			if (subscriber == null || !subscriber.getString("nric").equalsIgnoreCase(vo.optString("nric")))
				throw new BackendServer.ApiError("3003", "The mobile number and NRIC do not match our records.");
			if (!(amount > 0))
				throw new BackendServer.ApiError("3004", "Please enter a valid amount.");
			add(wallet, amount);
			id = record(server, "Cashin4Bill", 0, "Singtel Bill", amount, subscriber.getString("msisdn"), call.msisdn, "", null, null);
			moved(call, wallet, amount, id);
			break;
		case "getCurrentAutosweep":
			JSONObject in = sweep.getJSONObject("in");
			call.rs.put("autosweepInVO", new JSONObject(in, new String[] { "onoff", "limit", "amount" }))
					.put("autosweepOutVO", sweep.getJSONObject("out"));
			break;
		case "setAutosweepIn":
			boolean on = vo.optString("onoff").equals("1");
			if (on && !sweep.getJSONObject("in").has("accountNumber"))
				throw new BackendServer.ApiError("3005", "Please set up auto top-up with your bank first.");
			sweep.getJSONObject("in").put("onoff", on ? "1" : "0").put("limit", on ? Double.parseDouble(vo.getString("limit")) : 0)
					.put("amount", on ? amount : 0);
			break;
		case "setAutosweepOut":
			sweep.put("out", new JSONObject().put("onoff", vo.optString("onoff").equals("1") ? "1" : "0")
					.put("limit", Double.parseDouble(vo.getString("limit"))));
			break;
		}
		return true;
	}

	private static void moved(BackendServer.Call call, JSONObject wallet, double amount, long id) throws JSONException {
		call.rs.put("accountSummaryVO", new JSONObject().put("newBalance", wallet.getDouble("balance")).put("originalAmount", amount))
				.put("transactionId", String.valueOf(id));
	}

	// ---- state ---------------------------------------------------------------------------------------

	/** The wallet's auto sweep settings (both off until set). */
	private static JSONObject autosweep(BackendServer server, String msisdn) throws JSONException {
		JSONObject all = server.state.getJSONObject("autosweeps"), sweep = all.optJSONObject(msisdn);
		if (sweep == null)
			all.put(msisdn, sweep = new JSONObject().put("in", new JSONObject().put("onoff", "0").put("limit", 0).put("amount", 0))
					.put("out", new JSONObject().put("onoff", "0").put("limit", 0)));
		return sweep;
	}

	private static JSONObject account(JSONObject user, String number) throws JSONException {
		JSONArray accounts = user.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++)
			if (accounts.getJSONObject(i).getString("accountNumber").equals(number))
				return accounts.getJSONObject(i);
		return null;
	}

	private static void add(JSONObject account, double amount) throws JSONException {
		account.put("balance", Math.round((account.getDouble("balance") + amount) * 100) / 100.0);
	}

	/** Writes a money move to the history; the field reference, if any, gets prefix and the new id. Answers the id. */
	private static long record(BackendServer server, String service, int brandGroupId, String brandName, double amount, String from,
			String to, String fromName, String reference, String prefix) throws JSONException {
		JSONArray transactions = server.state.getJSONArray("transactions");
		long id = 0;
		for (int i = 0; i < transactions.length(); i++)
			id = Math.max(id, transactions.getJSONObject(i).optLong("id"));
		JSONObject transaction = new JSONObject().put("id", ++id).put("brandGroupId", brandGroupId).put("brandGroup", "mCash")
				.put("brandName", brandName).put("status", "POSTED").put("serviceClassName", service).put("originalAmount", amount)
				.put("debitAmount", amount).put("sourceAccountMsisdn", from).put("destinationAccountMsisdn", to)
				.put("sourceAccountName", fromName).put("iconCategoryCode", 3).put("transactionTime", now()).put("originalMessage", "")
				.put("externalReference", "").put("destinationReference", "");
		if (reference != null)
			transaction.put(reference, prefix + id);
		transactions.put(transaction);
		return id;
	}

	// ---- helpers -------------------------------------------------------------------------------------

	/** The text of the element at path (each name the first element of that name inside the one before), or "". */
	private static String text(Element rq, String... path) {
		Element scope = rq;
		for (String name : path) {
			NodeList nodes = scope.getElementsByTagName(name);
			if (nodes.getLength() == 0)
				return "";
			scope = (Element) nodes.item(0);
		}
		return scope.getTextContent();
	}

	private static String msisdn(String number) {
		return number.length() == 8 ? "65" + number : number;
	}

	private static String now() {
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	private String decrypt(String hex) {
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key.getPrivate());
			return new String(cipher.doFinal(HexFormat.of().parseHex(hex)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	private static byte[] sha1(String text) {
		try {
			return MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String digest(String text) {
		return Base64.getEncoder().encodeToString(sha1(text));
	}

}
