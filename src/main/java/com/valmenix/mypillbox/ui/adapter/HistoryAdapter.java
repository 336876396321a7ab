/*
 * Lists a patient's history alerts in a ListView, one row per alert, using a recycled ViewHolder.
 * Rows in the same minute as the row above hide their time label, so the list is expected in time
 * order. A row shows the dose, status, feel and note for checked alerts and a not-checked prompt
 * otherwise. Tapping a row shows a toast for alerts two or more days ahead, a not-enough dialog
 * for unchecked alerts with too little medication left, or otherwise opens AlertDetailActivity
 * with the alert.
 */
package com.valmenix.mypillbox.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.activity.AlertDetailActivity;
import com.valmenix.mypillbox.util.normal.NormalUtil;
import com.valmenix.mypillbox.util.normal.StringUtil;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	private List<AlertEntity> mAlerts;
	
	public HistoryAdapter(Context context) {
		mAlerts = new ArrayList<AlertEntity>();
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setAlerts(List<AlertEntity> alerts) {
		// Keeps the caller's list itself, not a copy; getView reads it by position, so later
		// changes show on the next redraw.
		mAlerts = alerts;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mAlerts.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Only a fresh inflation builds a holder; recycled views reuse the one stored in their
		// tag.
		if(convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_history, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.ivFeel = (ImageView) convertView.findViewById(R.id.iv_feel);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tvNotes = (TextView) convertView.findViewById(R.id.tv_notes);
			holder.llNotes = (LinearLayout) convertView.findViewById(R.id.ll_notes);
			holder.ivMedication = (ImageView) convertView.findViewById(R.id.iv_medication);
			holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final AlertEntity item = mAlerts.get(position);
		boolean timeFirstItem = true;
		if(position > 0) {
			AlertEntity preItem = mAlerts.get(position - 1);
			// Times are compared in whole minutes: 60000 ms and 119999 ms both divide to 1, so the
			// second row hides its time.
			if(preItem.getActualTime()/60000 == item.getActualTime()/60000) {
				timeFirstItem = false;
			}
		}
		
		if(timeFirstItem) {
			holder.tvTime.setVisibility(View.VISIBLE);
			String format = ShareManager.getTimeFormat(mContext);// 时间格式
			holder.tvTime.setText(TimeUtil.getStringByStamp(item.getActualTime(), format));
		} else {
			// INVISIBLE keeps the time column's width, so grouped rows stay aligned under the
			// first one.
			holder.tvTime.setVisibility(View.INVISIBLE);
		}
		
		holder.tvName.setText(item.getName());
		holder.ivMedication.setImageResource(PillboxManager.getForeground(item.getColor(), item.getType()));// 根据类型和颜色获取前景图片
		String[] strs = mContext.getResources().getStringArray(R.array.add_medication_units);
		DecimalFormat fnum = new DecimalFormat("##0.##");// 格式化剂量
		double count;
		if(item.getStatus() == AlertEntity.STATUS_TAKEN) {// 若是已服用则显示实际剂量
			count = item.getActualCount();
		} else {// 否则显示计划服用剂量
			count = item.getCount();
		}
		// getUnit() is an index into the units array; DecimalFormat "##0.##" prints 1.50 as "1.5"
		// and 2.0 as "2".
		holder.tvCount.setText(fnum.format(count) + strs[item.getUnit()]);// 显示剂量信息
		// Every checked row sets background, status, feel and notes again, because a recycled view
		// may carry another row's state.
		if(item.isCheck()) {
			if(item.getStatus() == AlertEntity.STATUS_TAKEN) {
				holder.rlContent.setBackgroundResource(R.drawable.bg_list_p);
			} else if(item.getStatus() == AlertEntity.STATUS_MISSED) {
				holder.rlContent.setBackgroundResource(R.drawable.bg_missed);
			} else if(item.getStatus() == AlertEntity.STATUS_SKIP) {
				holder.rlContent.setBackgroundResource(R.drawable.bg_skipped);
			}
			strs = mContext.getResources().getStringArray(R.array.alert_status);
			// getStatus() indexes the alert_status string array, the same value the background
			// branch above tests.
			holder.tvStatus.setText(strs[item.getStatus()]);
			holder.ivFeel.setVisibility(View.VISIBLE);
			if(item.getFeel() == AlertEntity.FEEL_WORSE) {
				holder.ivFeel.setBackgroundResource(R.drawable.icon_bad);
			} else if(item.getFeel() == AlertEntity.FEEL_SAME) {
				holder.ivFeel.setBackgroundResource(R.drawable.icon_same);
			} else if(item.getFeel() == AlertEntity.FEEL_BETTER) {
				holder.ivFeel.setBackgroundResource(R.drawable.icon_better);
			} else {
				holder.ivFeel.setVisibility(View.GONE);
			}
			
			if(!StringUtil.isEmpty(item.getMemo())) {
				holder.llNotes.setVisibility(View.VISIBLE);
				holder.tvNotes.setText(item.getMemo());
			} else {
				holder.llNotes.setVisibility(View.GONE);
			}
		} else {
			// An unchecked alert has no status colour, feel icon or notes, only the prompt text.
			holder.rlContent.setBackgroundDrawable(null);
			holder.tvStatus.setText(R.string.history_not_check_prompt);
			holder.ivFeel.setVisibility(View.GONE);
			holder.tvCount.setVisibility(View.VISIBLE);
			holder.llNotes.setVisibility(View.GONE);
		}
		
		holder.rlContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Start of the day two days from now: from any time today, alerts on the day after
				// tomorrow or later get the toast.
				long time = TimeUtil.getDayTimestamp(TimeUtil.getXDayTimestamp(System.currentTimeMillis(), 2));	
				if(item.getTimeDay() >= time) {// 两天后及之后的提醒
					NormalUtil.showToast(mContext, R.string.alert_prompt);
				}else if(!item.isCheck() && item.getLeft() < item.getCount() && !item.isDelete()) {// 已删除的无需checkLeft
					showNotEnoughDialog(item);
				} else {
					Intent intent = new Intent(mContext, AlertDetailActivity.class);
					// The whole alert goes to the detail screen as an extra under "extra_alert".
					intent.putExtra("extra_alert", item);
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}
	
	public static class ViewHolder {
		public TextView tvTime;
		public TextView tvName;
		public ImageView ivFeel;
		public TextView tvStatus;
		public TextView tvCount;
		public TextView tvNotes;
		public LinearLayout llNotes;
		public ImageView ivMedication;
		public RelativeLayout rlContent;
	}
	
	/**
	 * 显示剂量不足对话框
	 */
	private void showNotEnoughDialog(AlertEntity item) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.alert_not_enough_title);
		String msg = mContext.getString(R.string.alert_not_enough_prompt, item.getName());
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}

}
