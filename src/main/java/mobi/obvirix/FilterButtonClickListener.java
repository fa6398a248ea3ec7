/*
 * Handles the OK and Cancel buttons of the browser's filter dialog. OK saves the marked format as
 * the default of its group, makes it the browser's output format, closes the dialog and, for a
 * non-empty format, starts LoadOptionsMapTask with that output format. Cancel only closes the
 * dialog.
 */
package mobi.obvirix;

import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import mobi.obvirix.prefs.Settings;
import mobi.obvirix.threegp2wmaconverter.R;

final class FilterButtonClickListener implements View.OnClickListener {
    final FileBrowserActivity activity;
    
    FilterButtonClickListener(final FileBrowserActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btnLogoutOK:
                // reloadFiles reads the same mark again, and nothing changes the mark between the
                // two reads.
                final String format = this.activity.extensionAdapter.getSelectedFormat();
                Settings.getInstance(this.activity);
                Settings.setDefaultFormat(this.activity.extensionAdapter.getSelectedGroup(), format);
                // Sets activity.outputFormat, which the task below is given, so it has to run
                // first.
                this.activity.reloadFiles();
                // The null check covers a click that comes after releaseFilterDialog has cleared
                // the field.
                if (this.activity.filterDialog != null) {
                    this.activity.filterDialog.cancel();
                    this.activity.releaseFilterDialog();
                }
                
                // The input-format filter is loaded only when a non-empty format was chosen.
                if (format != null && !TextUtils.isEmpty(format)) {
                    final LoadOptionsMapTask task = new LoadOptionsMapTask(this.activity, this.activity.outputFormat);
                    // From API 11, execute runs tasks one at a time, so the thread pool is used to
                    // avoid waiting behind other tasks.
                    if (Build.VERSION.SDK_INT >= 11) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                    } else {
                        task.execute((Void[]) null);
                    }
                }
                break;
            case R.id.btnLogoutCancel:
                if (this.activity.filterDialog != null) {
                    this.activity.filterDialog.cancel();
                    this.activity.releaseFilterDialog();
                }
                break;
            default:
                break;
        }
    }
}
