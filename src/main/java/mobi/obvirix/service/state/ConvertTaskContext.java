/*
 * State machine for one conversion task. The constructor dispatches on the record's stored status.
 * Each state either starts a StateHandler, whose AsyncTask later calls onStateChanged with the
 * next state, or ends the task. The usual path runs 0 (create process), 2 (upload), 5 (poll), 6
 * (converted), then an optional download, then 9999. A failure reports -1, which retries from 0 or
 * stops.
 */
package mobi.obvirix.service.state;

import android.app.Activity;
import android.util.Log;

import mobi.obvirix.database.ConvertDataManager;
import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.service.ObviRixService;
import mobi.obvirix.prefs.Settings;
import mobi.obvirix.threegp2wmaconverter.R;
import mobi.obvirix.util.ViewUtils;

public final class ConvertTaskContext {
    private StateHandler handler;
    private ObviRixService service;
    private ConvertTask taskRecord;
    /**
     * Counts -1 states seen while the task was running, for this context only; a new context for
     * the same task starts again at 0.
     */
    private int retryCount = 0;

    public ConvertTaskContext(ObviRixService service, ConvertTask taskRecord) {
        this.service = service;
        this.taskRecord = taskRecord;

        int status = taskRecord.getStatus();
        this.handleState(status);
    }

    private void handleState(int state) {
        Log.e("ConvertTaskContext", "Debug: createStateByTask, state=" + state + "");
        switch (state) {
            case -1:
                if (this.taskRecord.isRunning() == 1) {
                    this.retryCount += 1;

                    // With a maximum of 3, for example, the fourth error stops the task.
                    if (Settings.isRetryEnabled() && this.retryCount <= Settings.getMaxRetries()) {
                        Log.e("ConvertTaskContext", "Retry:" + this.retryCount);
                        // Starts the new process first, then persists status 0. Both the retry
                        // path and the final-error path go on to show the error message.
                        this.handleState(0); // Retry
                        this.taskRecord.setStatus(0); // state = 0
                        this.updateRecord(this.taskRecord); // Set state & record in db
                    } else {
                        this.taskRecord.setStatus(-1); // Error
                        this.taskRecord.setRunning(0);
                        this.taskRecord.setLastUpdateTime(System.currentTimeMillis());
                        this.updateRecord(this.taskRecord);
                        Log.e("ConvertTaskContext", "Error happened, STOP");
                    }

                    Activity activity = this.service.getActivity();
                    if (activity == null) {
                        ViewUtils.showToast(this.service, R.string.msg_progress_create_process_error);
                        return;
                    }


                    ViewUtils.showDialogRes(activity, R.string.msg_progress_create_process_error, de.keyboardsurfer.android.widget.crouton.Style.ALERT);
                    return;
                }

                // A -1 for a task not marked running restarts from 0 without counting a retry or
                // showing a message.
                this.handleState(0);
                this.taskRecord.setStatus(0);
                this.updateRecord(this.taskRecord);
                return;
            case 0:
                this.handler = new CreateProcessHandler();

                this.taskRecord.setRunning(1);
                this.service.getTaskManager().updateConvertTask(this.taskRecord);
                this.handler.startConvert(this, this.service.getConverter(), taskRecord);
                break;
            case 2: //Upload is ready
                this.handler = new UploadStateHandler();
                this.service.getTaskManager().updateConvertTask(this.taskRecord);
                this.handler.startConvert(this, this.service.getConverter(), taskRecord);
                break;
            // No action for these states; the check after the switch logs if no handler has been
            // set on this context yet.
            case 4:
            case 9:
                break;
            case 5:
                this.handler = new NewConvertHandler();
                this.service.getTaskManager().updateConvertTask(this.taskRecord);
                this.handler.startConvert(this, this.service.getConverter(), taskRecord);
                break;
            case 6:
                // Downloads only when the global setting is on and the task's own flag is 1;
                // otherwise the task goes straight to 9999.
                if (!Settings.isAutoDownloadEnabled() || taskRecord.isAutoDownload() != 1) {
                    Log.d("ConvertTaskContext", "Convert Done, move to DONE....");
                    this.handleState(9999);
                    break;
                }

                Log.d("ConvertTaskContext", "Is AutoDownload....");
                this.handler = new DownloadStateHandler();
                this.handler.startConvert(this, this.service.getConverter(), taskRecord);
                break;
            case 10:
                // Marks the task complete like 9999, but leaves the Settings counters untouched
                // and falls through to the handler check.
                this.taskRecord.setStatus(9999); // Mission completed ^^ & finished :))
                this.taskRecord.setRunning(0);
                this.updateRecord(this.taskRecord);
                break;
            case 9999:
                this.taskRecord.setStatus(9999); // Mission completed ^^ & finished :))
                this.taskRecord.setRunning(0);
                this.updateRecord(this.taskRecord);

                // Only the 9999 path resets the counters, and its return skips the handler check.
                Settings.resetCounters();
                return;
            default:
                Log.e("ConvertTaskContext", "Man, i not handler this case yet" + state);
        }

        // The field keeps the last handler set, so this logs only when no state on this context
        // has started one.
        if (this.handler == null) {
            Log.e("ConvertTaskContext", "OMG state is null ....");
        }
    }


    public final ObviRixService getService() {
        return service;
    }

    public final void onStateChanged(int state) {
        handleState(state);
    }

    /**
     * Replaces the context's record with the given one and persists it. The AsyncTasks call this
     * before onStateChanged, so the next state reads the updated record.
     */
    public final void updateRecord(ConvertTask taskRecord) {
        this.taskRecord = taskRecord;
        ConvertDataManager taskManager = service.getTaskManager();
        taskManager.updateConvertTask(this.taskRecord);
    }
}
