/*
 * Runnable that reloads the ObviRix activity's task list by calling loadTasksList.
 */
package mobi.obvirix;

final class ReloadListRunnable implements Runnable {
	final ObviRix convert;
	ReloadListRunnable(final ObviRix convert) {
		this.convert = convert;
	}
	@Override
	public final void run() {
		convert.loadTasksList();
	}
}
