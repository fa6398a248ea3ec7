/*
 * Downloads the converted result in the background through the cloud connector. On the main thread
 * it then completes the task or reports an error.
 */
package mobi.obvirix.service.state;

import android.os.AsyncTask;
import android.util.Log;

import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.net.CloudConnector;

final class DownloadTask extends AsyncTask<Void, Void, Boolean> {
    final DownloadStateHandler outer;
    private ConvertTaskContext task;
    private CloudConnector api;
    private ConvertTask taskRecord;
    public DownloadTask(DownloadStateHandler outer, ConvertTaskContext task, CloudConnector api, ConvertTask taskRecord) {
        this.outer = outer;
        this.task = task;
        this.api = api;
        this.taskRecord = taskRecord;
    }

    private Boolean downloadResult() {
        Log.e("ConvertDownload", ">>Debug: start DOWNLOAD TASK >>>>");
        // Starts true and turns false only when the connector reports failure, so the value is
        // never null when onPostExecute unboxes it.
        Boolean isOK = true;
        if (!this.api.downloadResult(this.task.getService(), this.taskRecord)) {
            isOK = false;
            Log.e("ConvertDownload", "Download failed :(");
        }

        return isOK;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return this.downloadResult();
    }

    @Override
    protected final void onPostExecute(Boolean downloaded) {
        super.onPostExecute(downloaded);
        if (downloaded) {
            // Persists the record before the final state, which sets status 9999, clears running
            // and resets the Settings counters.
            this.task.updateRecord(this.taskRecord);
            this.task.onStateChanged(9999); // Mission completed ^^ & finished :))
        } else {
            // Routes to the context's retry-or-stop logic.
            this.task.onStateChanged(-1); // state DOWNLOAD-ERROR
        }

    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
