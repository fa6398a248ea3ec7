/*
 * Runnable that calls updateView on the ObviRix activity when it is run.
 */
package mobi.obvirix;

final class RefreshRunnable implements Runnable {
	final ObviRix convert;
	RefreshRunnable(final ObviRix convert) {
		this.convert = convert;
	}
	@Override
	public final void run() {
		convert.updateView();
	}
}
