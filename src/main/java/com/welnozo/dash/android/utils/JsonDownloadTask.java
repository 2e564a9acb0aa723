/*
 * Sends one JSON request as an HTTP POST on a background thread and turns the reply into callbacks
 * on the calling activity. onPreExecute checks connectivity, opens the network log file and shows
 * a blocking progress dialog unless the request runs silently. doInBackground posts the body
 * through a shared static client and leaves either the raw reply text or a user-facing error
 * message in fields. onPostExecute, back on the UI thread, reads those fields and routes to
 * onTaskSuccess, onTaskFail or an error dialog, based on the status and error code under the
 * expected root node. Every stage appends timestamped lines to the log file opened in
 * onPreExecute.
 */
package com.welnozo.dash.android.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.welnozo.dash.android.R;
import com.welnozo.dash.android.activities.DashHomeActivity;
import com.welnozo.dash.android.activities.DashMerchantHomeActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.text.DateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes the request JSON as its single parameter and yields the raw response body string, or null
 * when the request failed or returned no entity.
 */
public class JsonDownloadTask extends AsyncTask<JSONObject, Void, String> {

    /**
     * Results are delivered under the root node name given to the constructor, so one activity can
     * tell several concurrent requests apart.
     */
    public static interface JsonTaskCallbackInterface {
        void onTaskSuccess(JSONObject resultJson, String responseRootNode);
        void onTaskFail(JSONObject resultJson, String responseRootNode);
    }

    /**
     * Holds the parsed reply only on the non-zero-status path, so the failure callbacks can pass
     * it along; it stays null on network and plain-text failures.
     */
    JSONObject mResultJson;
    String mResString;
    String mCallingUrl;
    private Activity mActivity;
    private JSONObject lastCacheRequestJSONObject;
    private String mResponseRootNode;
    /**
     * Filled automatically when the activity itself implements the interface; otherwise
     * setJsonTaskCallbackInterfact must be called before execute.
     */
    private JsonTaskCallbackInterface mCallback = null;
    private static final String TAG = JsonDownloadTask.class.getName();
    private String mContentType, mExceptionString;
    private ProgressDialog mProgressDialog;
    private File networkLogsFile;
    /**
     * Shared by every task; it stays null until the first doInBackground stores the instance it
     * obtained, after which all tasks reuse it.
     */
    private static DefaultHttpClient client;

    /**
     * responseRootNode is both the JSON key that the reply is read under and the tag handed back
     * in every callback.
     */
    public JsonDownloadTask(Activity activity, String callingURL, String responseRootNode) {
        mCallingUrl = callingURL;
        mActivity = activity;
        if (activity instanceof JsonTaskCallbackInterface) {
            mCallback = (JsonTaskCallbackInterface) activity;
        }
        mResponseRootNode = responseRootNode;
    }

    /**
     * Does not store what it builds; the caller in doInBackground assigns the static field, so a
     * fresh client is built only until that first assignment.
     */
    public static DefaultHttpClient getHTTPClientInstance() {
        if (client == null) {
            return getHttpClient();
        }
        return client;
    }

    /**
     * The flag chooses between a pooled thread-safe client and the project's AndroidHttpsClient.
     */
    private static DefaultHttpClient getHttpClient() {
        return Constants.isValidCertificateRequired ? getThreadSafeClient() : new AndroidHttpsClient();
    }

    /**
     * Builds a throwaway client only to borrow its scheme registry and params, then rebuilds it
     * around a ThreadSafeClientConnManager so concurrent tasks can share one connection pool; both
     * timeouts are 60000 ms, which is 60 seconds.
     */
    private static synchronized DefaultHttpClient getThreadSafeClient() {
        DefaultHttpClient client = new DefaultHttpClient();
        ClientConnectionManager mgr = client.getConnectionManager();
        HttpParams params = client.getParams();
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);
        client = new DefaultHttpClient(new ThreadSafeClientConnManager(params, mgr.getSchemeRegistry()), params);
        return client;
    }

    /**
     * Overrides any callback picked up from the activity in the constructor.
     */
    public void setJsonTaskCallbackInterfact(JsonTaskCallbackInterface callback) {
        mCallback = callback;
    }

    public String getContentType() {
        return mContentType;
    }

    public void setContentType(String contentType) {
        mContentType = contentType;
    }

    @Override
    protected void onPreExecute() {
        // The log file must be resolved here because doInBackground and onPostExecute write to it
        // too.
        networkLogsFile = LogUtils.getFileWithName(mActivity, "NetworkOperations.log");
        boolean canRequest = UserDataManager.checkConnectivity(mActivity, networkLogsFile);
        if(!canRequest){
            // Cancelling stops the task before the request is sent, and AsyncTask then skips
            // onPostExecute, so no callback fires without connectivity.
            cancel(true);
        }
        else {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setIndeterminateDrawable(mActivity.getResources().getDrawable(R.anim.loader_hero_animation));
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setMessage("Wait..");
            try {
                // The dialog is shown unless the URL is the dialog URL or the app was opened from
                // a notification; which notification flag is read depends on the stored
                // merchantapp preference.
                boolean bIsProgressBar = (!mCallingUrl
                        .equals(Constants.GET_DIALOG_URL));
                boolean _ismerchantApp = UIOperationUtils.getBooleanPreferences(mActivity, "merchantapp");
                if (_ismerchantApp) {
                    if (DashMerchantHomeActivity.isFromNotification) {
                        bIsProgressBar = false;
                    }
                } else {
                    if (DashHomeActivity.isFromNotification) {
                        bIsProgressBar = false;
                    }
                }
                if (!bIsProgressBar) {
                    // no dialog for requests running silently
                } else {
                    // Showing a dialog on a finishing activity would fail, so the check is done
                    // first; any failure here is swallowed so the request still proceeds.
                    if (!mActivity.isFinishing()) {
                        mProgressDialog.show();
                    }
                }
            } catch (Exception e) {
            }
            super.onPreExecute();
        }
    }

    @Override
    protected String doInBackground(JSONObject... params) {
        // Only the first argument is used, and it must not be null because it is serialised right
        // away.
        JSONObject jsonObject = params[0];
        lastCacheRequestJSONObject = jsonObject;
        String string = jsonObject.toString();
        LogUtils.appendLogsToTextFile(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(new Date())+ ": " +"Request json is- "+string, networkLogsFile);
        // Stores the shared client on first use; it is then replaced with params holding only the
        // two 60-second timeouts on every request.
        client = getHTTPClientInstance();
        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 60000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 60000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        client.setParams(httpParameters);
        mResultJson = null;
        String errorStr = null;
        try {
            HttpPost postMethod = new HttpPost(mCallingUrl);
            // Defaulting here matters later: onPostExecute compares mContentType without a null
            // check, and only application/json replies are parsed.
            if(mContentType==null) {
                setContentType("application/json");
            }
            postMethod.setHeader("Content-type", mContentType);
            // An empty JSON serialisation sends the POST without a body.
            if (string.length() != 0) {
                StringEntity se = new StringEntity(string, "UTF-8");
                se.setContentEncoding("UTF-8");
                se.setContentType(mContentType);
                postMethod.setEntity(se);
            }
            HttpResponse response = client.execute(postMethod);
            HttpEntity entity = response.getEntity();
            // When the reply has no entity, mResString keeps whatever it held before and no error
            // message is set.
            if (entity != null) {
                InputStream instream = entity.getContent();
                mResString = CommonUtilities.convertStreamToString(instream);
                instream.close();
                entity.consumeContent();
            }
        } catch (HttpResponseException e) {
            e.printStackTrace();
            errorStr = e.toString();
            client.getConnectionManager().closeExpiredConnections();
            mExceptionString = Constants.getPreference("io_exception_text");
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            errorStr = e.getMessage();
            client.getConnectionManager().closeExpiredConnections();
            mExceptionString = Constants.getPreference("connection_timeout_text");
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            errorStr = e.getMessage();
            client.getConnectionManager().closeExpiredConnections();
            mExceptionString = Constants.getPreference("connection_timeout_text");
        } catch (IOException e) {
            e.printStackTrace();
            errorStr = e.getMessage();
            client.getConnectionManager().closeExpiredConnections();
            mExceptionString = Constants.getPreference("io_exception_text");
            // An IOException whose message mentions "certificate" is reported with the same text
            // as a lost connection.
            if (errorStr != null && errorStr.contains("certificate")) {
                mExceptionString = "Slow or no internet connection available, please try again.";
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorStr = e.getMessage();
            client.getConnectionManager().closeExpiredConnections();
            mExceptionString = Constants.getPreference("io_exception_text");
        } finally {
            // Only failures are logged here; a successful body is logged later in onPostExecute.
            if(errorStr != null){
                LogUtils.appendLogsToTextFile(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(new Date())+ ": " +"N/W Exception occurred - "+errorStr, networkLogsFile);
            }
        }
        // Returns null after any exception, which onPostExecute treats as the network-failure
        // case.
        return mResString;
    }

    /**
     * Clears the same notification flag that onPreExecute consulted, chosen again from the
     * merchantapp preference.
     */
    private void resetFlagForNotification() {
        boolean _ismerchantApp = UIOperationUtils.getBooleanPreferences(
                mActivity, "merchantapp");
        if (_ismerchantApp) {
            DashMerchantHomeActivity.isFromNotification = false;
        } else {
            DashHomeActivity.isFromNotification = false;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Runs for every completed request, whether it succeeded or failed.
        CommonUtilities.udateIdleTimerWithTime(mActivity, "");
        try {
            // The dialog may never have been created or shown, hence the null and isShowing
            // checks.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
        } catch (Exception e) {
        }
        LogUtils.appendLogsToTextFile(DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.MEDIUM).format(new Date())+ ": " +"Result json is- "+result, networkLogsFile);
        // A null result with no error message, such as a reply without an entity on the first
        // request, produces no callback at all.
        if (result == null) {
            if (mExceptionString != null) {
                resetFlagForNotification();
                try {
                    // For the special root node with a non-empty message, no dialog is shown; that
                    // node still gets onTaskFail, and any exception from a null callback is
                    // swallowed.
                    if (!mExceptionString.equalsIgnoreCase("")
                            && mResponseRootNode
                            .equalsIgnoreCase("getSingtelMsisdnApi")) {
                        // do nothing
                    } else {
                        UIOperationUtils.showDialog(mActivity, mExceptionString, "Error");
                    }
                    mExceptionString = null;
                    mCallback.onTaskFail(null, mResponseRootNode);
                } catch (Exception e) {
                }
            }
        } else {
            // This root node's reply is treated as plain text rather than JSON.
            if (mResponseRootNode.equalsIgnoreCase("getSingtelMsisdnApi")) {
                // Line breaks are stripped first, so a body of "12345\r\n" becomes "12345" and is
                // delivered as {"TSI_ID":"12345"}; any body containing "Error" fails instead.
                String resStr = result.replaceAll("(\\r|\\n)", "");
                if (resStr.contains("Error")) {
                    mCallback.onTaskFail(null, "getSingtelMsisdnApi");
                } else {
                    try {
                        JSONObject jobj = new JSONObject();
                        jobj.put("TSI_ID", resStr);
                        mCallback.onTaskSuccess(jobj, "getSingtelMsisdnApi");
                    } catch (JSONException e) {
                    }
                }
            } else {
                // Replies with any other content type are logged but produce no callback.
                if (mContentType.equalsIgnoreCase("application/json")) {
                    try {
                        JSONObject resultJson = new JSONObject(result);
                        if (mCallback != null) {
                            int _statusValue = JsonUtils.getJsonResponseStatus(
                                    resultJson, mResponseRootNode);
                            // getJsonResponseStatus returns -1 when the status is missing or not
                            // numeric, so such replies take the error branch below.
                            if (_statusValue == 0) {
                                try {
                                    // A nonce in responseVO is saved to the encryptionPreference
                                    // store on both success and error replies, so the next request
                                    // can pick it up; an absent responseVO is ignored.
                                    JSONObject _resVO = resultJson.getJSONObject(mResponseRootNode).getJSONObject("responseVO");
                                    if (_resVO != null && _resVO.has("nonce")) {
                                        String _nonce = _resVO.getString("nonce");
                                        if (_nonce != null
                                                && _nonce.length() > 0) {
                                            UIOperationUtils.saveValueToPreferenceName(mActivity, "encryptionPreference", "nonceForSecurityVO", _nonce);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                mCallback.onTaskSuccess(resultJson,
                                        mResponseRootNode);
                            } else {
                                try {
                                    JSONObject _resVO = resultJson.getJSONObject(mResponseRootNode).getJSONObject("responseVO");
                                    if (_resVO != null && _resVO.has("nonce")) {
                                        String _nonce = _resVO.getString("nonce");
                                        if (_nonce != null
                                                && _nonce.length() > 0) {
                                            UIOperationUtils.saveValueToPreferenceName(mActivity, "encryptionPreference", "nonceForSecurityVO", _nonce);
                                        }
                                    }
                                } catch (Exception e) {
                                }

                                String _error = JsonUtils.getJsonErrorString(
                                        resultJson, mResponseRootNode);
                                mResultJson = resultJson;
                                // The error code is checked first, so a user-not-logged-in reply
                                // always ends on the login screen, even for the root nodes listed
                                // after it.
                                if (JsonUtils.getJsonErrorCode(resultJson,
                                        mResponseRootNode) == Constants.ERRORCODE_LOGIN_USERNOTLOGGEDIN) {
                                    UIOperationUtils.showDialog(mActivity, _error, "Error", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Runs only when the user taps the dialog: it wipes
                                                    // the CurrentUser preferences and then opens login,
                                                    // and onTaskFail is never called on this path.
                                                    SharedPreferences preferences = mActivity.getSharedPreferences("CurrentUser", Context.MODE_PRIVATE);
                                                    UserDataManager.clearPrefs(preferences);
                                                    CommonUtilities.bringLoginActivityToFront(mActivity, false, false, "");
                                                }
                                            });
                                } else if (mResponseRootNode
                                        .equalsIgnoreCase("getMerchantInfoRs")) {
                                    // These three root nodes are passed to onTaskSuccess despite a
                                    // non-zero status, so their callers must read the status
                                    // themselves.
                                    mCallback.onTaskSuccess(resultJson, mResponseRootNode);
                                } else if (mResponseRootNode
                                        .equalsIgnoreCase("getSingtelMsisdnApi")) {
                                    mCallback.onTaskSuccess(resultJson, mResponseRootNode);
                                } else if (mResponseRootNode
                                        .equalsIgnoreCase("getSubscriberMsisdnRs")) {
                                    mCallback.onTaskSuccess(resultJson, mResponseRootNode);
                                }  else if (JsonUtils.getJsonErrorCode(resultJson,
                                        mResponseRootNode) == 1003) {
                                    // Error code 1003 fails quietly, with no dialog, leaving the
                                    // handling to the caller.
                                    mCallback.onTaskFail(mResultJson, mResponseRootNode);
                                } else {
                                    // For every other error the failure callback is delayed until
                                    // the user dismisses the message dialog.
                                    UIOperationUtils.showDialog(mActivity,
                                            _error,
                                            "Error",
                                            new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    mCallback.onTaskFail(
                                                            mResultJson,
                                                            mResponseRootNode);
                                                }
                                            });
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A body that is not valid JSON shows a fixed message and fails with
                        // mResultJson, which is still null at this point.
                        mExceptionString = "Result Parser Exception";
                        UIOperationUtils.showDialog(mActivity, mExceptionString, "Error");
                        if (mCallback != null) {
                            mCallback.onTaskFail(mResultJson, mResponseRootNode);
                        }
                    }
                }
            }
        }
    }
}
