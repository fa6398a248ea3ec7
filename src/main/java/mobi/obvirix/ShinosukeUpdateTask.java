/*
 * Fetches the conversion types from the cloud on a worker thread and parses them. They are
 * inserted into the database only when ObviRix.maxID of the list is above the stored last version.
 * After a successful insert, it records the new version and regroups extensions by the resource
 * group names. The result is shown as a confirm or alert message, and then the progress dialog is
 * closed.
 */
package mobi.obvirix;

import de.keyboardsurfer.android.widget.crouton.Style;

import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;

import mobi.obvirix.d.ConversionType;
import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.net.CloudConnector;
import mobi.obvirix.prefs.Settings;
import mobi.obvirix.threegp2wmaconverter.R;
import mobi.obvirix.util.ViewUtils;

final class ShinosukeUpdateTask extends AsyncTask<Void, Void, Boolean> {
	
	/** The convert activity. */
	final ObviRix converter;
	
	/**
	 * Instantiates a new update task.
	 * @param converter the converter
	 */
	public ShinosukeUpdateTask(ObviRix converter) {
		super();
		this.converter = converter;
	}
	
	@Override
	protected final Boolean doInBackground(final Void... params) {
		CloudConnector.getInstance(converter);
		// A null body ends the task with false before any parsing.
		final String json = CloudConnector.getConversionTypes();
		if (json == null) {
			Log.e("ObviRix", "Can not get conversion");
			return false;
		}
		
		final ArrayList<ConversionType> conversions = ConversionType.parseList(json);
		// Both a null list and an empty list end here without touching the database.
		if (conversions == null || conversions.size() == 0) {
			Log.e("ObviRix", "Can not parser conversion");
			return false;
		}
		
		Settings.getInstance(converter);
		final int lastRecord = Settings.getLastVersion();
		final int currentRecord = ObviRix.maxID(conversions);
		// Equal values count as up to date; for example, a stored version of 12 and a maxID of 12
		// return false.
		if (currentRecord <= lastRecord) {
			Log.e("ObviRix", "No new ext is update");
			return false;
		}
		
		ConvertDataManager.getInstance(converter);
		final boolean res = ConvertDataManager.insertConversions(conversions);
		if (res) {
			Log.e("ObviRix", "New record:" + currentRecord);
			// The version is advanced only after the insert succeeds, so a failed insert is
			// retried on the next run.
			Settings.setLastVersion(currentRecord);
			final String[] groups = converter.getResources().getStringArray(R.array.group_name);
			// Regrouping uses the string array R.array.group_name from the activity's resources.
			ConvertDataManager.getInstance(converter).updateExtensionsByGroup(groups);
		}
		return res;
	}
	
	@Override
	protected final void onPostExecute(final Boolean result) {
		super.onPostExecute(result);
		if (result) {
			// A successful update shows the confirm style; every false path shows the alert style
			// with the same fail text.
			ViewUtils.showDialogRes(converter, R.string.msg_updated_success, Style.CONFIRM);
		} else {
			ViewUtils.showDialogRes(converter, R.string.msg_updated_fail, Style.ALERT);
		}
		ViewUtils.dismissProgressDialog();
		
	}
	
	@Override
	protected final void onPreExecute() {
		ViewUtils.showProgressDialog(converter, R.string.msg_updating_please_wait);
		super.onPreExecute();
	}
	
}
