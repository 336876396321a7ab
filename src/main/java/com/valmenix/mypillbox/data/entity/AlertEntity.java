/*
 * Serializable record of one scheduled dose. It holds the patient and a copy of the medication's
 * name, form, colour, unit, amount, stock left and doctor. It also holds when the dose is due and
 * what was recorded afterwards: status, feel, actual time and amount, memo and reason. Status and
 * feel stay at -1 until something is recorded, using the codes defined below. The getters for
 * patient name, name, doctor and memo turn a stored null into an empty string and keep it.
 * getTimeDay2 returns a yyyyMMdd number and computes it from mTimeDay whenever none was set.
 */
package com.valmenix.mypillbox.data.entity;

import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.io.Serializable;

public class AlertEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Values for mStatus; STATUS_DEFAULT marks a dose with no outcome recorded yet.
	 */
	public static final int STATUS_DEFAULT = -1; // 初始值
	public static final int STATUS_TAKEN = 0; // 状态：已服药
	public static final int STATUS_MISSED = 1; // 状态：未服药
	public static final int STATUS_SKIP = 2; // 状态：跳过

	/**
	 * Values for mFeel, ordered worse, same and better as 0 to 2, with -1 meaning no feeling was
	 * given.
	 */
	public static final int FEEL_DEFAULT = -1; // 初始值
	public static final int FEEL_WORSE = 0; // 变得糟糕-
	public static final int FEEL_SAME = 1; // 没有变化：
	public static final int FEEL_BETTER = 2; // 变得更好+

	private int mId;
	private int mPatientId;
	private String mPatientName = "";

	private int mMedicationId;
	private boolean mAsNeeded;
	private String mName = ""; // 名字
	private int mType;
	private int mColor;
	private int mUnit;
	private long mStartTime; // 时间戳
	private int mTime; // 当天时间
	private double mCount; // 数量
	private double mLeft; // 剩余药品
	private String mDoctor = ""; // 医生
	private boolean mDelete; // 是否已被删除
	private boolean mCheck; // 是否已服药
	private int mStatus = STATUS_DEFAULT; // 状态 = 已服药, 未服用, 跳过
	private int mFeel = FEEL_DEFAULT; // 服药后的感觉 = 变得糟糕, 没有变化, 变得更好
	private String mMemo = ""; // 备忘信息
	private long mTimeDay; // 日期
	/**
	 * Zero means unset; getTimeDay2 then derives the number from mTimeDay instead.
	 */
	private long mTimeDay2 = 0; // 日期，yyyyMMdd格式的数字
	private String mTime2 = "";
	private long mTime3 = 0;
	private long mActualTime; // 实际服药时间
	private double mActualCount; // 实际服药量

	/**
	 * These start at -1, while MedicationEntity starts its instruction and take-way at 0 and its
	 * duration at DURING_THREE_WEEK. An alert whose fields were never filled in therefore does not
	 * match a medication's defaults.
	 */
	private int mInstruction = -1; // 服药指引
	private int mTakeway = -1; // 服药方式
	private int mDuring = -1;
	private int mDuringExtra;
	private String mReason = ""; // 原因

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
	 * A null set through setPatientName is replaced here by an empty string and stored, so later
	 * reads see the same value.
	 */
	public String getPatientName() {
		if (mPatientName == null)
			mPatientName = "";
		return mPatientName;
	}

	public void setPatientName(String name) {
		this.mPatientName = name;
	}

	public int getMedicationId() {
		return mMedicationId;
	}

	public void setMedicationId(int medicationId) {
		this.mMedicationId = medicationId;
	}

	public boolean isAsNeeded() {
		return mAsNeeded;
	}

	public void setAsNeeded(boolean asNeeded) {
		this.mAsNeeded = asNeeded;
	}

	public String getName() {
		if (mName == null)
			mName = "";
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		this.mType = type;
	}

	public int getColor() {
		return mColor;
	}

	public void setColor(int color) {
		this.mColor = color;
	}

	public int getUnit() {
		return mUnit;
	}

	public void setUnit(int unit) {
		this.mUnit = unit;
	}

	public long getStartTime() {
		return mStartTime;
	}

	public void setStartTime(long startTime) {
		this.mStartTime = startTime;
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

	public double getLeft() {
		return mLeft;
	}

	public void setLeft(double left) {
		this.mLeft = left;
	}

	public String getDoctor() {
		if (mDoctor == null)
			mDoctor = "";
		return mDoctor;
	}

	public void setDoctor(String doctor) {
		this.mDoctor = doctor;
	}

	public long getTimeDay() {
		return mTimeDay;
	}

	public void setTimeDay(long timeDay) {
		this.mTimeDay = timeDay;
	}

	/**
	 * TimeUtil formats mTimeDay with the pattern yyyyMMdd, and the eight digits are parsed as a
	 * long, so a later day gives a larger number. The result is not stored, so each call formats
	 * again. A nonzero value set through setTimeDay2 takes precedence over mTimeDay.
	 */
	public long getTimeDay2() {
		if (mTimeDay2 == 0) {
			return Long.parseLong(TimeUtil.getStringByStamp(mTimeDay,
					"yyyyMMdd"));
		}
		return mTimeDay2;
	}

	public void setTimeDay2(long timeDay2) {
		this.mTimeDay2 = timeDay2;
	}

	public boolean isDelete() {
		return mDelete;
	}

	public void setDelete(boolean delete) {
		this.mDelete = delete;
	}

	public boolean isCheck() {
		return mCheck;
	}

	public void setCheck(boolean check) {
		this.mCheck = check;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setStatus(int status) {
		this.mStatus = status;
	}

	public int getFeel() {
		return mFeel;
	}

	public void setFeel(int feel) {
		this.mFeel = feel;
	}

	public long getActualTime() {
		return mActualTime;
	}

	public void setActualTime(long actualTime) {
		this.mActualTime = actualTime;
	}

	public double getActualCount() {
		return mActualCount;
	}

	public void setActualCount(double actualCount) {
		this.mActualCount = actualCount;
	}

	public String getMemo() {
		if (mMemo == null)
			mMemo = "";
		return mMemo;
	}

	public void setMemo(String memo) {
		this.mMemo = memo;
	}

	public String getTime2() {
		return mTime2;
	}

	public void setTime2(String time2) {
		this.mTime2 = time2;
	}

	public long getTime3() {
		return mTime3;
	}

	public void setTime3(long time3) {
		this.mTime3 = time3;
	}

	public int getInstruction() {
		return mInstruction;
	}

	public void setInstruction(int instruction) {
		this.mInstruction = instruction;
	}

	public int getTakeway() {
		return mTakeway;
	}

	public void setTakeway(int takeway) {
		this.mTakeway = takeway;
	}

	public int getDuring() {
		return mDuring;
	}

	public void setDuring(int during) {
		this.mDuring = during;
	}

	public int getDuringExtra() {
		return mDuringExtra;
	}

	public void setDuringExtra(int duringExtra) {
		this.mDuringExtra = duringExtra;
	}

	/**
	 * Unlike getMemo, this getter has no null guard, so a null passed to setReason comes back as
	 * null.
	 */
	public String getReason() {
		return mReason;
	}

	public void setReason(String reason) {
		this.mReason = reason;
	}

}
