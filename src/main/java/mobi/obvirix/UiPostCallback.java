/*
 * ActionCallback whose convert method posts a UiPostRunnable to the ObviRix activity's handler.
 * refreshTaskStatus then runs on the handler's thread, not on the caller's.
 */
package mobi.obvirix;

import mobi.obvirix.prefs.ActionCallback;

final class UiPostCallback implements ActionCallback {
    final ObviRix convert;
    UiPostCallback(final ObviRix convert) {
        this.convert = convert;
    }
    @Override
    public final void convert() {
        this.convert.handler.post(new UiPostRunnable(this));
    }
}
