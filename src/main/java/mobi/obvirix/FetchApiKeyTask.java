/*
 * Requests the user's API key on a worker thread and passes the parsed response to the ObviRix
 * activity on the UI thread. fetchApiKey returns null when ApiResponse.parse yields null or when
 * any exception is thrown. onPostExecute uses that null to choose between an error toast and
 * saving the user with status 3; updateLoginState runs in both cases.
 */
package mobi.obvirix;

import android.os.AsyncTask;
import android.util.Log;

import mobi.obvirix.api.ApiResponse;
import mobi.obvirix.api.SessionHttpClient;
import mobi.obvirix.threegp2wmaconverter.R;
import mobi.obvirix.util.ViewUtils;

final class FetchApiKeyTask extends AsyncTask<Void, Void, ApiResponse> {
    
    final ObviRix convert;
    
    /**
     * Endpoint passed to SessionHttpClient.request; nothing in this class changes it after
     * construction.
     */
    private String apiUrl = "https://api.obvirix.com/apikey";
    
    public FetchApiKeyTask(final ObviRix convert) {
        super();
        this.convert = convert;
    }
    
    private ApiResponse fetchApiKey() {
        String json;
        ApiResponse response = null;
        try {
            // get response here
            json = SessionHttpClient.request(this.apiUrl, true);
            // the response holds the API key, so only its presence is logged
            Log.e("ObviRix", "API request result:" + (json == null ? "null" : "received"));
            // The parse result is returned as is, so a null from parse reaches onPostExecute as a
            // failure.
            response = ApiResponse.parse(json);
            
        } catch (final Exception e) {
            // An exception from the request or from parsing leaves response null.
            Log.e("ObviRix", "Something wrong with get API :(" + e);
        }
        return response;
    }
    
    @Override
    protected final ApiResponse doInBackground(final Void... params) {
        return this.fetchApiKey();
    }
    
    @Override
    protected final void onPostExecute(final ApiResponse response) {
        super.onPostExecute(response);
        if (response == null) {
            // The login state is refreshed before the error toast.
            this.convert.updateLoginState();
            ViewUtils.showToast(this.convert, R.string.msg_progress_create_process_error);
        } else {
            
            // Status 3 and the user data are written before updateLoginState, so that call runs
            // after the stored state has changed.
            this.convert.settings.setStatus(3);
            this.convert.settings.saveUser(response);
            this.convert.updateLoginState();
        }
    }
    
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
