/*
 * Builds, on a worker thread, the set of input formats that can be converted into one output
 * format, and uses it to filter the activity's file list. The current folder is then reloaded. The
 * map's keys are what matter: every value is true, so it works as a set of allowed input
 * extensions.
 */
package mobi.obvirix;

import de.keyboardsurfer.android.widget.crouton.Style;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import mobi.obvirix.d.ConversionType;
import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.threegp2wmaconverter.R;
import mobi.obvirix.util.ViewUtils;

final class LoadOptionsMapTask extends AsyncTask<Void, Void, HashMap<String, Boolean>> {
	private String format;
	final FileBrowserActivity activity;
	public LoadOptionsMapTask(final FileBrowserActivity activity, final String format) {
		super();
	    this.activity = activity;
		this.format = format;

	}

	@Override
	protected final HashMap<String, Boolean> doInBackground(final Void... params) {
		// A null or empty format returns null without touching the database.
		if(this.format ==null || TextUtils.isEmpty(this.format)) {
			return null;
		}
		final HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        // The returned instance is not kept; the query is called through the class.
        ConvertDataManager.getInstance(activity);
        final ArrayList<ConversionType> list = ConvertDataManager.getConversionsByOutputFormat(this.format);
		Log.d("FileBrowserActivity", ">>>>>>>>>>>>>>>>>>>>>");
		// Repeated input formats collapse into one key; conversions with inputs mp3, mp3 and wav
		// give a map of two keys.
		for(final ConversionType item : list) {
			map.put(item.getInputFormat(), true);
			Log.d("FileBrowserActivity", item.getInputFormat());
		}
		Log.d("FileBrowserActivity", "<<<<<<<<<<<<<<<<<<<<<");

		return map;
	}

	@Override
	protected final void onPostExecute(final HashMap<String, Boolean> result) {
		super.onPostExecute(result);
		// The alert is shown, but the method does not return here.
		if (result == null || result.size()<=0) {
			Log.e("FileBrowserActivity", "Can not get option for this request");
			ViewUtils.showDialogRes(activity, R.string.msg_err_extension_not_support, Style.ALERT);
			
		}

		// These steps run in both cases, so a null or empty map also reaches setFilter before the
		// items are reset and currentFolder is reloaded.
		activity.fileListView.setFilter(result);
		activity.fileListView.resetItems();
		activity.fileListView.loadFolder(activity.currentFolder);
		// Dismissed last, after the reload has been started.
		ViewUtils.dismissProgressDialog();

	}

	@Override
	protected final void onPreExecute() {
		ViewUtils.showProgressDialog(activity, R.string.msg_get_option_please_wait);
		super.onPreExecute();
	}

}
