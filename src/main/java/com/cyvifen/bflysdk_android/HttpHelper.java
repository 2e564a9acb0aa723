/*
 * Sends one HTTP GET with the legacy Apache client and hands the reply body back as a UTF-8
 * string, with a fresh client for each call.
 */
package com.cyvifen.bflysdk_android;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class HttpHelper {

	/** Sends a GET to url with the params url-encoded as its query and returns the reply body. */
	static String sendRequestUsingGet(String url, ArrayList<NameValuePair> params) throws Exception {
		String query = URLEncodedUtils.format(params, "UTF-8");
		// A url that already has a query gets the params joined with "&" rather than starting a
		// second "?" query.
		HttpGet get = new HttpGet(url + (url.contains("?") ? "&" : "?") + query);
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// A reply with no entity yields an empty string rather than null.
			return entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
		} finally {
			// Shutting the connection manager down in finally frees the connections whether
			// execute returned or threw.
			client.getConnectionManager().shutdown();
		}
	}
}
