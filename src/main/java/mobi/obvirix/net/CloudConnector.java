package mobi.obvirix.net;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import mobi.obvirix.database.ConvertTask;
import mobi.obvirix.net.model.CreateProcessData;
import mobi.obvirix.service.ObviRixService;
import mobi.obvirix.prefs.Settings;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * {@link CloudConnector} provides a singleton instance used for communication with the
 * ObviRix API.
 */
public final class CloudConnector {

    /** Shared HttpClient */
    private static DefaultHttpClient httpClient = NetworkUtils.createHttpClient();

    /**
     * One boundary per process, built from the current time in milliseconds when the class loads,
     * and shared by every upload. It must not occur inside any field value or file bytes.
     */
    private static final String boundary = "Supaman" + Long.toString(System.currentTimeMillis())
            + "Return";

    private Context context;
    private static CloudConnector instance;

    /**
     * Construct new object
     */
    private CloudConnector(Context context) {
        this.context = context;
    }

    /**
     * Requests the list of conversion types from the server.
     * 
     * @return response body, or null on failure
     */
    public static String getConversionTypes() {
        HttpGet get = null;
        String result = null;

        Log.d("CloudConnector", "Request get conversion start");
        // Each call builds its own client; this local hides the shared static one.
        DefaultHttpClient httpClient = NetworkUtils.createHttpClient();

        try {
            get = new HttpGet("http://api.obvirix.com/conversiontypes");

            HttpResponse response = httpClient.execute(get);
            int resultCode = response.getStatusLine().getStatusCode();

            if (resultCode >= 400) {
                Log.e("CloudConnector", "WTF there are something wrong with return code from server:" + resultCode);
                return result;
            } else {
                // Only 200 reads the body; other codes below 400, such as 204, also leave the
                // result null.
                if (response.getStatusLine().getStatusCode() == 200) {
                    // Get the response content as a stream
                    HttpEntity entity = response.getEntity();

                    if (entity != null) {
                        result = NetworkUtils.readStream(entity.getContent());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CloudConnector", "WTF: can not get status of request" + e);
        }

        // Logged at error level even on success, and logged with null on failure.
        Log.e("CloudConnector", "Result convert status:" + result);
        return result;
    }

    /**
     * Fetches the page at the process URL.
     * 
     * @param data process data holding the URL
     * @return response body, or null on failure
     */
    public static String fetchPage(CreateProcessData data) {
        String result = null;
        DefaultHttpClient httpClient = NetworkUtils.createHttpClient();
        
        try {
            // A null data makes this line throw; the catch below turns that into a null return.
            HttpGet get = new HttpGet(data.getUrl());

            HttpResponse response = httpClient.execute(get);
            int resultCode = response.getStatusLine().getStatusCode();

            if (resultCode >= 400) {
                Log.e("CloudConnector", "WTF there are something wrong with return code from server:" + resultCode);
                return result;
            } else {
                if (response.getStatusLine().getStatusCode() == 200) {
                    // Get the response content as a stream
                    HttpEntity entity = response.getEntity();

                    if (entity != null) {
                        result = NetworkUtils.readStream(entity.getContent());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("CloudConnector", "WTF: can not get status of request" + e);
        }

        Log.e("CloudConnector", "Result convert status:" + result);

        return result;
    }

    /**
     * Creates a conversion process on the server and parses the result to a
     * CreateProcessData object, which holds the url used to convert later.
     * 
     * @return the parsed data, or null on failure
     */
    public static CreateProcessData createProcess(ObviRixService context, ConvertTask task) {
        CreateProcessData result = null;
        String content = null;
        
        // Needed check before send request to server
        if (context == null || task == null) {
            Log.e("CloudConnector", "W*F, input is not valid, man");
        } else {
            HttpClient httpClient = NetworkUtils.createHttpClient();

            // The format string always contains "&apikey=", so the substring in the log below
            // always finds it and cuts the key off.
            String url = String.format(
                    "https://api.obvirix.com/process?inputformat=%s&outputformat=%s&apikey=%s",
                    task.getInputFormat(), task.getOutputFormat(), context.getApiKey());
            // The api key is left out of the log
            Log.e("CloudConnector", "POST create process Id:" + url.substring(0, url.indexOf("&apikey=")));

            HttpPost post = new HttpPost(url);

            try {
                HttpResponse response = httpClient.execute(post);
                // Incase server is die, it's possible response == null
                if (response == null) {
                    Log.w("CloudConnector", "Loi cmnr, w*f why response is null");
                    return result;
                } else {
                    Log.d("CloudConnector", "POST CREATE Process ID result:" + response.toString());

                    // Check for code, mes
                    int resultCode = response.getStatusLine().getStatusCode();
                    String resultMes = response.getStatusLine().getReasonPhrase();

                    if (resultCode >= 400) {
                        Log.e("CloudConnector", "WTF there are something wrong with return code from server:"
                                + resultCode);
                        Log.e("CloudConnector", "Message:" + resultMes);
                        return result;
                    } else if (resultCode == 402) {
                        Log.e("CloudConnector", " Out of minute Message:" + resultMes);
                        return result;
                    } else {
                        if (response.getStatusLine().getStatusCode() == 200) {
                            // Get the response content as a stream
                            HttpEntity entity = response.getEntity();
                            
                            if (entity != null) {
                                content = NetworkUtils.readStream(entity.getContent());
                            }
                        }
                    }
                }
            } catch (ClientProtocolException e) {
                Log.e("CloudConnector", "Loi cmnr: ClientProtocolException" + e.toString());
            } catch (IOException e) {
                Log.e("CloudConnector", "Loi cmnr:" + e.toString());
            }

            // Reached both after an exception and after a non-200 answer; either way content is
            // null and the result stays null.
            if (content == null) {
                Log.e("CloudConnector", "W*f, can not get html content from request");
            } else {
                CreateProcessData data = CreateProcessData.parse(content, task.getTaskId());

                if (data == null) {
                    Log.e("CloudConnector", "W*f, data is null");
                } else {
                    Log.e("CloudConnector", ">>>Result:" + data);
                    result = data;
                }
            }
        }

        return result;
    }

    /**
     * Synchronized so only one instance is made. The context from the first call is kept for the
     * life of the process; contexts passed later are ignored.
     */
    public static synchronized CloudConnector getInstance(Context context) {
        if (instance == null) {
            instance = new CloudConnector(context);
        }

        return instance;
    }

    /**
     * Add name-value pair as form-data field to given HTTP output stream, using named boundaries.
     * 
     * @param out stream to write to.
     * @param name field name.
     * @param value field value.
     * @throws IOException for any writing error.
     */
    private static void writeFormField(OutputStream out, String name, String value)
            throws IOException {
        // Start boundary and content-disposition
        out.write(("--" + boundary + "\r\n").getBytes());
        // getBytes uses the platform default charset, UTF-8 on Android, so non-ASCII names or
        // values are sent in it.
        out.write("Content-Type: text/plain\r\n".getBytes());
        out.write(("Content-Disposition: form-data; name=\"" + name + "\"\r\n").getBytes());
        // Form parameter separated with newlines
        out.write(("\r\n" + value + "\r\n").getBytes());
    }

    /**
     * Write file as form-data field to output stream, in chunks of at most 1 MB. Errors while
     * writing are logged and rethrown. The caller must close the output stream.
     * 
     * @param out stream to write to
     * @param key form field name
     * @param fileName file name sent to the server
     * @param filePath path of the local file
     * @throws IOException if the file can not be read, sent or closed
     */
    private static void writeFileField(OutputStream out, String key, String fileName, String filePath)
            throws IOException {
        FileInputStream inputStream = null;

        try {
            // Start boundary and content-disposition
            out.write(("--" + boundary + "\r\n").getBytes());
            out.write(("Content-Disposition: form-data; name=\"" + key + "\"; filename=\""
                    + fileName + "\"\r\n").getBytes());

            // The content type is always sent as jpeg
            String mimeType = "image/jpeg";
            out.write(("Content-Type: " + mimeType + "\r\n").getBytes());
            out.write("Content-Transfer-Encoding: binary\r\n".getBytes());
            out.write("\r\n".getBytes());

            // Write file
            File file = new File(filePath);
            // A missing file throws here; the error is rethrown below, so the upload fails.
            inputStream = new FileInputStream(file);
            int bufferSize = 1024 * 1024; // (Max write size = 1MB)
            // For a local file, available() gives the bytes left. For example, a 2.5 MB file is
            // read as 1 MB, 1 MB and 0.5 MB. An empty file gives a zero-length buffer, the first
            // read returns 0 and the loop is skipped.
            int bytesAvailable = inputStream.available();

            bufferSize = Math.min(bytesAvailable, bufferSize);

            byte[] buffer = new byte[bufferSize];
            int byteRead = inputStream.read(buffer, 0, bufferSize);

            while (byteRead > 0) {
                out.write(buffer, 0, bufferSize);
                // The loop ends when nothing is left, because a zero-length read returns 0.
                bytesAvailable = inputStream.available();
                bufferSize = Math.min(bytesAvailable, 1024 * 1024);
                byteRead = inputStream.read(buffer, 0, bufferSize);
            }

            out.write("\r\n".getBytes());

        } catch (Exception e) {
            Log.e("CloudConnector", "There are something wrong when add file to server");
            throw e;
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Initialize connection to Server, post file to server and watch Http response.
     * 
     * @return true if the server answered 200
     */
    public static boolean uploadFile(ConvertTask task, CreateProcessData process) {
        HttpURLConnection cnn = null;
        OutputStream outputStream = null;
        int resultCode;

        Log.e("CloudConnector", "Convert data" + process);
        Log.e("CloudConnector", "ConvertTask" + task);
        try {
            String url = process.getUrl();
            URL serverUrl = new URL(url);

            HttpURLConnection connection = (HttpURLConnection) serverUrl.openConnection();
            // Chunk length 0 selects the default chunk size, so the body is streamed rather than
            // buffered in memory and no Content-Length is needed.
            connection.setChunkedStreamingMode(0);

            // Allow Inputs & Outputs, Use POST
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Connection", "Keep-Alive");

            // Specify the content type.
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            connection.connect();
            // Only a connected connection is released later
            cnn = connection;

            // Convert output to OutputStream
            outputStream = cnn.getOutputStream();

            writeFormField(outputStream, "input", "upload");
            writeFormField(outputStream, "outputformat", task.getOutputFormat());

            writeFileField(outputStream, "file", task.getInputFileName(), task.getInputFilePath());

            // Write end boundary for ending all data from e.g. --[boundary]--
            outputStream.write(("--" + boundary + "--\r\n").getBytes());

            // Reading the response code completes the request body and waits for the server.
            resultCode = cnn.getResponseCode();
            String responseMessage = cnn.getResponseMessage();

            Log.d("CloudConnector", "Response Code = " + resultCode);
            Log.d("CloudConnector", "Response Message = " + responseMessage);
        } catch (Exception e) {
            Log.e("CloudConnector", "Error in upload file to server :(");
            return false;
        } finally {
            // Also runs after the catch above has returned false. A failing release returns false
            // even when the upload itself got 200.
            try {
                if (cnn != null) {
                    cnn.disconnect();
                }
                if (outputStream != null) {
                    outputStream.close();
                }

            } catch (Exception ex) {
                Log.e("CloudConnector", "Error while release resource");
                return false;
            }
        }

        // Only 200 counts as success; any other code, including other 2xx codes, returns false.
        if (resultCode == 200) {
            return true;
        }
        Log.e("CloudConnector", "OMG, can not finish this task");
        return false;
    }

    /**
     * Download processed data from Server. If the output file already exists, a name with a
     * timestamp is used; if that one exists too, nothing is downloaded.
     * 
     * @return true if download sucess, else false
     */
    public static boolean downloadResult(ObviRixService context, ConvertTask task) {
        InputStream inputStream = null;
        OutputStream fos = null;
        String tempFileName = task.getOutputFileName();

        try {
            String outputFolderPath = task.getOutputFilePath();

            // When the settings report they are not available, the default path replaces the task's
            // folder.
            if (!Settings.isAvailable()) {
                outputFolderPath = Settings.getDefaultPath();
            }

            String tempFilePath = new StringBuffer().append(outputFolderPath).append("/")
                    .append(tempFileName).toString();

            URL downloadUrl = new URL(task.getDownloadUrl());
            
            Log.w("CloudConnector", "Download Url:" + downloadUrl);
            // Check for file exist or not before download from server. Then
            // rename
            File file = new File(tempFilePath);
            
            // If the file exists, change the name
            if (file.exists()) {
                // For example, "photo.pdf" with format "pdf" becomes
                // "photo.converted_<yyyy-MM-dd-kk-mm-ss>.pdf". The cut is at the last match of
                // the format, so "pdf_a.pdf" becomes "pdf_a.converted_<stamp>.pdf"; a name without
                // the format is cut after its last dot.
                long millis = System.currentTimeMillis();
                String dateString = DateFormat.format("yyyy-MM-dd-kk-mm-ss", new Date(millis))
                        .toString();
 
                String tempFormat = task.getOutputFormat();
                int cut = tempFileName.lastIndexOf(tempFormat);
                if (cut < 0) cut = tempFileName.lastIndexOf('.') + 1;
                tempFileName = new StringBuffer().append(tempFileName.substring(0, cut)).append("converted_").append(dateString)
                        .append(".").append(tempFormat).toString();

                // Reset filepath
                tempFilePath = new StringBuffer().append(outputFolderPath).append("/")
                        .append(tempFileName).toString();

                Log.d("CloudConnector", "Download file:" + tempFilePath);
                
                file = new File(tempFilePath);
                
                // The stamp has one-second resolution, so a second download of the same name
                // within that second ends here with false.
                if (file.exists()) {
                    Log.e("CloudConnector", "File already exist man, want to overwrite it ?");
                    return false;
                }
            } 

            // This connection only supplies the length for the log; openStream below opens a
            // second connection for the body.
            URLConnection ucon = downloadUrl.openConnection();
            ucon.connect();

            // -1 when the server sends no length.
            int lengthOfFile = ucon.getContentLength();

            Log.d("CloudConnector", "File size: " + lengthOfFile);

            // Download the file
            inputStream = new BufferedInputStream(downloadUrl.openStream());
           
            fos = new FileOutputStream(tempFilePath);
            
            byte data[] = new byte[1024];
            int count;
            
            // Writes only the bytes each read returned, so the last short read is copied exactly.
            while ((count = inputStream.read(data)) != -1) {
                // writing data to file
                fos.write(data, 0, count);
            }

            Log.e("CloudConnector", "Download sucess:" + tempFilePath);
            
        } catch (Exception e) {
            Log.e("CloudConnector", "There are something wrong with download:" + e);
            return false;
        } finally {
            // A failing close returns false even after the whole file was written.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Log.e("CloudConnector", "There are something wrong with release resource in download");
                return false;
            }            
        }

        // Save the new output name when the file was renamed
        if (tempFileName != null && !tempFileName.equals(task.getOutputFileName())) {
            // Reached only after a complete download, so a failed download never changes the
            // stored name.
            task.setOutputFileName(tempFileName);
            context.getTaskManager().updateConvertTask(task);
        }

        return true;
    }
}
