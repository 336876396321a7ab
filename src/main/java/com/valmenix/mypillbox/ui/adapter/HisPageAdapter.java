/*
 * Shows medication history as a month calendar, one pager page per month, around the month of the
 * "today" timestamp passed in. Each page loads the patient's alerts for its month, from a cache or
 * else the database. It sorts them by actual time, folds them into one summary per day, and paints
 * a 6-by-7 grid of DayView cells with check, feel and note marks. Tapping a day stores it as the
 * selected timestamp, calls the listener, and moves the highlight across every page the pager
 * holds.
 */
package com.valmenix.mypillbox.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.HistoryCellEntity;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.ui.widget.DayView;
import com.valmenix.mypillbox.util.normal.NormalUtil;
import com.valmenix.mypillbox.util.normal.StringUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HisPageAdapter extends PagerAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	
	private long mTodayTimestamp;// 当前时间的时间戳
	private long mCheckTimestamp;// 选中的时间戳
	
	private OnCheckDayListener mOnCheckDayListener;// 点击日期的回调接口

	public HisPageAdapter(Context context, long todayTimestamp) {
		mContext = context;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTodayTimestamp = todayTimestamp;
		// Selection starts on today, so the first pages drawn highlight the current day until the
		// user taps another.
		mCheckTimestamp = mTodayTimestamp;
	}

	public long getCheckTimestamp() {
		return mCheckTimestamp;
	}
	
	public void setOnCheckDayListener(OnCheckDayListener onCheckDayListener) {
		mOnCheckDayListener = onCheckDayListener;
	}

	@Override
	public int getCount() {
		// instantiateItem maps positions 0 to 120 to month offsets -61 to 59, so position 61 is
		// today's month.
		return 121;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated page view itself as the key object, so identity
		// comparison is enough.
		return view == object;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View v = (View) object;
		container.removeView(v);
	}
	
	@Override
	public int getItemPosition(Object object){
		// POSITION_NONE makes the pager drop and rebuild every page on notifyDataSetChanged, so a
		// data change redraws all months.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public Object instantiateItem(final ViewGroup container, int position) {
		// Position 60 gives offset -1 (the previous month) and position 62 gives +1 (the next
		// month).
		final long timestamp = TimeUtil.getXMonthTimestamp(mTodayTimestamp, position - 61);// 需要显示的月份对应的timestamp
		final View v = mInflater.inflate(R.layout.item_alert_his, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_month);
		String month = TimeUtil.getStringByStamp(timestamp, "MMMMM yyyy");// 月份信息
		tv.setText(month);
		
		// 修改item宽度，使其全屏
		final int itemWidth = NormalUtil.getScreenWidth(mContext) / 7;
		final LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll_prompt);
		// Header labels come from getWeekString(1..7), with 1 as "Su", so columns run Sunday first
		// like the date grid below.
		for(int i = 0; i < 7; i++) {
			TextView tv1 = (TextView) ll.getChildAt(i);
			tv1.setText(getWeekString(i + 1));
		}
		
		int dayCount = TimeUtil.getDayCount(timestamp);// 获取当月总天数
		long startTime = TimeUtil.getMonthDay(timestamp, 1);// 获取当月第一天的时间戳
		final long endTime = TimeUtil.getXDayTimestamp(startTime, dayCount -1);// 获取当月最后一天的时间戳
		
		PatientEntity patient = GlobalManager.getPatient(mContext, false);
		// The key combines patient id, the page's year-month and a fixed suffix, so each patient
		// and month has its own entry.
		String key = patient.getId() + "," + TimeUtil.getStringByStamp(timestamp, "yyyyMM") + ",history";
		List<AlertEntity> alerts = GlobalManager.getCache(key);// 先尝试从缓存中获取数据
		if(alerts == null) {
			alerts = AlertSet.getAlertsForHistory(mContext, patient.getId(), startTime, endTime);// 再尝试从数据库中查询
		}
		// Ascending order lets the folding loop below see alerts in time order, so a later feel
		// overwrites an earlier one.
		Collections.sort(alerts, new CompareAlert());// 按item时间先后排序
		
		// Keys are day-of-month numbers as strings, for example "7", and match the day strings
		// looked up when painting cells.
		final Map<String, HistoryCellEntity> map = new HashMap<String, HistoryCellEntity>();// 存储当月每一天的情况
		for(int i = 0; i < alerts.size(); i++) {
			AlertEntity item = alerts.get(i);
			long actTime = item.getActualTime();
			int day = TimeUtil.getDay(actTime);// 根据alert所在时间获取对应日期
			if(!map.containsKey(day + "")) {// 若map没有对应的天，添加
				HistoryCellEntity hisCell = new HistoryCellEntity();
				map.put(day + "", hisCell);
			}
			HistoryCellEntity hisCell = map.get(day + "");// 根据日期从map中获取对应的cell对象
			// A negative feel counts as unset and is skipped, so the day keeps the feel of its
			// latest alert that has one.
			if(item.getFeel() >= 0) {
				hisCell.setFeel(item.getFeel());
			}
			if(!StringUtil.isEmpty(item.getMemo())) {
				hisCell.setHasNote(true);
			}
			// Any unchecked alert on the day clears the all-checked flag, and nothing in this loop
			// sets it back.
			if(!item.isCheck()) {
				hisCell.setAllCheck(false);
			}
		}
		
		final LinearLayout ll1 = (LinearLayout) v.findViewById(R.id.ll_date);
		// Number of empty leading cells: if getWeekDay gives 4 for the first of the month,
		// interval is 3 and day 1 lands in cell 3.
		final int interval = TimeUtil.getWeekDay(startTime) - 1;
		// 42 cells are six rows of seven; i / 7 picks the row layout and i % 7 the cell within it.
		for(int i = 0; i < 42; i++) {
			LinearLayout line = (LinearLayout) ll1.getChildAt(i / 7);// 从外到内，先获取指定行的layout
			final DayView cell = (DayView) line.getChildAt(i % 7);// dayView为这一行的第几个单元
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(itemWidth, (int) (itemWidth * 0.8));// 一行有7个item，设置item的宽度为全屏宽度的1/7，高度为宽度的0.8倍
			cell.setLayoutParams(lp);
			// With interval 3 and 31 days, cells 3 to 33 hold days 1 to 31 and the rest are
			// blanked.
			if(i >= interval && i < dayCount + interval) {
				final int day = i - interval + 1;
				cell.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Built from this page's month timestamp and the captured day, so the
						// selection lands in the month shown on this page.
						mCheckTimestamp = TimeUtil.getMonthDay(timestamp, day);
						if(mOnCheckDayListener != null) {
							mOnCheckDayListener.checkDay();
						}
						// Passing the pager container, not this page, lets clearCheck reset
						// highlights on neighbouring pages as well.
						refreshCheck(container, cell);
					}
				});
				// Day, month and year must all match, because the same day number appears on every
				// page.
				if(TimeUtil.getDay(mCheckTimestamp) == day && TimeUtil.getMonth(mCheckTimestamp) == TimeUtil.getMonth(timestamp) && TimeUtil.getYear(mCheckTimestamp) == TimeUtil.getYear(timestamp)) {// 这一天是需要选中的日期
					// The "today" tag lets clearCheck restore the today background when the
					// selection moves away.
					if(position == 61 && day == TimeUtil.getDay(mTodayTimestamp)) {// 如果要显示当前自然月，并且与当前时间是同一天
						cell.setTag("today");// 设置为today
					}
					cell.setBackgroundResource(R.drawable.calendar_pressed);
				} else if(position == 61 && day == TimeUtil.getDay(mTodayTimestamp)) {// 当前时间
					cell.setTag("today");
					cell.setBackgroundResource(R.drawable.calendar_today);
				}
				cell.setText(day + "");// 设置显示的天的信息
				
				HistoryCellEntity hisCell = map.get(day + "");
				if(hisCell != null) {
					// 2 when every alert of the day is checked, otherwise 1; days with no alerts
					// keep the DayView's defaults.
					cell.setCheckStatus(hisCell.isAllCheck() ? 2 : 1);
					cell.setFeel(hisCell.getFeel());
					cell.setNote(hisCell.isHasNote());
				}
			} else {
				// INVISIBLE keeps the cell's space so the grid stays aligned.
				cell.setVisibility(View.INVISIBLE);
			}
		}
		container.addView(v);
		return v;
	}
	
	/**
	 * 刷新选中状态
	 * @param vg
	 * @param cell
	 */
	private void refreshCheck(ViewGroup vg, DayView cell) {
		// Clearing first, then painting the tapped cell, leaves exactly one pressed cell among the
		// pages visited.
		clearCheck(vg);
		cell.setBackgroundResource(R.drawable.calendar_pressed);
	}
	
	/**
	 * 清除ViewGroup下的所有子控件的选中状态
	 * @param vg viewGroup
	 */
	private void clearCheck(ViewGroup vg) {
		// Walks nested layouts recursively; DayViews tagged "today" get the today background back
		// and all others lose theirs.
		for(int i = 0; i < vg.getChildCount(); i++) {
			View item = vg.getChildAt(i);
			if(item instanceof ViewGroup) {
				clearCheck((ViewGroup) item);
			} else if(item instanceof DayView) {
				if("today".equals(item.getTag())) {
					item.setBackgroundResource(R.drawable.calendar_today);
				} else {
					item.setBackgroundDrawable(null);
				}
			}
		}
	}
	
	/**
	 * 获取星期的字符串表示
	 * @param index 星期对应的数字
	 * @return 星期的字符串表示
	 */
	private String getWeekString(int index) {
		String weekString = "";// 1为周日，2为周一，以此类推
		switch (index) {
		case 1:
			weekString = "Su";
			break;
		case 2:
			weekString = "Mo";
			break;
		case 3:
			weekString = "Tu";
			break;
		case 4:
			weekString = "We";
			break;
		case 5:
			weekString = "Th";
			break;
		case 6:
			weekString = "Fr";
			break;
		case 7:
			weekString = "Sa";
			break;
		case 8:
			weekString = "Su";
			break;
		default:
			break;
		}
		return weekString;
	}
	
	private class CompareAlert implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			AlertEntity a = (AlertEntity) lhs;
			AlertEntity b = (AlertEntity) rhs;
			// Comparing explicitly, rather than subtracting, avoids cutting a long difference down
			// to an int.
			return a.getActualTime() < b.getActualTime() ? -1 : (a.getActualTime() > b.getActualTime() ? 1 : 0);// 按时间由小到大排序
		}
	}

	public interface OnCheckDayListener {
		public void checkDay();
	}
}
