/*
 * Value object for one file format entry: group, format name, MIME type and version, loaded from
 * database rows by fromCursor. The row id is set only there, written straight into the field,
 * because both constructors leave it 0. It is shown only through toString and has no getter.
 */
package mobi.obvirix.net.model;

import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

public final class Extension {
	private int id;
	private String groupName;
	private String formatName;
	private String mimeType;
	private int version;

	public Extension() {
		this("", "", "", 0);
	}

	public Extension(String groupName, String formatName, String mimeType,
			int version) {
		this.groupName = groupName;
		this.formatName = formatName;
		this.mimeType = mimeType;
		this.version = version;
	}

	/**
	 * Reads columns by position: 0 id, 1 group, 2 format, 3 MIME type, 4 version. Returns null for
	 * a null cursor and an empty list when no rows remain. The cursor is left open for the caller
	 * to close.
	 */
	public static final ArrayList<Extension> fromCursor(Cursor cursor) {
		if (cursor == null) {
			Log.e("Extension", "Invalid input cursor");
			return null;
		}
		ArrayList<Extension> list = new ArrayList<Extension>();
		while (cursor.moveToNext()) {
			int id = cursor.getInt(0);
			String group = cursor.getString(1);
			String format = cursor.getString(2);
			String mime = cursor.getString(3);
			int version = cursor.getInt(4);
			Extension obj = new Extension(group, format, mime, version);
			obj.id = id;
			list.add(obj);
		}
		return list;
	}

	public final String getGroupName() {
		return groupName;
	}

	public final String getFormatName() {
		return formatName;
	}

	public final String getMimeType() {
		return mimeType;
	}

	public final int getVersion() {
		return version;
	}

	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append('\n').append("Extension:");
		sb.append("\nId:").append(id);
		sb.append("\nmGroupName:").append(groupName);
		sb.append("\nmFormatName:").append(formatName);
		sb.append("\nmMimeType:").append(mimeType);
		sb.append("\nmVersion:").append(version);
		return sb.toString();
	}
}
