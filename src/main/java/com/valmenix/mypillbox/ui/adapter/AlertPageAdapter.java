/*
 * A ViewPager adapter that builds one page per day of one patient's alert rows. instantiateItem
 * turns the page position into a day, getDayAlerts fetches that day's list from the GlobalManager
 * cache or from the medication and alert tables, and getAlertView inflates a row per alert and
 * wires its click. Pages are not recycled: each instantiateItem inflates a fresh view, adds it to
 * the container and returns it as its own key, which isViewFromObject and destroyItem rely on.
 */
package com.valmenix.mypillbox.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.database.AlertSet;
import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.activity.AlertDetailActivity;
import com.valmenix.mypillbox.util.normal.NormalUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.text.DecimalFormat;
import java.util.List;

/**
 * One page per day around mDayTime: page 30 is that day, page p shows mDayTime + (p - 30) days.
 * A page lists the day's as-needed medications first, then its scheduled alerts.
 */
public class AlertPageAdapter extends PagerAdapter {
	/**
	 * 30 days before, the centre day and 30 days after; the -30 offset in instantiateItem assumes
	 * this count.
	 */
	private static final int PAGE_COUNT = 61;

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private PatientEntity mPatient;
	/**
	 * Centre day for page 30; getXDayTimestamp reduces it to local midnight, so any time within
	 * that day gives the same pages.
	 */
	private long mDayTime;

	public AlertPageAdapter(Context context, PatientEntity patient, long dayTime) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mPatient = patient;
		mDayTime = dayTime;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view itself is the key returned by instantiateItem.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = mLayoutInflater.inflate(R.layout.item_alert_day, null);
		// Example: position 29 gives midnight of the day before mDayTime, and position 60 gives
		// midnight 30 days after it.
		long day = TimeUtil.getXDayTimestamp(mDayTime, position - 30);
		List<AlertEntity> alerts = getDayAlerts(day);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll);
		for (AlertEntity alert : alerts) {
			ll.addView(getAlertView(alert));
		}
		// The empty-state text shows only when the day has no rows at all.
		v.findViewById(R.id.tv_empty).setVisibility(alerts.size() > 0 ? View.GONE : View.VISIBLE);
		container.addView(v);
		return v;
	}

	/**
	 * Uses the list that PrepareDataTask cached for the day, else reads it the same way.
	 */
	private List<AlertEntity> getDayAlerts(long day) {
		// The key joins patient id, the day as yyyyMMdd and ",today", so patient 3 looks up a key
		// of the form 3,<yyyyMMdd>,today.
		List<AlertEntity> alerts = GlobalManager.getCache(mPatient.getId() + ","
				+ TimeUtil.getStringByStamp(day, "yyyyMMdd") + ",today");
		if (alerts == null) {
			// As-needed entries come first and the day's scheduled alerts are appended after them,
			// which gives the page its order.
			alerts = MedicationSet.getAsNeededAlerts(mContext, mPatient, day);
			alerts.addAll(AlertSet.getDayAlertsByPatientId(mContext, mPatient.getId(), day));
		}
		return alerts;
	}

	private View getAlertView(final AlertEntity item) {
		// As-needed rows use their own layout and get only the icon and the name; time, amount and
		// status are filled only for scheduled alerts.
		View v = mLayoutInflater.inflate(item.isAsNeeded() ? R.layout.item_as_needed : R.layout.item_alert, null);
		ImageView ivMedication = (ImageView) v.findViewById(R.id.iv_medication);
		ivMedication.setImageResource(PillboxManager.getForeground(item.getColor(), item.getType()));
		TextView tv = (TextView) v.findViewById(R.id.tv_name);
		tv.setText(item.getName());

		if (!item.isAsNeeded()) {
			tv = (TextView) v.findViewById(R.id.tv_time);
			tv.setText(TimeUtil.getStringByStamp(item.getActualTime(), ShareManager.getTimeFormat(mContext)));

			String[] units = mContext.getResources().getStringArray(R.array.add_medication_units);
			// Drops trailing zeros and keeps at most two decimals, so 1.0 shows as "1" and 0.25 as
			// "0.25"; getUnit then indexes the unit names.
			DecimalFormat fnum = new DecimalFormat("##0.##");
			// A taken dose shows the amount actually taken, any other the planned amount.
			double count = item.isCheck() && item.getStatus() == AlertEntity.STATUS_TAKEN ? item.getActualCount() : item.getCount();
			tv = (TextView) v.findViewById(R.id.tv_count);
			tv.setText(fnum.format(count) + units[item.getUnit()]);

			tv = (TextView) v.findViewById(R.id.tv_status);
			// A negative status counts as unchecked; otherwise the status indexes the alert_status
			// array.
			if (item.isCheck() && item.getStatus() >= 0) {
				tv.setText(mContext.getResources().getStringArray(R.array.alert_status)[item.getStatus()]);
			} else {
				tv.setText(R.string.history_not_check_prompt);
			}
		}

		v.findViewById(R.id.rl_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// As in HistoryAdapter: alerts two days ahead or later only show a toast.
				long time = TimeUtil.getXDayTimestamp(System.currentTimeMillis(), 2);
				if (item.getTimeDay() >= time) {
					NormalUtil.showToast(mContext, R.string.alert_prompt);
				} else if (!item.isCheck() && item.getLeft() < item.getCount() && !item.isDelete()) {
					showNotEnoughDialog(item);
				} else {
					Intent intent = new Intent(mContext, AlertDetailActivity.class);
					// The whole alert goes to the detail screen as an extra under this key.
					intent.putExtra("extra_alert", item);
					mContext.startActivity(intent);
				}
			}
		});
		return v;
	}

	private void showNotEnoughDialog(AlertEntity item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.alert_not_enough_title);
		builder.setMessage(mContext.getString(R.string.alert_not_enough_prompt, item.getName()));
		// A null listener lets the button simply close the dialog.
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}
}
