/*
 * Serializable bundle of three lists: alerts, appointments and medications. The constructor makes
 * each list empty rather than null. The setters store the caller's list itself, so later changes
 * the caller makes to that list show up here.
 */
package com.valmenix.mypillbox.data.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AllAlertEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<AlertEntity> mAlerts;
	private List<AppointEntity> mAppoints;
	private List<MedicationEntity> mMedications;

	public AllAlertEntity() {
		mAlerts = new ArrayList<AlertEntity>();
		mAppoints = new ArrayList<AppointEntity>();
		mMedications = new ArrayList<MedicationEntity>();
	}

	public List<AlertEntity> getAlerts() {
		return mAlerts;
	}

	public void setAlerts(List<AlertEntity> alerts) {
		this.mAlerts = alerts;
	}

	public List<AppointEntity> getAppoints() {
		return mAppoints;
	}

	public void setAppoints(List<AppointEntity> appoints) {
		this.mAppoints = appoints;
	}

	public List<MedicationEntity> getMedications() {
		return mMedications;
	}

	public void setMedications(List<MedicationEntity> medications) {
		this.mMedications = medications;
	}

}
