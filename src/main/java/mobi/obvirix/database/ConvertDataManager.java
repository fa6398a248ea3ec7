/*
 * Keeps the app's conversion data in SQLite: queued convert tasks, the list of possible
 * conversions, the extensions offered per group, and the process rows that belong to a task.
 * Almost every method is static and gets the database from DatabaseManager, which the constructor
 * sets up with a DatabaseHelper. Each database call opens the database, runs one query or write,
 * and closes it again in a finally block. The single instance holds the application context and a
 * list of TaskListener callbacks, which updateConvertTask notifies after a successful write.
 * updateExtensionsByGroup rebuilds tbExtension from the input formats found in tbConversion.
 */
package mobi.obvirix.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import mobi.obvirix.d.ConversionType;
import mobi.obvirix.d.FileListReader;
import mobi.obvirix.net.model.CreateProcessData;
import mobi.obvirix.net.model.Extension;
import mobi.obvirix.c.DatabaseHelper;
import mobi.obvirix.c.DatabaseManager;

public final class ConvertDataManager {

    private static final String TAG = "DataModel";
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ConvertDataManager instance = null;
    /**
     * Callbacks added by addListener; only updateConvertTask triggers them, on whatever thread
     * called it.
     */
    private ArrayList<TaskListener> listeners;
    /**
     * The application context is kept instead of the one passed in, so the singleton does not hold
     * on to a shorter-lived context. updateExtensionsByGroup uses it for MIME type lookups.
     */
    private Context appContext;

    /**
     * Runs only once, from getInstance. That call is what hands DatabaseManager its
     * DatabaseHelper, which every static method here relies on.
     */
    private ConvertDataManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.listeners = new ArrayList<TaskListener>();
        DatabaseHelper databaseHelper = new DatabaseHelper(context);
        DatabaseManager.initialize(databaseHelper);
    }

    /**
     * Finds the lowest task_id among ready tasks. The three bound arguments fill the placeholders
     * in order: is_running=0, status=0 (pending) and status=-1 (failed). The six-hour cutoff is
     * built into the SQL text itself, so it is taken at the moment of the call. The method returns
     * -1 when the query throws or gives no row.
     */
    private static int getReadyTaskId() {
        // Ready tasks: not running and either pending or failed more than six hours ago
        String WHERE_CLAUSE = "SELECT MIN(task_id) FROM tbConvertTask WHERE is_running= ? AND (status= ? OR (status= ? AND last_update_time < " + (System.currentTimeMillis() - 21600000L) + "))";
        SQLiteDatabase mSQLiteDatabase = DatabaseManager.getInstance().openDatabase();

        int taskId = -1;
        Cursor cursor = null;
        try {
            cursor = mSQLiteDatabase.rawQuery(WHERE_CLAUSE, new String[]{
                    "0",
                    "0",
                    "-1"
            });
            if (cursor != null && cursor.moveToFirst()) {
                    // MIN is an aggregate, so the cursor has at most one row and the loop reads a
                    // single value.
                    do {
                    taskId = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while get Ready task");
        } finally {
            try {
                // Closes the database that was opened above. Any error while closing is only
                // logged, so the id already read is still returned.
                DatabaseManager.getInstance().closeDatabase();
                if (cursor != null) {
                    cursor.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while close db Ready task");
            }
        }

        return taskId;

    }

    /**
     * Counts tasks flagged is_running=1. simpleQueryForLong reads the first column of the single
     * COUNT row. The result is 0 both when no task is running and when the database can't be
     * opened or the query fails.
     */
    public static long countRunningTasks() {

        long count = 0;
        SQLiteDatabase mSQLiteDatabase = DatabaseManager.getInstance().openDatabase();
        if (mSQLiteDatabase == null) {
            Log.e(TAG, "Can not get writeable database");
        } else {
            SQLiteStatement statement = null;
            try {
                statement = mSQLiteDatabase.compileStatement("SELECT COUNT(*) FROM tbConvertTask WHERE is_running=1");
                count = statement.simpleQueryForLong();
            } catch (Exception e) {
                Log.e(TAG, "Oi dek, eo count duoc record nhe'");
            } finally {
                try {
                    if (statement != null) {
                        statement.close();
                    }
                    DatabaseManager.getInstance().closeDatabase();
                } catch (Exception ignored) {
                }
            }
        }

        return count;
    }

    /**
     * Lists conversions whose inputformat equals the argument. A null argument or a missing
     * database gives null. If the query or row mapping throws, the result is an empty list, so
     * callers can tell "could not ask" (null) apart from "nothing found or failed" (empty).
     */
    public static ArrayList<ConversionType> getConversionsByInputFormat(String inputFormat) {

        Cursor mCursor = null;
        ArrayList<ConversionType> result = new ArrayList<ConversionType>();

        Log.d(TAG, "Get Extension for:" + inputFormat);
        if (inputFormat == null) {
            Log.e(TAG, "Input is not valid");
            return null;
        }

        SQLiteDatabase mSQLiteDatabase = DatabaseManager.getInstance().openDatabase();

        if (mSQLiteDatabase == null) {
            Log.e(TAG, "Can not get database object");
            return null;
        }

        String nonTrancateQuery = "SELECT * FROM tbConversion";
        // The format is bound as a ? argument, not pasted into the SQL, so quotes in it can't
        // change the query.
        String query = nonTrancateQuery + " WHERE inputformat=?";
        String[] selectionArgs = new String[]{inputFormat};
        try {
            mCursor = mSQLiteDatabase.rawQuery(query, selectionArgs);

            if (mCursor != null) {
                result = ConversionType.fromCursor(mCursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while query to databse: getExtOutput");
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }

    /**
     * Works the same way as getConversionsByInputFormat, but matches on outputformat. It returns
     * null for a null argument or no database, and an empty list when the query fails.
     */
    public static ArrayList<ConversionType> getConversionsByOutputFormat(String outputFormat) {

        Cursor mCursor = null;
        ArrayList<ConversionType> result = new ArrayList<ConversionType>();

        Log.d(TAG, "Get Extension for:" + outputFormat);
        if (outputFormat == null) {
            Log.e(TAG, "Input is not valid");
            return null;
        }

        SQLiteDatabase mSQLiteDatabase = DatabaseManager.getInstance().openDatabase();

        if (mSQLiteDatabase == null) {
            Log.e(TAG, "Can not get database object");
            return null;
        }

        String nonTrancateQuery = "SELECT * FROM tbConversion";
        String query = nonTrancateQuery + " WHERE outputformat=?";
        String[] selectionArgs = new String[]{outputFormat};
        try {
            mCursor = mSQLiteDatabase.rawQuery(query, selectionArgs);

            if (mCursor != null) {
                result = ConversionType.fromCursor(mCursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while query to databse: getExtInput");
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }

    /**
     * Reads tbExtension rows for one groupname, which updateExtensionsByGroup filled in. It
     * returns null for a null group or no database, and an empty list on a query error.
     */
    public static ArrayList<Extension> getExtensionsByGroup(String group) {

        Cursor mCursor = null;
        ArrayList<Extension> result = new ArrayList<Extension>();

        Log.d(TAG, "Get Extension for:" + group);

        if (group == null) {
            Log.e(TAG, "Input is not valid");
            return null;
        }

        SQLiteDatabase mSQLiteDatabase = DatabaseManager.getInstance().openDatabase();

        if (mSQLiteDatabase == null) {
            Log.e(TAG, "Can not get database object");
            return null;
        }

        String nonTrancateQuery = "SELECT * FROM tbExtension";
        String query = nonTrancateQuery + " WHERE groupname=?";
        String[] selectionArgs = new String[]{group};
        try {
            mCursor = mSQLiteDatabase.rawQuery(query, selectionArgs);

            if (mCursor != null) {
                result = Extension.fromCursor(mCursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while query to databse: getExtensionByGroup");
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }

    /**
     * Private source for updateExtensionsByGroup. It reads conversions by groupname from
     * tbConversion, not tbExtension, with the same null and empty-list results as the other
     * lookups.
     */
    private static ArrayList<ConversionType> getConversionsByGroup(String group) {

        Cursor mCursor = null;
        ArrayList<ConversionType> result = new ArrayList<ConversionType>();

        Log.d(TAG, "Get Extension for:" + group);
        if (group == null) {
            Log.e(TAG, "Input is not valid");
            return null;
        }
        SQLiteDatabase mSQLiteDatabase = DatabaseManager.getInstance().openDatabase();

        if (mSQLiteDatabase == null) {
            Log.e(TAG, "Can not get database object");
            return null;
        }

        String nonTrancateQuery = "SELECT * FROM tbConversion";
        String query = nonTrancateQuery + " WHERE groupname=?";
        String[] selectionArgs = new String[]{group};
        try {
            mCursor = mSQLiteDatabase.rawQuery(query, selectionArgs);

            if (mCursor != null) {
                result = ConversionType.fromCursor(mCursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while query to databse: getExtensionByGroup");
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            if (mCursor != null) {
                mCursor.close();
            }
        }

        return result;
    }

    /**
     * Newest task first.
     */
    public static ArrayList<ConvertTask> getConvertTasks() {

        // Returns null only when the database can't be opened. A query or mapping error leaves
        // this empty list as the result.
        ArrayList<ConvertTask> result = new ArrayList<ConvertTask>();
        Cursor mCursor = null;

        SQLiteDatabase mSQLiteDatabase = DatabaseManager.getInstance().openDatabase();

        if (mSQLiteDatabase == null) {
            Log.e(TAG, "Can not get database object");
            return null;
        }

        try {
            mCursor = mSQLiteDatabase.rawQuery("SELECT * FROM tbConvertTask ORDER BY task_id DESC", null);
            if (mCursor != null) {
                result = ConvertTask.fromCursor(mCursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while query to databse: getConvertTaskList:" + e);
        } finally {
            try {
                DatabaseManager.getInstance().closeDatabase();
                if (mCursor != null) {
                    mCursor.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "Error while close to databse of getConvertTaskList:" + e);
            }
        }

        return result;
    }

    /**
     * Returns the first tbProcessID row stored for the task, or null when there is none or the
     * query fails. The query has no ORDER BY, so if a task has two process rows, which one comes
     * first is up to SQLite.
     */
    public static CreateProcessData getProcessByTaskId(int taskId) {

        ArrayList<CreateProcessData> result = new ArrayList<CreateProcessData>();
        Cursor mCursor = null;

        SQLiteDatabase mSQLiteDatabase = DatabaseManager.getInstance().openDatabase();

        if (mSQLiteDatabase == null) {
            Log.e(TAG, "Can not get database object");
            return null;
        }

        try {
            String query = "SELECT * FROM tbProcessID";
            query += " WHERE task_id=?";
            // The int id is turned into a string for binding, so 7 becomes "7".
            String[] selectionArgs = new String[]{"" + taskId};

            mCursor = mSQLiteDatabase.rawQuery(query, selectionArgs);

            if (mCursor != null) {
                result = CreateProcessData.fromCursor(mCursor);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while query to databse getProcessbyTaskId");
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            if (mCursor != null) {
                mCursor.close();
            }
        }
        // Covers both cases: fromCursor returning null and returning no rows.
        if (result == null || result.size() == 0) {
            Log.e(TAG, "Can not get process id");
            return null;
        }
        Log.e(TAG, ">>>>>>>>> Debug Only >>>>>>>>>>>");
        for (CreateProcessData process : result) {
            Log.e(TAG, "ProcessId" + process);
        }

        return result.get(0);
    }

    /**
     * Makes two reads. It asks SQL for the ready id, then loads every task and picks the one with
     * that id, checking the ready rule again in memory. If that row changes between the two reads,
     * for example when another caller marks it running, no task matches and null is returned. The
     * in-memory cutoff is taken a little later than the SQL one.
     */
    public static ConvertTask getNextReadyTask() {

        ConvertTask convertTask;
        int taskID = getReadyTaskId();

        // The task returned is the one with this id, the oldest ready task.
        if (taskID == -1) {
            Log.e(TAG, "Oi dkm, can not get id of ready task, completed all ?");
            return null;
        }

        // Tasks come back newest first, but since the match is by id, the order does not change
        // which task is found.
        ArrayList<ConvertTask> convertTasks = getConvertTasks();
        if (convertTasks != null && convertTasks.size() > 0) {
            // Failed tasks become retryable once they are older than six hours
            long currentTime = System.currentTimeMillis() - 21600000L;
            convertTask = null;

            for (ConvertTask candidate : convertTasks) {
                convertTask = candidate;
                // && binds tighter than ||, so this reads as that id AND not running AND (status 0
                // OR (status -1 AND older than the cutoff)), the same rule as the SQL in getReadyTaskId.
                if (convertTask.getTaskId() == taskID && convertTask.isRunning() == 0 && (convertTask.getStatus() == 0 || convertTask.getStatus() == -1 && convertTask.getLastUpdateTime() < currentTime)) {
                    break;
                }
                // Cleared on each task that doesn't match, so when the loop ends without a break,
                // the result is null.
                convertTask = null;
            }
        } else {
            convertTask = null;
        }

        if (convertTask == null) {
            Log.e(TAG, "Nothing todo for supaman");
            return null;
        }

        return convertTask;
    }

    /**
     * Synchronized so that two threads calling at once can't build two instances. The context
     * matters only on the first call; later calls ignore it and return the same instance.
     */
    public static synchronized ConvertDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConvertDataManager(context);
        }
        return instance;
    }

    /**
     * Replaces the whole of tbConversion. A null or empty list returns false before anything is
     * deleted, so the old rows stay. Otherwise every row is deleted first, then each item is
     * inserted. An item whose insert returns -1 is logged and the loop goes on to the next one.
     */
    public static boolean insertConversions(ArrayList<ConversionType> conversionTypes) {

        if (conversionTypes == null || conversionTypes.size() <= 0) {
            Log.e(TAG, "Dek, chu dung truyen data deu cho anh");
            return false;
        }
        // deleteAllConversions opens and closes the database on its own, so this runs to
        // completion before this method opens the database again.
        if (!deleteAllConversions()) {
            Log.e(TAG, "Delete conversion failed");
            return false;
        }

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        if (database == null) {
            Log.e(TAG, "Can not get database object");
            return false;
        }

        try {
            for (ConversionType conversionType : conversionTypes) {
                // If any item can't be turned into ContentValues, the method stops with false.
                // Rows inserted before that item stay in the table.
                ContentValues contentValues = ConversionType.toContentValues(conversionType);
                if (contentValues == null) {
                    Log.e(TAG, "Anh eo convert duoc nhe");
                    DatabaseManager.getInstance().closeDatabase();
                    return false;
                }
                long row = database.insert("tbConversion", null, contentValues);
                if (row == -1) {
                    Log.e(TAG, "Insert item failed");
                } else {
                    Log.d(TAG, "Add new Process success, new id:" + row);
                }

            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Have error when insert to database conversion");
            return false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Writes one tbExtension row with the columns groupname, formatname, mimeType and version; the
     * version is stored as an Integer. It is called only from updateExtensionsByGroup.
     */
    private static boolean insertExtension(Extension type) {

        if (type == null) {
            Log.e(TAG, "Dek, chu dung truyen data deu cho anh");
            return false;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        if (database == null) {
            Log.e(TAG, "Can not get database object");
            return false;
        }

        try {
            ContentValues contentValues = null;
            if (type == null) {
                Log.e("Extension", "WTH, why you give me null value");
            } else {
                contentValues = new ContentValues();
                contentValues.put("groupname", type.getGroupName());
                contentValues.put("formatname", type.getFormatName());
                contentValues.put("mimeType", type.getMimeType());
                contentValues.put("version", Integer.valueOf(type.getVersion()));
            }
            if (contentValues == null) {
                Log.e(TAG, "Anh eo convert duoc nhe");
                DatabaseManager.getInstance().closeDatabase();
                return false;
            }
            long row = database.insert("tbExtension", null, contentValues);
            if (row == -1) {
                Log.e(TAG, "Insert item failed");
            } else {
                Log.d(TAG, "Add new extesion success, new id:" + row);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Have error when insert to database");
            return false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Deletes the tbConvertTask row with this id. It returns true whenever the delete doesn't
     * throw, even when no row matches: for a missing id 42, row is 0 and the result is still true.
     * Process rows for the task are removed separately by deleteProcessesByTaskId.
     */
    public static boolean deleteConvertTask(int taskID) {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        if (database == null) {
            Log.e(TAG, "Get database object failed");
            return false;
        }

        try {
            String CONDITION = "task_id = ?";
            int row = database.delete("tbConvertTask", CONDITION, new String[]{"" + taskID});
            Log.e(TAG, "Delete success no row:" + row);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "oi dek, anh eo delete duoc converttask nhe");
            return false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private static boolean deleteAllExtensions() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        if (database == null) {
            Log.e(TAG, "Get database object failed");
            return false;
        }

        try {
            // A where clause of "1" matches every row, so delete reports how many rows it removed.
            String CONDITION = "1";
            int row = database.delete("tbExtension", CONDITION, null);
            Log.e(TAG, "Delete success no row in extension:" + row);

            return true;
        } catch (Exception e) {
            Log.e(TAG, "oi dek, anh eo delete duoc extension nhe:");
            return false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Clears tbConversion. insertConversions depends on it and gives up if it returns false.
     */
    private static boolean deleteAllConversions() {

        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        if (database == null) {
            Log.e(TAG, "Get database object failed");
            return false;
        }

        try {
            String CONDITION = "1";
            int row = database.delete("tbConversion", CONDITION, null);
            Log.e(TAG, "Delete success no row in conversion:" + row);

            return true;
        } catch (Exception e) {
            Log.e(TAG, "oi dek, anh eo delete duoc conversion nhe:");
            return false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Inserts one task built by ConvertTask.toContentValues. It returns false for a null task, for
     * no database, for values that can't be built, for an insert that returns -1, or for an
     * exception.
     */
    public static boolean insertConvertTask(ConvertTask task) {

        if (task == null) {
            Log.e(TAG, "Dek, chu dung truyen data deu cho anh");
            return false;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        if (database == null) {
            Log.e(TAG, "Can not get database object");
            return false;
        }

        try {
            ContentValues contentValues = ConvertTask.toContentValues(task);
            if (contentValues == null) {
                Log.e(TAG, "Anh eo convert duoc nhe");
                DatabaseManager.getInstance().closeDatabase();
                return false;
            }
            // insert returns -1 on failure, and false is returned then.
            long row = database.insert("tbConvertTask", null, contentValues);
            if (row == -1) {
                Log.e(TAG, "Insert item failed");
            } else {
                Log.d(TAG, "Add new task success, new id:" + row);
            }
            return row != -1;
        } catch (Exception e) {
            Log.e(TAG, "Have error when nsert to database");
            return false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Returns one more than the largest task_id. For ids 3, 7 and 12 it returns 13. If the query
     * throws, nextId stays 0 and the result is 1.
     */
    public static int getNextTaskId() {

        int nextId = 0;
        Cursor cursor = null;
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            cursor = database.rawQuery("SELECT MAX(task_id) AS max_id FROM tbConvertTask", null);
            if (cursor.moveToFirst()) {
                do {
                    nextId = cursor.getInt(0);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(TAG, "can not get next id");
        } finally {
            DatabaseManager.getInstance().closeDatabase();
            if (cursor != null) {
                cursor.close();
            }
        }

        return nextId + 1;
    }

    /**
     * Stores one process row. The request id goes into the task_id column, which is the key that
     * getProcessByTaskId and deleteProcessesByTaskId later use to find it. maxtime and minute are
     * stored as Integers; the other fields are put as they come.
     */
    public static boolean insertProcess(CreateProcessData process) {

        if (process == null) {
            Log.e(TAG, "Dek, chu dung truyen data deu cho anh");
            return false;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        if (database == null) {
            Log.e(TAG, "Can not get database object");
            return false;
        }

        try {
            ContentValues contentValues = null;
            if (process == null) {
                Log.e("CreateProcessData", "WTH, why you give me null value");
            } else {
                contentValues = new ContentValues();
                contentValues.put("task_id", Integer.valueOf(process.getRequestId()));
                contentValues.put("process_id", process.getProcessId());
                contentValues.put("url", process.getUrl());
                contentValues.put("host", process.getHost());
                contentValues.put("expires", process.getExpires());
                contentValues.put("maxtime", Integer.valueOf(process.getMaxTime()));
                contentValues.put("minute", Integer.valueOf(process.getMinutes()));
            }
            if (contentValues == null) {
                Log.e(TAG, "Anh eo convert duoc nhe");
                DatabaseManager.getInstance().closeDatabase();
                return false;
            }
            long row = database.insert("tbProcessID", null, contentValues);
            if (row == -1) {
                Log.e(TAG, "Insert item failed");
            } else {
                Log.d(TAG, "Add new Process success, new id:" + row);
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Have error when insert to database");
            return false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Removes every tbProcessID row linked to the task id. Like deleteConvertTask, it returns true
     * even when no rows match.
     */
    public static boolean deleteProcessesByTaskId(int taskId) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        if (database == null) {
            Log.e(TAG, "Get database object failed");
            return false;
        }

        try {
            String CONDITION = "task_id = ?";
            int row = database.delete("tbProcessID", CONDITION, new String[]{"" + taskId});
            Log.e(TAG, "Delete success no row in process:" + row);

            return true;
        } catch (Exception e) {
            Log.e(TAG, "oi dek, anh eo delete duoc ProcessId nhe:" + taskId);
            return false;
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Null is refused. An ArrayList allows the same listener twice, and a listener added twice is
     * notified twice.
     */
    public final void addListener(TaskListener listener) {

        if (listener == null) {
            Log.e(TAG, "Your listener not valid, good luck next time");
            return;
        }

        listeners.add(listener);
    }

    /**
     * ArrayList.remove(Object) removes only the first equal entry, so a listener added twice has
     * to be removed twice.
     */
    public final void removeListener(TaskListener listener) {

        if (listener == null) {
            Log.e(TAG, "Your listener not valid, good luck next time");
            return;
        }

        listeners.remove(listener);
    }

    /**
     * Called after every successful updateConvertTask, before any completion notice.
     */
    private void notifyTasksChanged() {

        for (TaskListener listener : listeners) {
            listener.onTasksChanged();
        }
    }

    private void notifyTasksCompleted() {
        for (TaskListener listener : listeners) {
            listener.onTasksCompleted();
        }
    }

    /**
     * Writes the task's values over the row with the same task_id. newRow is the number of rows
     * changed. It stays 0 when the row doesn't exist, the values can't be built or the update
     * throws, and then false is returned and no listener is told.
     */
    public final boolean updateConvertTask(ConvertTask task) {

        if (task == null) {
            Log.e(TAG, "Dek, chu dung truyen data deu cho anh");
            return false;
        }
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        if (database == null) {
            Log.e(TAG, "Can not get database object");
            return false;
        }

        int newRow = 0;
        try {
            ContentValues contentValues = ConvertTask.toContentValues(task);
            if (contentValues == null) {
                Log.e(TAG, "Anh eo convert duoc nhe");
            } else {
                newRow = database.update("tbConvertTask", contentValues, "task_id = ?", new String[]{"" + task.getTaskId()});
            }
        } catch (Exception e) {
            Log.e(TAG, "Error update favorite");
        } finally {
            try {
                DatabaseManager.getInstance().closeDatabase();
            } catch (Exception e) {
                Log.e(TAG, "Error at updateConvertTask");
            }
        }
        if (newRow == 0) {
            Log.e(TAG, "Update favorite failed");
            return false;
        }
        notifyTasksChanged();
        // Completion is signalled only for a task that is not running and has status 9999 or -1.
        // For example, isRunning 0 with status -1 fires both callbacks, while status 0 fires only
        // onTasksChanged.
        if (task.isRunning() == 0 && (task.getStatus() == 9999 || task.getStatus() == -1)) {
            notifyTasksCompleted();
        }

        return true;
    }

    /**
     * Rebuilds tbExtension. A null array returns before anything is deleted. Otherwise all
     * extensions are deleted, and for each group the distinct input formats of that group's
     * conversions are inserted with their MIME types. If the same group appears twice in the
     * array, its rows are inserted twice.
     */
    public final void updateExtensionsByGroup(String inputArr[]) {

        Log.d(TAG, "Update extension by group");
        if (inputArr == null) {
            Log.e(TAG, "Null input param");
            return;
        }

        if (!deleteAllExtensions()) {
            Log.e(TAG, "Can not delete extension");
            return;
        }

        for (String group : inputArr) {
            Log.d(TAG, "Update for group:" + group);
            ArrayList<ConversionType> mOutTypeArray = ConvertDataManager.getConversionsByGroup(group);
            // Only null is skipped; an empty list simply inserts nothing for that group.
            if (mOutTypeArray == null) {
                continue;
            }
            // Used as a set: the key drops repeated formats, and the value is always the current
            // group. Conversions a→b, a→c and d→b give the two formats a and d.
            HashMap<String, String> fromformat = new HashMap<String, String>();
            for (int j = 0; j < mOutTypeArray.size(); ++j) {
                String inFmt = mOutTypeArray.get(j).getInputFormat();
                fromformat.put(inFmt, group);
            }

            Set<String> keys = fromformat.keySet();
            // HashMap key order is not defined, so the insert order of formats within a group can
            // vary.
            for (String format : keys) {
                String mimeType = FileListReader.getMimeType(appContext, format);

                // Each rebuilt extension gets version 0.
                Extension extension = new Extension(group, format, mimeType, 0);
                Log.d(TAG, "Group:" + group + " format:" + format + " Mimetype " + mimeType);
                insertExtension(extension);
            }
        }
    }
}
