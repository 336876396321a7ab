/*
 * Lists the home screen's alerts with a status icon, name, dose and medication image, grouping
 * alerts of the same minute under one time label. Tapping the status icon marks the alert taken if
 * enough medication is left (or it is already checked or deleted). It then updates every listed
 * alert of the same medication, redraws, and starts a background UpdateAlertTask. Tapping the row
 * body opens AlertDetailActivity or shows the same not-enough dialog.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.asynctask.UpdateAlertTask;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.manager.PillboxManager;
import com.valmenix.mypillbox.manager.ShareManager;
import com.valmenix.mypillbox.ui.activity.AlertDetailActivity;
import com.valmenix.mypillbox.util.normal.TimeUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private List<AlertEntity> mAlerts;
	
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	
	public HomeAdapter(Context context) {
		mAlerts = new ArrayList<AlertEntity>();
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setAlerts(List<AlertEntity> alerts) {
		// The given list is kept by reference; updateAlertStatus changes its entities in place, so
		// the caller sees those changes too.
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_home_alert, null);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
			holder.tvLeft = (TextView) convertView.findViewById(R.id.tv_left);
			holder.ivMedication = (ImageView) convertView.findViewById(R.id.iv_medication);
			holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final AlertEntity item = mAlerts.get(position);
		boolean showTime = true;
		if(position > 0) {
			AlertEntity preItem = mAlerts.get(position - 1);
			// Same-minute test as in the history list: a row whose actual time divides by 60000 to
			// the same value as the row above hides its time.
			if(preItem.getActualTime()/60000 == item.getActualTime()/60000) {
				showTime = false;
			}
		} 
		// GONE collapses the time label, so grouped rows sit directly under the first row of their
		// minute.
		holder.tvTime.setVisibility(showTime ? View.VISIBLE : View.GONE);
		if(showTime) {// 找到每一个时间段第一个要显示的，显示时间
			String format = ShareManager.getTimeFormat(mContext);// 获取时间格式
			holder.tvTime.setText(TimeUtil.getStringByStamp(item.getActualTime(), format));
		}
		
		// Set on every bind because convertView may come from another row.
		holder.ivStatus.setImageResource(item.isCheck() ? R.drawable.icon_taken : R.drawable.icon_untaken);
		holder.rlContent.setBackgroundResource(item.isCheck() ? R.drawable.bg_list_p : R.drawable.bg_list);
		holder.tvName.setText(item.getName());
		// When what is left is below one dose, the not-enough label replaces the dose text; for
		// example left 1 and count 2 shows the warning.
		if(item.getLeft() < item.getCount()) {
			holder.tvLeft.setVisibility(View.VISIBLE);// 显示剂量不足图标
			holder.tvStatus.setVisibility(View.INVISIBLE);// 隐藏状态信息
			holder.tvLeft.setText(R.string.alert_not_enough);
		} else {
			holder.tvLeft.setVisibility(View.INVISIBLE);// 隐藏剂量不足图标
			holder.tvStatus.setVisibility(View.VISIBLE);// 显示状态信息
			DecimalFormat fnum = new DecimalFormat("##0.##");// 格式化剂量
			String[] units = mContext.getResources().getStringArray(R.array.add_medication_units);
			holder.tvStatus.setText(fnum.format(item.getCount()) + units[item.getUnit()]);
		}
		holder.ivMedication.setImageResource(PillboxManager.getForeground(item.getColor(), item.getType()));// 根据类型和颜色获取前景图片
		holder.ivStatus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The listener captures this row's alert, so a recycled view always updates the
				// entity it was last bound to.
				updateAlertStatus(item);// 点击状态图标触发状态更新事件
			}
		});
		holder.rlContent.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checked or deleted alerts open the detail screen even when the remaining amount
				// is below one dose.
				if(!item.isCheck() && item.getLeft() < item.getCount() && !item.isDelete()) {// 待服用但是剂量不足，显示剂量不足提示
					showNotEnoughDialog(item);
				} else {
					Intent intent = new Intent(mContext, AlertDetailActivity.class);
					intent.putExtra("extra_alert", item);// 将alert传递至alertDetailActivity
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView tvTime;
		public ImageView ivStatus;
		public TextView tvName;
		public TextView tvStatus;
		public TextView tvLeft;
		public ImageView ivMedication;
		public RelativeLayout rlContent;
	}
	
	public void updateAlertStatus(AlertEntity alert) {
		// The update is allowed when the alert is already checked, enough remains for one dose, or
		// the alert is deleted; otherwise only the dialog appears.
		if(alert.isCheck() || alert.getLeft() >= alert.getCount() || alert.isDelete()) {// 符合剂量要求，可以进行更新服药状态操作
			alert.setCheck(true);
			alert.setStatus(AlertEntity.STATUS_TAKEN);
			// Keeps the alert's scheduled day from getTimeDay2 but takes the hour and minute from
			// the current clock.
			long time = TimeUtil.getTimestamp(PillboxManager.getTimestampByTimeday2(alert.getTimeDay2()), 
					TimeUtil.getHourOfDay(System.currentTimeMillis()), TimeUtil.getMinute(System.currentTimeMillis()));// 更新为实际服用时间（当前系统时间）
			alert.setActualTime(time);
			// Left 10 and actual count 2 give 8.
			alert.setLeft(alert.getLeft() - alert.getActualCount());// 当前剂量 - 实际服用剂量
			
			// Every listed alert with the same medication id gets the new remaining amount, so all
			// its rows agree on the warning state.
			for(int i = 0; i < mAlerts.size(); i++) {
				AlertEntity item = mAlerts.get(i);
				if(alert.getMedicationId() == item.getMedicationId()) {// 与当前被更改alert是同一种药，同步剩余剂量
					item.setLeft(alert.getLeft());
				}
			}
			
			// The list redraws before the background task starts, so the row shows as taken at
			// once; the task gets the same changed entity.
			notifyDataSetChanged();
			UpdateAlertTask task = new UpdateAlertTask(mContext, alert);
			task.start();
		} else {// 剂量信息不足时提示
			showNotEnoughDialog(alert);
		}
	}
	
	/**
	 * 显示剂量不足对话框
	 */
	private void showNotEnoughDialog(AlertEntity alert) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.alert_not_enough_title);
		String msg = mContext.getString(R.string.alert_not_enough_prompt, alert.getName());
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}
}
