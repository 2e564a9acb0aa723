/*
 * Runs one startup check against an upgrade endpoint and reports the result to a registered
 * listener. callKillSwitch stores the Activity in a static field and starts RetreiveFeedTask. That
 * task checks connectivity and shows a progress dialog on the UI thread, then POSTs to the
 * endpoint in the background. It keeps the XML reply in two forms: as JSON in carouselData, and as
 * an UpgradeXmlValuesModel filled by XMLParser. Back on the UI thread it saves parts of the reply
 * to preferences and hands the results to the listener. setKillSwithResponseListener must be
 * called before callKillSwitch, because the listener is used without a null check.
 */
package com.welnozo.dash.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.welnozo.dash.android.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class KillSwitchManager {

	/**
	 * Both callbacks run on the UI thread. When both fire in one run, CarouselResponseWithData
	 * comes before KillSwitchResponseWithData.
	 */
	public interface KillSwithResponseListener {
		void KillSwitchResponseWithData(UpgradeXmlValuesModel upgradedResponse);

		void CarouselResponseWithData(JSONObject carouselData);
	}

	private static KillSwitchManager _instance;
	private KillSwithResponseListener killSwithResponseListener;
	private static DefaultHttpClient httpClient = null;
	/**
	 * Static so that the static dialog helper showBusyDialog can reach the Activity. Every
	 * callKillSwitch call overwrites it, so it always refers to the latest caller.
	 */
	private static Activity mActivity;
	/**
	 * JSON form of the whole upgrade reply, whose top-level key is "root". The background task
	 * writes it and the UI thread reads it later.
	 */
	private JSONObject carouselData;
	private JSONArray carouselArr;
	private File networkLogsFile;
	private ProgressDialog mProgressDialog;
	String exception = null;

	private KillSwitchManager() {

	}

	/**
	 * Returns false when there is no active network, or when that network is neither connected nor
	 * connecting. In that case it also shows the exit dialog and, if a log file is available,
	 * appends a timestamped line to it.
	 */
	private static boolean checkConnectivityForKillSwitchManager(Activity context, File netLogsFile) {
		boolean isNwConnected = true;
		ConnectivityManager connec = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connec.getActiveNetworkInfo();

		if (activeNetwork == null || !activeNetwork.isConnectedOrConnecting()) {
			showDialogForNoConnection(context, Constants.getPreference("no_network_available_error_for_upgrade_service"), "Error");
			if (netLogsFile != null) {
				// The log line is a LONG date with a MEDIUM time, then ": ", then the preference
				// message.
				DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM);
				Date currentDate = new Date();
				String logText = dateFormat.format(currentDate) + ": " + Constants.getPreference("no_network_available_error");
				LogUtils.appendLogsToTextFile(logText, netLogsFile);
			}
			isNwConnected = false;
		}
		return isNwConnected;
	}

	/**
	 * The dialog is always titled "Dash". Its Ok button ends the whole process with
	 * System.exit(0), so returning from this method does not mean the app keeps running.
	 */
	private static void showDialogForNoConnection(Activity activity, final String message, String title) {
		AlertDialog aDialog = new AlertDialog.Builder(activity).setMessage(message).setTitle("Dash").setNeutralButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				System.exit(0);
			}
		}).create();
		final AlertDialog dialogForThread = aDialog;
		// The dialog is built on the calling thread but shown through runOnUiThread. That runs it
		// at once when already on the UI thread and otherwise posts it there.
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialogForThread.show();

			}
		});
	}

	/**
	 * Lazily creates one shared instance on first use, so a listener set on it stays in place
	 * until it is replaced.
	 */
	public static KillSwitchManager getInstance() {
		if (_instance == null) {
			_instance = new KillSwitchManager();
		}
		return _instance;
	}

	public void setKillSwithResponseListener(KillSwithResponseListener responseListener) {
		this.killSwithResponseListener = responseListener;
	}

	/**
	 * Each call starts a new RetreiveFeedTask. All runs share carouselData, mProgressDialog and
	 * the static Activity.
	 */
	public void callKillSwitch(Activity mActivity) {
		KillSwitchManager.mActivity = mActivity;
		new RetreiveFeedTask().execute();
	}

	/**
	 * Returns the cached client when one exists; otherwise it builds a fresh one without storing
	 * it. RetreiveFeedTask.doInBackground assigns the result to httpClient, and that assignment is
	 * what lets later calls reuse it.
	 */
	public static DefaultHttpClient getHTTPClientInstance() {
		if (httpClient == null) {
			return getHttpClient();
		} else
			return httpClient;
	}

	/**
	 * Picks the client type from Constants.isValidCertificateRequired: a plain DefaultHttpClient
	 * when it is true, an AndroidHttpsClient otherwise.
	 */
	private static DefaultHttpClient getHttpClient() {
		if (Constants.isValidCertificateRequired) {
			return new DefaultHttpClient();
		} else {
			return new AndroidHttpsClient();
		}

	}

	/**
	 * Compares the carousel version saved locally with the one in the reply. A match replays the
	 * saved carousel JSON to the listener; anything else goes through
	 * clearCurrentCarouselImageAndDownloadNew.
	 */
	private void checkForCarouselUpdateAndDownload() {

		String carouselVersionStoredLocally = UIOperationUtils.getPreferences(mActivity, "carouselVersion");
		// Treating a missing saved version as "" lets the equals call run. If the reply has no
		// CarouselVersion, the server value stays null, "".equals(null) is false, and the refresh
		// path is taken. Example: saved "3" with reply "3" reuses the cache; saved "3" with reply
		// "4" refreshes.
		if (carouselVersionStoredLocally == null) {
			carouselVersionStoredLocally = "";
		}
		String carouselVersionFromServer = null;
		try {
			carouselVersionFromServer = carouselData.getJSONObject("root").getJSONObject("Carousels").getString("CarouselVersion");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (carouselVersionStoredLocally.equals(carouselVersionFromServer)) {
			String carouselJsonString = UIOperationUtils.getPreferences(mActivity, "carouselResponse");
			// If the versions match but no response was saved, the listener gets no carousel
			// callback at all.
			if (carouselJsonString != null) {
				try {
					JSONObject carouselJson = new JSONObject(carouselJsonString);
					killSwithResponseListener.CarouselResponseWithData(carouselJson);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else {
			clearCurrentCarouselImageAndDownloadNew();
		}

	}

	/**
	 * Empties and recreates the private "carousels" directory and clears the image cache. It then
	 * saves the new version and the full reply, so the next run with the same version takes the
	 * cached path, and passes the fresh reply to the listener.
	 */
	private void clearCurrentCarouselImageAndDownloadNew() {
		File carouselDirectory = mActivity.getDir("carousels", Context.MODE_PRIVATE);
		if (carouselDirectory.exists()) {
			if (carouselDirectory.isDirectory()) {
				// Files are deleted one level deep first, because File.delete on a directory
				// succeeds only when the directory is empty.
				String[] files = carouselDirectory.list();
				for (int i = 0; i < files.length; i++) {
					File fileToDelete = new File(carouselDirectory, files[i]);
					fileToDelete.delete();
				}
			}
			carouselDirectory.delete();
		}
		// Runs in both cases, so the directory exists afterwards even if it was missing before.
		carouselDirectory.mkdirs();

		UIOperationUtils.clearImageCache();
		String carouselVersionFromServer;
		try {
			carouselVersionFromServer = carouselData.getJSONObject("root").getJSONObject("Carousels").getString("CarouselVersion");

			UIOperationUtils.savePreferences(mActivity, "carouselVersion", carouselVersionFromServer);
			UIOperationUtils.savePreferences(mActivity, "carouselResponse", carouselData.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		killSwithResponseListener.CarouselResponseWithData(carouselData);
	}

	private class DownloadCarouselTask extends AsyncTask<String, Void, String> {

		private Exception exception;

		@Override
		protected String doInBackground(String... urls) {
			try {

				for (int i = 0; i < urls.length; i++) {
					URL aURL = new URL(urls[i]);
					HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
					conn.setDoInput(true);
					conn.connect();
					InputStream is = conn.getInputStream();
					Bitmap bm = BitmapFactory.decodeStream(is);

					File caroueltDirectory = mActivity.getDir("carousels", Context.MODE_PRIVATE);
					String[] urlSegments = aURL.getPath().split("/");
					String fileNameStr = urlSegments[urlSegments.length - 1];
					File imageFileName = new File(caroueltDirectory, fileNameStr);
					FileOutputStream fos = new FileOutputStream(imageFileName);
					ByteArrayOutputStream outstream = new ByteArrayOutputStream();
					bm.compress(Bitmap.CompressFormat.PNG, 100, outstream);
					byte[] byteArray = outstream.toByteArray();
					fos.write(byteArray);
					fos.close();
				}

				return "";
			} catch (Exception e) {
				this.exception = e;

				return null;
			}

		}

		protected void onPostExecute(String result) {

			String carouselVersionFromServer;
			try {
				carouselVersionFromServer = carouselData.getJSONObject("root").getJSONObject("Carousels").getString("CarouselVersion");

				UIOperationUtils.savePreferences(mActivity, "carouselVersion", carouselVersionFromServer);
				UIOperationUtils.savePreferences(mActivity, "carouselResponse", carouselData.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			killSwithResponseListener.CarouselResponseWithData(carouselData);

		}
	}

	int downloadCount = 0;

	/**
	 * Shows a non-cancelable exit dialog through the static mActivity, so it relies on
	 * callKillSwitch having run first. When real_error is exactly "Invalid Certificate." a fixed
	 * message is shown; otherwise the preference message is shown, whatever real_error says.
	 */
	public static void showBusyDialog(String real_error) {
		String finalError = Constants.getPreference("no_network_available_error_for_upgrade_service");
		if (real_error.equals("Invalid Certificate.")) {
			finalError = "Slow or no internet connection available, please try again.";
		}
		AlertDialog aDialog = new AlertDialog.Builder(mActivity).setMessage(finalError).setTitle("Dash").setNeutralButton("Ok", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface arg0, int arg1) {
				System.exit(0);
			}
		}).create();
		// With back presses and outside touches disabled, the Ok button (which calls
		// System.exit(0)) is the only way to close the dialog.
		aDialog.setCancelable(false);
		aDialog.setCanceledOnTouchOutside(false);
		final AlertDialog dialogForThread = aDialog;
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				dialogForThread.show();

			}
		});
	}

	/**
	 * Runs the request in three stages: onPreExecute on the UI thread, doInBackground on a worker
	 * thread, then onPostExecute on the UI thread. Its exception field holds user-facing error
	 * text and decides which path onPostExecute takes.
	 */
	private class RetreiveFeedTask extends AsyncTask<String, Void, UpgradeXmlValuesModel> {
		private String exception;

		protected void onPreExecute() {
			networkLogsFile = LogUtils.getFileWithName(mActivity, "NetworkOperations.log");

			// cancel(true) makes AsyncTask skip onPostExecute. So when there is no network,
			// neither listener callback fires and the no-connection dialog is the only outcome.
			if (!checkConnectivityForKillSwitchManager(mActivity, networkLogsFile)) {

				cancel(true);

			} else {
				// The user cannot dismiss this dialog; onPostExecute dismisses it.
				mProgressDialog = new ProgressDialog(mActivity);
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setIndeterminateDrawable(mActivity.getResources().getDrawable(R.anim.loader_hero_animation));
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setMessage("Wait..");
				mProgressDialog.show();
				super.onPreExecute();
			}

		}

		protected UpgradeXmlValuesModel doInBackground(String... urls) {

			String xml = null;
			try {

				// Storing the client in the static field lets later runs reuse it, together with
				// the parameters set below.
				httpClient = KillSwitchManager.getHTTPClientInstance();
				HttpParams httpParams = httpClient.getParams();
				HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
				HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
				// The request fails with an IOException after 30000 ms without a connection or
				// 50000 ms of socket inactivity.
				HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
				HttpConnectionParams.setSoTimeout(httpParams, 50000);

				String uri = Constants.REQUEST_UPGRADE_HTTP_URL;
				HttpPost httpPost = new HttpPost(uri);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				HttpEntity entity = httpResponse.getEntity();
				xml = EntityUtils.toString(entity);
			} catch (UnsupportedEncodingException e) {
				this.exception = e.getMessage();

			} catch (ClientProtocolException e) {
				this.exception = e.getMessage();

			} catch (IOException e) {
				this.exception = e.getMessage();
				// Any IOException whose message contains "certificate" is shown to the user as the
				// slow-connection text instead.
				if (this.exception != null && this.exception.contains("certificate")) {
					this.exception = "Slow or no internet connection available, please try again.";
				}
			}

			UpgradeXmlValuesModel upgradeValues = null;
			if (xml != null) {
				try {

					// XML.toJSONObject turns the root element into a key. A reply whose root
					// element is named root therefore yields {"root": {...}}, the shape the
					// preference and carousel code reads.
					JSONObject xmlJSONObj = XML.toJSONObject(xml);
					carouselData = xmlJSONObj;
				}

				catch (JSONException e) {
					e.printStackTrace();
				}

				// The same XML text is parsed a second time, with SAX, so that XMLParser can build
				// the UpgradeXmlValuesModel.
				BufferedReader br = new BufferedReader(new StringReader(xml));

				InputSource is = new InputSource(br);
				XMLParser parser = new XMLParser();

				SAXParserFactory factory = SAXParserFactory.newInstance();
				factory.setNamespaceAware(true);

				SAXParser sp = null;
				try {

					sp = factory.newSAXParser();

				} catch (ParserConfigurationException e) {

				} catch (SAXException e) {

				}
				XMLReader reader = null;
				try {

					reader = sp.getXMLReader();

				} catch (SAXException e) {

				}
				// The server response must not pull in external entities
				try {
					reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
					reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (SAXException e) {

				}
				// XMLParser receives the SAX events. Parse errors are stored with toString, so
				// their text includes the exception class, unlike the getMessage text used for
				// network errors.
				reader.setContentHandler(parser);
				try {

					reader.parse(is);

				} catch (IOException e) {
					this.exception = e.toString();
				} catch (SAXException e) {
					this.exception = e.toString();
				}

				// Read even when parse threw; in that case the error is already recorded in
				// exception.
				upgradeValues = parser.upgradeValues;
			}

			return upgradeValues;
		}

		/**
		 * Dismisses the progress dialog, saves the FreePayment and Festival sections and runs the
		 * carousel check. It then either shows the exit dialog for a recorded error or delivers
		 * the upgrade model. An exception anywhere in the first block skips the rest of that
		 * block, but not the final dispatch.
		 */
		protected void onPostExecute(UpgradeXmlValuesModel feed) {
			try {

				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				// When this run got no XML, carouselData still holds the previous run's reply, or
				// null; the resulting exception is caught below.
				JSONObject rootObj = carouselData.getJSONObject("root");

				// An absent section is saved as "" so that data from an earlier reply does not
				// linger in preferences.
				if (rootObj.has("FreePayment")) {
					JSONObject freePaymentData = rootObj.getJSONObject("FreePayment");
					if (freePaymentData != null) {
						UIOperationUtils.savePreferences(mActivity, "freePaymentFlow", freePaymentData.toString());
					} else {
						UIOperationUtils.savePreferences(mActivity, "freePaymentFlow", "");
					}
				} else {
					UIOperationUtils.savePreferences(mActivity, "freePaymentFlow", "");
				}

				if (rootObj.has("Festival")) {
					JSONObject festiveData = rootObj.getJSONObject("Festival");
					if (festiveData != null) {
						UIOperationUtils.savePreferences(mActivity, "festiveSeasonData", festiveData.toString());
					} else {
						UIOperationUtils.savePreferences(mActivity, "festiveSeasonData", "");
					}
				} else {
					UIOperationUtils.savePreferences(mActivity, "festiveSeasonData", "");
				}
				checkForCarouselUpdateAndDownload();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// A non-null exception means the user sees the exit dialog and the listener never gets
			// KillSwitchResponseWithData.
			if (this.exception != null) {
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.cancel();
					}
					showBusyDialog(this.exception);
				} catch (Exception e) {

				}

			} else {
				killSwithResponseListener.KillSwitchResponseWithData(feed);

			}
		}
	}
}
