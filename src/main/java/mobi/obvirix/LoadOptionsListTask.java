/*
 * Loads, on a worker thread, the conversions whose input format matches one file extension, and
 * then asks the activity to show them as options for the given folder. A progress dialog covers
 * the lookup. A null or empty extension, or an empty lookup result, ends in an
 * unsupported-extension alert instead of showing the options.
 */
package mobi.obvirix;

import de.keyboardsurfer.android.widget.crouton.Style;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import mobi.obvirix.d.ConversionType;
import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.threegp2wmaconverter.R;
import mobi.obvirix.util.ViewUtils;

final class LoadOptionsListTask extends AsyncTask<Void, Void, ArrayList<ConversionType>> {
    private String extension;
    /**
     * Not used in the lookup; it is only passed back to showConvertOptions.
     */
    private File folder;
    
    final FileBrowserActivity activity;
    
    public LoadOptionsListTask(final FileBrowserActivity activity, final File folder, final String extension) {
        super();
        this.activity = activity;
        this.extension = extension;
        this.folder = folder;
    }
    
    @Override
    protected final ArrayList<ConversionType> doInBackground(final Void... params) {
        // TextUtils.isEmpty is true for null as well, so both cases skip the database and return
        // null.
        if (this.extension == null || TextUtils.isEmpty(this.extension)) {
            return null;
        }
        // The returned instance is not kept; the query is called through the class.
        ConvertDataManager.getInstance(this.activity);
        final ArrayList<ConversionType> list = ConvertDataManager.getConversionsByInputFormat(this.extension);
        
        return list;
    }
    
    @Override
    protected final void onPostExecute(final ArrayList<ConversionType> result) {
        super.onPostExecute(result);
        // Null and an empty list are treated alike and show the same alert.
        if (result == null || result.size() <= 0) {
            Log.e("FileBrowserActivity", "Can not get option for this request");
            ViewUtils.showDialogRes(activity, R.string.msg_err_extension_not_support, Style.ALERT);
            
        } else {
            
            this.activity.showConvertOptions(this.folder, result);
        }
        
        // The dialog is dismissed in both branches, after the alert or the options have been
        // shown.
        ViewUtils.dismissProgressDialog();
        
    }
    
    @Override
    protected final void onPreExecute() {
        // The dialog is shown before the lookup starts on the worker thread.
        ViewUtils.showProgressDialog(this.activity, R.string.msg_get_option_please_wait);
        super.onPreExecute();
    }
    
}
