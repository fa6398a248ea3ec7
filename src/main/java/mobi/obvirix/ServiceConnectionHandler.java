package mobi.obvirix;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import mobi.obvirix.service.ServiceBinder;

final class ServiceConnectionHandler implements ServiceConnection {
	final ObviRix convert;
	ServiceConnectionHandler(final ObviRix convert) {
		this.convert = convert;
	}
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder binder) {
		Log.d("ObviRix", ">>>Service connected");
		// The binder is cast to ServiceBinder, so it must come from the service bound with this
		// connection.
		this.convert.conversionService = ((ServiceBinder) binder).getService();
		
		// The service is stored before checkNextTask is called, so the field is set by the time the
		// service runs.
		this.convert.conversionService.setActivity(this.convert);
		this.convert.conversionService.checkNextTask();
	}
	
	@Override
	public final void onServiceDisconnected(final ComponentName className) {
		// Cleared on disconnect, so callers must expect conversionService to be null.
		this.convert.conversionService = null;
	}
}
