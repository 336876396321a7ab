/*
 * A gallery adapter that shows each medication look as an image with an optional background
 * drawable, tinted by the colour passed to setColor. Rows are recycled through a ViewHolder. On
 * every bind the image gets a click handler that moves the gallery selection to that row. When the
 * row is already selected, the handler calls the OnNextItemListener so the owner can advance.
 */
package com.valmenix.mypillbox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.manager.PillboxManager;

/**
 * The gallery of medication looks, one per row of PillboxManager.mAppearances, drawn in the
 * current colour. The position is the item id, which is the appearance index.
 */
public class AppearanceAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Passed to PillboxManager.getForeground with each position; setColor redraws every row
	 * through notifyDataSetChanged.
	 */
	private int mColor;
	private OnNextItemListener mOnNextItemListener;

	public interface OnNextItemListener {
		void nextItem();
	}

	public AppearanceAdapter(Context context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setColor(int color) {
		mColor = color;
		notifyDataSetChanged();
	}

	public void setOnNextItemListener(OnNextItemListener onNextItemListener) {
		mOnNextItemListener = onNextItemListener;
	}

	@Override
	public int getCount() {
		return PillboxManager.mAppearances.length;
	}

	@Override
	public Object getItem(int position) {
		// Callers work only with positions, so there is no item object.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_appearance, null);
			holder.ivAppearance = (ImageView) convertView.findViewById(R.id.iv_appearance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		int bgResId = PillboxManager.getBackground(position);
		// A zero resource id means the look has no background; setting the transparent colour also
		// clears a background left on a recycled view.
		if (bgResId == 0) {
			holder.ivAppearance.setBackgroundColor(mContext.getResources().getColor(R.color.tran));
		} else {
			holder.ivAppearance.setBackgroundResource(bgResId);
		}
		holder.ivAppearance.setImageResource(PillboxManager.getForeground(mColor, position));

		// Captured for the click handler, which compares the gallery's selection with this row's
		// position.
		final ViewGroup gallery = parent;
		// The handler is set again on each bind so a recycled view acts for its new position; a
		// parent that is not an AdapterView always takes the listener branch, and with no listener
		// set that tap does nothing.
		holder.ivAppearance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the shown look steps to the next one; tapping a side one selects it.
				if (gallery instanceof AdapterView
						&& ((AdapterView<?>) gallery).getSelectedItemPosition() != position) {
					((AdapterView<?>) gallery).setSelection(position);
				} else if (mOnNextItemListener != null) {
					mOnNextItemListener.nextItem();
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public ImageView ivAppearance;
	}
}
