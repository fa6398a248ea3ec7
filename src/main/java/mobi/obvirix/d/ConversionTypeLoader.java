package mobi.obvirix.d;

import android.content.Context;
import android.os.FileObserver;

import java.util.List;

/**
 * A Loader implementation which loads the list stored at the given path and
 * reloads it when that path changes.
 * 
 *  <p>Important Notes:
 *  This loader doesn't use the content provider API of Android
 *
 */
public final class ConversionTypeLoader extends android.support.v4.content.a_2 {

    private List data;
    private FileObserver observer;
    private String path;
    
	public ConversionTypeLoader(final Context context, final String path) {
		super(context);
		this.path = path;
	}        
   
    /**
     * When f() holds, nothing is stored and the watcher stops. Otherwise the list is kept and
     * passed to super.b only if e() holds. Replacing a different previous list also stops the
     * watcher.
     */
    private void setResult(final List data) {
        if(f()) {
            stopWatching();
        } else {
            final List oldData = this.data;
            this.data = data;
            if(e()) {
                super.b(data);
            }
            if(oldData != null) {
            	if(oldData != data) {
            		stopWatching();
            	}
            }
        }
    }
    
    private void stopWatching() {
        if(null != observer) {
             observer.stopWatching();
             observer = null;
        }
    }
    
    /**
     * Any argument that is not a List throws ClassCastException.
     */
    @Override
    public final void a(final Object o)
    {
         super.a((List)o);
         stopWatching();
    }
    
    @Override
    public final void b(final Object o)
    {
         setResult((List)o);
    }
   
	/**
	 * Rereads the list from path on every call. The only copy kept is the data field.
	 */
	@Override
	public final Object d() {		
        return ConversionTypeReader.readList(path);
	}

	@Override
	 protected final void h() {
		if(data != null) setResult(data);

        // One watcher per loader, created lazily and reused. stopWatching nulls it, so a fresh one
        // is built here on the next call.
        if(observer == null) observer = new FileWatcher(this, path);
        observer.startWatching();

        // An empty cache always triggers i(), even when n() is false.
        if(n() || data == null) i();
	}
	
	@Override
	 protected final void k() {
		b();

	}
	@Override
        protected final void m() {
                // Drops the cached list and the watcher, so the next h() starts from nothing.
                b();
                if(data != null) {
                        List myData = data;
                        stopWatching();
                        data = null;
                }
        }


}
