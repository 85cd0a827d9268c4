package com.dorletec.tv.launcher.recommend;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.impl.conn.SchemeRegistryFactory;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * One HttpClient shared by every thread of the process. Its pooled connection manager lets
 * several requests run at once.
 */
public class CustomerHttpClient {
	/** Connection timeout in milliseconds */
	private static final int CONNECTION_TIMEOUT = 10000;
	/** Socket (read) timeout in milliseconds */
	private static final int SO_TIMEOUT = 10000;
	private static final int MAX_TOTAL = 20;
	private static final int MAX_PER_ROUTE = 10;
	private static HttpClient httpClient;

	private CustomerHttpClient() {
	}

	public static synchronized HttpClient getHttpClient() {
		if (httpClient == null) {
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
			PoolingClientConnectionManager manager = new PoolingClientConnectionManager(
					SchemeRegistryFactory.createDefault());
			manager.setMaxTotal(MAX_TOTAL);
			manager.setDefaultMaxPerRoute(MAX_PER_ROUTE);
			httpClient = new DefaultHttpClient(manager, params);
		}
		return httpClient;
	}
}
