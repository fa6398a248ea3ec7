/*
 * Holds the state of one conversion job and maps it to and from database rows. toContentValues
 * writes every field except rowId into named columns. fromCursor reads each row by column position
 * into the full constructor, so the query's column order must match that constructor's parameter
 * order. The setters change only this in-memory object; a change is stored only when the task is
 * written again through toContentValues. getOutputFullPath and toString build strings from the
 * current field values.
 */
package mobi.obvirix.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

/**
 * One conversion task: task info, result, input file, convert progress and
 * output file. Converts to and from database rows.
 */
public final class ConvertTask {

    /**---------------------------Info of task---------------------------------------*/
    private int rowId = -1;
    /**
     * Stays -1 unless the full constructor sets it, because no setter exists; a task made with the
     * no-argument constructor keeps -1 and is stored with task_id -1.
     */
    private int taskId = -1;

    /**
     * Stored in the task_order column; like taskId it can only be set through the full
     * constructor.
     */
    private int taskOrder = -1;

    // Initial status is 0
    private int status = 0;

    // It is running or not ?
    private int running = 1;

    // Task creation time
    private long creatTime;

    // Time of the last update
    private long lastUpdateTime;

    // Finish time
    private long finishTime;

    // Number of retries (default = 0)
    private int retryCount = 0;

    // The 'int' value of 'boolean' is 1 means is auto download, 0 means is not
    private int autoDownload = 0;

    /**
     * Not initialised, so a new task has result code 0 and a null resultMsg until a row is read.
     */
    private int resultCode;

    private String resultMsg;
    private String downloadUrl;
    private String inputFileName;
    private String inputFilePath;
    private String inputFormat;
    /**
     * Kept as an int code and written unchanged to in_filesource; its meaning is not interpreted
     * anywhere in this class.
     */
    private int inputFileSource;
    private String inputMimeType;
    private String convertStep;
    /**
     * Progress is kept as text, not a number, and is written to convert_percent as a string.
     */
    private String convertPercent;
    private int convertSize;
    private String outputMimeType;
    private String outputFileName;
    private String outputFilePath;
    private String outputFormat;
    private String outputOption;
    private String outputEmail;
    private String outputCallback;
    private String outputConverter;

    /**
     * Constructor for initialize task
     */
    public ConvertTask() {
    }

    /**
     * Constructor to all information that need.
     */
    public ConvertTask(
            int id,
            int taskId,
            int order,
            int status,
            int running,
            long creatTime,
            long lastUpdateTime,
            long finishTime,
            int retryCount,
            int autoDownload,
            int resultCode,
            String resultMsg,
            String inputFileName,
            String inputFilePath,
            String inputFormat,
            int inputFileSource,
            String inputMimeType,
            String convertStep,
            String convertPercent,
            int convertSize,
            String downloadUrl,
            String outputMimeType,
            String outFileName,
            String outFilePath,
            String outFormat,
            String outputOption,
            String outputEmail,
            String outputCallback,
            String outputConverter) {

        // Database
        this.rowId = id;
        
        // The row id comes only from cursor column 0 in fromCursor; toContentValues never writes
        // it back.
        this.taskId = taskId;
        this.taskOrder = order;
        this.status = status;
        this.running = running;
        this.creatTime = creatTime;
        this.lastUpdateTime = lastUpdateTime;
        this.finishTime = finishTime;
        this.retryCount = retryCount;
        this.autoDownload = autoDownload;

        // Result
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;

        // Input
        this.inputFileName = inputFileName;
        this.inputFilePath = inputFilePath;
        this.inputFormat = inputFormat;
        this.inputFileSource = inputFileSource;
        this.inputMimeType = inputMimeType;

        // Convert status
        this.convertStep = convertStep;
        this.convertPercent = convertPercent;
        this.convertSize = convertSize;

        // Output
        this.downloadUrl = downloadUrl;
        this.outputMimeType = outputMimeType;
        this.outputFileName = outFileName;
        this.outputFilePath = outFilePath;
        this.outputFormat = outFormat;
        this.outputOption = outputOption;
        this.outputEmail = outputEmail;
        this.outputCallback = outputCallback;
        this.outputConverter = outputConverter;
    }

    /**
     * Convert convert task object to content values
     * 
     * @return null if the task is null
     */
    public static final ContentValues toContentValues(ConvertTask task) {
        // Stays null when the task is null, so callers get a null result and a log entry, not an
        // exception.
        ContentValues values = null;
        
        if (task == null) {
            Log.e("ConvertTask", "WTH, why you give me null value");
        } else {
            values = new ContentValues();
            
            // Task
            values.put("task_id", task.taskId);
            // rowId is not put, so an insert lets the database assign the id, and an update must
            // select the row by some other condition.
            values.put("task_order", task.taskOrder);
            values.put("status", task.status);
            values.put("is_running", task.running);
            values.put("creat_time", task.creatTime);
            values.put("last_update_time", task.lastUpdateTime);
            values.put("finish_time", task.finishTime);
            values.put("retry_count", task.retryCount);
            values.put("auto_download", task.autoDownload);

            // Result
            values.put("result_code", task.resultCode);
            values.put("result_msg", task.resultMsg);

            // Input
            values.put("in_filename", task.inputFileName);
            values.put("in_filepath", task.inputFilePath);
            values.put("in_format", task.inputFormat);
            values.put("in_filesource",
                    task.inputFileSource);
            values.put("in_mimetype", task.inputMimeType);

            // Convert
            values.put("convert_percent",
                    task.convertPercent);
            // ContentValues is keyed by column name, so the order of these puts does not matter,
            // even though fromCursor reads the step at index 17 and the percent at index 18.
            values.put("convert_step", task.convertStep);
            values.put("convert_size", task.convertSize);

            // Output
            values.put("out_download_url",
                    task.downloadUrl);
            // The download URL sits in the task-info block of the fields but is stored under the
            // output column name out_download_url.
            values.put("out_mimetype", task.outputMimeType);
            values.put("out_filename", task.outputFileName);
            values.put("out_filepath", task.outputFilePath);
            values.put("out_format", task.outputFormat);
            values.put("out_option", task.outputOption);
            values.put("out_email", task.outputEmail);
            values.put("out_callback", task.outputCallback);
            values.put("out_converter", task.outputConverter);
        }
        
        return values;
    }

    /**
     * Parse what we need from cursor. The columns must be in the order of the
     * full constructor's parameters.
     * 
     * @return null if the cursor is null.
     */
    public static final ArrayList<ConvertTask> fromCursor(Cursor cursor) {
        // Remains null only for a null cursor; a cursor with no rows gives an empty list.
        ArrayList<ConvertTask> list = null;
        
        if (cursor == null) {
            Log.e("ConvertTask", "Invalid input cursor");
        } else {
            list = new ArrayList<ConvertTask>();
            
            // Reading starts from the cursor's current position; a fresh cursor sits before the
            // first row and yields every row, but a cursor already moved forward skips the earlier
            // rows. The cursor is neither rewound nor closed here, so the caller still owns it.
            while (cursor.moveToNext()) {
                // Task
                int id = cursor.getInt(0);
                // Positions are fixed: index 0 must be the row id, then task_id at 1 through
                // out_converter at 28, which means the projection must list 29 columns in this
                // order.
                int task_id = cursor.getInt(1);
                int task_order = cursor.getInt(2);
                int status = cursor.getInt(3);
                int running = cursor.getInt(4);
                // The three time columns are read as long, matching the long fields they fill.
                long creat_time = cursor.getLong(5);
                long last_update_time = cursor.getLong(6);
                long finish_time = cursor.getLong(7);
                int retry_count = cursor.getInt(8);
                int auto_download = cursor.getInt(9);

                // Result
                int result_code = cursor.getInt(10);
                // getString can return null for a NULL column, and that null is stored unchanged
                // in the field.
                String result_msg = cursor.getString(11);

                // Input
                String input_filename = cursor.getString(12);
                String input_filepath = cursor.getString(13);
                String input_format = cursor.getString(14);
                int input_file_source = cursor.getInt(15);
                String input_mime_type = cursor.getString(16);

                // Convert
                String convert_step = cursor.getString(17);
                String convert_percent = cursor.getString(18);
                int convert_size = cursor.getInt(19);

                // Output
                String out_download_url = cursor.getString(20);
                String out_mime_type = cursor.getString(21);
                String out_filename = cursor.getString(22);
                String out_filepath = cursor.getString(23);
                String out_format = cursor.getString(24);
                String out_options = cursor.getString(25);
                String out_email = cursor.getString(26);
                String out_callback = cursor.getString(27);
                String out_converter = cursor.getString(28);
                // The arguments follow the column indices 0 to 28; swapping two String columns
                // still compiles but silently puts values into the wrong fields.
                ConvertTask task = new ConvertTask(
                        // Task
                        id,
                        task_id,
                        task_order,
                        status,
                        
                        running,
                        creat_time,
                        last_update_time,
                        finish_time,
                        retry_count,
                        auto_download,
                        
                        // Result
                        result_code,
                        result_msg,
                        
                        // Input
                        input_filename,
                        input_filepath,
                        input_format,
                        input_file_source,
                        input_mime_type,
                        
                        // Convert
                        convert_step,
                        convert_percent,
                        convert_size,
                        
                        // Output
                        out_download_url,
                        out_mime_type,
                        out_filename,
                        out_filepath,
                        out_format,
                        out_options,
                        out_email,
                        out_callback,
                        out_converter);

                list.add(task);
            }
        }      
        return list;
    }

    /**
     * Returns -1 for a task that was never loaded from a row.
     */
    public final int getTaskId() {
        return taskId;
    }

    /**
     * The new status is only held in memory until the task is written back.
     */
    public final void setStatus(int status) {
        this.status = status;
    }

    public final void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public final void setConvertStep(String convertStep) {
        this.convertStep = convertStep;
    }

    public final int getStatus() {
        return this.status;
    }

    /**
     * Takes the raw int flag; the field starts at 1 in a new task.
     */
    public final void setRunning(int running) {
        this.running = running;
    }

    public final void setConvertPercent(String convertPercent) {
        this.convertPercent = convertPercent;
    }

    /**
     * Set download URL.
     */
    public final void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public final void setConvertSize(int convertSize) {
        this.convertSize = convertSize;
    }

    /**
     * Returns the raw int rather than a boolean, so callers must compare it with a value.
     */
    public final int isRunning() {
        return running;
    }

    public final long getCreatTime() {
        return creatTime;
    }

    public final void setOutputFileName(String outputFileName) {
        this.outputFileName = outputFileName;
    }

    public final long getLastUpdateTime() {
        return this.lastUpdateTime;
    }

    /**
     * Returns the raw 0 or 1 flag as an int.
     */
    public final int isAutoDownload() {
        return autoDownload;
    }

    public final String getInputFileName() {
        return inputFileName;
    }

    public final String getInputFilePath() {
        return inputFilePath;
    }

    public final String getInputFormat() {
        return inputFormat;
    }

    public final int getConvertSize() {
        return this.convertSize;
    }

    public final String getDownloadUrl() {
        return downloadUrl;
    }

    public final String getOutputFileName() {
        return this.outputFileName;
    }

    public final String getOutputFilePath() {
        return outputFilePath;
    }

    /**
     * @return full path
     */
    public final String getOutputFullPath() {
        // Joins folder and name with a single "/" and no checks; for example, "/sdcard/out" and
        // "a.pdf" give "/sdcard/out/a.pdf", a folder ending in "/" gives a double slash, and a
        // null part appears as the text "null".
        return new StringBuffer().append(outputFilePath).append("/").append(outputFileName)
                .toString();
    }

    public final String getOutputFormat() {
        return this.outputFormat;
    }

    @Override
    public final String toString() {
        // Builds a multi-line dump for logging; the labels use prefixed names that differ from the
        // fields, and inputFileSource is not included.
        StringBuffer text = new StringBuffer();

        text.append("\n--------------------------------\n");
        
        // Info of task
        text.append("\nid=").append(rowId);
        text.append("\ntaskId=").append(taskId);
        text.append("\nmOrder=").append(taskOrder);
        text.append("\nmStatus=").append(status);
        text.append("\nmIsRunning=").append(running);
        text.append("\nmCreatTime=").append(creatTime);
        text.append("\nmLastUpdateTime=").append(lastUpdateTime);
        text.append("\nmFinishTime=").append(finishTime);
        text.append("\nmRetryCount=").append(retryCount);
        text.append("\nmIsAutoDownload=").append(autoDownload);

        // Result
        text.append("\nmResultCode=").append(resultCode);
        // The download URL is printed in the result block, directly after the result message.
        text.append("\nmResultMes=").append(resultMsg).append("\nmDownloadUrl=");
        text.append(downloadUrl);

        // Input
        text.append("\nmInputFileName=").append(inputFileName);
        text.append("\nmInputFilePath=").append(inputFilePath);
        text.append("\nmInputFormat=").append(inputFormat);
        text.append("\nmInputMimeType=").append(inputMimeType);

        // Convert
        text.append("\nmConvertStep=").append(convertStep).append("\nmConvertPercent=");
        text.append(convertPercent);
        // Appends the size as its int value; the percent above is printed as stored text.
        text.append("\nmConvertSize=").append(this.convertSize);

        // Output
        text.append("\nmOutputMimeType=").append(outputMimeType);
        text.append("\nmOutputFileName=").append(outputFileName);
        text.append("\nmOutputFilePath=").append(outputFilePath);
        text.append("\nmOutputFormat=").append(outputFormat);
        text.append("\nmOutputOptions=").append(outputOption);
        text.append("\nmOutputEmail=").append(outputEmail);
        text.append("\nmOutputCallback=").append(outputCallback);
        text.append("\nmOutputConverter=").append(outputConverter);

        // Null string fields show up as "null" because StringBuffer.append writes that text for a
        // null reference.
        return text.toString();
    }

}
