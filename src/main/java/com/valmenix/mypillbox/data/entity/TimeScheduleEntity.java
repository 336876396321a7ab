/*
 * Holds one dose time slot: an integer time code, a dose count, a check flag and an optional text
 * time. getJsonObject and parseJsonString convert the time, count and text-time fields to and from
 * JSON under the keys time, count and time2. The check flag stays out of JSON.
 */
package com.valmenix.mypillbox.data.entity;

import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.util.normal.StringUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeScheduleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	public static final String JSON_KEY_TIME = "time";
	public static final String JSON_KEY_COUNT = "count";
	public static final String JSON_KEY_TIME2 = "time2";
	/**
	 * Default kept until setTime or parseJsonString replaces it.
	 */
	private int mTime = -3;
	private double mCount = 1;
	/**
	 * Not written by getJsonObject or read by parseJsonString, so it survives only in memory and
	 * in Java serialization.
	 */
	private boolean mCheck;
	private String mTime2 = "";

	public boolean isCheck() {
		return mCheck;
	}

	public void setCheck(boolean check) {
		this.mCheck = check;
	}

	public int getTime() {
		return mTime;
	}

	public void setTime(int time) {
		this.mTime = time;
	}

	public double getCount() {
		return mCount;
	}

	public void setCount(double count) {
		this.mCount = count;
	}

	public String getTime2() {

		// An empty stored text time means none was set, so the getter builds one from mTime with
		// the HHmm pattern. getJsonObject still writes the raw, possibly empty, field.
		return StringUtil.isEmpty(mTime2) ? PillboxManager.getTimeScheduleTime("HHmm", mTime) : mTime2;
	}

	public void setTime2(String time2) {
		this.mTime2 = time2;
	}

	public JSONObject getJsonObject() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put(JSON_KEY_TIME, mTime);
		obj.put(JSON_KEY_COUNT, mCount);
		obj.put(JSON_KEY_TIME2, mTime2);
		return obj;
	}

	/**
	 * Only keys with non-null values overwrite fields, and absent keys keep the current values.
	 * Parsing into a fresh object with only time present leaves count 1 and time2 empty. Malformed
	 * JSON, or a value of the wrong type, throws JSONException.
	 */
	public void parseJsonString(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		if (!obj.isNull(JSON_KEY_TIME)) {
			mTime = obj.getInt(JSON_KEY_TIME);
		}
		if (!obj.isNull(JSON_KEY_COUNT)) {
			mCount = obj.getDouble(JSON_KEY_COUNT);
		}
		if (!obj.isNull(JSON_KEY_TIME2)) {
			mTime2 = obj.getString(JSON_KEY_TIME2);
		}
	}

}
