/*
 * Describes a created conversion process: its API url, host, expiry, time limits and process id,
 * tied to the caller's request id. Instances come either from a JSON response through parse or
 * from database rows through fromCursor. Both paths end in the private all-fields constructor, and
 * only getters follow, so an instance does not change once built.
 */
package mobi.obvirix.net.model;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateProcessData {

	private String url;
	private String processId;
	private String host;
	private String expires;

	private int requestId;
	private int maxTime;
	private int minutes;

	public CreateProcessData() {
		this("", "", "", "", 0, 0, 0);
	}

	private CreateProcessData(String url, String processId, String host,
			String expires, int requestId, int maxtime, int minutes) {
		this.url = url;
		this.processId = processId;
		this.host = host;
		this.expires = expires;
		this.requestId = requestId;

		this.maxTime = maxtime;
		this.minutes = minutes;
	}

	/**
	 * Reads columns by position: 0 row id (read and then dropped), 1 request id, 2 process id, 3
	 * url, 4 host, 5 expires, 6 maxtime, 7 minutes. The query's column order must match. Returns
	 * null for a null cursor and an empty list when no rows remain. Reading starts from the
	 * cursor's current position, and the cursor is left open.
	 */
	public static final ArrayList<CreateProcessData> fromCursor(Cursor cursor) {
		if (cursor == null) {
			Log.e("CreateProcessData", "Invalid input cursor");
			return null;
		}
		ArrayList<CreateProcessData> list = new ArrayList<CreateProcessData>();
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			int requestId = cursor.getInt(1);
			String processId = cursor.getString(2);
			String url = cursor.getString(3);
			String host = cursor.getString(4);
			String expires = cursor.getString(5);
			int maxtime = cursor.getInt(6);
			int minutes = cursor.getInt(7);
			CreateProcessData obj = new CreateProcessData(url, processId, host,
					expires, requestId, maxtime, minutes);
			list.add(obj);
		}
		return list;
	}

	/**
	 * Returns null for invalid JSON or a missing "url". Every other field falls back to "", 0 or,
	 * for the id, null.
	 */
	public static final CreateProcessData parse(String data, int requestId) {
		String url = "";
		String host = "";
		String expires = "";
		int maxtime = 0;
		int minutes = 0;
		String processId = null;
		JSONObject object = null;
		try {
			object = new JSONObject(data);
		} catch (JSONException e) {
			Log.e("CreateProcessData", "WTF, can not parser data");
			return null;
		}
		// api
		try {
			url = "https:"+object.getString("url");
		} catch (JSONException e) {
			url = "";
			Log.w("CreateProcessData", "WTF, api is null");
		}
		if (url == null || TextUtils.isEmpty(url)) {
			Log.e("CreateProcessData", "Url is null, no way to go further");
			return null;
		}
		// host
		try {
			host = object.getString("host");
		} catch (JSONException e) {
			host = "";
			Log.w("CreateProcessData", "WTF, host is null");
		}
		// expire
		try {
			expires = object.getString("expires");
		} catch (JSONException e) {
			expires = "";
			Log.w("CreateProcessData", "WTF, expries is null");
		}
		// maxtime
		try {
			// getInt accepts numbers and numeric strings; anything else leaves 0.
			maxtime = object.getInt("maxtime");
		} catch (JSONException e) {
			maxtime = 0;
			Log.w("CreateProcessData", "WTF, maxtime is not defined");
		}
		// minute
		try {
			minutes = object.getInt("minutes");
		} catch (JSONException e) {
			minutes = 0;
			Log.w("CreateProcessData", "WTF, minute is not defined");
		}
		// id
		try {
			// A missing "id" leaves processId null, so callers of getProcessId must expect null.
			processId = object.getString("id");
		} catch (Exception e) {
			Log.w("CreateProcessData", "WTF, can not get process Id");
			processId = null;
		}
		
		CreateProcessData obj = new CreateProcessData(url, processId, host, expires,
				requestId, maxtime, minutes);
		return obj;
	}

	public final String getUrl() {
		return url;
	}

	public final String getProcessId() {
		return processId;
	}

	public final String getHost() {
		return host;
	}

	public final String getExpires() {
		return expires;
	}

	public final int getMaxTime() {
		return maxTime;
	}

	public final int getMinutes() {
		return minutes;
	}

	public final int getRequestId() {
		return requestId;
	}

	@Override
	public final String toString() {
		StringBuffer data = new StringBuffer();
		data.append("CreateProcessData:");
		data.append("\nUrl:").append(url);
		data.append("\nHost:").append(host);
		data.append("\nProcessId:").append(processId);
		data.append("\nExpire:").append(expires);
		data.append("\nMaxtime:").append(maxTime);
		data.append("\nMinute:").append(minutes);
		return data.toString();
	}
}
