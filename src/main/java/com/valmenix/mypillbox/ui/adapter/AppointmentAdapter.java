/*
 * A list adapter for appointment rows. setAppointmentList replaces the whole list and redraws, and
 * getView fills a recycled row with date, time, name, memo and an optional alert label. Date and
 * time use the formats from the user's settings. Each bind sets a fresh click listener that sends
 * that row's appointment to AddDoctorNotesActivity for editing.
 */
package com.valmenix.mypillbox.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.AppointEntity;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.activity.AddDoctorNotesActivity;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The doctor notes list. Tapping a row opens that appointment for editing.
 */
public class AppointmentAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty so getCount works before any list is set.
	 */
	private List<AppointEntity> mAppointments = new ArrayList<AppointEntity>();

	public AppointmentAdapter(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setAppointmentList(List<AppointEntity> appointments) {
		// Keeps the passed list itself, so later changes to it show on the next redraw; it must
		// not be null, as getCount calls size on it.
		mAppointments = appointments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAppointments.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppointments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_appointment, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvNotes = (TextView) convertView.findViewById(R.id.tv_notes);
			holder.tvAlert = (TextView) convertView.findViewById(R.id.tv_alert);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listener below captures this row's appointment.
		final AppointEntity item = mAppointments.get(position);
		// Date and time come from the same timestamp, one formatted with the date pattern and one
		// with the time pattern.
		holder.tvDate.setText(TimeUtil.getStringByStamp(item.getTimestamp(), ShareManager.getDateFormat(mContext)));
		holder.tvTime.setText(TimeUtil.getStringByStamp(item.getTimestamp(), ShareManager.getTimeFormat(mContext)));
		holder.tvName.setText(item.getName());
		holder.tvNotes.setText(item.getMemo());
		// The alert text shows only while the appointment's alert is on.
		if (item.isAlertSwitch()) {
			holder.tvAlert.setVisibility(View.VISIBLE);
			// getType indexes the doctor_notes_alert_type array, so it must lie within that array.
			holder.tvAlert.setText(mContext.getResources().getStringArray(R.array.doctor_notes_alert_type)[item.getType()]);
		} else {
			// Visibility is set in both branches so a recycled row never keeps the label state of
			// the previous item.
			holder.tvAlert.setVisibility(View.GONE);
		}

		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, AddDoctorNotesActivity.class);
				// The appointment travels as an extra under the activity's own key, which is how
				// the edit screen receives it.
				intent.putExtra(AddDoctorNotesActivity.EXTRA_APPOINTMENT, item);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public TextView tvDate;
		public TextView tvTime;
		public TextView tvName;
		public TextView tvNotes;
		public TextView tvAlert;
	}
}
