package mobi.obvirix.c;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseManager {
	private static DatabaseManager instance;
	private static SQLiteOpenHelper helper;
	private int openCount;
	private SQLiteDatabase database;

	public synchronized static DatabaseManager getInstance() {
		if (instance == null) {
			throw new IllegalStateException(DatabaseManager.class
					.getSimpleName()
					+ " is not initialized, call initializeInstance(..) method first." );
		}
		return instance;
	}

	/**
	 * Only the first helper passed is kept; later calls leave the existing instance and helper
	 * unchanged.
	 */
	public synchronized static void initialize(final SQLiteOpenHelper someHelper) {
		if (instance == null) {
			instance = new DatabaseManager();
			helper = someHelper;
		}
	}

	public synchronized SQLiteDatabase openDatabase() {
		openCount += 1;
		if (openCount == 1) {
			database = helper.getWritableDatabase();
		}
		return database;
	}

	public synchronized void closeDatabase() {
		openCount -= 1;
		if (openCount == 0) {
			database.close();

		}
	}

}
