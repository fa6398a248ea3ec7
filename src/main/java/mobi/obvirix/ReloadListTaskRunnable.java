/*
 * Runnable that calls loadTasksList on the ObviRix activity, so that list is reloaded when it
 * runs.
 */
package mobi.obvirix;

final class ReloadListTaskRunnable implements Runnable {
    final ObviRix convert;
    ReloadListTaskRunnable(final ObviRix convert) {
        this.convert = convert;
    }
    @Override
    public final void run() {
        this.convert.loadTasksList();
    }
}
