/*
 * Lists medication entries by name and turns a tap on a row into the start of adding that
 * medication. A tap stamps the entry with the current time as its start day and an id of -1, then
 * stores it in GlobalManager for the next screen. It then opens AddMedicationActivity with
 * extra_add set to true and finishes the hosting activity.
 */
package com.valmenix.mypillbox.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.ui.activity.AddMedicationActivity;

import java.util.ArrayList;
import java.util.List;

public class MedicationTempAdapter extends BaseAdapter {
	private Activity mActivity;
	private LayoutInflater mLayoutInflater;
	List<MedicationEntity> mTemps = new ArrayList<MedicationEntity>();

	public MedicationTempAdapter(Activity activity) {
		mActivity = activity;
		mLayoutInflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setMedicationTempList(List<MedicationEntity> temps) {
		mTemps = temps;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mTemps.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_med_temp, null);

			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rlTemp = (RelativeLayout) convertView.findViewById(R.id.rl_temp);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The listener is bound again on every call because a recycled row would otherwise still
		// act on the item from the position it showed before.
		final MedicationEntity item = mTemps.get(position);
		holder.rlTemp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These setters change the entry held in this adapter's list itself, so the list
				// also keeps the new start day and id.
				item.setStartDay(System.currentTimeMillis());
				item.setId(-1);
				GlobalManager.setMedication(item);
				Intent intent = new Intent(mActivity, AddMedicationActivity.class);
				intent.putExtra("extra_add", true);
				mActivity.startActivity(intent);
				mActivity.finish();
			}
		});
		
		holder.tvName.setText(item.getName());
		return convertView;
	}

	public class ViewHolder {
		public TextView tvName;
		public RelativeLayout rlTemp;
	}
}
