/*
 * Packages one HTTP request for RequestExecutorService and routes its result back to a Handler.
 * The caller supplies the URL, a method code (GET to DELETE below) and a JSON body, adds headers
 * and an entity, then calls execute. execute starts the service with those extras and a
 * ResultReceiver. When a result arrives, unless ignoreCallBack was called, the receiver resets the
 * idle timer, saves any transaction-history nonce and posts the response string to the Handler.
 */
package com.welnozo.dash.android.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import com.welnozo.dash.android.services.RequestExecutorService;

import java.util.ArrayList;

import org.json.JSONObject;

public class BackgroundServiceManager {

	public static final int GET = 1;
	public static final int POST = 2;
	public static final int PUT = 3;
	public static final int DELETE = 4;
	private final Context mContext;
	private final Handler mHandler;
	private String url;
	private int RequestType;
	private ArrayList<ParcelableNameValuePair> params;
	private ArrayList<ParcelableNameValuePair> headers;
	private JSONObject requestJson;
	private String entity;
	private boolean needsBroadcast = false;
	private boolean isIgnored = false;

	public BackgroundServiceManager(Handler handler, Context context,
			String url, int RequestType, JSONObject requestJson,
			boolean broadcast) {
		mHandler = handler;
		mContext = context;
		this.url = url;
		this.RequestType = RequestType;
		this.requestJson = requestJson;
		this.needsBroadcast = broadcast;
		params = new ArrayList<ParcelableNameValuePair>();
		headers = new ArrayList<ParcelableNameValuePair>();
		isIgnored = false;
	}

	public void addParam(String name, String value) {
		params.add(new ParcelableNameValuePair(name, value));
	}

	public void addHeader(String name, String value) {
		headers.add(new ParcelableNameValuePair(name, value));
	}

	public void setEntity(String entity) {
		this.entity = entity;
	}

	/**
	 * The flag is read when the result arrives, so calling this after execute still drops the
	 * result, the timer reset and the nonce capture.
	 */
	public void ignoreCallBack() {
		isIgnored = true;
	}

	public void execute() {

		// Create a new ResultReceiver to receive results.
		ResultReceiver receiver = new ResultReceiver(mHandler) {
			@Override
			protected void onReceiveResult(final int resultCode,
					final Bundle resultData) {
				// mContext must be an Activity here, or the cast fails.
				if (!isIgnored) {
					CommonUtilities
							.udateIdleTimerWithTime(
									((Activity) mContext), "");
					// Message.what becomes 111, 112 or 113 for connection timeout, I/O error or
					// general failure, and 0 for any other code, including success.
					int what = 0;
					switch (resultCode) {
					case Constants.BG_SERVICE_CONNECTION_TIMEOUT:
						what = 111;
						break;
					case Constants.BG_SERVICE_IO_EXCEPTION:
						what = 112;
						break;
					case Constants.BG_SERVICE_EXCEPTION:
						what = 113;
						break;
					default:
						break;
					}

					/*
					 * Capturing the Nonce and storing it in Preference.
					 */
					try {
						// Only the path getTransactionHistoryRs.responseVO.nonce is read, and a
						// non-empty nonce is stored under nonceForSecurityVO in
						// encryptionPreference. Any parse failure is printed without stopping the
						// message below.
						JSONObject responseObj = new JSONObject(
								resultData.getString("result"));
						if (responseObj.has("getTransactionHistoryRs")) {
							JSONObject transactionHistoryObj = responseObj
									.getJSONObject("getTransactionHistoryRs");

							if (transactionHistoryObj.has("responseVO")) {
								JSONObject responseVOJSON = transactionHistoryObj
										.getJSONObject("responseVO");
								if (responseVOJSON.has("nonce")) {
									String nonce = responseVOJSON
											.getString("nonce");
									if (nonce != null && nonce.length() > 0) {
										UIOperationUtils
												.saveValueToPreferenceName(
														mContext,
														"encryptionPreference",
														"nonceForSecurityVO",
														nonce);
									}
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// The raw result string travels as Message.obj, even for error codes.
					mHandler.obtainMessage(what, 0, 0,
							resultData.getString("result")).sendToTarget();
				}
			}
		};
		// Start service and pass name and receiver details.
		Intent intent = new Intent(mContext, RequestExecutorService.class);
		intent.putParcelableArrayListExtra("headers", headers);
		// requestJson must be non-null, since it is serialized here.
		intent.putExtra("requestJson", requestJson.toString());
		intent.putExtra("url", url);
		intent.putExtra("receiver", receiver);
		intent.putExtra("method", RequestType);
		intent.putExtra("entity", entity);
		// If a log file cannot be resolved, the path extras are left out and the request still
		// starts.
		try {
			intent.putExtra("crashLogsFilePath",
					LogUtils.getFileWithName(mContext, "CrashLogs.log")
							.getAbsolutePath());
			intent.putExtra(
					"nwLogsFilePath",
					LogUtils.getFileWithName(mContext,
							"NetworkOperations.log").getAbsolutePath());
		} catch (Exception ex) {
			// Do nothing..
		}

		intent.putExtra("broadcast", needsBroadcast);
		mContext.startService(intent);
	}
}
