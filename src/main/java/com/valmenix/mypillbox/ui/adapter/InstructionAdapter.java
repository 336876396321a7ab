/*
 * Shows a fixed list of strings from an array resource as a single-choice list, with a check mark
 * on at most one row. The caller sets or reads the chosen index; setting it redraws the list so
 * the mark moves.
 */
package com.valmenix.mypillbox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmenix.mypillbox.R;

public class InstructionAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	
	private String[] mStrs;
	
	private int mSeletePosition = -1;// 选中项的position，-1为未选中
	
	public InstructionAdapter(Context context, int arrayId) {
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The strings are read once here; getCount and getView index this array by position.
		mStrs = context.getResources().getStringArray(arrayId);
	}
	
	public int getSeletePosition() {
		return mSeletePosition;
	}

	public void setSeletePosition(int seletePosition) {
		mSeletePosition = seletePosition;
		// Any index outside 0..length-1, such as the initial -1, leaves every check mark hidden.
		notifyDataSetChanged();// 更新选择对应的position，并更新UI
	}

	@Override
	public int getCount() {
		return mStrs.length;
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
			convertView = mLayoutInflater.inflate(R.layout.item_patient, null);
			holder.llContent = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.tvName.setText(mStrs[position]);
		// INVISIBLE keeps the check mark's space, so names stay aligned whichever row is chosen.
		holder.ivCheck.setVisibility(mSeletePosition == position ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}

	public static class ViewHolder {
		public LinearLayout llContent;
		public TextView tvName;
		public ImageView ivCheck;
	}
}
