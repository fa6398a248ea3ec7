/*
 * Loads the login page in a JavaScript-enabled WebView and lets LoginWebViewClient follow its
 * navigation. requestApiKey then starts LoginTask against the API key address. A progress dialog
 * is shown before the first page load.
 */
package mobi.obvirix;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import mobi.obvirix.prefs.Settings;
import mobi.obvirix.threegp2wmaconverter.R;
import mobi.obvirix.util.ViewUtils;

/**
 * Shows the login page; once the user is on obvirix.com, the API key is requested with the
 * page's session cookie.
 */
public final class LoginActivity extends Activity {
    WebView webView;
    Settings settings;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.settings = Settings.getInstance(this);
        // CookieSyncManager has to exist before the WebView's cookies are synced or read through
        // the platform cookie classes.
        CookieSyncManager.createInstance(this);
        this.webView = new WebView(this);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.setWebViewClient(new LoginWebViewClient(this));
        this.setContentView(this.webView);
        ViewUtils.showProgressDialog(this, R.string.msg_loading);
        this.webView.loadUrl("https://obvirix.com/user/login");
    }

    final void requestApiKey() {
        new LoginTask(this, "https://api.obvirix.com/apikey").execute();
    }
}
