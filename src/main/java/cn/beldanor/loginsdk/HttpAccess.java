/*
 * Performs one blocking HTTP GET with a new client for each call, 5-second connect and read
 * timeouts, and only the plain http scheme on port 80 registered. request buffers the whole
 * response body in memory before it shuts down the client's connection manager, so callers can
 * still read the entity afterwards. Any status other than 200 or 206 becomes an IOException that
 * carries the reason phrase.
 */
package cn.beldanor.loginsdk;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class HttpAccess {

	public static final String DEF_ENCODING = "UTF-8";
	/**
	 * In milliseconds: 5 * 1000 is 5 seconds.
	 */
	public static final int DEF_TIMEOUT = 5 * 1000;

	private String mEncoding = DEF_ENCODING;
	private int mTimeout = DEF_TIMEOUT;

	private HttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, mEncoding);
		HttpProtocolParams.setUseExpectContinue(params, true);

		// A value of 0 or less leaves the library's default timeouts in place.
		if (mTimeout > 0) {
			HttpConnectionParams.setConnectionTimeout(params, mTimeout);
			HttpConnectionParams.setSoTimeout(params, mTimeout);
		}

		SchemeRegistry schReg = new SchemeRegistry();
		// Only http is registered here, so a URL with any other scheme has no matching scheme when
		// execute runs.
		schReg.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
				schReg);
		return new DefaultHttpClient(ccm, params);
	}

	public HttpResponse request(String url) throws IOException {
		HttpGet httpGet = new HttpGet(url);
		HttpClient httpClient = createHttpClient();
		// Connect and read timeouts surface as ConnectTimeoutException and SocketTimeoutException,
		// which BeldaNorUserSDK maps to its own codes.
		HttpResponse httpResponse = httpClient.execute(httpGet);
		StatusLine sl = httpResponse.getStatusLine();
		// With no status line, the status check is skipped and the response is returned.
		if (sl != null) {
			int statusCode = sl.getStatusCode();
			if (HttpStatus.SC_OK != statusCode
					&& HttpStatus.SC_PARTIAL_CONTENT != statusCode) {
				httpClient.getConnectionManager().shutdown();
				throw new IOException(sl.getReasonPhrase());
			}
		}
		// The body has to be buffered before shutdown closes the connection; without this step the
		// stream would be unreadable once request returns.
		httpResponse.setEntity(new BufferedHttpEntity(httpResponse.getEntity()));
		httpClient.getConnectionManager().shutdown();
		return httpResponse;
	}
}
