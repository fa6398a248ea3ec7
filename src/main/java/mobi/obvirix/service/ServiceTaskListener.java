package mobi.obvirix.service;

import android.util.Log;

import mobi.obvirix.database.TaskListener;

/**
 * Data-manager listener: each onTasksCompleted() schedules checkNextTask 500 ms later so new tasks get picked
 * up.
 */
final class ServiceTaskListener implements TaskListener {
    final ObviRixService service;

    ServiceTaskListener(ObviRixService service) {
        this.service = service;
    }

    @Override
    public final void onTasksChanged() {
    }

    @Override
    public final void onTasksCompleted() {
        Log.d("ObviRixService", "New task call to service");
        this.service.scheduleCheck(500); // Run checkNextTask in 1/2 Second
    }
}
