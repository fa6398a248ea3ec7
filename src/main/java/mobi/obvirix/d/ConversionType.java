/*
 * Moves conversion-type records between three forms: a JSON array string from a response, rows of
 * tbConversion, and ContentValues for inserting into that table. parseList walks the array and
 * builds each entry with fromJson, fromCursor rebuilds entries from query rows by column position,
 * and toContentValues maps one entry back to column names. Records created from JSON carry id 0
 * until read back from the table.
 */
package mobi.obvirix.d;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConversionType {
	private int recordId;
	private String inputFormat;
	private String outputFormat;
	private String converter;
	private String converterOptions;
	private String shortNote;
	private String postId;
	private String type;
	private String note;
	private String maxTime;
	private String group;
	
	private static final String LOG_TAG = "ConversionTypes";
	
	public  ConversionType(){
		this(0, "", "", "", "", "", "", "", "", "", "");
	}
	
	public  ConversionType(final int id,final  String input,final  String output,final  String converter,final  String options,
			final  String shortnote,final  String postid,final  String type,final  String note,final  String maxtime,final  String group){
		this.recordId = id;
		this.inputFormat = input;
		this.outputFormat = output;
		this.converter = converter;
		this.converterOptions = options;
		this.shortNote = shortnote;
		this.postId = postid;
		this.type = type;
		this.note = note;
		this.maxTime = maxtime;
		this.group = group;
	}
	
	/**
	 * The record id is not put, so on insert SQLite assigns _id through the table's autoincrement
	 * key. The JSON field group is stored under the column groupname.
	 */
	public static final ContentValues toContentValues(final ConversionType data) {
		ContentValues cValues;
		if(data == null){
			Log.e(LOG_TAG, "WTH, why you give me null value");
			return null;
		}
		cValues = new ContentValues();
		
		cValues.put("inputformat", data.inputFormat);
		cValues.put("outputformat", data.outputFormat);
		cValues.put("converter", data.converter);
		cValues.put("converteroptions", data.converterOptions);
		cValues.put("shortnote", data.shortNote);
		cValues.put("postid", data.postId);
		cValues.put("type", data.type);
		cValues.put("note", data.note);
		cValues.put("maxtime", data.maxTime);
		cValues.put("groupname", data.group);
		
		return cValues;
	}
	
	/**
	 * Iterates from the cursor's current position with moveToNext, so the cursor should be
	 * positioned before its first row to read all rows. A cursor with no rows gives an empty list,
	 * while a null cursor gives null.
	 */
	public static final ArrayList<ConversionType> fromCursor(final Cursor cursor) {
		if (cursor == null) {
			Log.e(LOG_TAG, "Invalid input cursor");
			return null;
		}

		ArrayList<ConversionType> result = new ArrayList<ConversionType>();
		while (cursor.moveToNext()) {
				// Indexes 0 to 10 assume the query returns every tbConversion column in its
				// declared order; a projection with fewer or reordered columns would shift the
				// fields.
				int cId=cursor.getInt(0);
				String cInputFormat=cursor.getString(1);
				String cOutputFormat=cursor.getString(2);
				String cConverter=cursor.getString(3);
				String cConverterOptions=cursor.getString(4);
				String cShortNote=cursor.getString(5);
				String cPostId=cursor.getString(6);
				String cType=cursor.getString(7);
				String cNote=cursor.getString(8);
				String cMaxTime=cursor.getString(9);
				String cGroup=cursor.getString(10);
				
				ConversionType element = new ConversionType(cId, cInputFormat, cOutputFormat, cConverter, cConverterOptions, cShortNote, cPostId, cType, cNote, cMaxTime, cGroup);
							
				result.add(element);
		}
		return result;
	}

	/**
	 * Returns null, rather than an empty list, for null input, for an empty array, or when any
	 * parsing step throws.
	 */
	public static final ArrayList<ConversionType> parseList(final String response) {
		if (response == null) {
			Log.e(LOG_TAG, "response is null");
			return null;
		}

		ArrayList<ConversionType> result = new ArrayList<ConversionType>();
		JSONArray jsonArray = null;
		try {
			// Input that is not a JSON array throws here and ends in the catch below.
			jsonArray = new JSONArray(response);
			if (jsonArray.length() == 0) {
				return null;
			}

			int elemCount = jsonArray.length();
			Log.d(LOG_TAG, "Element count="+elemCount);
			for (int i = 0; i < elemCount; i += 1) {

				// An element that is not a JSON object makes getJSONObject throw, and the outer
				// catch then discards the whole list, not just that element.
				JSONObject jsonElement = jsonArray.getJSONObject(i);
				if (jsonElement == null) {
					Log.e(LOG_TAG, "Can not get JSON at element:" + i);
					continue;
				}

				ConversionType element = ConversionType.fromJson(jsonElement);
				if (element == null) {
					Log.e(LOG_TAG, "Element is null at id:" + i);
					continue;
				}
				Log.e(LOG_TAG, "\n+++++++++++++++++++++++++++\nElement:" + i + ":"
						+ "\n" + element);
				result.add(element);
			}
		} catch (final Exception e) {
			Log.e(LOG_TAG, "WTF, can not parser data");
			return null;
		}
		return result;

	}

	/**
	 * Each field is read on its own, so a missing key or wrong type leaves only that field empty
	 * and logs a warning; for example, an object with only inputformat and outputformat still
	 * yields an entry, with the other nine text fields set to "".
	 */
	private static ConversionType fromJson(final JSONObject json) {

		if (json == null) {
			Log.e(LOG_TAG, "json input is null, how can i do");
			return null;
		}
		String input;
		try {
			input = json.getString("inputformat");
		} catch (final JSONException e) {
			input = "";
			Log.w(LOG_TAG, "WTF, inputformat is null");
		}
		String output;
		try {
			output = json.getString("outputformat");
		} catch (final JSONException e) {
			output = "";
			Log.w(LOG_TAG, "WTF, outputFormat is null");
		}
		String converter;
		try {
			converter = json.getString("converter");
		} catch (final JSONException e) {
			converter = "";
			Log.w(LOG_TAG, "WTF, converter is null");
		}
		String options;
		try {
			// converteroptions must be a nested JSON object and is kept as its serialized text; a
			// plain string value here throws and becomes "".
			options = json.getJSONObject("converteroptions").toString();
		} catch (final JSONException e) {
			options = "";
			Log.w(LOG_TAG, "WTF, converterOptions is null");
		}
		String shortnote;
		try {
			shortnote = json.getString("shortnote");
		} catch (final JSONException e) {
			shortnote = "";
			Log.w(LOG_TAG, "WTF, shortnote is null");
		}
		String postid;
		try {
			postid = json.getString("postid");
		} catch (final JSONException e) {
			postid = "";
			Log.w(LOG_TAG, "WTF, postId is null");
		}
		String type;
		try {
			type = json.getString("type");
		} catch (final JSONException e) {
			type = "";
			Log.w(LOG_TAG, "WTF, type is null");
		}
		String note;
		try {
			note = json.getString("note");
		} catch (final JSONException e) {
			note = "";
			Log.w(LOG_TAG, "WTF, note is null");
		}
		String maxtime;
		try {
			maxtime = json.getString("maxtime");
		} catch (final JSONException e) {
			maxtime = "";
			Log.w(LOG_TAG, "WTF, maxTime is null");
		}
		String group;
		try {
			group = json.getString("group");
		} catch (final JSONException e) {
			group = "";
			Log.w(LOG_TAG, "WTF, group is null");
		}
		// The id is 0 because the JSON carries none.
		return new ConversionType(0, input, output, converter, options,
				shortnote, postid, type, note, maxtime, group);
	}
		
	public final String getInputFormat(){
		return inputFormat;		
	}	
	public final String getOutputFormat(){
		return outputFormat;
	}
	public final String getPostId(){
		return postId;
	}
	@Override
	public final String toString(){
		// Builds a multi-line dump with one labelled field per line, which parseList writes to the
		// log for each accepted element.
		StringBuffer sb = new StringBuffer();
		sb.append("ConversionType:\n");
		sb.append("id:");sb.append(recordId);sb.append("\n");
		sb.append("mInputFormat:");sb.append(inputFormat);sb.append("\n");
		sb.append("mOutputFormat:");sb.append(outputFormat);sb.append("\n");
		sb.append("mConverter:");sb.append(converter);sb.append("\n");
		sb.append("mConvertOptions:");sb.append(converterOptions);sb.append("\n");
		sb.append("mShortNote:");sb.append(shortNote);sb.append("\n");
		sb.append("mPostId:");sb.append(postId);sb.append("\n");
		sb.append("mType:");sb.append(type);sb.append("\n");
		sb.append("mNote:");sb.append(note);sb.append("\n");
		sb.append("mMaxTime:");sb.append(maxTime);sb.append("\n");
		sb.append("mGroup:");sb.append(group);
		return sb.toString();
	
	}
}
