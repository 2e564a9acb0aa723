/*
 * Static helpers for a wallet client's login flow. They keep per-user secure tokens and the
 * logged-in user in SharedPreferences, build UTC ISO-8601 time stamps, hash with SHA-1 and
 * RSA-encrypt PINs with public keys read from the "encryptionPreference" preferences. doDashLogin
 * ties them together. It asks getTokenDataForUser whether a token is stored, sends either a login
 * request carrying a digest of that token or an OTP request through JsonDownloadTask, and in the
 * callback writes the logged-in user, updates the DashVO singleton and starts the next activity.
 * The logged-in MSISDN is cached in Constants.loggedInUserMsisdn and otherwise read back from the
 * "CurrentUser" preferences.
 */
package com.welnozo.dash.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.welnozo.dash.android.activities.DashHomeActivity;
import com.welnozo.dash.android.activities.DashLoginActivity;
import com.welnozo.dash.android.activities.DashOtpValidationActivity;
import com.welnozo.dash.android.factory.DashVO;
import com.welnozo.dash.android.factory.StartrekApplication;
import com.welnozo.dash.android.factory.UserPermissions;
import com.welnozo.dash.android.gcm.GCMRegistrar;

import java.io.File;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDataManager {

	/**
	 * Tag for the Log.e calls in the RSA helpers and in the login response handler.
	 */
	private static final String TAG = UserDataManager.class.getSimpleName();

	static double balance=0.0;

	// Decrypts the stored token and returns a SHA-1 digest of nonce + timestamp + token
	public static HashMap<String, String> getTokenDataForUser(String userNumber, Context cont){
		// Keys in this preference file are looked up by MSISDN, and each value is the stored
		// encrypted token for that user.
		SharedPreferences users = cont.getSharedPreferences("userList_withSecTokens",  Context.MODE_PRIVATE);
		// The unchecked cast only holds if every value in this preference file is a String.
		HashMap<String,String> userMap_withToken = (HashMap<String,String>) users.getAll();
		if(userMap_withToken.containsKey(userNumber)){

			// The bytes of the stored server public key string are the key material for
			// Cyber.decryptTokenWithPublicKey.
			String publicKey = UIOperationUtils.getValueFromPreferenceName(cont, "encryptionPreference", "serverPublicKey");

			byte[] saltkey = publicKey.getBytes();

			String token = Cyber.decryptTokenWithPublicKey(userMap_withToken.get(userNumber), saltkey); 
			String currentTimeStamp = now();
			String nonce = getRandomNonce();
			// The hashed text is nonce, then timestamp, then token, joined with no separator:
			// nonce "42" and token "abc" hash "42" + timestamp + "abc". Changing the order changes
			// every digest.
			String encodedToken = getEncryptedDigest(nonce + currentTimeStamp+token);
			// getEncryptedDigest returns null when hashing fails, and the method then falls
			// through to return null.
			if(encodedToken!=null){
				// doDashLogin later adds msisdn, pushId and pushType to this map and passes it to
				// JsonUtils.createRequestJson.
				HashMap<String,String> map = new HashMap<String,String>();
				map.put("secureToken", encodedToken);
				map.put("nonce", nonce);
				map.put("created", currentTimeStamp);
				return map;
			}

		}

		// Null covers both an unknown user and a failed digest, and doDashLogin treats either as
		// "no token, request an OTP".
		return null;
	}

	/**
	 * Hashes the stored token as it is, without decrypting it first, and returns only the digest.
	 * The nonce and timestamp used are discarded, and the result is null when no token is stored
	 * for the number.
	 */
	public static String getSecurityTokenForCheckQuest(String userNumber, Context cont){
		SharedPreferences users = cont.getSharedPreferences("userList_withSecTokens",  Context.MODE_PRIVATE);
		HashMap<String,String> userMap_withToken = (HashMap<String,String>) users.getAll();
		String encodedToken = null;
		if(userMap_withToken.containsKey(userNumber)){
			String token = userMap_withToken.get(userNumber);
			String currentTimeStamp = now();
			String nonce = getRandomNonce();
			encodedToken = getEncryptedDigest(nonce + currentTimeStamp+token);
		}

		return encodedToken;
	}

	private static String getRandomNonce(){
		// The value lies in 0..999,999,999 and is not zero-padded, so the nonce is 1 to 9 digits
		// long: 7 gives "7".
		int randomInt = new SecureRandom().nextInt(1000000000);
		String randomNumString = Integer.toString(randomInt);
		return randomNumString;
	}

	/**
	 * Sends a "getPublicKeyRq" request with encryptedPin removed from its security header.
	 * JsonDownloadTask handles the reply under the root "getPublicKeyRs", and nothing is returned
	 * here.
	 */
	public static void getPublicKey(Activity activity){

		JSONObject obj1 = new JSONObject();
		JSONObject requestObj = JsonUtils.createRequestJson("getPublicKeyRq", null, null, null);

		try {
			JSONObject headerObj = requestObj.getJSONObject("header");
			JSONObject securityVOObj=headerObj.getJSONObject("securityVO");

			// If createRequestJson produced no header.securityVO, the JSONException is only
			// printed and the request goes out unchanged.
			if(securityVOObj.has("encryptedPin")){
				securityVOObj.remove("encryptedPin");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		JsonDownloadTask jd= new JsonDownloadTask(activity, Constants.GET_PUBLICKEY_HTTP_URL,"getPublicKeyRs");
		jd.execute(requestObj);
	}


	public static double roundTwoDecimals(double unrounded) {
		// Formatting with Locale.ENGLISH keeps '.' as the decimal separator so Double.valueOf can
		// parse the text back: 3.14159 becomes "3.14" and then 3.14.
		String formatedString = String.format(Locale.ENGLISH,"%.2f",unrounded);
		return Double.valueOf(formatedString);
	}

	/**
	 * Same preference file that getTokenDataForUser reads the per-user tokens from.
	 */
	public static SharedPreferences getLoginSharedPreferences(Context cont){
		return  cont.getSharedPreferences("userList_withSecTokens", Context.MODE_PRIVATE);
	}

	/**
	 * Current instant in UTC as "yyyy-MM-dd'T'HH:mm:ss'Z'", used in token digests and the security
	 * VO timestamp.
	 */
	public static String now() {		
		return fromCalendar(GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")));
	}

	/**
	 * Current UTC time plus 10 * 60000 = 600000 ms, that is ten minutes ahead.
	 */
	public static String now10Mins() {
		return fromCalendarWith10Mins(GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")));
	}

	/**
	 * Gives the same result as now10Mins, through fromAnotherCalendar.
	 */
	public static String nowCahnge() {
		return fromAnotherCalendar(GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC")));
	}

	/**
	 * Produces the same output as fromCalendarWith10Mins for the same calendar.
	 */
	public static String fromAnotherCalendar(java.util.Calendar calendar) {		
		long t = calendar.getTime().getTime();
		Date afterAddingTenMins = new Date(t + (10 * 60000));
		TimeZone tz = TimeZone.getTimeZone("UTC");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US); // Quoted "Z" to indicate UTC no timezone
		df.setTimeZone(tz);
		String nowAsISO = df.format(afterAddingTenMins);
		return nowAsISO;
	}

	public static String fromCalendarWith10Mins(java.util.Calendar calendar) {		
		java.util.Date date = calendar.getTime();

		long t = date.getTime();
		Date afterAdded10 = new Date(t + (10 * 60000));
		
		TimeZone tz = TimeZone.getTimeZone("UTC");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US); // Quoted "Z" to indicate UTC no timezone
		df.setTimeZone(tz);
		String nowAsISO = df.format(afterAdded10);
		return nowAsISO;
	}

	/**
	 * Formats any Date as a UTC ISO-8601 string in the same pattern as now().
	 */
	public static String fromDate(java.util.Date date) {		
		TimeZone tz = TimeZone.getTimeZone("UTC");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US); // Quoted "Z" to indicate UTC no timezone
		df.setTimeZone(tz);
		String nowAsISO = df.format(date);
		return nowAsISO;
	}

	/**
	 * No time zone is set on the formatter, so the fields come out in the device's default zone
	 * while still ending in a literal Z.
	 */
	public static String getStartDateForTransactionHistory(java.util.Calendar calendar) {		
		java.util.Date date = calendar.getTime();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		String nowAsISO = df.format(date);
		return nowAsISO;
	}

	public static String fromCalendar(java.util.Calendar calendar) {		
		java.util.Date date = calendar.getTime();
		TimeZone tz = TimeZone.getTimeZone("UTC");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US); // Quoted "Z" to indicate UTC no timezone
		df.setTimeZone(tz);
		String nowAsISO = df.format(date);
		return nowAsISO;
	}

	/**
	 * The parser has no zone set, so the digits are read as device-local time and the quoted 'Z'
	 * is only matched as text. Input that doesn't fit the pattern throws ParseException to the
	 * caller.
	 */
	public static Calendar toCalendar(String iso8601string)
			throws ParseException {
		Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC+8"));
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US);
		java.util.Date date = df.parse(iso8601string);            
		calendar.setTime(date);
		return calendar;
	}

	/**
	 * Any parse failure is swallowed, and the calendar still holds the current time: an empty
	 * string yields "now".
	 */
	public static Calendar toCalendarWithoutUTCwithServerDateFormate(String dt)
	{
		Calendar calendar = GregorianCalendar.getInstance();
		try
		{

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",Locale.US);
			java.util.Date date = df.parse(dt);
			calendar.setTime(date);
		}
		catch (Exception e) 
		{
		}
		return calendar;
	}

	/**
	 * Expects "dd-MM-yy HH:mm" text in the device zone, and returns the current time if parsing
	 * fails.
	 */
	public static Calendar toCalendarWithoutUTC(String dt) {
		Calendar calendar = GregorianCalendar.getInstance();
		try {
			SimpleDateFormat df = new SimpleDateFormat("dd-MM-yy HH:mm",Locale.US);
			java.util.Date date = df.parse(dt);
			calendar.setTime(date);
		} catch (Exception e) {
		}
		return calendar;
	}

	/**
	 * Parses with toCalendar, adds 8 hours, adds the raw offset of the calendar's own zone, then
	 * formats in the device default zone on a 12-hour clock with AM/PM. A string that toCalendar
	 * can't parse gives "".
	 */
	public static String getLocalTimeFromISOString(String date) {

		String dateAsString = "";
		try {
			Calendar targetDate = toCalendar(date);
			targetDate.add(Calendar.HOUR_OF_DAY, 8);
			DateFormat df = new SimpleDateFormat("dd/MM/yyyy hh:mm a",Locale.US);
			df.setTimeZone(TimeZone.getTimeZone("GMT-8"));
			targetDate.setTimeInMillis(targetDate.getTimeInMillis()+targetDate.getTimeZone().getRawOffset());
			dateAsString = new SimpleDateFormat("dd/MM/yyyy hh:mm a",Locale.US).format(targetDate.getTime());
			df.format(targetDate.getTime());

		} catch (ParseException e) {
		}

		return dateAsString;
	}

	/**
	 * Current time shown at a fixed GMT+8 offset on a 24-hour clock, whatever the device's zone.
	 */
	public static String getCurrentLocalTimeString() {

		Date current = new Date();
		DateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm",Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		String dateAsString = df.format(current);

		return dateAsString;
	}

	public static String getEncryptedDigest(String token) {

		String digest = null;
		try {
			// NO_WRAP keeps the Base64 on one line. A 20-byte SHA-1 digest becomes 28 characters.
			digest = Base64.encodeToString(getMessageDigestInBytes(token), Base64.NO_WRAP);
		} catch (NullPointerException e) {
		}


		return digest;
	}

	public static byte[] getMessageDigestInBytes(String token) {

		MessageDigest md = null;
		try {
			// If SHA1 is unavailable, md stays null and the method returns null.
			md = MessageDigest.getInstance("SHA1");
		} catch (NoSuchAlgorithmException e) {}
		byte[] result = null;
		if (null != md) {
			// getBytes uses the platform default charset, which on Android is UTF-8.
			md.update(token.getBytes());
			result = md.digest();
		}
		return result;
	}

	/**
	 * Encrypts the PIN with the cloud public key and saves that Base64 ciphertext. It then
	 * encrypts the ciphertext text again with the server public key and returns the result. Any
	 * failed step leaves null for the later steps.
	 */
	public static String getBase64EncryptedPin(Context cntxt, String pin, boolean onlyCloud){

		SharedPreferences sharedPreferences = cntxt.getSharedPreferences("userList_withSecTokens", 0);

		String publicKey = UIOperationUtils.getValueFromPreferenceName(cntxt, "encryptionPreference", "serverPublicKey");
		String cloudKey = UIOperationUtils.getValueFromPreferenceName(cntxt, "encryptionPreference", "cloudPublicKey");

		String encryptedPinByCloudPublicKey = null;
		String encryptedPin = null;

		if(cloudKey != null)
		{
			try {
				encryptedPinByCloudPublicKey = getRSAEncryptText(pin, cloudKey);

			} catch (Exception e) {}
		}

		if(encryptedPinByCloudPublicKey != null)
		{
			// The saved value is what createSecVoJSON reads back under
			// "encryptedPinWithCloudPublicKey".
			UIOperationUtils.saveValueToPreferenceName(cntxt, "encryptionPreference", "encryptedPinWithCloudPublicKey", encryptedPinByCloudPublicKey);

		}
		if(publicKey != null)
		{
			try {
				// If the cloud step failed, a null is passed here, getRSAEncryptText catches the
				// resulting exception, and null is returned.
				encryptedPin = getRSAEncryptText(encryptedPinByCloudPublicKey, publicKey);

			} catch (Exception e) {}
		}

		return encryptedPin;
	}

	/**
	 * Like getBase64EncryptedPin, but the server key encrypts the cloud ciphertext followed by the
	 * stored nonce, and nothing is saved. Null is returned when either part is missing or empty.
	 */
	public static String getBase64EncryptedPinWithNonce(Context cntxt, String pin){

		SharedPreferences sharedPreferences = cntxt.getSharedPreferences("userList_withSecTokens", 0);

		String publicKey = UIOperationUtils.getValueFromPreferenceName(cntxt, "encryptionPreference", "serverPublicKey");
		String cloudKey = UIOperationUtils.getValueFromPreferenceName(cntxt, "encryptionPreference", "cloudPublicKey");

		String encryptedPinByCloudPublicKey = null;
		String encryptedPin = null;

		if(cloudKey != null)
		{
			try {
				encryptedPinByCloudPublicKey = getRSAEncryptText(pin, cloudKey);

			} catch (Exception e) {}
		}

		String nonceForSecurityVO = UIOperationUtils.getValueFromPreferenceName(cntxt, "encryptionPreference", "nonceForSecurityVO");

		if(encryptedPinByCloudPublicKey != null && encryptedPinByCloudPublicKey.length() > 0 && nonceForSecurityVO != null &&
				nonceForSecurityVO.length() > 0)
		{
			// The order is ciphertext first, then nonce, the same join that createSecVoJSON uses.
			String tobeEncryptedText = encryptedPinByCloudPublicKey + nonceForSecurityVO;

			encryptedPin = getRSAEncryptText(tobeEncryptedText, publicKey);
		}

		return encryptedPin;
	}


	/**
	 * The key must be Base64 of an X.509 SubjectPublicKeyInfo encoding. The output is Base64
	 * without line breaks. A null key returns null without logging, and any other failure is
	 * logged and returns null.
	 */
	public static String getRSAEncryptText(String dataToEncrypt, String key)
	{
		String encryptedText = null;

		if(key != null)
		{
			byte[] sigBytes2 = Base64.decode(key, Base64.DEFAULT);

			KeyFactory kf;
			try {
				kf = KeyFactory.getInstance("RSA");
				X509EncodedKeySpec pubKeySpec = new X509EncodedKeySpec(sigBytes2);
				PublicKey pub = kf.generatePublic(pubKeySpec);
				byte[] encryptValue = getEncryptedByteArray(pub, dataToEncrypt);

				// If getEncryptedByteArray returned null, encoding throws, the generic catch below
				// logs it, and null is returned.
				encryptedText = Base64.encodeToString(encryptValue, Base64.NO_WRAP);

			} catch (NoSuchAlgorithmException e) {
				Log.e(TAG, "RSA encryption failed", e);
			}
			catch (InvalidKeySpecException e) {
				Log.e(TAG, "RSA encryption failed", e);
			}
			catch (Exception e){
				Log.e(TAG, "RSA encryption failed", e);
			}
		}

		return encryptedText;
	}

	public static long getRandomNumber(){

		Random rand = new SecureRandom();
		// nextInt(9900001) yields 0..9900000, so adding 100000 gives 100000..10000000 inclusive.
		long randomNum = rand.nextInt((10000000-100000) + 1) + 100000;

		return randomNum;
	}

	/**
	 * Encrypts in a single RSA PKCS#1 v1.5 block, so the data's bytes must fit in the key size
	 * minus 11 bytes: 245 bytes for a 2048-bit key. A longer input, or any cipher failure, returns
	 * null. A null data string throws before the try.
	 */
	public static byte[] getEncryptedByteArray(
			Key publicKey, String data) {

		byte[] byteData = data.getBytes();
		byte[] encryptedByteData = null;
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

			cipher.init(Cipher.ENCRYPT_MODE, publicKey);
			encryptedByteData = cipher.doFinal(byteData);
		} catch(NoSuchAlgorithmException e)
		{

		}catch (NoSuchPaddingException e) {

		} catch (InvalidKeyException e) {

		} catch (IllegalBlockSizeException e) {

		} catch (BadPaddingException e) {

		}
		return encryptedByteData;
	}


	//builds an RSA public key from the given modulus and exponent
	//and encrypts the text with it.
	//both modulus and expo have to be passed as hex values.
	public static String getEncrypted2FaPassword(String text,  String modulus, String expo){
		// Both values are parsed as base-16 text, so exponent "10001" becomes 65537. Non-hex text
		// throws NumberFormatException, which this method doesn't catch.
		BigInteger mod = new BigInteger(modulus,16);
		BigInteger exo = new BigInteger(expo,16);

		PublicKey pubKey = geneartePublicKey(mod, exo);

		if(null!=pubKey){
			// Null results from key building or encryption make the method return null.
			byte[] bytes = getEncryptedByteArray(pubKey, text);
			if(null!=bytes){
				return bytesToHex(bytes);
			}
		}
		return null;
	}

	//converts each byte of the array into two hex characters.
	public static String bytesToHex(byte[] bytes) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			// Masking with 0xFF maps a negative byte to 0..255, so -1 gives "ff". A single digit
			// gets a leading '0', so 10 gives "0a", and the output is two lowercase hex characters
			// per byte.
			String hex = Integer.toHexString(0xFF & bytes[i]);
			if( hex.length() == 1 ){
				result.append('0');
			}
			result.append(hex);
		}
		return result.toString();
	}

	//generate the public key
	//we have used RSA algorithm....so we generating based on that 
	// used RsaPublcKeSpec for generating the pubic key.
	//as a key generator we are using KeyFactory.
	public static PublicKey geneartePublicKey(BigInteger modulus, BigInteger expo) {
		// Returns null if the RSA factory is unavailable or the spec is rejected.
		RSAPublicKeySpec keySpec = new RSAPublicKeySpec(modulus, expo);
		PublicKey pubKey = null;
		try {
			KeyFactory fact = KeyFactory.getInstance("RSA");
			pubKey = fact.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException e) {

		} catch (InvalidKeySpecException e) {

		} 
		return pubKey;

	}

	public static boolean clearPrefs(SharedPreferences userData) {
		SharedPreferences.Editor keydataEditor = userData.edit();
		keydataEditor.clear();        
		// commit writes synchronously and reports whether the write succeeded.
		return keydataEditor.commit();
	}

	/**
	 * Writes every pair in one commit, overwriting keys that already exist and leaving other keys
	 * in place.
	 */
	public static boolean writeUserInfoToPref(HashMap<String, String> locPairs, SharedPreferences userData) {

		SharedPreferences.Editor keydataEditor = userData.edit();
		for (String key : locPairs.keySet()) {
			keydataEditor.putString(key, locPairs.get(key));
		}            
		return keydataEditor.commit();
	}

	public static boolean removeUserInfoFromPref(String msisdn, SharedPreferences userData) {

		SharedPreferences.Editor keydataEditor = userData.edit();

		// Only a key holding a String value is removed. An absent key returns false without
		// writing.
		if(userData.getString(msisdn, null)!=null){
			keydataEditor.remove(msisdn);            
			return keydataEditor.commit();
		} else {
			return false;
		}
	}

	/**
	 * Removes each key that isItMsisdnKey accepts, committing after each removal, and returns
	 * false whenever it completes.
	 */
	public static boolean removeAllMSIDNFromPref(SharedPreferences userData){

		SharedPreferences.Editor keydataEditor = userData.edit();

		Map<String,String> keyMaps = (Map<String, String>) userData.getAll();
		for (Map.Entry<String,String> entry : keyMaps.entrySet()) {

			if(isItMsisdnKey(entry.getKey())){
				keydataEditor.remove(entry.getKey());
				keydataEditor.commit();
			}
		}

		return false;
	}

	public static boolean isItMsisdnKey(String userDataKey){

		// Every key except "publicKey" and "isFirstLogin", compared ignoring case, is treated as
		// an MSISDN.
		return !userDataKey.equalsIgnoreCase("publicKey") && !userDataKey.equalsIgnoreCase("isFirstLogin");

	}

	/**
	 * The result always has "timestamp". "encryptedPin" is added only when both a cloud-encrypted
	 * PIN and a nonce are stored and server-key encryption succeeds. Calling this also fills the
	 * Constants cache through getLoggedInUser.
	 */
	public static JSONObject createSecVoJSON(Context cxt) {
		String loggedinuser = getLoggedInUser(cxt);
		JSONObject secVOJson = new JSONObject();
		String deviceId = getDeviceID(cxt);
		String tStamp = now();
		String deviceName = Build.MODEL;
		try {
			secVOJson.put("timestamp", tStamp);
			// This reads the value that getBase64EncryptedPin saves.
			String userEncryptedPin = UIOperationUtils.getValueFromPreferenceName(cxt, "encryptionPreference", "encryptedPinWithCloudPublicKey");
			String nonceForSecurityVO = UIOperationUtils.getValueFromPreferenceName(cxt, "encryptionPreference", "nonceForSecurityVO");


			if(userEncryptedPin != null && userEncryptedPin.length() > 0 && nonceForSecurityVO != null &&
					nonceForSecurityVO.length() > 0)
			{

				// The server key encrypts the cloud ciphertext followed by the nonce, the same
				// join as getBase64EncryptedPinWithNonce.
				String tobeEncryptedText = userEncryptedPin + nonceForSecurityVO;

				String serverPublicKey = UIOperationUtils.getValueFromPreferenceName(cxt, "encryptionPreference", "serverPublicKey");

				String encryptedPin = getRSAEncryptText(tobeEncryptedText, serverPublicKey);

				if(encryptedPin != null && encryptedPin.length() > 0)
				{
					secVOJson.put("encryptedPin", encryptedPin);
				}
			}

		} catch (JSONException e) {
		}
		return secVOJson;
	}

	/**
	 * Builds the same JSON as createSecVoJSON, except that it does not look up the logged-in user.
	 */
	public static JSONObject createSecVoJSONCheck(Context cxt, String phonenumber) {
		JSONObject secVOJson = new JSONObject();
		String deviceId = getDeviceID(cxt);
		String tStamp = now();
		String deviceName = Build.MODEL;
		try {
			secVOJson.put("timestamp", tStamp);
			String userEncryptedPin = UIOperationUtils.getValueFromPreferenceName(cxt, "encryptionPreference", "encryptedPinWithCloudPublicKey");
			String nonceForSecurityVO = UIOperationUtils.getValueFromPreferenceName(cxt, "encryptionPreference", "nonceForSecurityVO");


			if(userEncryptedPin != null && userEncryptedPin.length() > 0 && nonceForSecurityVO != null &&
					nonceForSecurityVO.length() > 0)
			{

				String tobeEncryptedText = userEncryptedPin + nonceForSecurityVO;

				String serverPublicKey = UIOperationUtils.getValueFromPreferenceName(cxt, "encryptionPreference", "serverPublicKey");

				String encryptedPin = getRSAEncryptText(tobeEncryptedText, serverPublicKey);

				if(encryptedPin != null && encryptedPin.length() > 0)
				{
					secVOJson.put("encryptedPin", encryptedPin);
				}
			}

		} catch (JSONException e) {
		}
		return secVOJson;
	}

	public static String getDeviceID(Context cx) {
		TelephonyManager tManager = (TelephonyManager) cx.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the device identifier from TelephonyManager.getDeviceId.
		String uid = tManager.getDeviceId();
		return uid;
	}

	public static String getLoggedInUser(Context ctx) {

		// A non-empty cached value skips the preference read and the decryption.
		if(!Constants.loggedInUserMsisdn.equals("")) {
			return Constants.loggedInUserMsisdn;
		}
		else {
			SharedPreferences spf = ctx.getSharedPreferences("CurrentUser", 0);

			String encryptedString = spf.getString("loggedInUser", "");

			String decryptedString = "";
			decryptedString = Cyber.decrypt(encryptedString);

			// A failed decryption is cached as "", so the next call tries the preferences again.
			if(decryptedString == null)
			{
				decryptedString = "";
			}

			Constants.loggedInUserMsisdn=decryptedString;
			return decryptedString;
		}
	}


	/**
	 * Drops a leading "65" from both numbers before comparing ignoring case, so "6581234567" and
	 * "81234567" count as equal.
	 */
	public static boolean isEqualToLoggedInMsisdn(Context ctx, String msisdn) {
		String loggedinUser = getLoggedInUser(ctx);
		if(msisdn.startsWith("65")){
			msisdn= msisdn.substring(2);
		}
		if(loggedinUser.startsWith("65")){
			loggedinUser= loggedinUser.substring(2);
		}
		return(msisdn.equalsIgnoreCase(loggedinUser));

	}


	public static String getLoggedInUserEncryptedPin(Context context){
		SharedPreferences spf = context.getSharedPreferences("CurrentUser", 0);
		// Returns the pin value that writeLoggedInUser stored, which doDashLogin passes as its
		// encryptedPin argument, or "" if none is stored.
		return spf.getString("pin", "");
	}

	/**
	 * Updates the in-memory cache first, sets "islogin" in the default preferences, then rewrites
	 * "CurrentUser" with the encrypted MSISDN and pin. It then either replaces or empties
	 * "lastLoggedInUser", and returns true whenever it completes.
	 */
	public static boolean writeLoggedInUser(Context context, String userMsisdn, String pin, boolean saveToLastLogin) {

		Constants.loggedInUserMsisdn=userMsisdn;


		SharedPreferences timesofLogin=PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor prefsEditor = timesofLogin.edit();
		prefsEditor.putBoolean("islogin", true);
		prefsEditor.commit();

		String encryted = Cyber.encrypt(userMsisdn);
		SharedPreferences currentUserPrefs = context.getSharedPreferences("CurrentUser", 0);
		HashMap<String,String> currentUser = new HashMap<String,String>();
		currentUser.put("loggedInUser", encryted);
		currentUser.put("pin", pin);
		// Clearing first leaves "CurrentUser" holding only these two keys. Clearing and writing
		// are two separate commits.
		clearPrefs(currentUserPrefs);
		writeUserInfoToPref(currentUser, currentUserPrefs);

		SharedPreferences lastLoggedInUserPrefs = context.getSharedPreferences("lastLoggedInUser", 0);
		if(saveToLastLogin) {
			HashMap<String,String> lluser = new HashMap<String,String>();
			lluser.put("lastLoggedInUser", encryted);
			clearPrefs(lastLoggedInUserPrefs);
			writeUserInfoToPref(lluser, lastLoggedInUserPrefs);
		}
		else {
			// Not remembering the user also erases any user remembered earlier.
			clearPrefs(lastLoggedInUserPrefs);
		}
		return true;
	}


	public static String getLastLoggedInUser(Context context) {
		SharedPreferences spf = context.getSharedPreferences("lastLoggedInUser", 0);
		String encryptedString = spf.getString("lastLoggedInUser", null);
		// When nothing is stored, null is handed to Cyber.decrypt.
		String llUser = Cyber.decrypt(encryptedString);


		return llUser;
	}


	// Returns 1 for wifi, 0 for mobile data, -1 otherwise
	public static int getConnectedNetworkType(Activity act){

		int networkType = -1;

		// Going through checkConnectivity means an offline device also gets the error dialog.
		if(checkConnectivity(act, null)) {

			ConnectivityManager connec =  (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = connec.getActiveNetworkInfo();

			// getActiveNetworkInfo is non-null here because checkConnectivity already returned
			// false for null. Types other than wifi and mobile keep -1.
			if(info.getType() == ConnectivityManager.TYPE_WIFI){
				networkType = 1;
			} else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
				networkType = 0;
			}

			return networkType;
		}
		return networkType;

	}

	// Shows an error dialog and optionally logs to file when there is no connection
	public static boolean checkConnectivity(Activity act, File networkLogsFile) {

		boolean networkAvailable = true;

		ConnectivityManager connec =  (ConnectivityManager)act.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connec.getActiveNetworkInfo();

		// A network that is still connecting counts as available.
		if (info == null || !info.isConnectedOrConnecting()) {
			UIOperationUtils.showDialog(act, Constants.getPreference("no_network_available_error"), "Error"); 
			networkAvailable = false;
			if(networkLogsFile != null) {
				// The log line is the current date-time in LONG/MEDIUM style, then ": ", then the
				// no-network message.
				LogUtils.appendLogsToTextFile(new StringBuilder(
						DateFormat.getDateTimeInstance(DateFormat.LONG,
								DateFormat.MEDIUM).format(new Date()))
								.append(": ")
								.append(Constants.getPreference("no_network_available_error")).toString(),networkLogsFile);
			}			
		}
		return networkAvailable;
	}

	public static boolean isApplicationBroughtFromBackground(Context applicationContext){

		// Reads a boolean flag kept elsewhere through UIOperationUtils.
		boolean flag = UIOperationUtils.getBooleanPreferences(applicationContext, "AppInBackground");
		return flag;

	}

	public static boolean isApplicationSessionActive(Context applicationContext){

		// Reads the session flag the same way as the background flag above.
		boolean flag = UIOperationUtils.getBooleanPreferences(applicationContext, "AppSessionActive");
		return flag;
	}

	public static boolean doDashLogin(String mPhonenumber,String mPinText, final String encryptedPin,final boolean saveToLastLogin,final Activity mActivity){

		// Numbers are keyed and sent with the 65 prefix, so "81234567" becomes "6581234567".
		if(!mPhonenumber.startsWith("65")) {
			mPhonenumber = "65" + mPhonenumber;
		}

		final String phoneNumberSent = mPhonenumber;

		boolean requestSent = true;

		// The request goes ahead when a pre-encrypted PIN is given or the typed PIN is exactly 6
		// characters.
		if(mPhonenumber!=null && ((encryptedPin!=null)||mPinText.length()==6)){

			final Activity currentActivity=mActivity;

			// Accepts an optional "+", then "65", then 8 or 9, then 7 more digits. "6591234567"
			// passes, while "6561234567" shows "Invalid Mobile Number".
			if (mPhonenumber.matches("^(^[\\+]?65)?[89]\\d{7}$")) {

				final String finalMsisdn = mPhonenumber;

				// The token lookup uses the prefixed number, which must match the key under which
				// the token was stored.
				HashMap<String,String> secTokenData = getTokenDataForUser(mPhonenumber, mActivity);
				JSONObject loginRequestJson =  new JSONObject();

				String urlForMSISDN = null;

				// With no cached push id, the app reads the existing GCM registration or starts a
				// new one. Registration is asynchronous, so pushId in this request may still be
				// empty.
				if(DashVO.getInstance().getGCMRegId().equals("")){
					GCMRegistrar.setRegisteredOnServer(mActivity.getApplicationContext(), false);
					final String regId = GCMRegistrar.getRegistrationId(mActivity.getApplicationContext());
					if (regId.equals("")) {
						// Registers the device with GCM.
						GCMRegistrar.register(mActivity.getApplicationContext(), "YOUR_GCM_SENDER_ID");

					} else {
						// Device is already registered on GCM.
						DashVO.getInstance().setGCMRegId(regId);
					}
				}

				// With a stored token, a loginWalletClientRq is sent carrying the digest data plus
				// msisdn, pushId and pushType.
				if (secTokenData != null) {

					secTokenData.put("msisdn", mPhonenumber);
					secTokenData.put("pushId", DashVO.getInstance().getGCMRegId());
					secTokenData.put("pushType", "GCM");

					// This refreshes the saved cloud-encrypted PIN before the request is built, so
					// anything reading that saved value while building it, such as
					// createSecVoJSON, sees this PIN.
					UserDataManager.getBase64EncryptedPin(mActivity, mPinText, true);

					loginRequestJson = JsonUtils.createRequestJson("loginWalletClientRq", null, secTokenData, mActivity);
					urlForMSISDN = Constants.LOGIN_WALLET_HTTP_URL;
				} else if (secTokenData == null) {
					HashMap<String, String> reuqestParams = new HashMap<String, String>();
					reuqestParams.put("msisdn", mPhonenumber);
					loginRequestJson = JsonUtils.createRequestJson("requestOtpRq", reuqestParams, null, null);

					try {
						JSONObject headerObj = loginRequestJson.getJSONObject("header");
						JSONObject securityVOObj=headerObj.getJSONObject("securityVO");

						if(securityVOObj.has("encryptedPin")){
							securityVOObj.remove("encryptedPin");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					urlForMSISDN = Constants.REQUEST_OTP_HTTP_URL;
				}



				JsonDownloadTask.JsonTaskCallbackInterface jsonTaskCallback =new JsonDownloadTask.JsonTaskCallbackInterface() {

					@Override
					public void onTaskFail(JSONObject resultJson, String responseRootNode) {
					}

					@Override
					public void onTaskSuccess(JSONObject loginJsonResponse, String responseRootNode) {
						try {

							final JSONObject postLoginResponse = loginJsonResponse;
							boolean isTempPin = false;
							// An info message present in a non-null response ends the handling in
							// the else branch below. Otherwise the OTP and status parts are
							// checked for something to show.
							if(postLoginResponse == null || !UIOperationUtils.isInfoMessagePresent("loginWalletClientRs", postLoginResponse)) {
								try{

									// A popup appears if the OTP response has an expiry time, or,
									// when there is no OTP response, if the status has a
									// description. Either popup ends the callback.
									if(postLoginResponse.has(Constants.JSON_REQUESTOTP_RESPONSE)){

										JSONObject otpResponse = postLoginResponse.getJSONObject(Constants.JSON_REQUESTOTP_RESPONSE);


										if(otpResponse != null && otpResponse.has("otpExpiryTime") && otpResponse.get("otpExpiryTime")!= null){

											// Shows the OTP expiry time converted to local time
											String versionStr="";
											PackageInfo info = null;
											try {
												info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);

												versionStr = "(V"+info.versionName+")";
											} catch (PackageManager.NameNotFoundException e) {
												versionStr ="";
												e.printStackTrace();
											}

											String infoMessage = Constants.getPreference("info_message");
											String expiryOTPTimeMessage = Constants.getPreference("expiry_otp_login_time_message");
											// The message is the info text, the app version as
											// "(V<versionName>)", the expiry text and the expiry
											// converted by getLocalTimeFromISOString. A non-empty
											// pin, or else otp, is appended after "kuang".
											String message = infoMessage+" "+versionStr+". "+expiryOTPTimeMessage+" "+ UserDataManager.getLocalTimeFromISOString(otpResponse.get("otpExpiryTime").toString());
											if(otpResponse.has("pin")){
												String pinValue = "";
												pinValue = otpResponse.getString("pin");
												if(!pinValue.equals("")){
													message = message+"kuang"+pinValue;
												}

											} else if(otpResponse.has("otp")){
												String otpValue = "";
												otpValue = otpResponse.getString("otp");
												if(!otpValue.equals("")){
													message = message+"kuang"+otpValue;
												}

											}

											UIOperationUtils.showPopUpDialogToNavigatetoPreviousScreen(mActivity, message, 0, mActivity, "msg");
											return;
										}

									} else if(postLoginResponse.has(Constants.JSON_STATUS)){

										JSONObject statusResponse = postLoginResponse.getJSONObject(Constants.JSON_STATUS);


										if(statusResponse != null && statusResponse.has("statusDsc") && statusResponse.get("statusDsc")!= null){

											// The message is statusDsc, then ". ", then statusInf.
											String message = new StringBuilder(statusResponse.get("statusDsc").toString()).append(". ").append(statusResponse.getString("statusInf")).toString();

											UIOperationUtils.showPopUpDialogToNavigatetoPreviousScreen(mActivity, message, 0, mActivity, "msg");
											return;
										}

									}

								} catch (Exception e){
									Log.e(TAG, "Unable to read login response", e);
								}

							}
							else {
								UIOperationUtils.isInfoMessagePresent("loginWalletClientRs", postLoginResponse);
								return;
							}


							boolean requestOTPStatusCodeToBeDisplayed = false;

							// A successful OTP request is treated as a login with a temporary pin
							if(!postLoginResponse.isNull(Constants.JSON_REQUESTOTP_RESPONSE) &&  !loginJsonResponse.isNull(Constants.JSON_STATUS)){

								postLoginResponse.put(Constants.JSON_LOGINWALLET_RESPONSE, new JSONObject());
								postLoginResponse.getJSONObject(Constants.JSON_LOGINWALLET_RESPONSE).put(Constants.JSON_TEMPORARY_PIN, 1);

								requestOTPStatusCodeToBeDisplayed = true;
							}

							if(postLoginResponse!=null && postLoginResponse.has(Constants.JSON_STATUS)){
								//IF THE AUTHENTICATION IS SUCCESS
								if((postLoginResponse.getJSONObject("status").getString("statusCde").equalsIgnoreCase("0"))){


									if(postLoginResponse.has(Constants.JSON_LOGINWALLET_RESPONSE)){

										JSONObject privileges = postLoginResponse.getJSONObject(Constants.JSON_LOGINWALLET_RESPONSE);
										// The flag counts whether the server sent it as the number
										// 1 or the string "1".
										if(privileges.has(Constants.JSON_TEMPORARY_PIN))
											if(privileges.get(Constants.JSON_TEMPORARY_PIN).equals(1) ||privileges.get(Constants.JSON_TEMPORARY_PIN).equals("1")){
												isTempPin = true;
											}
										DashVO.getInstance().getServerDateObject().setSessionId(privileges.optString("sessionId"));
										DashVO.getInstance().getServerDateObject().setUserId(privileges.optString("userId"));

										UserDataManager.writeLoggedInUser(mActivity.getApplicationContext(), finalMsisdn, encryptedPin, saveToLastLogin);

										// A positive current balance is kept as the last balance
										// before it is replaced.
										if(DashVO.getInstance().getBalVO().getBalance()>0.0)
											DashVO.getInstance().getBalVO().setLastBalance(DashVO.getInstance().getBalVO().getBalance());

										if(!isTempPin) {
											// The balance comes from availBalance of the first
											// account divided by 100, so 12345 becomes 123.45.
											// Temporary-PIN logins skip this and are not marked as
											// logged in here.
											DashVO.getInstance().getBalVO().setBalance(Double.valueOf(privileges.getJSONArray("accountsVO").getJSONObject(0).get("availBalance").toString())/100);
											DashVO.getInstance().setBalDetAvail(true);
											DashVO.getInstance().setLoggedIn(true);
											DashVO.getInstance().setDashAccountsNumberKuang(privileges.getJSONArray("accountsVO"));
										}
									}


									// An "encPin" in the response routes to the login screen with
									// the PIN, MSISDN and auth token. A missing authToken throws
									// JSONException, which the catch below prints. Both routes
									// finish the current activity, and a non-zero status code
									// changes no screen.
									if(loginJsonResponse.has("encPin")){
										String eNC_PIN=loginJsonResponse.get("encPin").toString();
										Intent intent = new Intent(currentActivity, DashLoginActivity.class);
										intent.putExtra("from", "LoginSet1");
										intent.putExtra("eNC_PIN", eNC_PIN);
										intent.putExtra("msisdn", finalMsisdn);
										intent.putExtra("authtoken", loginJsonResponse.get("authToken").toString());
										currentActivity.startActivity(intent);
										currentActivity.finish();
									} else{
										Intent intent = new Intent(currentActivity, DashHomeActivity.class);
										currentActivity.startActivity(intent);
										currentActivity.finish();
									}
								}


							} else {
								// A response without a status opens OTP validation, passing the
								// plain typed PIN and the raw response under its root node name.
								mActivity.startActivity(new Intent(mActivity, DashOtpValidationActivity.class).putExtra("isInLoginFlow", true)
										.putExtra("msisdn", finalMsisdn).putExtra("pin", mPinText).putExtra("rememberMe", saveToLastLogin)
										.putExtra(responseRootNode, loginJsonResponse.toString()));
							}

						}
						catch(JSONException je){
							je.printStackTrace();
						}

					}


				};

				// Each branch above sets the URL, and the expected response root matches the
				// request type chosen.
				if(urlForMSISDN!=null){
					JsonDownloadTask jd= new JsonDownloadTask(mActivity, urlForMSISDN, secTokenData!=null?"loginWalletClientRs":"requestOtpRs");
					jd.setJsonTaskCallbackInterfact(jsonTaskCallback);
					jd.execute(loginRequestJson);
				}
			} else {
				UIOperationUtils.showDialog(mActivity, "Invalid Mobile Number", "Error");
				requestSent = false;
			}
		} else {
			UIOperationUtils.showDialog(mActivity, "Enter valid credentials", "Error");
			requestSent = false;
		}



		// True only says a request was dispatched. The outcome arrives later in the callback.
		return requestSent;


	}

	public static void setUserPriviliges(JSONObject response, Activity activity) {

		JSONArray priviliges=null;
		try{
			// A response without loginWalletClientRs.privileges leaves the app's current
			// privileges untouched.
			priviliges = response.getJSONObject("loginWalletClientRs").getJSONArray("privileges");
		}catch(JSONException je){
			priviliges =null;
		}
		if(priviliges!=null){
			ArrayList<String> list = new ArrayList<String>();

			// Privileges are collected starting from the "Enable_MW2" entry
			boolean enabled = false;
			// Entries are collected from the first "Enable_MW2", inclusive, to the end.
			// ["A","Enable_MW2","B"] gives ["Enable_MW2","B"], and a list without it yields an
			// empty set that still replaces the current privileges.
			for (int i=0;i<priviliges.length();i++){
				try {
					if(priviliges.getString(i).equalsIgnoreCase("Enable_MW2")){
						enabled =true;
					}
					if(enabled){
						list.add(priviliges.getString(i));
					}
				} catch (JSONException e) {
				}
			}
			// The cast requires the application object to be a StartrekApplication.
			StartrekApplication app = ((StartrekApplication) activity.getApplicationContext());
			app.setUserPrivileges(UserPermissions.getPermissionsInstance(list));

		}
	}

	public static boolean isTemporaryPin(JSONObject response, String responseRootNode){
		int tempPinFlag=-1;
		try {

			// A missing root, pinStatus or temporaryFlag leaves -1. getInt also accepts the string
			// "1", so only a value of 1 returns true.
			tempPinFlag = response.getJSONObject(responseRootNode).getJSONObject("pinStatus").getInt("temporaryFlag");
		} catch (JSONException e) {
		}
		return(tempPinFlag==1);
	}

}
