package mobi.obvirix.service;

import android.util.Log;

import mobi.obvirix.database.ConvertRequest;

/**
 * Data-manager listener: each run() schedules checkNextTask 500 ms later so new tasks get picked
 * up.
 */
final class ServiceTaskListener implements ConvertRequest {
    final ObviRixService service;

    ServiceTaskListener(ObviRixService service) {
        this.service = service;
    }

    @Override
    public final void getUrl() {
    }

    @Override
    public final void run() {
        Log.d("ObviRixService", "New task call to service");
        this.service.scheduleCheck(500); // Run checkNextTask in 1/2 Second
    }
}
