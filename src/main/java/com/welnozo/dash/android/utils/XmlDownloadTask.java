/*
 * Sends a SOAP XML request to a URL on a background thread and passes the response text back to
 * the Activity that started it. onPreExecute opens the network log file and cancels the task if
 * the connectivity check fails. doInBackground posts the body through the shared HTTP client with
 * 30-second timeouts and reads the reply. On failure it stores a message for the user.
 * onPostExecute reads the SOAP header and calls onTaskSuccess or onTaskFail. Callbacks happen only
 * when the Activity implements the callback interface.
 */
package com.welnozo.dash.android.utils;

import android.app.Activity;
import android.os.AsyncTask;

import com.welnozo.dash.android.factory.SoapResponseHeader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class XmlDownloadTask extends AsyncTask<String, Void, String> {

	/**
	 * Implemented by the calling Activity; methodName is the name given to the constructor, so one
	 * Activity can tell several requests apart.
	 */
	public interface XmlTaskCallbackInterface {
		/**
		 * for asynctask fail
		 * @param result
		 */
		void onTaskFail(String result, String methodName,String errorMessage);
		
		/**
		 * for asynctask success
		 * @param result
		 */
		void onTaskSuccess(String result, String methodName);
	}
	
	private static final String TAG = XmlDownloadTask.class.getName();
	
	private XmlTaskCallbackInterface mCallback = null;
	
	Activity mActivity;
	
	String mCallingUrl, mResString;
	
	private File networkLogsFile;
	
	private String mErrorString;
	
	private static DefaultHttpClient client;
	
	private String mMethodName;
	
	public XmlDownloadTask(Activity activity, String url, String methodName) {
		mCallingUrl = url;
		mActivity = activity;
		
		// An Activity that does not implement the interface still sends the request, but it gets
		// no callbacks and no error dialog.
		if(activity instanceof XmlTaskCallbackInterface) {
			mCallback = (XmlTaskCallbackInterface) activity;
		}
		mMethodName = methodName;
		
	}
	
	@Override
	protected void onPreExecute() {

		networkLogsFile = LogUtils.getFileWithName(mActivity,
				"NetworkOperations.log");

		// A task cancelled here never reaches onPostExecute, so no callback fires for a failed
		// connectivity check.
		if (!UserDataManager.checkConnectivity(mActivity, networkLogsFile)) {

			this.cancel(true);
		} else {

			super.onPreExecute();
		}

		
	}

	@Override
	protected String doInBackground(String... xmlParams) {
		// Only the first argument is used, and it is the whole SOAP request body.
		String requestXmlObject = xmlParams[0];
		LogUtils.appendLogsToTextFile(
				DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(
						new Date()) + ": Request XML sent for- "
						+ mMethodName, networkLogsFile);

		// The client is held in a static field and comes from JsonDownloadTask, so the timeouts
		// set below apply to that shared instance.
		client = JsonDownloadTask.getHTTPClientInstance();

		HttpParams httpParameters = new BasicHttpParams();
		// 30000 ms, i.e. 30 seconds, for both the connection and the socket read.
		int timeoutConnection = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 30000;
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		client.setParams(httpParameters);

		HttpPost httppost = new HttpPost(mCallingUrl);

		StringEntity se = null;
		try {
			se = new StringEntity(requestXmlObject, "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
		}

		se.setContentType("text/xml");
		httppost.setHeader("Content-Type",
				"application/soap+xml;charset=UTF-8");
		httppost.setEntity(se);

		boolean requestFailed = false;
		String errorMsg = null;
		BufferedReader in = null;

		try {
			HttpResponse response = client.execute(httppost);

			in = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Each line is followed by the platform separator, so the text always ends with one;
			// for example "a\r\nb" becomes "a\nb\n".
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();

			// This is only set on success, so a failed request returns null, and onPostExecute
			// treats null as failure.
			mResString = sb.toString();
		} catch (ClientProtocolException e) {
			requestFailed = true;
			e.printStackTrace();
			errorMsg = e.toString();
			// mErrorString is the text shown to the user; errorMsg is the raw exception text,
			// which goes only to the log.
			mErrorString = Constants
					.getPreference("io_exception_text");
		} catch (ConnectTimeoutException e) {
			requestFailed = true;
			e.printStackTrace();
			errorMsg = e.toString();
			mErrorString = Constants
					.getPreference("connection_timeout_text");

		} catch (SocketTimeoutException e) {
			requestFailed = true;
			e.printStackTrace();
			errorMsg = e.toString();
			mErrorString = Constants
					.getPreference("connection_timeout_text");
		} catch (IOException e) {
			requestFailed = true;
			e.printStackTrace();
			errorMsg = e.toString();
			mErrorString = Constants
					.getPreference("io_exception_text");
			// Certificate-related I/O errors replace the preference text with a fixed message.
			if((errorMsg.contains("certificate"))){
				mErrorString = "Slow or no internet connection available, please try again.";
			}
		}finally{
			// This second close covers a read that threw partway, before the close inside the try
			// ran.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if(requestFailed){
				
				LogUtils.appendLogsToTextFile(
						DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(
								new Date()) + ": N/W Exception occurred - "
								+ errorMsg, networkLogsFile);
			}
		}
		return mResString;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);

		try {
			if (result != null && mCallback != null) {
				LogUtils.appendLogsToTextFile(
						DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(
								new Date()) + ": SOAP response received for- "
								+ mMethodName + ", length " + result.length(), networkLogsFile);
				SoapResponseHeader header = SoapResponseParser
						.getSoapResponseHeader(result);

				// For method names containing "logout", a received response triggers no callback
				// at all.
				if(!mMethodName.contains("logout")){
					// A header status of 1 means success; a null header counts as failure and
					// passes a null error message.
					if (header != null && header.status == 1) {
						mCallback.onTaskSuccess(result, mMethodName);
					} else {
						mCallback.onTaskFail(result, mMethodName,
								header != null ? header.errorMessage : null);
					}
				}

			} else {
				// With a null result, the stored error text is shown in a dialog and also passed
				// to onTaskFail.
				if(mCallback != null){
					UIOperationUtils.showDialog(mActivity, mErrorString, "Error");
					mCallback.onTaskFail(null, mMethodName,
							mErrorString);
				}

			}
		} catch (Exception e) {

		}
	}
}
