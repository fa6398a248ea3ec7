/*
 * Uploads the task's file to its previously created process in the background. It then sends the
 * context to state 5 on success, or to -1 on failure.
 */
package mobi.obvirix.service.state;

import android.os.AsyncTask;
import android.util.Log;

import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.net.CloudConnector;

final class UploadTask extends AsyncTask<Void, Void, Boolean> {
    final UploadStateHandler outer;
    private ConvertTaskContext task;
    private CloudConnector api;
    private ConvertTask taskRecord;

    public UploadTask(UploadStateHandler outer, ConvertTaskContext task, CloudConnector api, ConvertTask taskRecord) {
        this.outer = outer;
        this.task = task;
        this.api = api;
        this.taskRecord = taskRecord;
    }
    private Boolean uploadFile() {
        Log.e("ConvertNew", ">>Debug: start UPLOAD TASK >>>>");
        this.outer.process = ConvertDataManager.getProcessByTaskId(this.taskRecord.getTaskId());
        // With no stored process for this task there is nothing to upload to, so this counts as an
        // upload error.
        if (this.outer.process == null) {
            Log.e("ConvertNew", "Oi, dkm eo get duoc process nhe");
            return false;
        } else {
            Boolean uploaded = this.api.uploadFile(this.taskRecord, this.outer.process);
            if (!uploaded) {
                return false;
            } else {
                // Status 5 is persisted from the background thread before onPostExecute moves the
                // context on to polling.
                this.taskRecord.setStatus(5); // state uploaded
                this.task.updateRecord(taskRecord);
                return true;
            }
        }
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return this.uploadFile();
    }

    @Override
    protected final void onPostExecute(Boolean uploaded) {
        super.onPostExecute(uploaded);
        // A false result, whether from a missing process or a failed upload, leads to -1.
        if (uploaded) {
            this.task.onStateChanged(5); // state uploaded
        }
        else {
            this.task.onStateChanged(-1); // state UPLOAD-ERROR
        }

    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

}
