/*
 * An HTTP client whose pooled connection manager can serve several threads and handles http on
 * port 80 and https on port 443. For https it uses the factory from trustAllSocketFactory. That
 * factory is built on a TLS SSLContext with one trust manager whose checks return without
 * throwing, and with the allow-all host name verifier. If building it throws, the library's
 * default SSL socket factory is registered instead.
 */
package com.welnozo.dash.android.utils;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

/** DefaultHttpClient that trusts every certificate and host name (used when certificates are not validated). */
public class AndroidHttpsClient extends DefaultHttpClient {

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			registry.register(new Scheme("https", trustAllSocketFactory(), 443));
		} catch (Exception e) {
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		}
		// getParams passes this client's own parameters to the manager.
		return new ThreadSafeClientConnManager(getParams(), registry);
	}

	private static SSLSocketFactory trustAllSocketFactory() throws Exception {
		TrustManager tm = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, new TrustManager[] { tm }, null);
		return new SSLSocketFactory(sslContext, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
	}
}
