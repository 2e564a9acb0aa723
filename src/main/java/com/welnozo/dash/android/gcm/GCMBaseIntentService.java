/*
 * Handles GCM intents one at a time on the IntentService worker thread. Registration results
 * update the stored id through GCMRegistrar and then reach onRegistered, onUnregistered or
 * onError. Messages go to onMessage, or to onDeletedMessages when the server reports dropped
 * messages. A service-not-available error is retried with the constructor's sender ids after a
 * wait that doubles on each try.
 */
package com.welnozo.dash.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Base of the GCM push service: dispatches the registration and message intents to its callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {

	public static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	private static final long DEFAULT_BACKOFF_MS = 3000;

	// the wait before the next registration try; doubles on each try, back to the default once registered
	private static long backoffMs = DEFAULT_BACKOFF_MS;
	private final String[] senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		// The worker thread is named after the first sender id, or gets only the prefix when no id
		// is given.
		super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
		this.senderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/**
	 * Returning false sends a service-not-available error to onError instead of retrying.
	 */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		Context context = getApplicationContext();
		String action = intent.getAction();
		if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			handleRegistration(context, intent);
		} else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
			if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
				String total = intent.getStringExtra("total_deleted");
				// A count that is missing or not a number is dropped without calling
				// onDeletedMessages.
				if (total != null) {
					try {
						onDeletedMessages(context, Integer.parseInt(total));
					} catch (NumberFormatException e) {
					}
				}
			} else {
				onMessage(context, intent);
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra("registration_id");
		String unregistered = intent.getStringExtra("unregistered");
		String error = intent.getStringExtra("error");
		// The extras are checked in this order, so an intent that carries a registration id counts
		// as a registration even if it also has an error.
		if (registrationId != null) {
			backoffMs = DEFAULT_BACKOFF_MS;
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (unregistered != null) {
			GCMRegistrar.clearRegistrationId(context);
			onUnregistered(context, unregistered);
		} else if (error != null) {
			if (ERROR_SERVICE_NOT_AVAILABLE.equals(error) && onRecoverableError(context, error)) {
				// The sleep blocks the worker thread, so later intents wait. For example, three
				// failures in a row wait 3, 6 and 12 seconds. The wait is static, so all instances
				// share it.
				SystemClock.sleep(backoffMs);
				backoffMs *= 2;
				GCMRegistrar.register(context, senderIds);
			} else {
				onError(context, error);
			}
		}
	}
}
