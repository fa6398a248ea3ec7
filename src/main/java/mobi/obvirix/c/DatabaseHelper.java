/*
 * Keeps the app's SQLite database at a usable version and seeds it. On construction it checks
 * whether the file at DB_FILE opens and reports version 2. If it doesn't, the helper opens once so
 * onCreate or onUpgrade runs, then closes. Next, the bundled asset is copied over the file and one
 * default output format per group is stored in Settings. onCreate declares four tables, and
 * onUpgrade drops all four before calling onCreate again.
 */
package mobi.obvirix.c;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mobi.obvirix.prefs.Settings;

public final class DatabaseHelper extends SQLiteOpenHelper {
	private final static String LOG_TAG = "DatabaseHelper";
	private Context context;
	private boolean isInitialized = false;
	
	private final static int DB_VERSION = 2;
	private final static String DB_NAME = "ObviRix";
	private final static String CT_TBNAME = "tbConvertTask";
	
	private final static String DB_FILE = "/data/data/" + "mobi.obvirix.threegp2wmaconverter" + "/databases/" + DB_NAME;

	public DatabaseHelper(final Context context) {
		
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		
		Log.d(LOG_TAG, "CREATE DatabaseHelper");

		// Defaults to true, so a file that does not open at all also leads to the install path.
		boolean isCreatedDB = true;
		if (DatabaseHelper.databaseExists()) {
			// For example, a file at version 1 gives 1 != 2, so it is reinstalled; a file at
			// version 2 is left as it is.
			isCreatedDB = DatabaseHelper.needsUpgrade();
			Log.d(LOG_TAG, "IsUpdatedDatabase="+isCreatedDB);
		}
		if (isCreatedDB) {
			// Opening first lets the helper create the databases directory and file, or run
			// onUpgrade; closing it then lets the asset copy overwrite that file, and the next
			// open reads the copy.
			this.getReadableDatabase();
			this.close();
			try {
				this.preInstallDatabase();
			} catch (IOException e) {
				Log.e(LOG_TAG, "Initialize data failed");
			}
			
		}

	}

	/**
	 * Any exception from the read-only open, including a missing file, counts as absent; a handle
	 * that did open is closed at once.
	 */
	private static boolean databaseExists() {
		boolean isExist;
		SQLiteDatabase db = null;

		try {
			db = SQLiteDatabase.openDatabase(DB_FILE, null,
					SQLiteDatabase.OPEN_READONLY);
			isExist = true;
		} catch (final Exception e) {
			isExist = false;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return isExist;
	}

	private static boolean needsUpgrade() {
		boolean needsUpgrade = true;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(DB_FILE, null,
					SQLiteDatabase.OPEN_READONLY);
			needsUpgrade = db.getVersion() != DatabaseHelper.DB_VERSION;
		} catch (final SQLiteException e) {
			needsUpgrade = true;
		} finally {
			if (db != null) {
				db.close();
			}
		}

		return needsUpgrade;
	}

	/**
	 * Overwrites DB_FILE with the bundled databases/ObviRix asset in 1024-byte chunks, then
	 * registers one default output format per group.
	 */
	private void preInstallDatabase() throws IOException {
		
		Log.d(LOG_TAG, "Running preInstallDatabase");
		InputStream myInput = null;
		FileOutputStream myOutput = null;
		int outputLength;

		try {
			myInput = context.getAssets().open("databases/" + DB_NAME);
			myOutput = new FileOutputStream(DB_FILE);

			final byte[] buf = new byte[1024];

			// read returns -1 at end of stream, which stops the loop; each pass writes only the
			// bytes actually read into buf.
			while ((outputLength = myInput.read(buf)) > 0) {
				myOutput.write(buf, 0, outputLength);
			}

		} catch (final IOException e) {
			Log.e(LOG_TAG, "Can not initialize database");
		} finally {

			if (myOutput != null) {
				myOutput.flush();
				myOutput.close();
			}

			if (myInput != null) {
				myInput.close();
			}
		}

		// Settings is obtained with this context before the static setDefaultFormat calls run.
		Settings.getInstance(this.context);
		Settings.setDefaultFormat("audio", "mp3");
		Settings.setDefaultFormat("archive", "zip");
		Settings.setDefaultFormat("cad","dxf");
		Settings.setDefaultFormat("document", "pdf");
		Settings.setDefaultFormat("ebook","azw3");
		Settings.setDefaultFormat("image","png");
		Settings.setDefaultFormat("presentation","pptx");
		Settings.setDefaultFormat("spreadsheet","xlsx");
		Settings.setDefaultFormat("video", "avi");
		Settings.setDefaultFormat("vector","svg");

	}

	/**
	 * Each CREATE uses IF NOT EXISTS, so a repeat call through onUpgrade does not fail on tables
	 * that are still there. A SQLException stops the remaining statements and is only logged at
	 * debug level.
	 */
	@Override
	public final void onCreate(final SQLiteDatabase db) {
		this.isInitialized = true;
		try {
			Log.d(LOG_TAG, "CREATE Database");
			// init table current processing
			db.execSQL("CREATE TABLE if not exists "
					+ "tbConvertTask (" + "_id INTEGER primary key autoincrement, "
					+ "task_id INTEGER, " + "task_order INTEGER, "
					+ "status INTEGER, " + "is_running INTEGER, "
					+ "creat_time INTEGER, " + "last_update_time INTEGER, "
					+ "finish_time INTEGER, " + "retry_count INTEGER, "
					+ "auto_download INTEGER, " + "result_code INTEGER, "
					+ "result_msg TEXT, " 
			
					+ "in_filename TEXT, "
					+ "in_filepath TEXT, " 
					+ "in_format TEXT, "
					+ "in_filesource TEXT, " 
					+ "in_mimetype TEXT, " 
					+ "convert_step TEXT, "
					+ "convert_percent TEXT, " 
					+ "convert_size INTEGER, " 
			
					+ "out_download_url TEXT, "
					+ "out_mimetype TEXT, " 
					+ "out_filename TEXT, " 
					+ "out_filepath TEXT, "
					+ "out_format TEXT, " 
					+ "out_option TEXT, "
					+ "out_email TEXT, " 
					+ "out_callback TEXT, " 
					+ "out_converter TEXT)");
			
			// The expires, maxtime and minute columns match the fields kept by ProcessInfo.
			db.execSQL("CREATE TABLE if not exists "
					+ "tbProcessID (_id INTEGER primary key autoincrement, "
					+ "task_id INTEGER, " + "process_id TEXT, "
					+ "url TEXT, " + "host TEXT, " + "expires INTEGER, "
					+ "maxtime INTEGER, " + "minute INTEGER " + ")");
			
			db.execSQL("CREATE TABLE if not exists "
					+ "tbExtension (" + "_id INTEGER primary key autoincrement, "
					+ "groupname TEXT, " 
					+ "formatname TEXT, " 
					+ "mimeType TEXT, "
					+ "version INTEGER " + ")");
			
			// The column order here, with _id first and groupname last, is what
			// ConversionType.fromCursor reads by index 0 to 10.
			db.execSQL("CREATE TABLE if not exists "
					+ "tbConversion ("
					+ "_id INTEGER primary key autoincrement, "
					+ "inputformat TEXT, " + "outputformat TEXT, "
					+ "converter TEXT, " + "converteroptions TEXT, "
					+ "shortnote TEXT, " + "postid TEXT, "
					+ "type TEXT, " + "note TEXT, "
					+ "maxtime TEXT, " + "groupname TEXT " + ")");
		} catch (final SQLException e) {
			Log.d(LOG_TAG, "[DB]Error in onCreate");
		}
	}

	/**
	 * oldVersion and newVersion are not consulted, so every upgrade drops all rows in the four
	 * tables.
	 */
	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion,
			final int newVersion) {
		Log.d(LOG_TAG, "DatabaseHelper.onUpgrade IN");
		try {
			Log.d(LOG_TAG, "UPDATE Database");
			db.execSQL("DROP TABLE IF EXISTS "
					+ DatabaseHelper.CT_TBNAME);
			db.execSQL("DROP TABLE IF EXISTS " + "tbProcessID");
			db.execSQL("DROP TABLE IF EXISTS " + "tbExtension");
			db.execSQL("DROP TABLE IF EXISTS " + "tbConversion");
		} catch (final SQLException e) {
			Log.d(LOG_TAG, "[DB]Error in onUpgrade");
		}
		// This call sits outside the try, so tables are recreated even if one of the drops failed.
		this.onCreate(db);
		Log.d(LOG_TAG, "DatabaseHelper.onUpgrade OUT");

	}
}
