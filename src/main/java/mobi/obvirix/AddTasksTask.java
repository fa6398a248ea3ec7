/*
 * Adds a conversion task to the database for each selected file entry, on a worker thread, with a
 * progress dialog shown before and a success or error message after. For each selected file it
 * reads the name, path, extension and icons. It picks the output folder: the file's own folder, or
 * a custom folder under external storage that is created if needed. It then inserts a ConvertTask
 * and stores the chosen output format for that input extension. The Boolean passed to
 * onPostExecute is the outcome of the last selected file handled.
 */
package mobi.obvirix;

import de.keyboardsurfer.android.widget.crouton.Style;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import mobi.obvirix.d.FileListReader;
import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.b.FileEntry;
import mobi.obvirix.prefs.Settings;
import mobi.obvirix.threegp2wmaconverter.R;
import mobi.obvirix.util.ViewUtils;

final class AddTasksTask extends AsyncTask<Void, Void, Boolean> {
    /**
     * List from the file browser; only entries whose isSelected() is true become tasks.
     */
    private ArrayList<FileEntry> items;
    private String format;
    final FileBrowserActivity activity;
    
    public AddTasksTask(final FileBrowserActivity activity, final ArrayList<FileEntry> list, final String format) {
        super();
        this.activity = activity;
        this.items = list;
        this.format = format;
        
    }
    
    @Override
    protected final Boolean doInBackground(final Void... params) {
        // Every selected file overwrites this value, so only the last one decides the result. For
        // example, with three selected files where the second fails and the third is inserted,
        // true is returned. With no selected files it stays false and the error message is shown.
        boolean res = false;
        // A null list gives false, which onPostExecute shows as the error message.
        if (this.items == null) {
            return false;
        }
        
        for (final FileEntry item : this.items) {
            if (item.isSelected()) {
                final File inputFile = item.getFile();
                // access database here for add new task
                ConvertDataManager.getInstance(this.activity);
                final int id = ConvertDataManager.getNextTaskId();
                final String inputName = inputFile.getName();
                final String inputPath = inputFile.getAbsolutePath();
                final String inputExt = FileListReader.getFormat(inputName);
                final String inputIcon = FileListReader.getMimeType(this.activity, inputExt);
                final String outputIcon = FileListReader.getMimeType(this.activity, this.format);
                // The empty string fills both URL arguments of the task, because the input is a
                // local file.
                final String downloadUrl = "";
                final String downloadFolder = inputFile.getParent();
                
                // The returned instance is not kept; the static Settings methods below are called
                // through the class.
                Settings.getInstance(this.activity);
                String downloadPath = downloadFolder;
                if (Settings.isCustomDownloadPath()) {
                    // The custom path is joined to the external storage root, so a custom path
                    // "Converted" gives "<external storage path>/Converted".
                    downloadPath = Environment.getExternalStorageDirectory().getPath() + "/" + Settings.getCustomDownloadPath();
                    final File folder = new File(downloadPath);
                    Log.d("FileBrowserActivity", "Download path:" + downloadPath);
                    // mkdirs is tried only when the folder is missing; if it fails, only this file
                    // is skipped.
                    if (!folder.exists()) {
                        if (!folder.mkdirs()) {
                            Log.e("FileBrowserActivity", "Can not create download folder");
                            // this file is skipped, the remaining ones are still added
                            res = false;
                            Log.e("FileBrowserActivity", "Add task error for:" + item.getFile().getName());
                            continue;
                        }
                    }
                }
                // The task gets the next id, the current time in milliseconds, the input's name,
                // path, extension and icon, the output icon, the chosen folder and the target
                // format; the other literals are passed as they stand.
                final ConvertTask task = new ConvertTask(0, id, 0, 0, 0, System.currentTimeMillis(),
                        0, 0, 0, 1, 0, "", inputName, inputPath, inputExt, 0, inputIcon, downloadUrl, downloadUrl,
                        0, "", outputIcon, inputName, downloadPath, this.format, "", "", "", "");
                res = ConvertDataManager.insertConvertTask(task);
                Settings.getInstance(this.activity);
                // Runs before the result check, so the input-to-output pairing is saved even when
                // the insert failed.
                Settings.saveOutputSettings(inputExt, this.format);
                if (!res) {
                    Log.e("FileBrowserActivity", "Add task error for:" + item.getFile().getName());
                    continue;
                } else {
                    Log.d("FileBrowserActivity", "Add task OK for:" + item.getFile().getName());
                }
                
            }
        }
        
        return res;
    }
    
    @Override
    protected final void onPostExecute(final Boolean result) {
        super.onPostExecute(result);
        
        // The dialog from onPreExecute is dismissed before the result message appears.
        ViewUtils.dismissProgressDialog();
        // True gives the confirm style; false, including an empty or null list, gives the alert
        // style.
        if (result) {
            ViewUtils.showDialogRes(this.activity, R.string.msg_progress_new_task_success, Style.CONFIRM);
        } else {
            ViewUtils.showDialogRes(this.activity, R.string.msg_progress_new_task_error, Style.ALERT);
        }
    }
    
    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground, so the dialog is up while tasks are
        // inserted.
        ViewUtils.showProgressDialog(this.activity, R.string.msg_progress_new_task);
    }
    
}
