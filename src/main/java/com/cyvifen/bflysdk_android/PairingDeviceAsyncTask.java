package com.cyvifen.bflysdk_android;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import com.cyvifen.bflysdk_android.Consts.ACTIONS;

/**
 * Sends one pairing action to the matching server and reports its reply : <br>
 * SEND : returns the matches (null on NO_MATCH), then starts a RESEND <br>
 * RESEND : while the sender has not confirmed yet, returns more matches <br>
 * SCONFIRM : on MATCH_CONFIRMED the send is done <br>
 * RECEIVE : on RECEIVER_REGISTERED waits 1 second and starts RCONFIRM <br>
 * RCONFIRM : on SUCCESS the receive is done <br>
 * Any other reply is reported as an error event.
 */
class PairingDeviceAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private ArrayList<MatchResponse> matchResponsesArray = new ArrayList<MatchResponse>();
	private Context context;
	private BflyCallbackInterface callbackListener;
	private ACTIONS action;
	private BflyData bflyData;
	private ProgressDialog progressDialog;

	public PairingDeviceAsyncTask(Context context, ACTIONS action, BflyData data, BflyCallbackInterface callbackListener) {
		this.context = context;
		this.callbackListener = callbackListener;
		this.action = action;
		this.bflyData = data;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {

			String response = getResponseFromServer();
			matchResponsesArray.clear();
			if (action == ACTIONS.SEND) {
				JSONArray responseArray = new JSONArray(response);
				for (int i = 0; i < responseArray.length(); i++) {
					matchResponsesArray.add(MatchResponse
							.getMatchResponseForSend(responseArray
									.getJSONObject(i)));
				}
			} else if (action == ACTIONS.RESEND) {
				JSONArray responseArray = new JSONArray(response);
				for (int i = 0; i < responseArray.length(); i++) {
					matchResponsesArray.add(MatchResponse
							.getMatchResponseForSend(responseArray
									.getJSONObject(i)));
				}
			} else if (action == ACTIONS.RECEIVE) {
				matchResponsesArray.add(MatchResponse
						.getMatchResponseForReceive(new JSONObject(response)));
			} else if (action == ACTIONS.SCONFIRM) {
				matchResponsesArray
						.add(MatchResponse
								.getMatchResponseForSendConfirm(new JSONObject(
										response)));
			} else if (action == ACTIONS.RCONFIRM) {
				matchResponsesArray
						.add(MatchResponse
								.getMatchResponseForReceiveConfirm(new JSONObject(
										response)));
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);

		// checking if there is a response from the server
		if (result && matchResponsesArray.size() != 0) {
			final MatchResponse firstReponse = matchResponsesArray.get(0);

			// if RESEND then check for SCONFIRM
			// if RECEIVE then return with information (if RREGISTERED)
			// then waits 1 second and RCONFIRM reply with information 
			// for simultanious connection to call full SEND() and RECEIVE()


			// if user wants to SEND then first action is SEND and then 2nd
			// action is a RESEND :
			if (action == ACTIONS.SEND) {
				BflyData dd = new BflyData();
				dd.setTransferId(firstReponse.getTransferId());
				if (firstReponse.getMsg().equals("NO_MATCH")) {
					// no match to return
					callbackListener.onReceiveMatches(null);

					new PairingDeviceAsyncTask(context, ACTIONS.RESEND, dd,
							callbackListener).execute();
				} else {
					// return matches
					callbackListener.onReceiveMatches(matchResponsesArray);

					new PairingDeviceAsyncTask(context, ACTIONS.RESEND, dd,
							callbackListener).execute();
				}
			}
			// Case where RESEND was done with no SCONFIRM reply yet
			else if (action == ACTIONS.RESEND) {
				// if there is not yet the result of the SCONFIRM
				// then we are going to return more matches
				if(BflySDK.hasSenderConfirm)
				{
					// the sender has already confirmed a match,
					// so there is nothing more to report
				}
				else
				{

					// case where there are more matches
					if (firstReponse.getMsg().equals("NO_MATCH")) {
						callbackListener.onReceiveMoreMatches(null);
					} else {
						callbackListener.onReceiveMoreMatches(matchResponsesArray);
					}
				}
			}
			// case SCONFIRM when the sender user had clicked on a match
			else if (action == ACTIONS.SCONFIRM) {
				if (firstReponse.getMsg().equals("MATCH_CONFIRMED")) {
					firstReponse.setAmount(bflyData.getAmount());
					firstReponse.setUserMsg(bflyData.getMsg());
					// we change the action to SEND so outside reading it it
					// will know the action context because both SEND & RECEIVE return same
					// object with different action propertie for context
					firstReponse.setAction(Consts.ACTIONS.SEND);
					// we call the result notifiying with the firstmatchReponse
					// for more information on the matched receiver
					callbackListener.onSenderConfirmation(firstReponse);

				} else {
					//error when it get to the server
					callbackListener.onErrorEvent(firstReponse);
				}

			}
			// case when sender didn't find the receiver and the receiver 
			// has registered .. 
			else if (action == ACTIONS.RECEIVE) {

				// succesfull register for receive
				if (firstReponse.getMsg().equals("RECEIVER_REGISTERED")) {
					//waits 1 seconds and sends RCONFIRM 
					// for simultanious connection to call full SEND() on the other side
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							
							// we set up the reciever information
							// so we can call confirm
							BflyData dd = new BflyData(
									firstReponse.getReceiverId());
							dd.requestId = BflySDK.currentRequestID;
							// now we can call RCONFIRM and wait for sender
							// confirmation where the second action will
							// be executed
							new PairingDeviceAsyncTask(context,
									ACTIONS.RCONFIRM, dd, callbackListener)
									.execute();
						}
					}, 1000);
				} else {
					// error on registering on the server and calling error
					// event
					callbackListener.onErrorEvent(firstReponse);
				}
			} 
			// case where receive is done with user sender confirmation
			else if (action == ACTIONS.RCONFIRM) {
				if (firstReponse.getMsg().equals("SUCCESS")) {
					firstReponse.setAction(Consts.ACTIONS.RECEIVE);
					callbackListener.onReceiverEvent(firstReponse);
				} else {
					//error on confirmation
					callbackListener.onErrorEvent(firstReponse);
				}
			}

		} else {
			callbackListener.onErrorEvent(result);
		}

	}

	private String getResponseFromServer() throws Exception {
		// Building get parameters
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("ver", "ST0"));
		params.add(new BasicNameValuePair("x", ""
				+ BflySDK.mLocation.getLongitude()));
		params.add(new BasicNameValuePair("y", ""
				+ BflySDK.mLocation.getLatitude()));
		String tempAction = Consts.getActionString(action);
		if (tempAction != null) {
			params.add(new BasicNameValuePair("action", tempAction));
		}

		if (BflySDK.DEVICE_ID != null) {
			params.add(new BasicNameValuePair("udid", BflySDK.DEVICE_ID));
		}

		if (BflySDK.currentRequestID != null) {
			params.add(new BasicNameValuePair("reqid",
					BflySDK.currentRequestID));
		}

		if (action == ACTIONS.RESEND) {
			params.add(new BasicNameValuePair("tid", bflyData.getTransferId()));
		}

		if (action == ACTIONS.SCONFIRM) {
			if (bflyData != null) {
				params.add(new BasicNameValuePair("matchid", bflyData
						.getMatchid() + ""));
				if(bflyData.getAmount()!= null)
				{
					params.add(new BasicNameValuePair("amount", bflyData
										.getAmount() + ""));
				}
				if(bflyData.getMsg() != null)
				{
					
					params.add(new BasicNameValuePair("msg", bflyData
										.getMsg() + ""));
				}
			}
		} else if (action == ACTIONS.RCONFIRM) {
			if (bflyData != null) {
				params.add(new BasicNameValuePair("receiverid", bflyData
						.getReceiverId()
						+ ""));
			}
		}

		// making http request
		String response = "";
		String Url = "http://pairing-service.example/MatchingService/default.aspx";
		response = HttpHelper.sendRequestUsingGet(Url, params);
		return response;
	}

}
