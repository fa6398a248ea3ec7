/*
 * Sends a GET carrying a session cookie, taken from Settings or from the WebView's cookie store
 * for the same URL, and returns the body as text.
 */
package mobi.obvirix.api;

import android.util.Log;

import java.io.IOException;

import mobi.obvirix.net.NetworkUtils;
import mobi.obvirix.prefs.Settings;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * GET requests that carry the login session as a cookie.
 */
public final class SessionHttpClient {

    /**
     * Sends the saved cookie when savedCookie is true, else the WebView's cookie for the URL.
     * Returns the body on 200, else null; IO errors reach the caller.
     */
    public static String request(final String url, final boolean savedCookie) throws IOException {
        final HttpGet get = new HttpGet(url);
        // When neither source has a cookie, the request goes out without a Cookie header.
        final String cookie = savedCookie ? Settings.getCookie() : NetworkUtils.getCookie(url);
        if (cookie != null) {
            get.setHeader("Cookie", cookie);
        }
        final HttpResponse response = NetworkUtils.createHttpClient().execute(get);
        final int code = response.getStatusLine().getStatusCode();
        Log.d("SessionHttpClient", "Request result code:" + code);
        // Any status other than 200, and a 200 without a body, both return null, so a caller can't
        // tell them apart.
        if (code != 200 || response.getEntity() == null) {
            return null;
        }
        return NetworkUtils.readStream(response.getEntity().getContent());
    }
}
