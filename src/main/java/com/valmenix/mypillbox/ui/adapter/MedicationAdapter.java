/*
 * Shows each medication as an image in a list, one row per entry. setMedications swaps in the list
 * and redraws it. getView reuses recycled rows through a ViewHolder kept in the view tag, and
 * picks each row's background and foreground drawables from PillboxManager using the entry's type
 * and color.
 */
package com.valmenix.mypillbox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.manager.PillboxManager;

import java.util.ArrayList;
import java.util.List;

public class MedicationAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private List<MedicationEntity> mMedications = new ArrayList<MedicationEntity>();

	public MedicationAdapter(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Keeps the given list itself, not a copy, so the caller's later edits show on the next
	 * redraw; the list must not be null, since getCount calls size on it.
	 */
	public void setMedications(List<MedicationEntity> medications) {
		mMedications = medications;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mMedications.size();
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
			convertView = mLayoutInflater.inflate(R.layout.item_medication, null);

			holder.ivMedication = (ImageView) convertView.findViewById(R.id.iv_medication);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		MedicationEntity item = mMedications.get(position);
		// A background id of 0 means there is no drawable for this type, so the row gets the tran
		// color instead; setting it explicitly also replaces a background left over when the row
		// view is recycled.
		int bgResId = PillboxManager.getBackground(item.getType());
		if (bgResId == 0) {
			holder.ivMedication.setBackgroundColor(mContext.getResources().getColor(R.color.tran));
		} else {
			holder.ivMedication.setBackgroundResource(bgResId);
		}
		int foreResId = PillboxManager.getForeground(item.getColor(), item.getType());
		holder.ivMedication.setImageResource(foreResId);
		return convertView;
	}

	public static class ViewHolder {
		public ImageView ivMedication;
	}
}
