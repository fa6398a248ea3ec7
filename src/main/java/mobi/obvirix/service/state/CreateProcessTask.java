/*
 * Asks the cloud connector for a new conversion process in the background. It then records that
 * process on the main thread, or reports the failure to the context.
 */
package mobi.obvirix.service.state;

import android.os.AsyncTask;
import android.util.Log;

import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.net.CloudConnector;
import mobi.obvirix.net.model.CreateProcessData;
import mobi.obvirix.prefs.Settings;

final class CreateProcessTask extends AsyncTask<Void, Void, CreateProcessData> {
    final CreateProcessHandler outer;

    private ConvertTaskContext task;
    private CloudConnector api;
    private ConvertTask taskRecord;

    public CreateProcessTask(CreateProcessHandler outer, ConvertTaskContext task, CloudConnector api, ConvertTask taskRecord) {
        this.outer = outer;
        this.task = task;
        this.api = api;
        this.taskRecord = taskRecord;
    }
    private CreateProcessData createProcess() {
        // Network call; a null result means no process was created.
        return this.api.createProcess(this.task.getService(), this.taskRecord);
    }

    @Override
    protected final CreateProcessData doInBackground(Void... params) {
        return this.createProcess();
    }

    @Override
    protected final void onPostExecute(CreateProcessData process) {
        super.onPostExecute(process);
        if (process != null) {
            // Status 2 and the new process are stored before the state change, so the upload state
            // finds both in place.
            this.taskRecord.setStatus(2); // processId created, ready to upload
            this.task.updateRecord(taskRecord);
            ConvertDataManager.insertProcess(process);
            Settings settings = this.task.getService().getSettings();
            // Keeps the server's expiry minutes in settings.
            settings.setExpireMinutes(process.getMinutes());
            this.task.onStateChanged(2);
        } else {
            Log.e("ConvertNew", "Can not create process id");
            // A -1 sends the context to its retry-or-stop logic.
            this.task.onStateChanged(-1); // state UPLOAD_ERROR, no process ID created
        }

    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
