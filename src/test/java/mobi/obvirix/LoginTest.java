/*
 * Checks the login flow against the stub server. With a session cookie from loginPage,
 * LoginActivity's API key request saves the user and finishes with RESULT_OK; without a cookie,
 * the activity stays open and cancelled. Further tests cover the login page's WebView, which keeps
 * same-site links and sends other links to a browser, and the main screen fetching the API key
 * after LoginActivity returns.
 */
package mobi.obvirix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebViewClient;

import mobi.obvirix.prefs.Settings;
import mobi.obvirix.threegp2wmaconverter.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

/** LoginActivity, its LoginTask and the main screen's API key request after it. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestBase {

    @Test
    public void loginWithTheSessionCookieSavesTheUserAndFinishes() throws Exception {
        // Puts the session cookie into the WebView cookie store before the activity reads it.
        loginPage("alice", "alicepass");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.requestApiKey();
        // State 2 is what a successful LoginActivity stores; the failure case below waits for 3.
        waitFor(() -> login.settings.getLoginState() == 2);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertEquals("KEY-ALICE-2", login.settings.getApiKey());
        assertEquals(2, login.settings.getAccountLevel());
        // The session cookie is also copied into Settings.
        assertNotNull(Settings.getCookie());
    }

    @Test
    public void loginWithoutSessionIsRefusedAndStaysOpen() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.requestApiKey();
        waitFor(() -> login.settings.getLoginState() == 3);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertFalse(login.isFinishing());
        assertEquals(null, login.settings.getApiKey());
        // Every dialog shown during the failed attempt has been dismissed again.
        for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void loginPageLinksStayInsideOrOpenABrowser() {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("https://obvirix.com/user/login", shadowOf(login.webView).getLastLoadedUrl());
        final WebViewClient client = shadowOf(login.webView).getWebViewClient();
        // A progress dialog covers the page until onPageFinished hides it.
        assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
        client.onPageFinished(login.webView, "https://obvirix.com/user/login");
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

        // False lets the WebView load a same-site link itself, and with no session the login state
        // then reaches 3.
        assertFalse(client.shouldOverrideUrlLoading(login.webView, "https://obvirix.com/user/account"));
        assertEquals("https://obvirix.com/user/account", shadowOf(login.webView).getLastLoadedUrl());
        waitFor(() -> login.settings.getLoginState() == 3);

        // A link to another site returns true and goes out as an ACTION_VIEW intent with the same
        // address.
        assertTrue(client.shouldOverrideUrlLoading(login.webView, "https://example.org/help"));
        final Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/help", browser.getDataString());
    }

    @Test
    public void mainScreenFetchesTheApiKeyAfterLoginAndKeepsItsStateOnFailure() throws Exception {
        final ObviRix main = this.startMain();
        main.findViewById(R.id.btnLogin).performClick();
        final Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), request.getComponent().getClassName());
        loginPage("alice", "alicepass");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, request).setup().get();
        login.requestApiKey();
        waitFor(login::isFinishing);
        // Delivering RESULT_OK to main makes main fetch the API key itself, and its state reaches
        // 3 on success.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> main.settings.getLoginState() == 3);
        assertTrue(shows(main, R.string.msg_logged_in));
        assertEquals("KEY-ALICE-2", main.settings.getApiKey());

        // An unknown session makes the next fetch fail: main shows an error toast but still shows
        // the logged-in text.
        Settings.setCookie("session=unknown");
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        waitFor(() -> main.getString(R.string.msg_progress_create_process_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows(main, R.string.msg_logged_in));
    }
}
