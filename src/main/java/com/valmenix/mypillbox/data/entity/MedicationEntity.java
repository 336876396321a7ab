/*
 * Serializable medication record for one patient. It holds form and colour, unit and amount per
 * dose, stock and refill reminder, start day, a repeat interval with extra integers, a list of
 * TimeScheduleEntity times and a duration code. Each of the two lists has a string form for
 * storage. The interval extras are comma-separated integers, written by getIntervalExtraString and
 * read by setIntervalExtra(String). The schedules are a JSON array, written by
 * getTimeSchedulesJson and read by setTimeSchedules(String). copy takes over another record's
 * fields, equalsMedication compares nearly all of them, and equalsMedicationAlert compares a
 * smaller set; both compare the lists through their string forms.
 */
package com.valmenix.mypillbox.data.entity;

import com.valmenix.mypillbox.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>Title: MedicationEntity</p>
 * <p>Description: 药品</p>
 *
 */
public class MedicationEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Codes stored as plain ints in mType, so it is their numbers, not their names, that any
	 * stored or serialized record keeps.
	 */
	public static final int TYPE_RECTANGE = 0;
	public static final int TYPE_ROUND    = 1;
	public static final int TYPE_ELLIPSE  = 2;
	public static final int TYPE_CAPSULE  = 3;
	public static final int TYPE_LIQUID   = 4;
	public static final int TYPE_DROP     = 5;
	public static final int TYPE_INHALER  = 6;  // 吸入剂（喷雾）
	public static final int TYPE_PLASTER  = 7;  // 贴剂/贴片（乳膏）
	public static final int TYPE_POWDER   = 8;  // 粉剂/颗粒剂
	public static final int TYPE_SHOT     = 9;  // 注射剂
	public static final int TYPE_TRIG     = 10; // 三角形
	public static final int TYPE_CONTRACEPTION = 11; // 避孕贴
	public static final int TYPE_ROUNDFULL = 12;
	
	/**
	 * Codes for mInterval; nothing in this class reads mIntervalExtra differently for each code.
	 */
	public static final int INTERVAL_ONE_TIME      = 0; // 一次性药物
	public static final int INTERVAL_DAILY         = 1;
	public static final int INTERVAL_EVERY_X_DAY   = 2;
	public static final int INTERVAL_WEEKLY        = 3;
	public static final int INTERVAL_MONTHLY       = 4;
	public static final int INTERVAL_ASNEEDED      = 5;
	public static final int INTERVAL_EVERY_X_HOURS = 6;
	
	public static final int UNIT_AMPULES      = 0;  // （注射）支/安瓿
	public static final int UNIT_CAPSULES     = 1;  // 胶囊
	public static final int UNIT_CUPS         = 2;  // 杯子
	public static final int UNIT_DROPS        = 3;  // 滴
	public static final int UNIT_GRAMS        = 4;  // 克
	public static final int UNIT_INJECTIONS   = 5;  // （注射液）支
	public static final int UNIT_LITERS       = 6;  // 升
	public static final int UNIT_MICROGRAMS   = 7;  // 微克
	public static final int UNIT_MILLIGRAMS   = 8;  // 毫克
	public static final int UNIT_MILLILITERS  = 9;  // 毫升
	public static final int UNIT_OUNCES       = 10; // 盎司
	public static final int UNIT_PACKS        = 11; // 包
	public static final int UNIT_PATCHES      = 12; // 贴剂
	public static final int UNIT_PCS          = 13; // 个
	public static final int UNIT_PILLS        = 14; // 药丸
	public static final int UNIT_SACHETS      = 15; // 包
	public static final int UNIT_SPRAYS       = 16; // 喷雾
	public static final int UNIT_TABLETS      = 17; // 药片
	public static final int UNIT_TEASPOONS    = 18; // 茶匙
	
	/**
	 * Codes for mDuring, 0 to 14; mDuringExtra is kept beside it as a separate int.
	 */
	public static final int DURING_ONE_DAY   = 0;
	public static final int DURING_TWO_DAY   = 1; 
	public static final int DURING_THREE_DAY = 2;
	public static final int DURING_FOUR_DAY  = 3;
	public static final int DURING_FIVE_DAY  = 4;
	public static final int DURING_SIX_DAY   = 5;
	public static final int DURING_ONE_WEEK  = 6;
	public static final int DURING_TWO_WEEK  = 7;
	public static final int DURING_THREE_WEEK = 8;
	public static final int DURING_ONE_MONTH = 9;
	public static final int DURING_THREE_MONTH = 10;
	public static final int DURING_SIX_MONTH = 11;
	public static final int DURING_ONE_YEAR  = 12;
	public static final int DURING_FOREVER   = 13;
	public static final int DURING_X_DAY     = 14;
	
	/**
	 * Starts at -1, while the ids in AlertEntity and AppointEntity start at 0.
	 */
	private int          mId           = -1;       // default 
	private int          mPatientId;
	private String       mName         = "";    // default
	private int          mType         = TYPE_RECTANGE; // default
	private int          mColor;
	private boolean      mAlertSwitch  = true;    // default
	private int          mSoundType;
	private int          mUnit         = UNIT_AMPULES; // default
	private String       mDoctor       = "";    // default
	private String       mNotes        = "";    // default
	private int          mTotal        = 1;     // default 处方：
	/**
	 * mLeft is a double like mCount, so the stock can hold fractions, while mTotal is a whole
	 * number; a new record starts with 1 and 30.
	 */
	private double       mLeft         = 30;    // default 处方：
	private long         mRefillRemindTime; // 处方：
	private boolean      mRefillSwitch;                   // 处方：
	/**
	 * Defaults to the creation moment in epoch milliseconds.
	 */
	private long         mStartDay 	   = System.currentTimeMillis(); // default
	private int			 mInterval     = INTERVAL_DAILY;  // default
	/**
	 * Both lists start empty, not null; the string setters append to them rather than replace
	 * them.
	 */
	private List<Integer>      mIntervalExtra = new ArrayList<Integer>();
	private List<TimeScheduleEntity>  mTimeSchedules		= new ArrayList<TimeScheduleEntity>();
	private double       mCount        = 1;     // default
	private int          mInstruction;
	private int          mTakeway;
	private int          mDuring = DURING_THREE_WEEK; // default
	private int          mDuringExtra; 
	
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
	
	public String getName() {
		if (mName == null) mName = "";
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
	
	public boolean isAlertSwitch() {
		return mAlertSwitch;
	}
	
	public void setAlertSwitch(boolean as) {
		this.mAlertSwitch = as;
	}
	
	public int getSoundType() {
		return mSoundType;
	}
	
	public void setSoundType(int st) {
		this.mSoundType = st;
	}
	
	public int getUnit() {
		return mUnit;
	}
	
	public void setUnit(int unit) {
		this.mUnit = unit;
	}
	
	public String getDoctor() {
		if (mDoctor == null) mDoctor = "";
		return mDoctor;
	}
	
	public void setDoctor(String doctor) {
		this.mDoctor = doctor;
	}
	
	public String getNotes() {
		if (mNotes == null) mNotes = "";
		return mNotes;
	}
	
	public void setNotes(String notes) {
		this.mNotes = notes;
	}
	
	public int getTotal() {
		return mTotal;
	}
	
	public void setTotal(int total) {
		this.mTotal = total;
	}
	
	public double getLeft() {
		return mLeft;
	}
	
	public void setLeft(double left) {
		this.mLeft = left;
	}	
	
	public long getStartDay() {
		return mStartDay;
	}
	
	public void setStartDay(long startDay) {
		this.mStartDay = startDay;
	}	
	
	public int getInterval() {
		return mInterval;
	}
	
	public void setInterval(int interval) {
		this.mInterval = interval;
	}		
	
	/**
	 * Returns the live list, so the caller's changes alter this record and what
	 * getIntervalExtraString produces.
	 */
	public List<Integer> getIntervalExtra() {
		return mIntervalExtra;
	}
	
	/**
	 * Example: [1, 3, 5] gives "1,3,5," with a trailing comma, and an empty or null list gives "".
	 * The equality methods compare the lists through this string.
	 */
	public String getIntervalExtraString() {
		String string = "";
		if (mIntervalExtra != null && mIntervalExtra.size() > 0) {
			for (int i = 0; i < mIntervalExtra.size(); i++) {
				int integer = mIntervalExtra.get(i);
				string = string + integer + ",";
			}
		}
		return string;
	}
	
	public void setIntervalExtra(List<Integer> intervalExtra) {
		this.mIntervalExtra = intervalExtra;
	}		
	
	/**
	 * Splits on commas and appends each parsed number to the current list. Example: "1,3,5," gives
	 * 1, 3 and 5, because split drops the trailing empty piece, so getIntervalExtraString's output
	 * reads back as the same values. Calling it while the list already has entries adds
	 * duplicates. A piece that is not an integer, such as the empty piece in "1,,3", throws
	 * NumberFormatException after the earlier pieces were added.
	 */
	public void setIntervalExtra(String string) {
		if (!StringUtil.isEmpty(string)) {
			String[] strings = string.split("\\,");
			for (int i = 0; i < strings.length; i++) {
				int integer = Integer.parseInt(strings[i]);
				mIntervalExtra.add(integer);
			}
		}
	}		
		
	public List<TimeScheduleEntity> getTimeSchedules() {
		return mTimeSchedules;
	}
	
	/**
	 * Puts each schedule's getJsonObject result into a JSON array in list order; an empty list
	 * gives "[]". On a JSONException the stack trace is printed and "" is returned, so the partial
	 * array is dropped.
	 */
	public String getTimeSchedulesJson() {
		String jsonString = "";

		try {
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < mTimeSchedules.size(); i++) {
				TimeScheduleEntity timeSchedule = mTimeSchedules.get(i);
				jsonArray.put(timeSchedule.getJsonObject());
			}
			jsonString = jsonArray.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonString;
	}
		
	public void setTimeSchedules(List<TimeScheduleEntity> timeSchedules) {
		this.mTimeSchedules = timeSchedules;
	}
	
	/**
	 * Each array element is turned back into text and passed to
	 * TimeScheduleEntity.parseJsonString, and the result is appended to the current list, not to a
	 * fresh one. On a JSONException the stack trace is printed, and the schedules added before it
	 * stay in the list.
	 */
	public void setTimeSchedules(String string) {
		if (!StringUtil.isEmpty(string)) {
			try {
				JSONArray jsonArray = new JSONArray(string);
				for (int i = 0; i < jsonArray.length(); i++) {
					TimeScheduleEntity timeSchedule = new TimeScheduleEntity();
					timeSchedule.parseJsonString(jsonArray.get(i).toString());
					mTimeSchedules.add(timeSchedule);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
		
	public double getCount() {
		return mCount;
	}
	
	public void setCount(double count) {
		this.mCount = count;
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
	
	public int getInstruction() {
		return mInstruction;
	}
	
	public void setInstruction(int instruction) {
		mInstruction = instruction;
	}
	
	public int getTakeway() {
		return mTakeway;
	}
	
	public void setTakeway(int takeway) {
		mTakeway = takeway;
	}
	
	public long getRefillRemindTime() {
		return mRefillRemindTime;
	}
	
	public void setRefillRemindTime(long refillRemindTime) {
		mRefillRemindTime = refillRemindTime;
	}
	
	public boolean isRefillSwitch() {
		return mRefillSwitch;
	}

	public void setRefillSwitch(boolean refillSwitch) {
		this.mRefillSwitch = refillSwitch;
	}

	/**
	 * Copies every field one by one. Strings come through the null-safe getters, so a null becomes
	 * "". The two lists are taken as the same objects, not as copies, so editing either list
	 * afterwards changes both records.
	 */
	public void copy(MedicationEntity medicaiton) {
		mId          = medicaiton.getId();
		mPatientId   = medicaiton.getPatientId();
		mName        = medicaiton.getName(); 
		mType        = medicaiton.getType(); 
		mColor       = medicaiton.getColor(); 
		mAlertSwitch = medicaiton.isAlertSwitch();
		mSoundType   = medicaiton.getSoundType();
		mUnit        = medicaiton.getUnit();
		mDoctor      = medicaiton.getDoctor();
		mNotes       = medicaiton.getNotes();
		mInstruction = medicaiton.getInstruction();
		mTakeway     = medicaiton.getTakeway();
		mTotal       = medicaiton.getTotal();
		mLeft        = medicaiton.getLeft();
		mRefillRemindTime = medicaiton.getRefillRemindTime();
		mRefillSwitch = medicaiton.isRefillSwitch();
		mStartDay    = medicaiton.getStartDay();
		mInterval    = medicaiton.getInterval(); 
		mIntervalExtra = medicaiton.getIntervalExtra();  
		mTimeSchedules = medicaiton.getTimeSchedules();
		mDuring      = medicaiton.getDuring();
		mDuringExtra = medicaiton.getDuringExtra();
		mCount       = medicaiton.getCount();  		
	}
	
	/**
	 * True only when every field except mTotal matches. Lists are compared through their string
	 * forms, so order matters: [1, 3] and [3, 1] differ. Doubles such as mLeft and mCount are
	 * compared with ==. This object's strings are read directly but the other's through getters,
	 * so a null name, doctor or notes set on this object throws NullPointerException.
	 */
	public boolean equalsMedication(MedicationEntity medicaiton) {
		if (mId == medicaiton.getId() 
		&& mPatientId == medicaiton.getPatientId() 
		&& mName.equals(medicaiton.getName())
		&& mType == medicaiton.getType()
		&& mColor == medicaiton.getColor()
		&& mAlertSwitch == medicaiton.isAlertSwitch()
		&& mSoundType == medicaiton.getSoundType()
		&& mUnit == medicaiton.getUnit()
		&& mDoctor.equals(medicaiton.getDoctor())
		&& mInstruction == medicaiton.getInstruction()
		&& mTakeway == medicaiton.getTakeway()
		&& mRefillSwitch == medicaiton.isRefillSwitch()
		&& mRefillRemindTime == medicaiton.getRefillRemindTime()
		&& mNotes.equals(medicaiton.getNotes()) 
		&& mLeft == medicaiton.getLeft()
		&& mStartDay == medicaiton.getStartDay()
		&& mInterval == medicaiton.getInterval() 
		&& getIntervalExtraString().equals(medicaiton.getIntervalExtraString()) 
		&& getTimeSchedulesJson().equals(medicaiton.getTimeSchedulesJson()) 
		&& mDuring == medicaiton.getDuring()
		&& mDuringExtra == medicaiton.getDuringExtra()
		&& mCount == medicaiton.getCount()  ) {
			return true;
		}
		return false;
	}
	
	/**
	 * Compares fewer fields than equalsMedication: it leaves out the id, patient id, alert switch,
	 * sound type, total and both refill settings. It keeps the medicine's description, the stock
	 * left and its schedule. The same null rule applies to this object's strings.
	 */
	public boolean equalsMedicationAlert(MedicationEntity medicaiton) {
		if (mName.equals(medicaiton.getName())
		&& mType == medicaiton.getType()
		&& mColor == medicaiton.getColor()
		&& mUnit == medicaiton.getUnit()
		&& mLeft == medicaiton.getLeft()
		&& mStartDay == medicaiton.getStartDay()
		&& mInterval == medicaiton.getInterval() 
		&& mNotes.equals(medicaiton.getNotes())
		&& mDoctor.equals(medicaiton.getDoctor())
		&& mInstruction == medicaiton.getInstruction()
		&& mTakeway == medicaiton.getTakeway()
		&& getIntervalExtraString().equals(medicaiton.getIntervalExtraString()) 
		&& getTimeSchedulesJson().equals(medicaiton.getTimeSchedulesJson()) 
		&& mDuring == medicaiton.getDuring()
		&& mDuringExtra == medicaiton.getDuringExtra()
		&& mCount == medicaiton.getCount()) {
			return true;
		}
		return false;
	}		
	
}
