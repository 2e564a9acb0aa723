/*
 * Reads a URL, a JSON body, optional headers, a ResultReceiver and a log file path from the
 * intent, then POSTs the body and returns the response text. The result goes to the receiver under
 * "result" with a result code, and also into a sticky broadcast when the "broadcast" extra is
 * true. The request, any error text and the response are added to the log file with timestamps.
 */
package com.welnozo.dash.android.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.welnozo.dash.android.utils.CommonUtilities;
import com.welnozo.dash.android.utils.Constants;
import com.welnozo.dash.android.utils.JsonDownloadTask;
import com.welnozo.dash.android.utils.LogUtils;
import com.welnozo.dash.android.utils.ParcelableNameValuePair;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

/**
 * Runs a JSON request off the UI thread for BackgroundServiceManager and hands the result back.
 */
public class RequestExecutorService extends IntentService {

	public RequestExecutorService() {
		super("RequestExecutorService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		String requestJson = intent.getStringExtra("requestJson");
		ArrayList<ParcelableNameValuePair> headers = intent.getParcelableArrayListExtra("headers");
		ResultReceiver receiver = intent.getParcelableExtra("receiver");
		String nwLogsFilePath = intent.getStringExtra("nwLogsFilePath");
		// With no path, null is passed to every logging call.
		File networkLogsFile = nwLogsFilePath == null ? null : new File(nwLogsFilePath);

		LogUtils.appendLogsToTextFile(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(new Date())+ ": " +"Request json is- "+requestJson, networkLogsFile);
		DefaultHttpClient client = JsonDownloadTask.getHTTPClientInstance();
		String result = null;
		String errorStr = null;
		// Stays 0 on success; each failure branch replaces it with a Constants code.
		int resultCode = 0;
		try {
			HttpPost postMethod = new HttpPost(url);
			// Both the connect timeout and the read timeout are 60 seconds, set on this request's
			// params.
			HttpConnectionParams.setConnectionTimeout(postMethod.getParams(), 60000);
			HttpConnectionParams.setSoTimeout(postMethod.getParams(), 60000);
			postMethod.setHeader("Content-type", "application/json");
			if (headers != null) {
				for (ParcelableNameValuePair header : headers) {
					postMethod.addHeader(header.getName(), header.getValue());
				}
			}
			// A null or empty body sends the POST with no entity.
			if (requestJson != null && requestJson.length() != 0) {
				StringEntity se = new StringEntity(requestJson, "UTF-8");
				se.setContentEncoding("UTF-8");
				se.setContentType("application/json");
				postMethod.setEntity(se);
			}
			HttpResponse response = client.execute(postMethod);
			HttpEntity entity = response.getEntity();
			// With no entity, result stays null, and that null is what the receiver and the log
			// get.
			if (entity != null) {
				InputStream instream = entity.getContent();
				result = CommonUtilities.convertStreamToString(instream);
				instream.close();
				entity.consumeContent();
			}
		} catch (HttpResponseException e) {
			// This catch comes before IOException, its superclass, so the message keeps the
			// toString form with the class name, though the code is the same IO code.
			errorStr = e.toString();
			client.getConnectionManager().closeExpiredConnections();
			resultCode = Constants.BG_SERVICE_IO_EXCEPTION;
		} catch (ConnectTimeoutException e) {
			errorStr = e.getMessage();
			client.getConnectionManager().closeExpiredConnections();
			// Connect and socket timeouts share one code.
			resultCode = Constants.BG_SERVICE_CONNECTION_TIMEOUT;
		} catch (SocketTimeoutException e) {
			errorStr = e.getMessage();
			client.getConnectionManager().closeExpiredConnections();
			resultCode = Constants.BG_SERVICE_CONNECTION_TIMEOUT;
		} catch (IOException e) {
			errorStr = e.getMessage();
			client.getConnectionManager().closeExpiredConnections();
			resultCode = Constants.BG_SERVICE_IO_EXCEPTION;
		} catch (Exception e) {
			errorStr = e.getMessage();
			client.getConnectionManager().closeExpiredConnections();
			resultCode = Constants.BG_SERVICE_EXCEPTION;
		} finally {
			// Only a failure logs an error line, and a caught exception whose message is null
			// skips it too.
			if (errorStr != null) {
				LogUtils.appendLogsToTextFile(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(new Date())+ ": " +"N/W Exception occurred - "+errorStr, networkLogsFile);
			}
		}
		LogUtils.appendLogsToTextFile(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(new Date())+ ": " +"Result json is- "+result, networkLogsFile);

		if (receiver != null) {
			Bundle bundle = new Bundle();
			bundle.putString("result", result);
			// A failed request still sends a null result, so the code is what tells it apart from
			// a success with an empty response.
			receiver.send(resultCode, bundle);
		}
		if (intent.getBooleanExtra("broadcast", false)) {
			Intent broadcastIntent = new Intent(Constants.CUSTOM_INTENT_ACTION_JSON_DOWNLOAD);
			broadcastIntent.putExtra("result", result);
			// Because the broadcast is sticky, a receiver registered after the request ends still
			// gets the last result; the result code is not sent with it.
			sendStickyBroadcast(broadcastIntent);
		}
	}
}
