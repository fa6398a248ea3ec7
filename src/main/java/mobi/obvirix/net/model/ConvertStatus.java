/*
 * Holds one conversion progress report built from a JSON response: process id, source url,
 * percent, message and step, plus the download url, filename and size from the nested "output"
 * object. parse is the only path that fills in real values; the public constructor gives empty
 * strings and zeros. requestId is stored as the caller passes it, and only step, percent and the
 * download fields have getters.
 */
package mobi.obvirix.net.model;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConvertStatus {

	private String processId;
	private String url;
	private String percent;
	private String message;

	private int requestId;
	private String step;

	private String downloadUrl;
	private String filename;
	private int size;

	public ConvertStatus() {
		this("", "", "", "", "", 0, "", "", 0);
	}

	private ConvertStatus(String processId, String url, String percent,
			String message, String step, int requestId, String downloadUrl,
			String filename, int size) {
		this.processId = processId;
		this.url = url;
		this.percent = percent;
		this.message = message;
		this.requestId = requestId;
		this.step = step;

		this.downloadUrl = downloadUrl;
		this.filename = filename;
		this.size = size;
	}

	public static final ConvertStatus parse(String data, int requestId) {
		if (data == null) {
			Log.e("ConvertStatus", "Input is null");
			return null;
		}

		String processId = "";
		String url = "";
		String percent = "";
		String message = "";
		String step = "";

		String downloadUrl = "";
		String filename = "";
		int size = 0;

		JSONObject object = null;
		try {
			object = new JSONObject(data);
		} catch (JSONException e) {
			Log.e("ConvertStatus", "WTF, can not parser data");
			return null;
		} catch (Exception e) {
			Log.e("ConvertStatus", "WTF, can not parser data" + e);
		}

		// id
		try {
			processId = object.getString("id");
		} catch (Exception e) {
			Log.w("ConvertStatus", "WTF, can not get process Id");
			// A missing "id" leaves processId null rather than "", so toString prints "null" for
			// it.
			processId = null;
		}
		// url
		try {
			url = object.getString("url");
		} catch (JSONException e) {
			url = "";
			Log.w("ConvertStatus", "WTF, url is null");
		}
		// The source url is the one field whose absence rejects the whole response.
		if (url == null || TextUtils.isEmpty(url)) {
			Log.e("ConvertStatus", "Url is null, no way to go further");
			return null;
		}

		// percent
		try {
			// Percent is kept as the raw string and is not parsed as a number.
			percent = object.getString("percent");
		} catch (JSONException e) {
			Log.w("ConvertStatus", "WTF, host is null");
		}
		// mMessage
		try {
			message = object.getString("message");
		} catch (JSONException e) {
			Log.w("ConvertStatus", "WTF, expries is null");
		}
		// mStep
		try {
			step = object.getString("step");
		} catch (JSONException e) {
			Log.w("ConvertStatus", "WTF, maxtime is not defined");
		}
		try {
			// getJSONObject throws a JSONException when "output" is missing or is not an object.
			// That skips all three download fields, leaving "", "" and 0, but the status is still
			// returned.
			JSONObject subObject = object.getJSONObject("output");
			if (subObject == null) {
				Log.e("ConvertStatus", "Does not detect Output tag");
			}
			//detail download info
			// download Url
			try {
				downloadUrl = "https:" +subObject.getString("url");
			} catch (JSONException e) {
				Log.w("ConvertStatus", "WTF, download url is not defined");
			}

			// download filename
			try {
				filename = subObject.getString("filename");
			} catch (JSONException e) {
				Log.w("ConvertStatus", "WTF, download filename is not defined");
			}
			
			try {
				// getInt also accepts numeric strings such as "42". Any other value leaves size at
				// 0.
				size = subObject.getInt("size");
			} catch (JSONException e) {
				Log.w("ConvertStatus", "WTF, download size is not defined");
			}
		} catch (JSONException je) {
			Log.e("ConvertStatus", "OMG, something wrong make me can not parser Convert Status");
		}
		ConvertStatus obj = new ConvertStatus(processId, url, percent, message,
				step, requestId, downloadUrl, filename, size);
		return obj;
	}
	
	public final String getStep() {
		return step;
	}
	
	public final String getPercent(){
		return percent;
	}
	
	public final String getDownloadUrl(){
		return downloadUrl;
	}

	public final String getFilename(){
		return filename;
	}
	
	public final int getSize(){
		return size;
	}
	@Override
	public final String toString() {
		// The download fields and requestId are left out of this text.
		StringBuffer data = new StringBuffer();
		data.append("ConvertStatus:");
		data.append("\nUrl:").append(url);
		data.append("\nmPercent:").append(percent);
		data.append("\nProcessId:").append(processId);
		data.append("\nmMessage:").append(message);
		data.append("\nmStep:").append(step);
		return data.toString();
	}
}
