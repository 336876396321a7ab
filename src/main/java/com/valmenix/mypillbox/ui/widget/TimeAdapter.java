package com.valmenix.mypillbox.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valmenix.mypillbox.R;

import java.text.DecimalFormat;

/**
 * WheelView items from mStart to mEnd inclusive, each formatted with the given DecimalFormat
 * pattern, e.g. "00" shows 5 as "05".
 */
public class TimeAdapter extends BaseAdapter {
	private Context mContext;
	private int mStart;
	private int mEnd;
	private DecimalFormat mFormat;

	public TimeAdapter(Context context, int start, int end, String pattern) {
		mContext = context;
		mStart = start;
		mEnd = end;
		mFormat = new DecimalFormat(pattern);
	}

	public void setEnd(int end) {
		mEnd = end;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mEnd - mStart + 1;
	}

	@Override
	public Object getItem(int position) {
		return mStart + position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(20);
		}
		// WheelView recolours the current item, so a recycled view is reset first.
		tv.setTextColor(mContext.getResources().getColor(R.color.black));
		tv.getPaint().setFakeBoldText(false);
		tv.setText(mFormat.format(mStart + position));
		return tv;
	}
}
