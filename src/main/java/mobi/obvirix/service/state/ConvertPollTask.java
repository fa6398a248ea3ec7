/*
 * Polls the conversion status for one task in the background. It loads the task's process, then
 * fetches and parses the status page until the step is finished or error. It then writes the
 * result into the task record and moves the ConvertTaskContext to state 6 or -1. The task's
 * process rows are deleted on both paths.
 */
package mobi.obvirix.service.state;

import android.os.AsyncTask;
import android.util.Log;

import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.net.CloudConnector;
import mobi.obvirix.net.model.ConvertStatus;
import mobi.obvirix.prefs.Settings;

final class ConvertPollTask extends AsyncTask<Void, Void, ConvertStatus> {
    final NewConvertHandler outer;
    private ConvertTaskContext task;
    private CloudConnector api;
    private ConvertTask taskRecord;
    /**
     * Milliseconds slept between polls, read once from Settings at construction.
     */
    private int pollInterval;

    public ConvertPollTask(NewConvertHandler outer, ConvertTaskContext task, CloudConnector api, ConvertTask taskRecord) {
        this.outer = outer;
        this.task = task;
        this.api = api;
        this.taskRecord = taskRecord;
        this.pollInterval = Settings.getPollInterval();
    }


    private ConvertStatus pollStatus() {
        Log.e("ConvertNew", ">>Debug: start Converting TASK >>>>");
        // Stored on the handler so the handler holds the process being polled.
        this.outer.process = ConvertDataManager.getProcessByTaskId(this.taskRecord.getTaskId());

        ConvertStatus status = ConvertStatus.parse(CloudConnector.fetchPage(this.outer.process), this.taskRecord.getTaskId());
        if (status == null || !"finished".equals(status.getStep())) {
            // A null parse ends the loop at once, as does a finished or error step. Any other step
            // sleeps pollInterval ms and fetches again. An interrupt is only printed, and the loop
            // continues.
            while (status != null && !"finished".equals(status.getStep()) && !"error".equals(status.getStep())) {
                try {
                    Thread.sleep(this.pollInterval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                status = ConvertStatus.parse(CloudConnector.fetchPage(this.outer.process), this.taskRecord.getTaskId());
            }
        }

        if (status != null && "finished".equals(status.getStep())) {
            Log.d("ConvertNew", "Competed coverting state, i move to CONVERTED now");
            this.taskRecord.setStatus(6); // state converted
            this.taskRecord.setDownloadUrl(status.getDownloadUrl());
            this.taskRecord.setOutputFileName(status.getFilename());
            this.taskRecord.setConvertSize(status.getSize());
            this.taskRecord.setConvertPercent(status.getPercent());
            this.taskRecord.setConvertStep(status.getStep());
            task.updateRecord(this.taskRecord);
            this.task.onStateChanged(6);
        } else {
            // Reached for a null status as well as an error step; the context then retries or
            // stops.
            this.task.onStateChanged(-1); // error state
        }
        // Runs after the state change, on either path.
        this.task.getService().getTaskManager().deleteProcessesByTaskId(this.taskRecord.getTaskId());
        return status;
    }

    @Override
    protected final ConvertStatus doInBackground(Void... params) {
        return this.pollStatus();
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }
}
