/*
 * Lists patients by name and marks the current patient with a check icon. refreshPatient loads
 * both the list and the current patient from GlobalManager; the constructor calls it once, and
 * callers call it again after a change. Taps and long presses on a row pass that row's patient to
 * the OnClickPatientListener given at construction, and they are ignored when that listener is
 * null.
 */
package com.valmenix.mypillbox.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.manager.GlobalManager;

import java.util.ArrayList;
import java.util.List;

public class PatientAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * refreshPatient replaces this in the constructor before any row is drawn; each row compares
	 * its id against this patient to decide the check mark.
	 */
	private PatientEntity mPatient = new PatientEntity();
	private List<PatientEntity> mPatients = new ArrayList<PatientEntity>();
	private OnClickPatientListener mOnClickPatientListener;

	public PatientAdapter(Context context, OnClickPatientListener onClickPatientListener) {
		mContext = context;
		mOnClickPatientListener = onClickPatientListener;
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		refreshPatient();
	}

	public void refreshPatient() {
		mPatient = GlobalManager.getPatient(mContext, false);
		mPatients = GlobalManager.getPatients(mContext);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPatients.size();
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
			convertView = mLayoutInflater.inflate(R.layout.item_patient, null);

			holder.llContent = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final PatientEntity item = mPatients.get(position);
		holder.tvName.setText(item.getName());
		// Patients are matched by id, not by reference, so the mark still lines up after both
		// objects are reloaded from GlobalManager; INVISIBLE rather than GONE keeps the icon's
		// space in every row.
		boolean isCheck = (item.getId() == mPatient.getId()) ? true : false;
		holder.ivCheck.setVisibility(isCheck ? View.VISIBLE : View.INVISIBLE);
		// Listeners are set anew on each call, so a recycled row reports the patient now at its
		// position rather than the one it first showed.
		holder.llContent.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mOnClickPatientListener != null) {
					mOnClickPatientListener.onClickPatient(item);
				}
			}
		});

		holder.llContent.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (mOnClickPatientListener != null) {
					mOnClickPatientListener.onLongClickPatient(item);
				}
				// Returning true consumes the long press, so onClickPatient does not also fire
				// when the finger lifts.
				return true;
			}
		});
		return convertView;
	}

	public static class ViewHolder {
		public ImageView ivCheck;
		public LinearLayout llContent;
		public TextView tvName;
	}

	/**
	 * Receives row taps and long presses, each with the patient bound to the pressed row.
	 */
	public interface OnClickPatientListener {
		public void onClickPatient(PatientEntity patient);

		public void onLongClickPatient(PatientEntity patient);
	}
}
