/*
 * Serializable holder for one appointment of a patient. It keeps the appointment's name and memo,
 * the appointment time and a separate alert time. It also keeps an alert switch and an alert type
 * code from the TYPE constants, which defaults to TYPE_TWO_HOUR.
 */
package com.valmenix.mypillbox.data.entity;

import java.io.Serializable;

public class AppointEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes stored in mType; their values are positions 0 to 5, not minutes.
	 */
	public static final int TYPE_FIVE_MINUTE = 0;
	public static final int TYPE_FIFTEEN_MINUTE = 1;
	public static final int TYPE_THIRTY_MINUTE = 2;
	public static final int TYPE_ONE_HOUR = 3;
	public static final int TYPE_TWO_HOUR = 4;
	public static final int TYPE_ONE_DAY = 5;

	private int mId;
	private int mPatientId;
	private String mPatientName = ""; // default
	/**
	 * Both timestamps default to the moment the object is created, in epoch milliseconds, until a
	 * setter replaces them.
	 */
	private long mTimestamp = System.currentTimeMillis(); // default
	private int mType = TYPE_TWO_HOUR; // default
	private boolean mAlertSwitch = true; // default
	private String mName = ""; // default
	private String mMemo = ""; // default
	private long mAlertTimestamp = System.currentTimeMillis(); // default
	/**
	 * Starts false, independent of mAlertSwitch, which starts true.
	 */
	private boolean mHasAlert;

	/** get & set **/
	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public int getPatientId() {
		return mPatientId;
	}

	public void setPatientId(int patientId) {
		this.mPatientId = patientId;
	}

	/**
	 * The string getters here have no null guard, unlike AlertEntity's, so a null set through a
	 * setter is returned as null.
	 */
	public String getPatientName() {
		return mPatientName;
	}

	public void setPatientName(String patientName) {
		this.mPatientName = patientName;
	}

	public long getTimestamp() {
		return mTimestamp;
	}

	public void setTimestamp(long timestamp) {
		this.mTimestamp = timestamp;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public boolean isAlertSwitch() {
		return mAlertSwitch;
	}

	public void setAlertSwitch(boolean alertSwitch) {
		this.mAlertSwitch = alertSwitch;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public String getMemo() {
		return mMemo;
	}

	public void setMemo(String memo) {
		this.mMemo = memo;
	}

	public long getAlertTimestamp() {
		return mAlertTimestamp;
	}

	public void setAlertTimestamp(long alertTimestamp) {
		this.mAlertTimestamp = alertTimestamp;
	}

	public boolean isHasAlert() {
		return mHasAlert;
	}

	public void setHasAlert(boolean hasAlert) {
		this.mHasAlert = hasAlert;
	}
}
