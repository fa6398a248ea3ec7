/*
 * Runs the login request on a worker thread for LoginActivity. A response counts as a login only
 * when it parses and carries a non-empty API key; the cookie for the URL and the user data are
 * then stored in Settings. On success the activity gets RESULT_OK and status 2, and finishes. On
 * failure it gets RESULT_CANCELED and status 3, and stays open.
 */
package mobi.obvirix;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import mobi.obvirix.api.ApiResponse;
import mobi.obvirix.api.SessionHttpClient;
import mobi.obvirix.net.NetworkUtils;
import mobi.obvirix.prefs.Settings;
import mobi.obvirix.threegp2wmaconverter.R;
import mobi.obvirix.util.ViewUtils;

final class LoginTask extends AsyncTask<Void, Void, Boolean> {
    
    /**
     * The request is sent to this URL, and its cookie is then read and stored.
     */
    private String url;
    
    final LoginActivity activity ;
    
    public LoginTask(final LoginActivity activity, final String url) {
        super();
        this.activity = activity;
        this.url = url;
    }
    
    private Boolean login() {
        String json;
        boolean res = false;
        try {
            // get response here
            json = SessionHttpClient.request(this.url, false);
            // the response holds the API key, so only its presence is logged
            Log.e("LoginActivity", "API request result:" + (json == null ? "null" : "received"));
            // A null body, a body that does not parse, and an empty API key all leave res false.
            if (json == null) {
                Log.w("UsersConnector", "Input result is NULL");
                res = false;
            } else {
                final ApiResponse response = ApiResponse.parse(json);
                if (response == null) {
                    Log.w("UsersConnector", "WTF can not parser response:" + json);
                    res = false;
                } else if (TextUtils.isEmpty(response.getApiKey())) {
                    res = false;
                } else {
                    res = true;
                }
            }
            
            if(res) {
                // The body is parsed a second time here to get the data that is saved.
                final ApiResponse response = ApiResponse.parse(json);
                if (response == null) {
                    Log.e("LoginActivity", "Unable to parser user data");
                    return false;
                }
                final Settings settings = Settings.getInstance(this.activity);
                // The cookie is read for the same URL and stored before the user data is saved.
                final String cookie = NetworkUtils.getCookie(this.url);
                Settings.setCookie(cookie);
                settings.saveUser(response);
                
            }
            
        } catch (final Exception e) {
            // An exception thrown before res is set returns false.
            Log.e("LoginActivity", "Something wrong with get API :(" + e);
        }
        return res;
    }
    
    @Override
    protected final Boolean doInBackground(final Void... params) {
        return this.login();
    }
    
    @Override
    protected final void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        // The progress dialog is closed before the activity result is set.
        ViewUtils.dismissProgressDialog();
        
        if (result) {
            
            this.activity.setResult(Activity.RESULT_OK);
            this.activity.settings.setStatus(2);
            // Only the success path finishes the activity, so the user stays on the login screen
            // after a failure.
            this.activity.finish();
            
        } else {
            this.activity.setResult(Activity.RESULT_CANCELED);
            this.activity.settings.setStatus(3);
        }
    }
    
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Shown before the request starts on the worker thread.
        ViewUtils.showProgressDialog(this.activity, R.string.msg_progress_login);
    }
    
}
