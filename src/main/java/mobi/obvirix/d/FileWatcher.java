/*
 * Watches one path for modify, move, create and delete events and, whatever the event or file,
 * tells the given loader that its content changed.
 */
package mobi.obvirix.d;

import android.os.FileObserver;

final class FileWatcher extends FileObserver	{
	final FileListLoader loader;
	FileWatcher(final FileListLoader loader, final String path)	{
		
		super(path, FileObserver.MODIFY | FileObserver.MOVED_FROM | FileObserver.MOVED_TO | FileObserver.CREATE
				| FileObserver.DELETE | FileObserver.DELETE_SELF | FileObserver.MOVE_SELF);
		this.loader = loader;
	}

	@Override
	public final void onEvent(final int event, final String path) {
		loader.onContentChanged();
	}
}
