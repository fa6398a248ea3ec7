/*
 * Runnable posted by scheduleCheck so the service's Handler runs checkNextTask after a delay.
 */
package mobi.obvirix.service;

final class TaskCheckRunnable implements Runnable {
    final ObviRixService service;

    TaskCheckRunnable(ObviRixService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.checkNextTask();
    }
}
