/*
 * Lists schedule times; checking a row shows a dose count with add and reduce buttons. The adapter
 * edits the entities of the list passed to its constructor in place, so the caller reads the
 * user's choices back from that same list. Count steps come from PillboxManager's unit value for
 * the type of the medication held in GlobalManager, which must be set before a button is pressed.
 * Each step also copies the new count to every unchecked row, and every change redraws the whole
 * list.
 */
package com.valmenix.mypillbox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.TimeScheduleEntity;
import com.valmenix.mypillbox.manager.GlobalManager;
import com.valmenix.mypillbox.manager.PillboxManager;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class TimeScheduleAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<TimeScheduleEntity> mTimeScheduleList = new ArrayList<TimeScheduleEntity>();

	public TimeScheduleAdapter(Context context, List<TimeScheduleEntity> timeScheduleList) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mTimeScheduleList = timeScheduleList;
	}

	@Override
	public int getCount() {
		return mTimeScheduleList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_time_schedule, null);

			holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.llCount = (LinearLayout) convertView.findViewById(R.id.ll_count);
			holder.ivAdd = (ImageView) convertView.findViewById(R.id.iv_add);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			holder.ivReduce = (ImageView) convertView.findViewById(R.id.iv_reduce);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final TimeScheduleEntity item = mTimeScheduleList.get(position);
		holder.ivCheck.setVisibility(item.isCheck() ? View.VISIBLE : View.INVISIBLE);
		holder.tvTime.setText(PillboxManager.getTimeScheduleTime(mContext, item.getTime2()));
		holder.tvTime.setTextColor(mContext.getResources().getColor(item.isCheck() ? R.color.red : R.color.black));
		// The count controls show only on checked rows; INVISIBLE keeps their space in the row
		// while hidden.
		holder.llCount.setVisibility(item.isCheck() ? View.VISIBLE : View.INVISIBLE);
		// The pattern drops trailing zeros and keeps at most two decimals, so 2.0 shows as 2 and
		// 0.5 as 0.5.
		DecimalFormat fnum = new DecimalFormat("##0.##");
		holder.tvCount.setText(""+ fnum.format(item.getCount()));
		holder.ivAdd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int appearance = GlobalManager.getMedication().getType();
				item.setCount(item.getCount() +  PillboxManager.getUnitValue(appearance));
				// Unchecked rows take the new count, so a row checked later starts from the last
				// edited value; rows already checked keep their own counts.
				for(int i=0;i<mTimeScheduleList.size();i++) {
					TimeScheduleEntity item2 = mTimeScheduleList.get(i);
					if (!item2.isCheck()) {
						item2.setCount(item.getCount());
					}
				}
				notifyDataSetChanged();
			}
		});
		
		holder.ivReduce.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int appearance = GlobalManager.getMedication().getType();
				// Subtracts one unit only while the result stays above zero, otherwise sets the
				// count to one unit; with a unit of 0.5, 1.0 becomes 0.5 and 0.5 stays 0.5.
				item.setCount(((item.getCount() - PillboxManager.getUnitValue(appearance)) > 0) ? item.getCount() - PillboxManager.getUnitValue(appearance) :  PillboxManager.getUnitValue(appearance));
				for(int i=0;i<mTimeScheduleList.size();i++) {
					TimeScheduleEntity item2 = mTimeScheduleList.get(i);
					if (!item2.isCheck()) {
						item2.setCount(item.getCount());
					}
				}
				notifyDataSetChanged();
			}
		});
		
		holder.rlContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the flag flips here; notifyDataSetChanged then redraws this row's check
				// icon, time color and count controls.
				item.setCheck(!item.isCheck());
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public ImageView ivAdd;
		public ImageView ivCheck;
		public ImageView ivReduce;
		public LinearLayout llCount;
		public TextView tvCount;
		public TextView tvTime;
		public RelativeLayout rlContent;
	}
}
