/*
 * Downloads the conversion types from the cloud on a worker thread and parses them. They are
 * stored only when ObviRix.maxID of the new list is above the last saved version. After a
 * successful insert, the new version is saved and extensions are regrouped using the group names
 * from resources. A progress dialog covers the work, and a toast reports the outcome.
 */
package mobi.obvirix;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import mobi.obvirix.d.ConversionType;
import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.net.CloudConnector;
import mobi.obvirix.prefs.Settings;
import mobi.obvirix.threegp2wmaconverter.R;
import mobi.obvirix.util.ViewUtils;

final class ObviRixUpdateTask extends AsyncTask<Void, Void, Boolean> {
    
    /** The convert activity. */
    final ObviRix convert;
    
    /**
     * Instantiates a new update task.
     * @param convert the convert
     */
    public ObviRixUpdateTask(final ObviRix convert) {
        super();
        this.convert = convert;
    }
    
    @Override
    protected final Boolean doInBackground(final Void... params) {
        // The returned instance is not kept; getConversionTypes is called through the class.
        CloudConnector.getInstance(this.convert);
        final String json = CloudConnector.getConversionTypes();
        if (json == null) {
            Log.e("ObviRix", "Can not get conversion");
            return false;
        }
        
        final ArrayList<ConversionType> conversions = ConversionType.parseList(json);
        // A null or empty parse result stops here, so nothing is stored.
        if (conversions == null || conversions.size() == 0) {
            Log.e("ObviRix", "Can not parser conversion");
            return false;
        }
        
        Settings.getInstance(this.convert);
        final int lastRecord = Settings.getLastVersion();
        final int currentRecord = ObviRix.maxID(conversions);
        // With a saved version of 40, a list whose maxID is 40 stops here; 41 goes on to the
        // insert.
        if (currentRecord <= lastRecord) {
            Log.e("ObviRix", "No new ext is update");
            return false;
        }
        
        ConvertDataManager.getInstance(this.convert);
        final boolean res = ConvertDataManager.insertConversions(conversions);
        // If the insert fails, the saved version is left as it was, so the next run compares
        // against the old value again.
        if (res) {
            Log.e("ObviRix", "New record:" + currentRecord);
            Settings.setLastVersion(currentRecord);
            final String[] groups = this.convert.getResources().getStringArray(R.array.group_name);
            // Regrouping runs only after a successful insert, using the group names from
            // R.array.group_name.
            ConvertDataManager.getInstance(this.convert).updateExtensionsByGroup(groups);
        }
        return res;
    }
    
    @Override
    protected final void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        // False covers a failed download, a failed parse, no newer data and a failed insert alike,
        // so they all show the same fail toast.
        if (result) {
            ViewUtils.showToast(this.convert, R.string.msg_updated_success);
        } else {
            ViewUtils.showToast(this.convert, R.string.msg_updated_fail);
        }
        
        // The dialog is dismissed after the toast is shown.
        ViewUtils.dismissProgressDialog();
    }
    
    @Override
    protected final void onPreExecute() {
        ViewUtils.showProgressDialog(convert, R.string.msg_updating_please_wait);
        super.onPreExecute();
    }
    
}
