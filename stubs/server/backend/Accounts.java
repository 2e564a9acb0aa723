// Replacement backend: the bank's accounts and their security. Server keys, OTPs, login by OTP or secure token, secret
// questions, forgot PIN, change PIN, logout. Checks the encrypted PIN on every call that carries one.
//
// data.json "accounts": [{"msisdn": "65" + 8 digits starting 8 or 9, "nric", "pin" (6 digits), "privileges": [names],
//   "registrationLevel" (3 or 7 may use the app), "temporaryPin" (bool), "secretQuestion", "secretAnswer" ("" = none set),
//   "profile": {...}, "balance" (dollars); merchants also "name", "outletName", "alias", "additionalInfo"}];
// "secretQuestions": [the questions a user may pick].
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

/**
 * Answers the account and security calls against the accounts in backend.state, which it edits in
 * place. call() handles the calls that need no session itself and passes the rest to session(),
 * which returns false for a method it does not know. The OTP and reset steps share state across
 * calls: validateId or requestOtp stores an OTP, getSecretQuestion or loginWalletClient uses it
 * up, and resetPin only works after getSecretQuestion.
 */
public class Accounts implements BackendServer.Api {
	/**
	 * getMerchantInfo copies only those of these fields that the merchant's account actually has.
	 */
	private static final String[] MERCHANT_FIELDS = { "name", "outletName", "alias", "additionalInfo", "categoryCode", "address" };

	/** server: encrypts the cloud-encrypted PIN plus a nonce (2048-bit); cloud: encrypts the PIN (1024-bit). */
	private final KeyPair server, cloud;
	/**
	 * One pending OTP per msisdn. A new sendOtp replaces the old one, and a successful checkOtp
	 * removes it, so each OTP works once.
	 */
	private final Map<String, String> otps = new HashMap<String, String>();
	/**
	 * Msisdns that passed the OTP check in getSecretQuestion. resetPin requires membership and
	 * removes it, so one verification allows one reset.
	 */
	private final Set<String> verified = new HashSet<String>();
	private final SecureRandom random = new SecureRandom();

	/** Loads the key pairs from keys, or makes them and keeps them there, so that they stay the same between runs. */
	public Accounts(File keys) throws IOException {
		// Index 0 is the server pair and index 1 the cloud pair, both in the file and in the
		// fields below.
		KeyPair[] pairs;
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(keys))) {
			pairs = (KeyPair[]) in.readObject();
		} catch (IOException | ClassNotFoundException e) {
			// Any read failure, including a missing file or an unknown class, makes fresh pairs
			// and overwrites the file. PINs encrypted under older keys then no longer decrypt.
			pairs = new KeyPair[] { pair(2048), pair(1024) };
			keys.getAbsoluteFile().getParentFile().mkdirs();
			try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(keys))) {
				out.writeObject(pairs);
			}
		}
		server = pairs[0];
		cloud = pairs[1];
	}

	private static KeyPair pair(int bits) {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(bits);
			return generator.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	public boolean call(BackendServer backend, BackendServer.Call call) throws JSONException, BackendServer.ApiError {
		JSONObject vo = call.vo;
		String msisdn = vo.optString("msisdn");
		// There is no session yet at login, so the account comes from the msisdn in the request;
		// every other call uses the session's msisdn.
		JSONObject account = account(backend, call.method.equals("loginWalletClient") ? msisdn : call.msisdn);
		JSONObject security = call.rq.optJSONObject("header") == null ? null
				: call.rq.getJSONObject("header").optJSONObject("securityVO");
		// The PIN check applies to any call whose header carries securityVO.encryptedPin and whose
		// account exists. A PIN that does not decrypt gives null, which never equals the stored
		// PIN, so it is also rejected with 9001.
		boolean sent = security != null && security.has("encryptedPin");
		String pin = sent ? pin(backend, security.getString("encryptedPin")) : null;
		if (sent && account != null && !account.getString("pin").equals(pin))
			throw new BackendServer.ApiError("9001", "The PIN is incorrect. Please log in again.");
		switch (call.method) {
		case "getPublicKey":
			call.rs.put("serverPublicKey", encode(server.getPublic())).put("cloudPublicKey", encode(cloud.getPublic()));
			break;
		// This uses the msisdn in the request, not the session's.
		case "requestOtp":
			if (account(backend, msisdn) == null)
				throw new BackendServer.ApiError("2001", "This mobile number is not registered with Dash.");
			sendOtp(backend, msisdn);
			break;
		case "loginWalletClient":
			// A wrong PIN has already failed above. Reaching login() therefore means the PIN
			// decrypted and matched.
			if (account == null || pin == null)
				throw new BackendServer.ApiError("9001", "Please enter your mobile number and PIN.");
			login(call, account, msisdn, vo);
			break;
		case "validateId":
			account = account(backend, msisdn);
			// The NRIC is compared without regard to case.
			if (account == null || !account.getString("nric").equalsIgnoreCase(vo.optString("idNumber")))
				throw new BackendServer.ApiError("2003", "The mobile number and NRIC do not match our records.");
			sendOtp(backend, msisdn);
			break;
		case "getSecretQuestion":
			// The OTP is used up here, so a second getSecretQuestion needs a fresh validateId.
			checkOtp(msisdn, vo.optString("otp"));
			verified.add(msisdn);
			call.rs.put("secretQuestion", account(backend, msisdn).getString("secretQuestion"));
			break;
		case "resetPin":
			account = account(backend, msisdn);
			if (!verified.contains(msisdn))
				throw new BackendServer.ApiError("2007", "Please verify your mobile number first.");
			// The answer is trimmed and compared without case, matching how setSecretQuestion
			// stores it.
			if (!account.getString("secretAnswer").equalsIgnoreCase(vo.optString("secretAnswer").trim()))
				throw new BackendServer.ApiError("2005", "The answer is incorrect.");
			verified.remove(msisdn);
			// The new temporary PIN is six random digits, sent through backend.send rather than
			// returned in the response.
			account.put("pin", digits()).put("temporaryPin", true);
			backend.send("Temporary PIN", msisdn, account.getString("pin"));
			break;
		default:
			return session(backend, call, account);
		}
		return true;
	}

	/** The calls of a logged-in user. */
	private boolean session(BackendServer backend, BackendServer.Call call, JSONObject account)
			throws JSONException, BackendServer.ApiError {
		JSONObject vo = call.vo;
		// Logout ends the session by clearing call.msisdn and needs no session check.
		if (call.method.equals("logout")) {
			call.msisdn = null;
			return true;
		}
		// Methods outside this list return false before needSession(), so call() leaves them to be
		// handled elsewhere.
		if (!call.method.matches("checkSecretQuestionAndAnswer|getSecretQuestionList|setSecretQuestion|getMerchantInfo"
				+ "|getCloudBalance|changeCloudPin"))
			return false;
		// This runs before the switch, so the session requirement comes before any change to the
		// account.
		call.needSession();
		switch (call.method) {
		case "checkSecretQuestionAndAnswer":
			// The status is 0 while no secret question is set, and 1 otherwise.
			call.rs.put("status", account.getString("secretQuestion").isEmpty() ? 0 : 1);
			break;
		case "getSecretQuestionList":
			call.rs.put("securityQuestions", backend.state.getJSONArray("secretQuestions"));
			break;
		case "setSecretQuestion":
			// The question must equal one of the offered questions exactly.
			if (!contains(backend.state.getJSONArray("secretQuestions"), vo.optString("question")))
				throw new BackendServer.ApiError("2004", "Please select a secret question.");
			account.put("secretQuestion", vo.getString("question")).put("secretAnswer", vo.optString("answer").trim());
			break;
		case "getMerchantInfo":
			JSONObject merchant = merchant(backend, vo.optString("alias"));
			if (merchant == null)
				throw new BackendServer.ApiError("1", "Merchant not found.");
			for (String field : MERCHANT_FIELDS)
				if (merchant.has(field))
					call.rs.put(field, merchant.get(field));
			break;
		case "getCloudBalance":
			// The balance is reported in dollars here, while login's accountsVO reports cents.
			call.rs.put("accountSummaryVO", new JSONObject().put("availableBalance", account.getDouble("balance")));
			break;
		case "changeCloudPin":
			// Both the current and the new PIN arrive in the nonce form that the header uses.
			if (!account.getString("pin").equals(pin(backend, vo.optString("pin"))))
				throw new BackendServer.ApiError("2006", "The current PIN is incorrect.");
			String pin = pin(backend, vo.optString("newPin"));
			// The new PIN must be exactly six digits; a PIN that does not decrypt gives null and
			// fails here too.
			if (pin == null || !pin.matches("\\d{6}"))
				throw new BackendServer.ApiError("2008", "Please enter a valid 6-digit PIN.");
			account.put("pin", pin).put("temporaryPin", false);
			break;
		}
		return true;
	}

	/** Login by OTP (the one last sent) or by secure token (SHA-1 of nonce, created and the token the server gave). */
	private void login(BackendServer.Call call, JSONObject account, String msisdn, JSONObject vo)
			throws JSONException, BackendServer.ApiError {
		// Token login works only after an OTP login has stored a token. The client must send
		// base64(SHA-1(nonce + created + token)). For example, nonce "n1", created "c1" and token
		// "ab" hash the string "n1c1ab".
		if (vo.has("secureToken")) {
			String token = account.optString("secureToken");
			if (token.isEmpty() || !vo.getString("secureToken")
					.equals(sha1(vo.optString("nonce") + vo.optString("created") + token)))
				throw new BackendServer.ApiError("2009", "Your device is no longer recognised. Please log in again.");
		} else {
			checkOtp(msisdn, vo.optString("otp"));
			// Each OTP login replaces the token, so any token issued earlier stops working. The
			// token is two unpadded hex longs, at most 32 characters.
			account.put("secureToken", Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong()));
		}
		// Setting call.msisdn is what starts the session for later calls.
		call.msisdn = msisdn;
		double balance = account.getDouble("balance");
		// availBalance is in cents, rounded. For example, a balance of 25.5 gives 2550.
		call.rs.put("secureToken", account.getString("secureToken")).put("privileges", account.getJSONArray("privileges"))
				.put("registrationLevel", account.getInt("registrationLevel"))
				.put("accountSummaryVO", new JSONObject().put("availableBalance", balance))
				.put("pinStatus", new JSONObject().put("temporaryFlag", account.getBoolean("temporaryPin") ? 1 : 0))
				.put("sessionId", Long.toHexString(random.nextLong())).put("userId", msisdn)
				.put("accountsVO", new JSONArray().put(new JSONObject().put("accountNumber", msisdn)
						.put("availBalance", Math.round(balance * 100))));
	}

	private void sendOtp(BackendServer backend, String msisdn) {
		otps.put(msisdn, digits());
		backend.send("OTP", msisdn, otps.get(msisdn));
	}

	private void checkOtp(String msisdn, String otp) throws BackendServer.ApiError {
		// A missing OTP makes get() return null, which no string equals, so the call fails. A
		// wrong OTP leaves the stored one in place for another try.
		if (!otp.equals(otps.get(msisdn)))
			throw new BackendServer.ApiError("2002", "The OTP is incorrect. Please try again.");
		otps.remove(msisdn);
	}

	private String digits() {
		// The number is zero-padded to six digits. For example, 4821 becomes "004821".
		return String.format("%06d", random.nextInt(1000000));
	}

	/** The PIN inside b64(RSA_server(b64(RSA_cloud(pin)) + nonce)), or null when it doesn't decrypt or the nonce isn't ours. */
	String pin(BackendServer backend, String encrypted) {
		try {
			String inner = new String(rsa(server.getPrivate(), encrypted), StandardCharsets.UTF_8);
			// This is the base64 length of one ciphertext under the cloud key. With a 1024-bit key
			// that is 128 bytes, so 4 * ((128 + 2) / 3) = 172 characters. What follows those
			// characters is the nonce.
			int length = 4 * ((((java.security.interfaces.RSAKey) cloud.getPublic()).getModulus().bitLength() / 8 + 2) / 3);
			// The text must be longer than the cloud part and end in a nonce the backend issued.
			// Otherwise the result is null.
			if (inner.length() <= length || !backend.nonces.contains(inner.substring(length)))
				return null;
			return new String(rsa(cloud.getPrivate(), inner.substring(0, length)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	/** The PIN inside b64(RSA_server(b64(RSA_cloud(pin)))), as the registration sends it (no nonce), or null. */
	String pin(String encrypted) {
		// This variant checks no nonce. It decrypts the server layer and then the cloud layer
		// directly.
		try {
			return new String(rsa(cloud.getPrivate(), new String(rsa(server.getPrivate(), encrypted), StandardCharsets.UTF_8)),
					StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	private static byte[] rsa(Key key, String base64) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, key);
		// The MIME decoder skips line breaks and other characters outside the base64 alphabet, so
		// wrapped base64 from the client still decodes.
		return cipher.doFinal(Base64.getMimeDecoder().decode(base64));
	}

	private static String encode(Key key) {
		return Base64.getEncoder().encodeToString(key.getEncoded());
	}

	private static String sha1(String text) {
		try {
			// The digest is returned base64-encoded, the same form that login() compares against
			// the client's secureToken.
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Finds the account by exact msisdn with a linear search. A null msisdn matches nothing and
	 * returns null.
	 */
	public static JSONObject account(BackendServer backend, String msisdn) throws JSONException {
		JSONArray accounts = backend.state.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++)
			if (accounts.getJSONObject(i).getString("msisdn").equals(msisdn))
				return accounts.getJSONObject(i);
		return null;
	}

	/** The merchant counter's account by its alias or msisdn. */
	static JSONObject merchant(BackendServer backend, String alias) throws JSONException {
		JSONArray accounts = backend.state.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			// Only accounts that have an alias count as merchants. The msisdn must match exactly,
			// while the alias is compared without case.
			if (account.has("alias") && (alias.equals(account.getString("msisdn")) || alias.equalsIgnoreCase(account.getString("alias"))))
				return account;
		}
		return null;
	}

	private static boolean contains(JSONArray values, String value) throws JSONException {
		for (int i = 0; i < values.length(); i++)
			if (values.getString(i).equals(value))
				return true;
		return false;
	}
}
