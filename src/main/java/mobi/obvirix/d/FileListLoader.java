/*
 * Loads a folder's entry list on a background thread through FileListReader.readList, caches the
 * last result in data and keeps a FileWatcher on the same path so the list can be reloaded when
 * the folder changes. Every result, from a load or from elsewhere, passes deliverResult and then
 * setResult, which drops it once the loader is reset. onStartLoading shows the cache, starts the
 * watcher and loads when needed. onStopLoading only cancels a running load, while onReset clears
 * both the watcher and the cache.
 */
package mobi.obvirix.d;

import android.content.Context;
import android.os.FileObserver;

import java.util.List;

import mobi.obvirix.b.FileEntry;

/**
 * A Loader implementation which loads the list stored at the given path and
 * reloads it when that path changes.
 * 
 *  <p>Important Notes:
 *  This loader doesn't use the content provider API of Android
 *
 */
public final class FileListLoader extends android.support.v4.content.AsyncTaskLoader<List<FileEntry>> {

    /**
     * Last list handed out; null means nothing has loaded yet, which makes onStartLoading force a
     * load.
     */
    private List<FileEntry> data;
    /**
     * Null whenever no watcher is running.
     */
    private FileObserver observer;
    private String path;
    
	public FileListLoader(final Context context, final String path) {
		super(context);
		this.path = path;
	}        
   
    /**
     * When isReset() holds, nothing is stored and the watcher stops. Otherwise the list is kept and
     * passed to super.deliverResult only if isStarted() holds. The watcher keeps running, so later
     * changes reload the list again.
     */
    private void setResult(final List<FileEntry> data) {
        if(isReset()) {
            stopWatching();
        } else {
            this.data = data;
            if(isStarted()) {
                super.deliverResult(data);
            }
        }
    }
    
    private void stopWatching() {
        if(null != observer) {
             observer.stopWatching();
             observer = null;
        }
    }
    
    @Override
    public final void onCanceled(final List<FileEntry> o)
    {
         super.onCanceled(o);
    }
    
    @Override
    public final void deliverResult(final List<FileEntry> o)
    {
         // Routed through setResult so that a result arriving after reset is not kept.
         setResult(o);
    }
   
	/**
	 * Rereads the list from path on every call. The only copy kept is the data field.
	 */
	@Override
	public final List<FileEntry> loadInBackground() {		
        return FileListReader.readList(path);
	}

	@Override
	 protected final void onStartLoading() {
		// Hands the cached list back at once, before any reload finishes.
		if(data != null) setResult(data);

        // One watcher per loader, created lazily and reused. stopWatching nulls it, so a fresh one
        // is built here on the next call.
        if(observer == null) observer = new FileWatcher(this, path);
        observer.startWatching();

        // An empty cache always triggers forceLoad(), even when takeContentChanged() is false.
        if(takeContentChanged() || data == null) forceLoad();
	}
	
	@Override
	 protected final void onStopLoading() {
		// Leaves the watcher and the cache in place, so the next start delivers the cache again.
		cancelLoad();

	}
	@Override
        protected final void onReset() {
                // Drops the cached list and the watcher, so the next onStartLoading() starts from nothing.
                cancelLoad();
                stopWatching();
                data = null;
        }


}
