/*
 * Holds the app's shared static state and fixed keys: environment flags, endpoint URLs built from
 * a base URL, JSON and SOAP message names, preference keys and limits. setupValuesFromXml starts a
 * background task that reads the bundled raw config to pick the environment and version string.
 * The task then fetches the server config XML, or reads a bundled asset copy if that fails.
 * parseXML copies that XML's items into default SharedPreferences, and non-empty preferences then
 * override the endpoint fields, with remapUrlWithBaseUrl rebuilding the derived URLs.
 * getPreference, the date-window checks and the preference writers all reach storage through the
 * static mContext, which setUpContext or setupValuesFromXml sets.
 */
package com.welnozo.dash.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.WelcomeScreenActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static-only holder: every member is static, and most non-final fields are rewritten at run time
 * by setupValuesFromXml, so readers see different values before and after that task finishes.
 */
public final class Constants {
	/**
	 * Environment switch: setupValuesFromXml sets it from the raw config, and every ternary that
	 * builds a URL or picks an asset name tests it first.
	 */
	public static boolean isUAT = false;
	/**
	 * In this class it is only read; when isUAT is false it selects the second branch of each URL
	 * ternary.
	 */
	public static boolean isBRT = false;
	public static boolean isPROD = true;
	/**
	 * Filled with the text between the first version tags of the bundled raw config.
	 */
	public static String versionToShow = "";
	public static boolean shouldShowHongBaoToast = false;
	/**
	 * When false, setupValuesFromXml builds its client with getNewHttpClient instead of a plain
	 * DefaultHttpClient; the task sets it false when the raw config marks UAT and never sets it
	 * back to true.
	 */
	public static boolean isValidCertificateRequired = true;
	public static String loggedInUserMsisdn = "";

	/**
	 * Last screen capture made by loadBitmapFromView; it keeps its old value when a capture fails.
	 */
	public static Bitmap backgroundImg = null;

	public static int lastIndexClickedFromHomeMenu = 0;

	public static HashMap<String, String> txnConversation = new HashMap<String, String>();

	/**
	 * Shared by savePreferences, getPreference, the date-window checks and the download task, so
	 * it has to be set before any of them run.
	 */
	public static Context mContext;

	public static JSONObject dataForHongBaoToast;

	/**
	 * Throws on any call, including through reflection, so no instance can exist.
	 */
	private Constants() {
		throw new AssertionError();
	}

	/**
	 * Writes one string to the default preferences and commits synchronously; parseXML calls it
	 * once per config item, so each item costs one blocking disk write on the calling thread.
	 */
	public static void savePreferences(String key, String value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Never returns null: the result is the stored value, or "" from getDefaultValue, or "" when
	 * any step throws (for example when mContext is not set). A few keys get built-in text when
	 * they read empty. For example, if "password_match_phone" was never saved, getString yields
	 * "", and that is replaced by the fixed sentence below.
	 */
	public static String getPreference(String key) {
		String value = "";
		try {
			SharedPreferences settings = PreferenceManager
					.getDefaultSharedPreferences(mContext);

			// getDefaultValue gives "" for every key, so a missing key and a stored empty string
			// look the same from here on.
			value = settings.getString(key, getDefaultValue(key));
			// filler data in case the xml file download failed
			if (key.equals("password_stregth_low") && value.equals("")) {
				value = "Password should not be consecutive numbers or repeating numbers.\n(It should not be like 111111 or 123456.)";
			} else if (key.equals("password_match_phone") && value.equals("")) {
				value = "Password can not be part of your mobile number.";
			}

			// The festive-only fallbacks apply only inside the stored festive date window, and
			// this parses the stored festive JSON again on each lookup.
			if (Constants.isFestiveSeasonAssestsRequired()) {
				if (key.equals("hongbao_to_friend_or_key") && value.equals("")) {
					value = "Swipe the Hong Bao to your friend's phone or";
				} else if (key.equals("default_cny_p2p_message")
						&& value.equals("")) {
					value = "Gong Xi Fa Cai! Here\ufffds a digital Hong Bao from me.";
				} else if (key.equals("hongbao_p2p_toutorial_key")
						&& value.equals("")) {
					value = "Swipe Hong Bao across both phone screen";
				} else if (key.equals("swipe_coin_across_screen_key")
						&& value.equals("")) {
					value = "Swipe coin across both phone screens";
				}
			}
			// filler data ends
			if (value == null) {
				value = "";
			}
		} catch (Exception e) {
			value = "";
		}

		return value;
	}

	/**
	 * Returns "" whatever the key, which is why callers test results with TextUtils.isEmpty rather
	 * than against null.
	 */
	public static String getDefaultValue(String key) {
		return "";
	}

	/**
	 * Apache SSLSocketFactory subclass whose sockets come from its own TLS SSLContext rather than
	 * from the truststore passed to the superclass; getNewHttpClient registers it for the https
	 * scheme.
	 */
	static class MySSLSocketFactory extends SSLSocketFactory {
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public MySSLSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
				KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			TrustManager tm = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				public void checkServerTrusted(X509Certificate[] chain,
						String authType) throws CertificateException {
				}

				public X509Certificate[] getAcceptedIssuers() {
					return null;
				}
			};

			sslContext.init(null, new TrustManager[] { tm }, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port,
				boolean autoClose) throws IOException, UnknownHostException {
			// Layered form used when an already-connected plain socket has to be wrapped in TLS;
			// like the overload below, it ignores the superclass's socket setup and goes through
			// sslContext.
			return sslContext.getSocketFactory().createSocket(socket, host,
					port, autoClose);
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	public static final String SPACE = " ";

	/**
	 * Builds an HTTP/1.1 UTF-8 client with a 10-second connect timeout and a 20-second read
	 * timeout, a thread-safe connection manager, and http on port 80 and https on port 443. If the
	 * keystore or SSL setup throws, it returns a bare DefaultHttpClient without these parameters
	 * or the custom https factory.
	 */
	private static HttpClient getNewHttpClient() {
		HttpClient client;
		SSLSocketFactory sf;
		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// A KeyStore has to be loaded before use, and loading null gives an empty store, which
			// the superclass constructor needs.
			trustStore.load(null, null);

			sf = new MySSLSocketFactory(trustStore);
			sf.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			final int CONNECTION_TIMEOUT_MILLI_SEC = 10000;
			final int SO_TIMEOUT_MILLI_SEC = 20000;

			HttpConnectionParams.setConnectionTimeout(params,
					CONNECTION_TIMEOUT_MILLI_SEC);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT_MILLI_SEC);
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			// Port 443 is the default for https URLs that carry no port; an explicit port in the
			// URL takes precedence.
			registry.register(new Scheme("https", sf, 443));

			// The caller owns this manager and must shut it down; setupValuesFromXml does that in
			// a finally block after each request.
			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			client = new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			client = new DefaultHttpClient();
		}
		return client;
	}

	/**
	 * Must run before any preference helper here if setupValuesFromXml has not run yet, since both
	 * paths share this one static context.
	 */
	public static void setUpContext(Context ctx) {
		mContext = ctx;
	}

	/**
	 * Cleared when setupValuesFromXml starts; set true only when parseXML reaches its end without
	 * throwing, so it stays false after a parse failure.
	 */
	public static boolean isParsingDone = false;

	/**
	 * Runs the config load off the main thread and reports back through loadXMLFinished. The order
	 * inside the task is raw config, then the server config, then the asset copy if needed, then
	 * parsing, then preference overrides. Each call starts a new task, and the static URL fields
	 * are rewritten from the background thread.
	 */
	public static void setupValuesFromXml(Context ctx,
			WelcomeScreenActivity.LoadXMLFinished loadXMLFinished) {
		mContext = ctx;
		isParsingDone = false;
		// A local class so it can use loadXMLFinished, which Java requires to be effectively
		// final, from onPostExecute.
		class DownloadXmlTask extends AsyncTask<String, Void, String> {

			@Override
			protected String doInBackground(String... urls) {

				String response = null;
				String result = "";
				try {
					// Reads the raw config in 1000-byte chunks into one string; the finally block
					// closes the stream even when a read throws.
					InputStream is = Constants.mContext.getResources()
							.openRawResource(R.raw.config);
					try {

					byte[] b = new byte[1000];
					StringBuilder strBuilder = new StringBuilder();
					int len;
					do {
						len = is.read(b);
						if (len < 0)
							break;
						else
							strBuilder.append(new String(b, 0, len));
					} while (true);
					response = strBuilder.toString();
					} finally {
						is.close();
					}
					// An exact substring test: any other spelling or spacing of the tag counts as
					// not UAT. UAT also turns off the default-client path below.
					if (response.contains("<IS_UAT>true</IS_UAT>")) {
						Constants.isUAT = true;
						Constants.isValidCertificateRequired = false;
					} else {
						Constants.isUAT = false;
					}

					// Takes the text between the first opening and first closing version tags; if
					// the opening tag sits at index 40, the text starts at 40 + 9 = 49. If either
					// tag is missing, indexOf gives -1 and substring throws, which skips the
					// network fetch and leads to the asset fallback.
					String appVersion = response.substring(
							response.indexOf("<version>")
									+ "<version>".length(),
							response.indexOf("</version>"));
					versionToShow = appVersion;
					result = "OK";
					// Cleared so the raw config text is never handed to parseXML as server config;
					// if both the fetch and the asset read fail, response stays null, parsing
					// throws, and the result becomes "file error".
					response = null;

					// Recomputed here because the static initializers ran while isUAT was still
					// false, so every field started on the production branch.
					CONFIG_FILE_URL = (isUAT ? "https://203.0.113.10:18543/startrek/update/android_config"
							: isBRT ? "https://appserver.wallet.example/brt_startrek/update/android_config"
									: "https://appserver.wallet.example/startrek/update/android_config");
					SIGNUP_URL = (Constants.isUAT ? "http://uat-forms.wallet.example/form_mobile/product.html"
							: "http://info.telco.example/personal/registration-form");
					REQUEST_UPGRADE_HTTP_URL = (isUAT ? "https://203.0.113.10:18543/startrek/update/android"
							: isBRT ? "https://appserver.wallet.example/brt_startrek/update/android"
									: "https://appserver.wallet.example/startrek/update/android");
					Constants.BASE_HTTPS_URL = (Constants.isUAT ? "https://203.0.113.10:18543/startrek/"
							: isBRT ? "https://appserver.wallet.example/brt_startrek/"
									: "https://appserver.wallet.example/startrek/");

					Constants.SOAP_BASE_URL = (isUAT ? "https://203.0.113.20:443/bsoi/services/startrek"
							: "https://gateway.bank.example/bsoi/services/startrek");

					// The request gets its own parameters: a 30-second connect timeout and a
					// 50-second wait for data.
					HttpParams httpParameters = new BasicHttpParams();
					HttpProtocolParams.setVersion(httpParameters,
							HttpVersion.HTTP_1_1);
					HttpProtocolParams.setContentCharset(httpParameters,
							HTTP.UTF_8);
					// Set the timeout in milliseconds until a connection is
					// established.
					int timeoutConnection = 30000;
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							timeoutConnection);
					// Set the default socket timeout (SO_TIMEOUT)
					// in milliseconds which is the timeout for waiting for
					// data.
					int timeoutSocket = 50000;
					HttpConnectionParams.setSoTimeout(httpParameters,
							timeoutSocket);
					HttpClient httpClient;
					// A UAT raw config sets isValidCertificateRequired to false, which routes
					// through getNewHttpClient and its custom https socket factory.
					if (isValidCertificateRequired) {
						httpClient = new DefaultHttpClient(httpParameters);
					} else {
						httpClient = getNewHttpClient();
					}

					ResponseHandler<String> responseHandler = new BasicResponseHandler();

					// A POST with no body to the environment's config URL; BasicResponseHandler
					// returns the body for 2xx replies and throws for status 300 and above, which
					// lands in the catch below.
					HttpPost httpPost2 = new HttpPost(CONFIG_FILE_URL);
					httpPost2.setParams(httpParameters);

					try {
						response = httpClient.execute(httpPost2,
								responseHandler);
					} finally {
						// Each call builds its own client, so shutting down its connection manager
						// in finally releases the connections whether or not execute threw.
						httpClient.getConnectionManager().shutdown();
					}
					result = "OK";
				} catch (Exception e) {
					try {
						if (e.getMessage().contains("certificate")) {
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}

					// Any failure of the raw read, version parsing or fetch gives this user-facing
					// text, which also makes the asset fallback below run.
					result = "We're sorry but it looks like your data connection is currently unavailable. Please try again later.";
				}

				// Server config file is not available, take the file from
				// assets on request failure

				if (!result.equals("OK")) {
					try {
						AssetManager assetManager = Constants.mContext
								.getAssets();
						InputStream is = assetManager
								.open(isUAT ? "android_config_uat.xml" : isBRT ? "android_config_brt.xml" : "android_config_prod.xml");
						try {

						byte[] b = new byte[1000];
						StringBuilder strBuilder = new StringBuilder();
						int len;
						do {
							len = is.read(b);
							if (len < 0)
								break;
							else
								strBuilder.append(new String(b, 0, len));
						} while (true);
						response = strBuilder.toString();
						} finally {
							is.close();
						}
						result = "OK";
					} catch (IOException e) {
						e.printStackTrace();
						result = "We're sorry but it looks like your data connection is currently unavailable. Please try again later.";
					}

				}
				// Runs on whichever text arrived. Any parse failure replaces the result with "file
				// error", even after an OK fetch. The overrides below still run with whatever
				// preferences earlier runs saved.
				try {
					Constants.parseXML(new String(response.trim()));
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
					result = "file error";
				} catch (SAXException e) {
					e.printStackTrace();
					result = "file error";
				} catch (Exception e) {
					e.printStackTrace();
					result = "file error";
				}
				// Each non-empty preference, whether saved just now or by an earlier run, wins
				// over the URL computed from the environment flags.
				if (!TextUtils
						.isEmpty(Constants.getPreference("signUp_url_key"))) {
					Constants.SIGNUP_URL = Constants
							.getPreference("signUp_url_key");
				}
				if (!TextUtils.isEmpty(Constants.getPreference("base_url"))) {
					Constants.BASE_HTTPS_URL = Constants
							.getPreference("base_url");
					// Needed because the derived endpoint fields were concatenated from the old
					// base; without this they would keep pointing at it. CONFIG_FILE_URL and
					// SIGNUP_URL are not part of the remap.
					Constants.remapUrlWithBaseUrl();
				}
				if (!TextUtils.isEmpty(Constants.getPreference("upgrade_url"))) {
					Constants.REQUEST_UPGRADE_HTTP_URL = Constants
							.getPreference("upgrade_url");
				}

				if (!TextUtils.isEmpty(Constants
						.getPreference("soap_base_url"))) {
					Constants.SOAP_BASE_URL = Constants
							.getPreference("soap_base_url");
				}
				if (!TextUtils.isEmpty(Constants
						.getPreference("welcomepage_videourl_key"))) {
					Constants.WELCOME_VIDEO = Constants
							.getPreference("welcomepage_videourl_key");
				}
				if (!TextUtils.isEmpty(Constants.getPreference("faq_url"))) {
					Constants.FAQ_URL = Constants.getPreference("faq_url");
				}

				if (!TextUtils
						.isEmpty(Constants.getPreference("faq_url_merchant"))) {
					Constants.FAQ_URL_MERCHANT = Constants
							.getPreference("faq_url_merchant");
				}

				// One of "OK", the connection message, or "file error", passed on to
				// onPostExecute.
				return result;
			}

			@Override
			protected void onPostExecute(String result) {

				// Runs on the main thread after doInBackground returns, so the callback can touch
				// views; the overrides and preference writes are already done by then.
				loadXMLFinished.onLoadXMLFinished(result);
			}

		}

		DownloadXmlTask task = new DownloadXmlTask();
		task.execute();
	}

	/**
	 * Builds a DOM from the config text, collects the item children of the first URL element and
	 * of the first messages element as name and text pairs, and saves each pair as a preference.
	 * For example, an item named faq_url with text T becomes preference faq_url = T. Parser errors
	 * propagate to the caller, which reports "file error".
	 */
	private static void parseXML(String response)
			throws ParserConfigurationException, SAXException, IOException {

		// Local pair type: name is the item's name attribute, text is its whole text content.
		class Item {
			public String name;
			public String text;
		}
		ArrayList<Item> products = new ArrayList<Item>();

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// refuse DOCTYPE declarations so the config cannot pull in external
		// entities; parsers without this feature keep their defaults
		try {
			dbf.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl",
					true);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(new StringReader(response)));

		// normalize text representation
		doc.getDocumentElement().normalize();

		Node node;
		// Only the first URL element is read. When the document has none, item(0) gives null and
		// the exception propagates, so no preference from this parse is saved.
		NodeList nList = doc.getElementsByTagName("URL");
		if (nList != null) {
			node = nList.item(0);
			for (int k = 0; k < node.getChildNodes().getLength(); k++) {
				Node nNode = node.getChildNodes().item(k);
				// The name test keeps only element children named item and skips the whitespace
				// text nodes between elements; an item without a name attribute throws inside the
				// try and is skipped alone.
				if (nNode.getNodeName().equals("item")) {
					try {
						Item currentProduct = new Item();
						currentProduct.name = nNode.getAttributes()
								.getNamedItem("name").getNodeValue();
						currentProduct.text = nNode.getTextContent();
						products.add(currentProduct);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
		// Same pass over the first messages element; here the try wraps the whole loop body, with
		// the same effect of skipping only the bad child.
		nList = doc.getElementsByTagName("messages");
		if (nList != null) {
			node = nList.item(0);
			for (int k = 0; k < node.getChildNodes().getLength(); k++) {
				try {
					Node nNode = node.getChildNodes().item(k);
					if (nNode.getNodeName().equals("item")) {
						Item currentProduct = new Item();
						currentProduct.name = nNode.getAttributes()
								.getNamedItem("name").getNodeValue();
						currentProduct.text = nNode.getTextContent();
						products.add(currentProduct);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Saving starts only after both sections are collected, so a failure while reading either
		// section saves nothing. Duplicate names overwrite earlier ones in order, so a messages
		// item beats a URL item with the same name.
		Iterator<Item> nodeList = products.iterator();
		while (nodeList.hasNext()) {
			Item entry = nodeList.next();
			savePreferences(entry.name, entry.text);

		}
		// Reached only when every save ran; a parse error leaves the flag false.
		isParsingDone = true;
	}

	public static final String ERROR = "Error", SUCCESS = "Success";
	/**
	 * These three are read from system properties once, at class initialization.
	 */
	public static final String NEW_LINE = System.getProperty("line.separator");
	public static final String FILE_SEPARATOR = System
			.getProperty("file.separator");
	public static final String PATH_SEPARATOR = System
			.getProperty("path.separator");
	public static final String CRASH_LOGS_FILE_NAME = "CrashLogs.log";
	public static final String PUSH_NOTIFICATION_LOGS_FILE_NAME = "PushNotifications.log";
	public static final String NETWORK_LOGS_FILE_NAME = "NetworkOperations.log";
	public static final int NOT_FOUND = -1;
	public static final String FORWARD_SLASH = "/";
	public static final String EMPTY_STRING = "";
	public static final String CUSTOM_INTENT_ACTION_FINISH_REGISTERED_ACTIVITIES = "com.welnozo.activities.ACTION_FINISH";
	public static final String CUSTOM_INTENT_ACTION_INAPP_PUSH_NOTIFICATIONS = "com.welnozo.activities.ACTION_INAPP_PUSH";
	public static final String CUSTOM_INTENT_ACTION_JSON_DOWNLOAD = "com.welnozo.action.service.COMPLETED";
	public static final String PUSH_NOTIFICATION_SENDER_ID = "YOUR_GCM_SENDER_ID";

	public static final int BG_SERVICE_CONNECTION_TIMEOUT = 111;
	public static final int BG_SERVICE_IO_EXCEPTION = 112;
	public static final int BG_SERVICE_EXCEPTION = 113;

	public static final String GET_SINGTEL_MSISDN = "getSingtelMsisdnApi";
	public static final String GET_SINGTEL_TSI_ID_URL = "http://www.sso.telco.example/mobile/sso/redirectSite.jsp?dest=starTrek";
	public static final String INTENT_EXTRAS_SIGNUP_DETAILS = "signup_details";

	// Login session
	public static final String LOGIN_SESSION_SHAREDPREFERENCES = "login_session";
	public static final String SOAP_METHODNAME_LOGIN = "login";
	public static final String SOAP_METHODNAME_MAKECASHIN = "makeCashIn";
	public static final String SOAP_METHODNAME_VALIDATEOTP = "validateOTP";
	public static final String SOAP_METHODNAME_VALIDATEMASTOKEN = "validateMacToken";
	public static final String SOAP_METHODNAME_LOGOUT = "logout";
	public static final String SOAP_CLIENT_CONTEXT_COUNTRYCODE = "SG";
	public static final String SOAP_CLIENT_CONTEXT_CHANNELCODE = "ST";

	public static final String SOAP_USER_CONTEXT_LANGUAGECODE = "en_US";
	public static final String SOAP_METHODNAME_GET_PRELOGINPARAMS = "getPreE2ELoginParameters";

	public static final String SOAP_METHODNAME_GETACCLIST = "getAccountList";
	// Adding singapore currency to soap request
	public static final String SOAP_CURRENCY_CODE = "SGD";

	public static final String SOAP_CLIENT_CONTEXT_TESTUSER = "stuser";
	public static final String SOAP_CLIENT_CONTEXT_TESTPASS = "YOUR_TEST_PASSWORD";

	/**
	 * Static initializers run in textual order while isUAT and isBRT are still false, so this and
	 * the URL fields below start on their last branch until setupValuesFromXml reassigns them.
	 */
	public static String SIGNUP_URL = (Constants.isUAT ? "http://uat-forms.wallet.example/form_mobile/product.html"
			: "http://info.telco.example/personal/registration-form");

	public static String REQUEST_UPGRADE_HTTP_URL = (isUAT ? "https://203.0.113.10:18543/startrek/update/android"
			: isBRT ? "https://appserver.wallet.example/brt_startrek/update/android"
					: "https://appserver.wallet.example/startrek/update/android");

	public static String BASE_HTTPS_URL = (Constants.isUAT ? "https://203.0.113.10:18543/startrek/"
			: isBRT ? "https://appserver.wallet.example/brt_startrek/"
					: "https://appserver.wallet.example/startrek/");

	public static String SOAP_BASE_URL = (isUAT ? "https://203.0.113.20:443/bsoi/services/startrek"
			: "https://gateway.bank.example/bsoi/services/startrek");

	public static String CONFIG_FILE_URL = (isUAT ? "https://203.0.113.10:18543/startrek/update/android_config"
			: isBRT ? "https://appserver.wallet.example/brt_startrek/update/android_config"
					: "https://appserver.wallet.example/startrek/update/android_config");

	public static String WELCOME_VIDEO = "http://media.studio.example/clients/wallet_xml/mPayment.mp4";

	public static String FAQ_URL = "faq.wallet.example";

	public static String FAQ_URL_MERCHANT = "http://www.wallet.example/partner-faq";

	public static final int MCASH_LIMIT = 999;

	/**
	 * Derived once at class initialization from BASE_HTTPS_URL, which is declared above, so the
	 * base is already set. A later change to the base reaches this field only through
	 * remapUrlWithBaseUrl.
	 */
	public static String REQUEST_REPLY_MSG_HTTP_URL = BASE_HTTPS_URL
			+ "setReplyMessage";

	public static String REQUEST_OTP_HTTP_URL = BASE_HTTPS_URL + "requestOtp";

	public static String REQUEST_MERCHANT_INFO_HTTP_URL = BASE_HTTPS_URL
			+ "getMerchantInfo";
	public static final String JSON_MERCHANT_INFO_REQ = "getMerchantInfoRq";
	public static final String JSON_MERCHANT_INFO_RES = "getMerchantInfoRs";

	public static String REQUEST_MERCHANT_REFUND_URL = BASE_HTTPS_URL
			+ "requestRefund";

	public static String PROCEED_MERCHANT_REFUND_URL = BASE_HTTPS_URL
			+ "proceedRefund";

	public static String SET_SECRET_QUESTION_HTTP_URL = BASE_HTTPS_URL
			+ "setSecretQuestion";

	public static String PROCEED_MERCHANT_REFUND_SO_URL = BASE_HTTPS_URL
			+ "proceedRefundWithSO";

	public static String VERIFY_WALLET_HTTP_URL = BASE_HTTPS_URL
			+ "verifyWalletClient";
	public static final String JSON_VERIFYWALLET_REQUEST = "verifyWalletClientRq";
	public static final String JSON_VERIFYWALLET_RESPONSE = "verifyWalletClientRs";
	public static final String ACCOUNT_PRIMARY_ID = "primaryId";

	public static String LOGIN_WALLET_HTTP_URL = BASE_HTTPS_URL
			+ "loginWalletClient";
	public static final String JSON_LOGINWALLET_REQUEST = "loginWalletClientRq";
	public static final String JSON_LOGINWALLET_RESPONSE = "loginWalletClientRs";

	public static String REGISTER_WALLET_HTTP_URL = BASE_HTTPS_URL
			+ "registerWalletClient";

	public static final int ERRORCODE_LOGIN_USERNOTLOGGEDIN = 1001;
	public static final int ERRORCODE_LOGIN_USERNOTFOUND = 1002;
	public static final int ERRORCODE_INVALID_PASSCODE = 9001;

	public static final int ERRORCODE_LOGIN_INVALID_SEC_TOKEN = 1003;
	public static final int ERRORCODE_LOGIN_INVALID_CREATED = 1004;

	public static final String JSON_VALIDATE_EXISTING_USER_RESPONSE = "validateExistingUserRs";
	public static final String JSON_VALIDATE_EXISTING_USER_REQUEST = "validateExistingUserRq";

	public static final String JSON_CHECK_SECURITY_QUESTION_RES = "checkSecretQuestionAndAnswerRs";
	public static final String JSON_CHECK_SECURITY_QUESTION_REQ = "checkSecretQuestionAndAnswerRq";

	public static String GET_PUBLICKEY_HTTP_URL = BASE_HTTPS_URL
			+ "getPublicKey";
	public static final String JSON_GETPUBLICKEY_REQUEST = "getPublicKeyRq";
	public static final String JSON_GETPUBLICKEY_RESPONSE = "getPublicKeyRs";
	public static final String JSON_PUBLIC_KEY = "publicKey";

	public static String P2P_HTTP_URL = BASE_HTTPS_URL + "pay";
	public static final String JSON_P2P_REQUEST = "payRq";
	public static final String JSON_P2P_RESPONSE = "payRs";

	public static String P2M_HTTP_URL = BASE_HTTPS_URL + "proceedPosPayment";
	public static final String JSON_PROCESS_P2M_REQUEST = "proceedPosPaymentRq";
	public static final String JSON_PROCESS_P2M_RESPONSE = "proceedPosPaymentRs";
	public static final String JSON_MERCHANT_PAYMENT_TYPE = "payToMerchant";

	public static String REQ_P2M_HTTP_URL = BASE_HTTPS_URL + "requestP2M";
	public static final String JSON_REQ_P2M_REQUEST = "requestP2MRq";
	public static final String JSON_REQ_P2M_RESPONSE = "requestP2MRs";
	public static final String JSON_REQ_P2M_BRANDID = "brandId";
	public static final String JSON_REQ_P2M_DEST_ACC_MSISDN = "destinationAccountMsisdn";
	public static final String JSON_REQ_SOURCE_ACCOUNTPHONE = "sourceAccountPhone";

	public static String EXE_P2M_HTTP_URL = BASE_HTTPS_URL + "executeP2M";
	public static final String JSON_EXE_P2M_REQUEST = "executeP2MRq";
	public static final String JSON_EXE_P2M_RESPONSE = "executeP2MRs";

	public static String GET_DIALOG_URL = BASE_HTTPS_URL + "getDialog";
	public static final String JSON_GET_DIALOG_REQ = "getDialogRq";
	public static final String JSON_GET_DIALOG_RES = "getDialogRs";

	public static String CASA_CASHIN_HTTP_URL = BASE_HTTPS_URL
			+ "cashInFromCasa";
	public static final String JSON_CASHIN_REQUEST = "cashInFromCasaRq";
	public static final String JSON_CASHIN_RESPONSE = "cashInFromCasaRs";
	public static final String casatoSettingIntent = "0";
	public static final String SHOW_LAUNCHER_PAGE = "ShowLauncherPage";
	public static final String SHOW_LAUNCHER_PAGE_MESSAGE = "Message";

	public static String CASA_CASHOUT_HTTP_URL = BASE_HTTPS_URL
			+ "cashOutToCasa";
	public static final String JSON_CASHOUT_REQUEST = "cashOutToCasaRq";
	public static final String JSON_CASHOUT_RESPONSE = "cashOutToCasaRs";

	public static String CHECK_SECURITY_QUESTION_HTTP_URL = BASE_HTTPS_URL
			+ "checkSecretQuestionAndAnswer";
	public static String SET_SECURITY_QUESTION_HTTP_URL = BASE_HTTPS_URL
			+ "setSecretQuestion";

	public static String GET_SECURITY_QUEST_LIST_HTTP_URL = BASE_HTTPS_URL
			+ "getSecretQuestionList";
	public static final String JSON_GET_SECURITY_QUEST_LIST_RES = "getSecretQuestionListRs";
	public static final String JSON_GET_SECURITY_QUEST_LIST_REQ = "getSecretQuestionListRq";

	public static String GET_MERCHANT_LIST_HTTP_URL = BASE_HTTPS_URL
			+ "getMerchantList";
	public static final String JSON_MERCHANT_LIST_REQ = "getMerchantListRq";
	public static final String JSON_MERCHANT_LIST_RES = "getMerchantListRs";

	public static final String JSON_SET_SECURITY_QUESTION_REQ = "setSecretQuestionRq";
	public static final String JSON_SET_SECURITY_QUESTION_RES = "setSecretQuestionRs";

	public static String REQUEST_TRANSACTION_IMAGE_HTTP_URL = BASE_HTTPS_URL
			+ "getTransactionIcon";
	public static String REQUEST_NEW_YEAR_EVENT_HTTP_URL = BASE_HTTPS_URL
			+ "newYearEvent";

	public static final String JSON_GET_TRANSACTION_ICON_REQ = "getTransactionIconRq";
	public static final String JSON_GET_TRANSACTION_ICON_RES = "getTransactionIconRs";

	public static final String JSON_NEW_YEAR_EVENT_REQ = "newYearEventRq";
	public static final String JSON_NEW_YEAR_EVENT_RES = "newYearEventRs";

	public static String GET_COUNTER_PAYEMNT_HTTP_URL = BASE_HTTPS_URL
			+ "requestPosPayment";
	public static final String JSON_POS_PAYMENT_REQ = "requestPosPaymentRq";
	public static final String JSON_POS_PAYMENT_RES = "requestPosPaymentRs";
	public static final String JSON_PAYMENT_REQUEST_ID = "requestId";
	public static final String JSON_PAYMENT_AMOUNT = "amount";
	public static final String JSON_PAYMENT_MESSAGE = "message";
	public static final String JSON_PAYMENT_SOURCENUMBER = "sourceAccountPhone";
	public static final String JSON_PAYMENT_COUNTERID = "counterId";
	public static final String JSON_PAYMENT_ACTION = "action";
	public static final String JSON_PAYMENT_TYPE = "type";
	public static final String JSON_PAYMENT_COUNTER_ALIAS = "counterAlias";
	public static final String JSON_PAYMENT_RECIPIENT = "recipient";

	public static final String SHOW_UPGRADE_TYPE = "ShowUpgrade";
	public static final String SHOW_UPGRADE_VERSION = "Version";
	public static final String SHOW_UPGRADE_MESSAGE_NORMAL = "UpgradeMessageNormal";
	public static final String SHOW_MAINTENANCE = "ShowMaintenance";
	public static final String SHOW_MAINTENANCE_HEADER = "MaintenanceHeader";
	public static final String SHOW_MAINTENANCE_MESSAGE = "MaintenanceMessage";
	public static final String SHOW_UPGRADE_HEADER_NORMAL = "UpgradeHeaderNormal";
	public static final String SHOW_UPGRADE_PLAY_STORE_URL = "StoreLocation";
	public static final String SHOW_UPGRADE_HEADER_FORCE = "UpgradeHeaderForced";
	public static final String SHOW_UPGRADE_MESSAGE_FORCE = "UpgradeMessageForced";
	public static final String SHOW_UPGRADE_BUTTON_TEXT = "UpgradeButton";
	public static final String UPGRADE_SETTINGS = "Settings";

	public static final String NONCE_FOR_SECURITY_VO = "nonceForSecurityVO";
	public static final String JSON_REPLY_MSG = "replyMessage";
	public static final String JSON_COUNTRY_CODE = "countryCode";
	public static final String JSON_DEVICE_ID = "deviceId";
	public static final String JSON_DEVICE_NAME = "deviceName";
	public static final String JSON_PUSH_ID = "pushId";
	public static final String JSON_PUSH_TYPE = "pushType";
	public static final String JSON_LANGUAGE_CODE = "languageCode";
	public static final String JSON_CONTINUE_REGISTRATION_REQUEST = "continueRegistrationRq";
	public static final String JSON_CONTINUE_REGISTRATION_RESPONSE = "continueRegistrationRs";
	public static final String JSON_REQUESTVO = "requestVO";
	public static final String JSON_APP_VERSION = "appVersion";
	public static final String JSON_SETREPLY_REQUEST = "setReplyMessageRq";
	public static final String JSON_SETREPLY_RESPONSE = "setReplyMessageRs";
	public static final String JSON_REQUESTOTP_REQUEST = "requestOtpRq";
	public static final String JSON_REQUESTOTP_RESPONSE = "requestOtpRs";

	public static final String JSON_PROCEED_REFUND_RES = "proceedRefundRs";

	public static final int CASA_CASHIN_SUBMITTED_CODE = 2;
	public static final String CASA_CASHIN_SUBMITTED_TITLE = "Submitted";
	public static final int CASA_CASHIN_SUCCESSFUL_CODE = 3;
	public static final String CASA_CASHIN_SUCCESS_TITLE = "Success";
	public static final int CASA_CASHIN_REJECTED_CODE = 4;
	public static final String CASA_CASHIN_REJECTED_TITLE = "Rejected";
	public static final int CASA_CASHIN_DELETED_CODE = 5;
	public static final int CASA_CASHIN_SCHEDULED_CODE = 7;
	public static final String CASA_CASHIN_SCHEDULED_TITLE = "Scheduled";
	public static final int CASA_CASHIN_COMPLETE_CODE = 8;
	public static final String ADMIN_AMOUNT_POPUP_TITLE = "Confirmation";

	public static final String JSON_REFUND_PAGENUMBER = "pageNumber";
	public static final String JSON_REFUND_PAGESIZE = "pageSize";
	public static final String JSON_REFUND_REASON = "refundReason";
	public static final String JSON_REFUND_SALESORD = "salesOrder";
	public static final String JSON_REFUND_ID = "id";
	public static final String JSON_REFUND_NOTE = "salesOrder";
	public static final int JSON_REFUND_DEFAULT_PAGE_SIZE = 10;
	public static final String JSON_REQUEST_REFUND_REQ = "requestRefundRq";
	public static final String JSON_REQUEST_REFUND_RES = "requestRefundRs";

	public static final String JSON_PROCEED_REFUND_REQ = "proceedRefundRq";
	public static final String JSON_PROCEED_REFUND_SO_REQ = "proceedRefundWithSORq";
	public static final String JSON_PROCEED_REFUND_SO_RES = "proceedRefundWithSORs";

	public static final String JSON_ACCOUNT_EXISTS_RESPONSE = "accountExistsRs";
	public static final String JSON_ACCOUNT_EXISTS_REQUEST = "accountExistsRq";

	public static final String JSON_OTP = "otp";
	public static final String JSON_PIN = "pin";
	public static final String JSON_VALIDATE_ID_RES = "validateIdRs";
	public static final String JSON_VALIDATE_ID_REQ = "validateIdRq";

	public static final String JSON_SET_USER_PROFILE_REQUEST = "setUserProfileRq";
	public static final String JSON_SET_USER_PROFILE_RESPONSE = "setUserProfileRs";

	public static final String JSON_GET_USER_PROFILE_REQUEST = "getUserProfileRq";
	public static final String JSON_GET_USER_PROFILE_RESPONSE = "getUserProfileRs";

	public static final String JSON_CHANGE_CLOUDPIN_REQUEST = "changeCloudPinRq";
	public static final String JSON_CHANGE_CLOUDPIN_RESPONSE = "changeCloudPinRs";

	public static final String RECENT_TRANSACTIONS_FILE_PATH = "/dash/recent_transactions";

	public static final String JSON_PIN_STATUS = "pinStatus";

	public static final String JSON_TIMESTAMP = "timestamp";
	public static final String JSON_STATUS = "status";
	public static final String JSON_TRANSCATION_ID = "transactionId";
	public static final String JSON_MESSAGE = "message";
	public static final String JSON_ANSWER = "answer";
	public static final String JSON_SECURITY_ANS = "secretAnswer";
	public static final String JSON_CREATED_TIMESTAMP = "created";
	public static final String JSON_HEADER = "header";
	public static final String JSON_ERRORVO = "errorVO";
	public static final String JSON_APPCONTEXTVO = "appContextVO";
	public static final String JSON_CASHIN_FROM_BILL_REQUEST = "cashInFromBillRq";
	public static final String JSON_CASHIN_FROM_BILL_RESPONSE = "cashInFromBillRs";

	public static final String JSON_ENCRYPTED_PIN = "encryptedPin";
	public static final String JSON_ENCRYPTION_NONCE = "nonce";
	public static final String JSON_ENCRYPTION_NONCE_VALUE = "1234567890";
	public static final String JSON_ENCRYPT_PIN = "encryptedPin";
	public static final String JSON_SERVICE_ID = "serviceId";
	public static final String JSON_SERVICE_ID_SAMPLE = "10587973";

	public static final String PIN_ENCRYPTION_SERVER_PUBLIC_KEY = "serverPublicKey";

	public static final String JSON_MSISDN = "msisdn";
	public static final String JSON_NRIC = "nric";
	public static final String JSON_ID_NUM = "idNumber";

	public static final String PIN_ENCRYPTION_CLOUD_PUBLIC_KEY = "cloudPublicKey";

	public static final String JSON_CONTENT_TYPE = "application/json";
	public static final String JSON_ERROR_CODE = "code";

	public static final String INTENT_EXTRAS_REMEMBER_ME = "rememberMe";
	public static final String INTENT_EXTRAS_IS_FROM_WALLET = "isConnectingFromWallet";
	public static final String INTENT_EXTRAS_SELECTED_CONTACT = "person_details";
	public static final String INTENT_EXTRAS_SINGTEL_MSISDN = "singtel_msisdn";
	public static final String INTENT_EXTRAS_IS_PUSH_UPDATE = "isPushUpdate";

	public static final String PREFERRED_PIN = "preferredPin";
	public static final String JSON_TOKEN = "token";
	public static final String JSON_USERINFO = "userInfo";
	public static final String EDIT_USER_PROFILE = "editUserProfile";
	public static final String JSON_USER_PRIVILEGES = "privileges";
	public static final String ENCRYPTED_PIN_WITH_CLOUD_PUBLIC_KEY = "encryptedPinWithCloudPublicKey";
	public static final String JSON_SEC_TOKEN = "secureToken";

	public static final String PIN_CIPHER_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
	public static final String PIN_ENCRYPTION_ALGORITHM = "RSA";
	public static final String PIN_DIGEST_ALGORITHM = "SHA1";
	public static final String USER_PIN = "pin";
	public static final String USER_NEW_PIN = "newPin";
	public static final String FLAG_ISLOGINFLOW = "isInLoginFlow";
	public static final String FREE_PAYMENT_FLOW = "freePaymentFlow";
	public static final String PERIOD = ".";
	public static final String PUSH_ID_TEST_PIN = "AsdkfjBSDFjxcnjvksdfjASDFhsadkfjasdfQWEUnx";
	public static final String SINGAPORE_PHONENUMBER_PREFIX = "65";
	/**
	 * Optional plus sign and optional 65, then eight digits starting with 8 or 9: "+6591234567"
	 * and "81234567" match; "61234567" and "659123456" do not.
	 */
	public static final String SINGAPORE_PHONENUMBER_REGEX = "^(^[\\+]?65)?[89]\\d{7}$";

	public static final String JSON_SHORT_CODE = "shortCode";

	public static final String JSON_TEMPORARY_PIN = "temporaryFlag";
	public static final String JSON_SUBSCRIBER_MSISDN_REQUEST = "getSubscriberMsisdnRq";
	public static final String JSON_SUBSCRIBER_MSISDN_RESPONSE = "getSubscriberMsisdnRs";
	public static final String JSON_SET_AUTOSWEEP_IN_REQUEST = "setAutosweepInRq";
	public static final String JSON_SET_AUTOSWEEP_IN_RESPONSE = "setAutosweepInRs";
	public static final String JSON_SET_AUTOSWEEP_OUT_REQUEST = "setAutosweepOutRq";
	public static final String JSON_SET_AUTOSWEEP_OUT_RESPONSE = "setAutosweepOutRs";
	public static final String JSON_GET_CLOUD_BALANCE_REQUEST = "getCloudBalanceRq";
	public static final String JSON_GET_CLOUD_BALANCE_RESPONSE = "getCloudBalanceRs";
	public static final String JSON_GET_CURRENT_AUTOSWEEP_REQUEST = "getCurrentAutosweepRq";
	public static final String JSON_GET_CURRENT_AUTOSWEEP_RESPONSE = "getCurrentAutosweepRs";

	public static final String JSON_AVAILABLE_BALANCE = "availableBalance";
	public static final String JSON_BALANCE = "Balance";

	public static final String JSON_GET_MERCHANTS_REQUEST = "getMerchantsForHeatmapRq";
	public static final String JSON_GET_MERCHANTS_RESPONSE = "getMerchantsForHeatmapRs";

	public static final String JSON_ACCOUNT_SUMMARY_VO = "accountSummaryVO";
	public static final String JSON_SUPERVISER_ID = "superviserId";
	public static final String JSON_SUPERVISOR_ID = "superviserId";
	public static final String JSON_GET_PGBDEALS_REQUEST = "getPgbPromotionsRq";
	public static final String JSON_GET_PGBDEALS_RESPONSE = "getPgbPromotionsRs";

	public static final String JSON_GET_TRANSAC_HISTORY_REQUEST = "getTransactionHistoryRq";
	public static final String JSON_GET_TRANSAC_HISTORY_RESPONSE = "getTransactionHistoryRs";

	public static final String JSON_DASH_LOGOUT_REQUEST = "logoutRq";
	public static final String JSON_DASH_LOGOUT_RESPONSE = "logoutRs";
	public static final String JSON_RESPONSEVO = "responseVO";
	public static final int JSON_RESPONSE_STATUS_SUCCESS = 0;
	public static final int JSON_RESPONSE_STATUS_ERROR = 1;

	public static final String USER_SHAREDPREFERENCES = "userProfileInfo";
	public static final String CURRENT_USER_SHAREDPREFERENCES = "CurrentUser";
	public static final String LOGGED_IN_USER = "loggedInUser";

	public static final String ENCRYPTION_SHAREDPREFERENCE = "encryptionPreference";
	public static final String LAST_LOGGED_IN_USER = "lastLoggedInUser";

	public static final String FLAG_TAXI_AVAILABLE = "merchanttaxi";
	public static final String FLAG_ALL_TAXI = "all_taxi";
	public static final String FLAG_MERCHANT_APP = "merchantapp";
	public static final String FLAG_STA_MERCHANT_APP = "sta_merchant";
	public static final String MWALLET_START_SERVICE_ACTION = "com.SingTel.mWallet.WalletStartService";
	public static final String STARTREK_APPLICATION_PACKAGE_NAME = "com.welnozo.dash.android";

	public static final double NEARBY_MERCHANT_RANGE = 0.50001d;
	public static final String QUICKPAY_PAYMENT_TYPE_BUMP = "BUMP";
	public static final String QUICKPAY_PAYMENT_TYPE_DATA = "DATA";
	public static final String QUICKPAY_PAYMENT_TYPE_BFLY = "BFLY";
	public static final String QUICKPAY_PAYMENT_TYPE_SNS = "SNS";
	public static final String QUICKPAY_PAYMENT_TYPE_P2M = "P2M";
	public static final String DOUBLE_QUOTE = "\"";
	public static final String HIFEN = "-";
	public static final int INCENTIVE_SOURCE_ACCOUNT_ID = 68;
	public static final int FINDING_FRIENDS = 124;
	public static final int FINDING_MORE_FRIENDS = 125;

	// INTENT_EXTRAS_TIMEOUT_MSG
	public static final String INTENT_EXTRAS_TIMEOUT_MSG = "msgForTimeOut";
	public static final String INTENT_EXTRAS_SESSION_SHOW_TIMEOUT = "shouldShowTimeOut";
	public static final String INTENT_EXTRAS_SESSION_REACTIVATE = "isSessionActivationLogin";

	public static final String INTENT_EXTRAS_ISCHANGEPIN = "isChangePin";

	/**
	 * SimpleDateFormat pattern; the Z letter writes the offset in the +0800 form, without a colon.
	 */
	public static final String DATE_FORMAT_ISO_8601 = "yyyy-MM-dd'T'HH:mm:ssZ";

	public static final String KEY_APP_SESSION_ACTIVE = "AppSessionActive";
	public static final String KEY_APP_IN_BACKGROUND = "AppInBackground";

	public static final String REPLY_MESSAGE_SHAREDPREFERENCES = "reply_preference";
	public static final String REFRESH_HOME_SHAREDPREFERENCES = "refresh_home";
	public static final String SHOULD_REFRESH_TRANSACTION = "shouldRefreshTx";
	public static final String TRANSACTIONS_SHAREDPREFERENCE = "recent_transactions";
	public static final String LAST_LOGGEDIN_USER_PREFS = "lastLoggedInUser";
	public static final String LOGIN_SHAREDPREFERENCES = "userList_withSecTokens";
	public static final String SERVICE_CALL_ACTIVE = "serviceCallActive";

	/**
	 * 1000 * 60 * 3 = 180000 milliseconds, three minutes; computed as an int and widened to long,
	 * well within range.
	 */
	public static final long SESSION_TIMEOUT_FROM_BG_INTERVAL = 1000 * 60 * 3;

	public static final String FESTIVE_SEASON_DATA = "festiveSeasonData";
	public static final String CAROUSEL_RESPONSE = "carouselResponse";
	public static final String CAROUSEL_VERSION = "carouselVersion";

	/**
	 * Rebuilds every derived endpoint from the current BASE_HTTPS_URL by plain concatenation, so
	 * the base must end with a slash; a base ending in "startrek/" gives "startrek/pay" for
	 * P2P_HTTP_URL. A new derived field has to be added both to the declarations and here, or it
	 * keeps the base from class initialization.
	 */
	private static void remapUrlWithBaseUrl() {
		REQUEST_REPLY_MSG_HTTP_URL = BASE_HTTPS_URL + "setReplyMessage";
		REQUEST_OTP_HTTP_URL = BASE_HTTPS_URL + "requestOtp";
		REQUEST_MERCHANT_INFO_HTTP_URL = BASE_HTTPS_URL + "getMerchantInfo";
		REQUEST_MERCHANT_REFUND_URL = BASE_HTTPS_URL + "requestRefund";
		PROCEED_MERCHANT_REFUND_URL = BASE_HTTPS_URL + "proceedRefund";
		SET_SECRET_QUESTION_HTTP_URL = BASE_HTTPS_URL + "setSecretQuestion";

		PROCEED_MERCHANT_REFUND_SO_URL = BASE_HTTPS_URL
				+ "proceedRefundWithSO";

		VERIFY_WALLET_HTTP_URL = BASE_HTTPS_URL + "verifyWalletClient";
		LOGIN_WALLET_HTTP_URL = BASE_HTTPS_URL + "loginWalletClient";

		REGISTER_WALLET_HTTP_URL = BASE_HTTPS_URL + "registerWalletClient";
		GET_PUBLICKEY_HTTP_URL = BASE_HTTPS_URL + "getPublicKey";
		P2P_HTTP_URL = BASE_HTTPS_URL + "pay";
		P2M_HTTP_URL = BASE_HTTPS_URL + "proceedPosPayment";
		REQ_P2M_HTTP_URL = BASE_HTTPS_URL + "requestP2M";
		EXE_P2M_HTTP_URL = BASE_HTTPS_URL + "executeP2M";
		GET_DIALOG_URL = BASE_HTTPS_URL + "getDialog";
		CASA_CASHIN_HTTP_URL = BASE_HTTPS_URL + "cashInFromCasa";
		CASA_CASHOUT_HTTP_URL = BASE_HTTPS_URL + "cashOutToCasa";

		CHECK_SECURITY_QUESTION_HTTP_URL = BASE_HTTPS_URL
				+ "checkSecretQuestionAndAnswer";
		SET_SECURITY_QUESTION_HTTP_URL = BASE_HTTPS_URL + "setSecretQuestion";
		GET_SECURITY_QUEST_LIST_HTTP_URL = BASE_HTTPS_URL
				+ "getSecretQuestionList";
		GET_MERCHANT_LIST_HTTP_URL = BASE_HTTPS_URL + "getMerchantList";
		REQUEST_TRANSACTION_IMAGE_HTTP_URL = BASE_HTTPS_URL
				+ "getTransactionIcon";

		GET_COUNTER_PAYEMNT_HTTP_URL = BASE_HTTPS_URL + "requestPosPayment";

		CASA_GET_CURRENT_AUTOSWEEP_HTTP_URL = BASE_HTTPS_URL
				+ "getCurrentAutosweep";
		CASA_SET_AUTOSWEEP_IN_HTTP_URL = BASE_HTTPS_URL + "setAutosweepIn";
		CASA_SET_AUTOSWEEP_OUT_HTTP_URL = BASE_HTTPS_URL + "setAutosweepOut";

		GET_USER_PROFILE_HTTP_URL = BASE_HTTPS_URL + "getUserProfile";
		SET_USER_PROFILE_HTTP_URL = BASE_HTTPS_URL + "setUserProfile";
		CHANGE_CLOUDPIN_HTTP_URL = BASE_HTTPS_URL + "changeCloudPin";

		CASA_CASHIN_FROM_BILL_HTTP_URL = BASE_HTTPS_URL + "cashInFromBill";

		GET_TRANSAC_HISTORY_HTTP_URL = BASE_HTTPS_URL
				+ "getTransactionHistory";
		GET_PGB_DEALS_HTTP_URL = BASE_HTTPS_URL + "getPgbPromotions";
		GET_MERCHANTS_HTTP_URL = BASE_HTTPS_URL + "getMerchantsForHeatmap";
		DASH_LOGOUT_HTTP_URL = BASE_HTTPS_URL + "logout";

		GET_CLOUD_BALANCE_HTTP_URL = BASE_HTTPS_URL + "getCloudBalance";
		GET_SUBSCRIBER_MSISDN_HTTP_URL = BASE_HTTPS_URL
				+ "getSubscriberMsisdn";
		CHECK_ACCOUNT_EXISTANCE_HTTP_URL = BASE_HTTPS_URL + "accountExists";
		VALIDATE_EXISTING_USER_HTTP_URL = BASE_HTTPS_URL
				+ "validateExistingUser";
		CONTINUE_REGISTRATION_HTTP_URL = BASE_HTTPS_URL
				+ "continueRegistration";
		GET_REGISTEREDINFO_HTTP_URL = BASE_HTTPS_URL + "continueRegistration";
		VALIDATE_ID = BASE_HTTPS_URL + "validateId";

		GET_SECURITY_QUESTION_URL = BASE_HTTPS_URL + "getSecretQuestion";
		RESET_PIN_URL = BASE_HTTPS_URL + "resetPin";

		REQUEST_NEW_YEAR_EVENT_HTTP_URL = BASE_HTTPS_URL + "newYearEvent";

	}

	/**
	 * Declared after remapUrlWithBaseUrl but still after BASE_HTTPS_URL, so its initializer sees
	 * the assigned base; the remap rewrites it along with the others.
	 */
	public static String CASA_GET_CURRENT_AUTOSWEEP_HTTP_URL = BASE_HTTPS_URL
			+ "getCurrentAutosweep";

	public static String CASA_SET_AUTOSWEEP_IN_HTTP_URL = BASE_HTTPS_URL
			+ "setAutosweepIn";

	public static String CASA_SET_AUTOSWEEP_OUT_HTTP_URL = BASE_HTTPS_URL
			+ "setAutosweepOut";

	public static String GET_USER_PROFILE_HTTP_URL = BASE_HTTPS_URL
			+ "getUserProfile";

	public static String SET_USER_PROFILE_HTTP_URL = BASE_HTTPS_URL
			+ "setUserProfile";

	public static String CHANGE_CLOUDPIN_HTTP_URL = BASE_HTTPS_URL
			+ "changeCloudPin";

	public static String CASA_CASHIN_FROM_BILL_HTTP_URL = BASE_HTTPS_URL
			+ "cashInFromBill";

	public static String GET_TRANSAC_HISTORY_HTTP_URL = BASE_HTTPS_URL
			+ "getTransactionHistory";

	public static String GET_PGB_DEALS_HTTP_URL = BASE_HTTPS_URL
			+ "getPgbPromotions";

	public static String GET_MERCHANTS_HTTP_URL = BASE_HTTPS_URL
			+ "getMerchantsForHeatmap";

	public static String DASH_LOGOUT_HTTP_URL = BASE_HTTPS_URL + "logout";

	public static String GET_CLOUD_BALANCE_HTTP_URL = BASE_HTTPS_URL
			+ "getCloudBalance";

	public static String GET_SUBSCRIBER_MSISDN_HTTP_URL = BASE_HTTPS_URL
			+ "getSubscriberMsisdn";

	public static String CHECK_ACCOUNT_EXISTANCE_HTTP_URL = BASE_HTTPS_URL
			+ "accountExists";

	public static String VALIDATE_EXISTING_USER_HTTP_URL = BASE_HTTPS_URL
			+ "validateExistingUser";

	public static String CONTINUE_REGISTRATION_HTTP_URL = BASE_HTTPS_URL
			+ "continueRegistration";

	public static String GET_REGISTEREDINFO_HTTP_URL = BASE_HTTPS_URL
			+ "continueRegistration";

	public static String VALIDATE_ID = BASE_HTTPS_URL + "validateId";

	public static String GET_SECURITY_QUESTION_URL = BASE_HTTPS_URL
			+ "getSecretQuestion";

	public static String RESET_PIN_URL = BASE_HTTPS_URL + "resetPin";

	public static final String JSON_RESET_PIN_REQ = "resetPinRq";
	public static final String JSON_RESET_PIN_RES = "resetPinRs";

	public static final String JSON_REGISTERWALLET_REQUEST = "registerWalletClientRq";
	public static final String JSON_REGISTERWALLET_RESPONSE = "registerWalletClientRs";
	public static final String JSON_GET_SECURITY_QUEST_REQ = "getSecretQuestionRq";
	public static final String JSON_GET_SECURITY_QUEST_RES = "getSecretQuestionRs";

	public static final String JSON_GET_SECURITY_QUESTION = "getSecretQuestion";

	public static final String JSON_QUESTION = "question";
	public static final String JSON_SECURITY_QUESTION = "question";
	public static final String JSON_SECURITY_ANSWER = "answer";

	// CASHIN CONSTANTS
	public static final double CASHIN_MIN_LIMIT = 10.00;
	/**
	 * Cash-out lower and upper bounds, as doubles; how they compare to entered amounts is decided
	 * by the callers.
	 */
	public static final double CASHOUT_MINI_LIMIT = 10.00;
	public static final double CASHOUT_MAX_LIMIT = 890.00;

	public static final String TAB = "\t";
	public static final String SINGLE_QUOTE = "'";

	public static final String JSON_GET_REGISTEREDINFO_REQUEST = "getRegisteredInfoRq";
	public static final String JSON_GET_REGISTEREDINFO_RESPONSE = "getRegisteredInfoRs";

	/**
	 * Synchronized on the class so two captures cannot interleave writes to backgroundImg. It
	 * captures the activity's whole decor view and drops the status-bar strip at the top. For
	 * example, a view 1920 pixels tall with the visible frame starting at 72 gives a bitmap 1848
	 * pixels tall, taken from y = 72. Nothing happens when the activity is finishing.
	 */
	public static synchronized void loadBitmapFromView(
			Activity activity) {
		if (!activity.isFinishing()) {

			Activity act = activity;

			try {
				View v = act.getWindow().getDecorView();
				// The drawing cache has to be enabled and built before getDrawingCache, or there
				// is no bitmap to copy.
				v.setDrawingCacheEnabled(true);
				v.buildDrawingCache(true);
				Rect frame = new Rect();
				activity.getWindow().getDecorView()
						.getWindowVisibleDisplayFrame(frame);
				// The top of the visible display frame is used as the status-bar height; it is 0
				// when the window draws over the whole screen.
				int statusBarHeight = frame.top;
				int totalHeight = v.getMeasuredHeight();

				backgroundImg = Bitmap.createBitmap(v.getDrawingCache(), 0,
						statusBarHeight, v.getMeasuredWidth(), totalHeight
								- statusBarHeight);

				// Frees the view's cache after the copy; any exception during capture is
				// swallowed, so backgroundImg keeps its previous value.
				v.destroyDrawingCache();

			} catch (Exception e2) {

			}
		}
	}

	/**
	 * Reads the stored free-payment JSON. It returns true only when ShowFreePaymentButton is
	 * "true" in any letter case and today falls in the FromDate to ToDate window, with both end
	 * days counted in full. A missing ShowFreePaymentButton key, a missing date (parsed from "")
	 * or bad JSON throws inside the try and gives false.
	 */
	public static boolean isFreePaymentEnabled() {
		String freePaymentData = UIOperationUtils.getPreferences(mContext,
				Constants.FREE_PAYMENT_FLOW);

		boolean isFreePayment = false;
		String toDateStr = "";
		String fromDateStr = "";
		try {
			if (freePaymentData != null && freePaymentData.length() > 0) {
				JSONObject festiveSeasonObj;

				festiveSeasonObj = new JSONObject(freePaymentData.toString());
				if (festiveSeasonObj.getString("ShowFreePaymentButton")
						.toLowerCase().equals("true")) {
					if (festiveSeasonObj.has("FromDate")) {
						fromDateStr = festiveSeasonObj.getString("FromDate");
					}
					if (festiveSeasonObj.has("ToDate")) {
						toDateStr = festiveSeasonObj.getString("ToDate");
					}

					// Dates are read as day/month/two-digit year at midnight in the default time
					// zone; the English locale only affects how text is parsed, not the time zone.
					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"dd/MM/yy", Locale.ENGLISH);
					Date fromDate = sdf1.parse(fromDateStr);
					Date toDate = sdf1.parse(toDateStr);
					Date currentDate = new Date();

					// The strict comparison alone would drop the end days: ToDate parses to
					// midnight, so 10:00 on that day is not before it. The two same-day tests add
					// both end days back.
					if (currentDate.after(fromDate)
							&& currentDate.before(toDate)) {
						isFreePayment = true;
					} else if (isDateOnSameDay(fromDate, currentDate)) {
						isFreePayment = true;
					} else if (isDateOnSameDay(toDate, currentDate)) {
						isFreePayment = true;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isFreePayment;

	}

	/**
	 * Same window logic as isFreePaymentEnabled, but it reads the festive-season JSON and its
	 * isFestivalSeason flag. getPreference calls it on every lookup to decide whether festive
	 * fallback texts apply.
	 */
	public static boolean isFestiveSeasonAssestsRequired() {
		boolean isRequired = false;
		String festiveSeasonData = UIOperationUtils.getPreferences(mContext,
				Constants.FESTIVE_SEASON_DATA);
		String toDateStr = "";
		String fromDateStr = "";

		try {
			if (festiveSeasonData != null && festiveSeasonData.length() > 0) {
				JSONObject festiveSeasonObj;

				festiveSeasonObj = new JSONObject(festiveSeasonData.toString());
				if (festiveSeasonObj.getString("isFestivalSeason").toLowerCase()
						.equals("true")) {
					if (festiveSeasonObj.has("FromDate")) {
						fromDateStr = festiveSeasonObj.getString("FromDate");
					}
					if (festiveSeasonObj.has("ToDate")) {
						toDateStr = festiveSeasonObj.getString("ToDate");
					}

					SimpleDateFormat sdf1 = new SimpleDateFormat(
							"dd/MM/yy", Locale.ENGLISH);
					Date fromDate = sdf1.parse(fromDateStr);
					Date toDate = sdf1.parse(toDateStr);
					Date currentDate = new Date();

					if (currentDate.after(fromDate)
							&& currentDate.before(toDate)) {
						isRequired = true;
					} else if (isDateOnSameDay(fromDate, currentDate)) {
						isRequired = true;
					} else if (isDateOnSameDay(toDate, currentDate)) {
						isRequired = true;
					}

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isRequired;
	}

	/**
	 * Compares calendar year and day of year in the default time zone, so the time of day on
	 * either date has no effect.
	 */
	private static boolean isDateOnSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2
						.get(Calendar.DAY_OF_YEAR);
		return sameDay;
	}

}
