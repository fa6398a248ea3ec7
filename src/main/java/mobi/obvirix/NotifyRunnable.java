/*
 * Runnable that calls notifyDataChanged on the ObviRix activity when it is run.
 */
package mobi.obvirix;

final class NotifyRunnable implements Runnable {
    final ObviRix convert;
    NotifyRunnable(final ObviRix convert) {
        this.convert = convert;
    }
    @Override
    public final void run() {
        this.convert.notifyDataChanged();
    }
}
