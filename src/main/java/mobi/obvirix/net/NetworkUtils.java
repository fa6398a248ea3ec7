/*
 * Static helpers for networking: read a stream into text, look up WebView cookies for a site's
 * host, build an Apache HTTP client with http and https schemes, and check whether a mobile or
 * Wi-Fi connection is up. createHttpClient registers both schemes and then passes the client
 * through applySslScheme, which registers "https" again with a browser-compatible hostname
 * verifier, so the second registration replaces the first. The methods share no state.
 */
package mobi.obvirix.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

public final class NetworkUtils {

	/**
	 * Reads line by line and appends "\n" after each line, so input "a\r\nb" returns "a\nb\n". An
	 * IOException ends reading and returns the text read so far. The stream is not closed here, so
	 * the caller still owns it.
	 */
	public static final String readStream(InputStream in) {
		BufferedReader reader = null;
		StringBuffer data = new StringBuffer();
		reader = new BufferedReader(new InputStreamReader(in));
		String line = "";
		try {
			while ((line = reader.readLine()) != null) {
				data.append(line + "\n");
			}
		} catch (IOException e) {
			// stop reading and return what has been read so far
		}
		return data.toString();
	}

	public static final String getCookie(String siteName) {
		try {
			String cookie = null;
			CookieManager manager = CookieManager.getInstance();
			if (manager != null) {
				String host = new URL(siteName).getHost();
				cookie = manager.getCookie(host);
			}
			// Null when the CookieManager is unavailable or holds no cookie for the host.
			return cookie;
		} catch (MalformedURLException e) {
			throw sneakyThrow(e);
		}
	}

	public static DefaultHttpClient createHttpClient() {
		// create HTTP parameters
		BasicHttpParams params = new BasicHttpParams();
		// create and initialize scheme registry
		SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));

		SSLSocketFactory sslSocketFactory = SSLSocketFactory
				.getSocketFactory();

		schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));

		// A thread-safe pooled manager lets one client serve requests from several threads.
		ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params,
				schemeRegistry);

		DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);

		httpClient.getCookieStore().getCookies();
		httpClient = applySslScheme(httpClient);
		return httpClient;
	}

	public static DefaultHttpClient applySslScheme(DefaultHttpClient client) {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, null, null);
		} catch (NoSuchAlgorithmException e) {
			Log.d("NetworkUtils", "NoSuchAlgorithmException" + e);
		} catch (KeyManagementException e) {
			Log.d("NetworkUtils", "KeyManagementException" + e);
		}
		
		SSLSocketFactory ss = null;
		// If getting or configuring the factory throws, the exception is only logged and the
		// scheme below is still built with whatever ss holds.
		try {
			ss = SSLSocketFactory.getSocketFactory();
			ss.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
		} catch (Exception e) {
			Log.d("NetworkUtils", "Exception" + e);
		}
		Scheme sch = new Scheme("https", ss, 443);
		// Registering under the existing name "https" replaces the scheme set up in
		// createHttpClient.
		client.getConnectionManager().getSchemeRegistry().register(sch);
		
		return client;
	}
	
	
	public static final boolean isNetworkAvailable(Context context){
		ConnectivityManager connectivityManager = (ConnectivityManager) context
		.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			Log.e("NetworkUtils", "Why connectivity is null");
			return false;
		}
		NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A network that is still connecting counts as available. A missing network type (null
		// info) counts as unavailable. Types other than mobile and Wi-Fi are not checked.
		boolean isMobile = (info != null) ? info.isConnectedOrConnecting() : false;
		info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isWifi = (info != null) ? info.isConnectedOrConnecting() : false;
		return isMobile || isWifi;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Generic casts are erased at runtime, so the checked exception is thrown as it is, with
		// no throws clause needed. The RuntimeException return type only lets callers write "throw
		// sneakyThrow(e)".
		throw (T) thrown;
	}
}
