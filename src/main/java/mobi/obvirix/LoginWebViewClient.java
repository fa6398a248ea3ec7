/*
 * Controls navigation in the login WebView. Links to the login host stay in the WebView and
 * trigger an API key request on LoginActivity. Links to any other host open outside the app
 * through an ACTION_VIEW intent. The progress dialog is dismissed only when the login page itself
 * finishes loading, and cookie sync is started after every finished page.
 */
package mobi.obvirix;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import mobi.obvirix.util.ViewUtils;

final class LoginWebViewClient extends WebViewClient {
    /* package */ final LoginActivity activity;
    
    LoginWebViewClient(final LoginActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onPageFinished(final WebView view, final String url) {
        Log.e("LoginActivity", "Finish:" + url);
        // This is an exact string match, so the same page with a query or a trailing slash leaves
        // the dialog open.
        if ("https://obvirix.com/user/login".equals(url)) {
            ViewUtils.dismissProgressDialog();
        }
        final CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
        // Runs for every finished page, not only the login page.
        cookieSyncManager.startSync();
    }
    
    @Override
    public final void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        Log.e("LoginActivity", "shouldOverrideUrlLoading Url:" + url);
        
        boolean res = true;
        final Uri uri = Uri.parse(url);
        final String host = uri.getHost();
        
        // Only the exact host obvirix.com matches. Subdomains and null hosts go to the
        // external browser.
        if ("obvirix.com".equals(host)) {
            Log.e("LoginActivity", "Start request to get API");
            // For obvirix.com URLs, false is returned, the page is loaded in this WebView and
            // the API key is requested.
            res = false;
            this.activity.webView.loadUrl(url);
            // loadUrl only starts the load, so the API key request is issued while the page is
            // still loading.
            this.activity.requestApiKey();
            
        } else {
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            this.activity.startActivity(browserIntent);
        }
        
        // True tells the WebView not to load the URL itself, which is the case for the
        // external-browser branch.
        return res;
        
    }
}
