/*
 * Binder that lets a client bound in the same process reach the ObviRixService instance directly.
 */
package mobi.obvirix.service;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    final ObviRixService service;

    public ServiceBinder(ObviRixService service) {
        this.service = service;
    }

    public final ObviRixService getService() {
        return this.service;
    }
}
