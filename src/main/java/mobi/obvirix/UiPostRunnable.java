/*
 * Runnable posted by UiPostCallback; it reaches the ObviRix activity through that callback and
 * calls refreshTaskStatus.
 */
package mobi.obvirix;

final class UiPostRunnable implements Runnable {
    final UiPostCallback callback;
    UiPostRunnable(final UiPostCallback callback) {
        this.callback = callback;
    }
    @Override
    public final void run() {
        callback.convert.refreshTaskStatus();
    }
    
}
