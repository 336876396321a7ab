/*
 * Holds process-wide state in one lazily created singleton: the selected patient, the patient and
 * medication lists, the medication being edited, and a string-keyed cache of alert lists. Patient
 * methods go through PatientSet and keep the selection in ShareManager; getPatient rebuilds the
 * cache, falls back to the first patient when the saved selection is missing, and creates a
 * default patient if the table is empty. Medication methods write through MedicationSet, reload
 * the cached list for the current patient, start a background alert task and broadcast
 * ACTION_MEDICATION_CHANGED. updateMedication depends on setMedicationUpdateSource having stored
 * the unedited medication first.
 */
package com.valmenix.mypillbox.manager;

import android.content.Context;
import android.content.Intent;

import com.valmenix.mypillbox.R;
import com.valmenix.mypillbox.asynctask.CreateMedicationAlertTask;
import com.valmenix.mypillbox.asynctask.DeleteMedicationTask;
import com.valmenix.mypillbox.asynctask.UpdateMedicationAlertTask;
import com.valmenix.mypillbox.data.database.AppointmentSet;
import com.valmenix.mypillbox.data.database.MedicationSet;
import com.valmenix.mypillbox.data.database.PatientSet;
import com.valmenix.mypillbox.data.entity.AlertEntity;
import com.valmenix.mypillbox.data.entity.MedicationEntity;
import com.valmenix.mypillbox.data.entity.PatientEntity;
import com.valmenix.mypillbox.util.manager.BroadcastManager;
import com.valmenix.mypillbox.util.normal.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 
*Description:
*	the global manager to manage all the global value.
*/
public class GlobalManager{

	/**
	 * Created on the first getInstance call and cleared by destory; every static accessor below
	 * goes through it.
	 */
	private static GlobalManager mInstance = null;
	/**
	 * Selected patient; null until getPatient loads it, and reset whenever getPatient is called
	 * with bget true.
	 */
	private PatientEntity mPatient;
	/**
	 * Patient list from the database; getPatient, getPatients and addPatient reload it.
	 */
	private List<PatientEntity> mPatients;
	/**
	 * Medication handed between callers through getMedication and setMedication; nothing here
	 * loads it.
	 */
	private MedicationEntity mMedication;
	/**
	 * Medications of the selected patient, reloaded after every add, delete or changed update.
	 */
	private List<MedicationEntity> mMedications;
	/** 
	* global medication object that used for update medication
	* information, and it is different from mMedication.
	*/
	private MedicationEntity mMedicationUpdateSource;
	// cached alerts lists, by key
	private Map<String, List<AlertEntity>> mAlerts;

	/** 
	* <p>Description: singleton mode</p> 
	*/  
	public synchronized static GlobalManager getInstance()
	{
		if(null == mInstance)
			mInstance = new GlobalManager();
		return mInstance;
	}

	public static void destory()
	{
		if(null != mInstance)
			mInstance = null;
	}

	/**
	 * Only the alert cache is created here; the other fields stay null until loaded.
	 */
	private GlobalManager()
	{
		mAlerts = new HashMap<String, List<AlertEntity>>();
	}

	/** 
	* <p>Description: get the current patient object, if global
	* 	object is null, get from database, if db is null, insert a
	* 	patient and get from db.</p> 
	* @param context
	* @param bget get from database
	* @return patient
	*/  
	public static PatientEntity getPatient(Context context, boolean bget)
	{
		GlobalManager instance = GlobalManager.getInstance();

		// bget drops the cached patient so the code below rereads the list and the selection.
		if(bget)
		{
			instance.mPatient = null;
		}

		if (null != instance.mPatient)
		{
			return instance.mPatient;
		}
		else
		{
			if (null != context)
			{
				instance.mPatients = PatientSet.getPatients(context);
				// An empty table gets one patient with the default name string, then the list is
				// read again so the new row comes back with its id.
				if(instance.mPatients.size()<=0)
				{
					PatientEntity patient = new PatientEntity();
					patient.setName(context.getString(R.string.patient_default_name));
					PatientSet.insertPatient(context, patient);
					instance.mPatients = PatientSet.getPatients(context);
				}
				if(instance.mPatients == null || instance.mPatients.size()<=0)
				{
					return null;
				}
				// Selection example: saved id 7 with patients 3 and 5 picks 3 and saves 3; a saved
				// id of -1 or 0 also picks the first patient.
				int selectId = ShareManager.getSelectPatientId(context);
				if(selectId > 0)
				{
					boolean bhasPatient = false;
					for (int i = 0; i < instance.mPatients.size(); i++) 
					{
						PatientEntity patient = instance.mPatients.get(i);
						if(patient.getId() == selectId)
						{
							instance.mPatient = patient;
							bhasPatient = true;
							break;
						}
					}
					if(!bhasPatient)
					{
						instance.mPatient = instance.mPatients.get(0);
						ShareManager.setSelectPatientId(context, instance.mPatient.getId());
					}
				}
				else
				{
					instance.mPatient = instance.mPatients.get(0);
					ShareManager.setSelectPatientId(context, instance.mPatient.getId());
				}
				return instance.mPatient;
			}
			else
			{
				return null;
			}
		}
	}

	public static List<PatientEntity> getPatients(Context context)
	{
		GlobalManager instance = GlobalManager.getInstance();

		// A non-empty cached list is returned as is without rereading the database; only a null or
		// empty cache triggers a load.
		if(null != instance.mPatients && instance.mPatients.size()>0)
		{
			return instance.mPatients;
		}
		else
		{
			if (null != context)
			{
				if(null == instance.mPatients || instance.mPatients.size() <= 0)
				{
					instance.mPatients = PatientSet.getPatients(context);
				}
			}
			else
			{
				return null;
			}
			return instance.mPatients;
		}
	}

	/** 
	* <p>Description: add a new patient and select it, if no patient has
	* 	the same name.</p> 
	* @param context
	* @param newPatientName
	*/  
	public static boolean addPatient(Context context, String newPatientName)
	{
		GlobalManager instance = GlobalManager.getInstance();
		if(null == context || StringUtil.isEmpty(newPatientName))
			return false;
		int i = 0;
		// Loads the list if it was never read, so the duplicate-name check below sees every
		// patient.
		if(null == instance.mPatients || instance.mPatients.size() <= 0)
		{
			instance.mPatients = PatientSet.getPatients(context);
		}
		for (i = 0; i < instance.mPatients.size(); i++) 
		{
			PatientEntity patient = instance.mPatients.get(i);
			// Names are compared with equals, so "Ann" and "ann" count as different patients.
			if(newPatientName.equals(patient.getName())) 
			{
				return false;
			}
		}
		PatientEntity patientEntity = new PatientEntity();
		patientEntity.setName(newPatientName);
		
		PatientSet.insertPatient(context, patientEntity);
		// The list is reread to get the id the database assigned, and the new patient is found by
		// name, which is unique after the check above.
		instance.mPatients = PatientSet.getPatients(context);
		for (i = 0; i < instance.mPatients.size(); i++) 
		{
			PatientEntity patient = instance.mPatients.get(i);
			if (newPatientName.equals(patient.getName())) 
			{
				instance.mPatient = patient;
				break;
			}
		}
		ShareManager.setSelectPatientId(context, instance.mPatient.getId());
		return true;
	}

	/** 
	* @param context
	* @param currentPatient
	*/  
	public static void deletePatient(Context context, PatientEntity currentPatient)
	{
		if(null == context || null == currentPatient)
			return;
		PatientSet.deletePatient(context, currentPatient.getId());
		// Clearing a selection that points at the deleted patient makes the getPatient call below
		// pick the first remaining patient, or create the default one if none are left.
		if (currentPatient.getId() == ShareManager
				.getSelectPatientId(context))
		{
			ShareManager.setSelectPatientId(context, -1);
		}
		getPatient(context, true);
	}

	/** 
	* @param context
	* @param changeNamePatientName
	* @param patient
	*/  
	public static void editPatient(Context context, String changeNamePatientName, PatientEntity patient)
	{
		if(null == context || StringUtil.isEmpty(changeNamePatientName) || null == patient)
			return;
		PatientEntity tempPatient = new PatientEntity();
		// Only the id and new name go on a fresh entity, so the caller's patient object is left
		// unchanged.
		tempPatient.setId(patient.getId());
		tempPatient.setName(changeNamePatientName);
		PatientSet.updatePatientName(context, tempPatient);
		// The patient name is also stored on appointment records, so they are renamed alongside
		// the patient table.
		AppointmentSet.updateAppointmentPatientName(context, tempPatient);
		// Reloads so the cached list and selection carry the new name.
		getPatient(context, true);
	}

	public static MedicationEntity getMedication()
	{
		GlobalManager instance = GlobalManager.getInstance();
		return instance.mMedication;
	}

	public static void setMedication(MedicationEntity medication)
	{
		GlobalManager instance = GlobalManager.getInstance();
		instance.mMedication = medication;
	}
	
	public static MedicationEntity getMedicationUpdateSource()
	{
		GlobalManager instance = GlobalManager.getInstance();
		return instance.mMedicationUpdateSource;
	}

	/**
	 * Callers store the medication as it was before editing; updateMedication compares against it
	 * to decide what changed.
	 */
	public static void setMedicationUpdateSource(MedicationEntity medication)
	{
		GlobalManager instance = GlobalManager.getInstance();
		instance.mMedicationUpdateSource = medication;
	}

	/** 
	* <p>Description: medications of the current patient.</p> 
	* @param context
	* @param bget get from database
	*/  
	public static List<MedicationEntity> getMedications(Context context, boolean bget)
	{
		GlobalManager instance = GlobalManager.getInstance();

		if(bget)
		{
			instance.mMedications = null;
		}

		// An empty cached list counts as not loaded, so it is reread on every call.
		if ((null != instance.mMedications) && (instance.mMedications.size()) > 0)
		{
			return instance.mMedications;
		}
		else
		{
			if (null != context)
			{
				// getPatient(context, false) may itself read the database or insert the default
				// patient before the medications are queried.
				instance.mMedications = MedicationSet.getMedicationsByPatientId(context, getPatient(context, false).getId());
			}
			else
			{
				return null;
			}
			return instance.mMedications;
		}
	}

	/** 
	* @param context
	* @param medicationId
	*/  
	public static void deleteMedication(Context context, int medicationId)
	{
		MedicationSet.deleteMedicationById(context, medicationId);
		// The cached list is reloaded right after the database write so later readers do not see
		// the deleted row.
		getMedications(context, true);
		DeleteMedicationTask task = new DeleteMedicationTask(context, medicationId);
		task.start();
		Intent in = new Intent(BroadcastManager.getFullAction(context, BroadcastManager.ACTION_MEDICATION_CHANGED));
		// extra_arg1 is 1 for add and delete, and 0 from sendMedicationChanged after an update.
		in.putExtra("extra_arg1", 1);
		context.sendBroadcast(in);
	}

	public static void addMedication(Context context, MedicationEntity medication)
	{
		// The id from the insert is set on the entity before the alert task is built, so the task
		// works with the stored row's id.
		int medicationId = MedicationSet.insertMedication(context, medication);
		medication.setId(medicationId);
		getMedications(context, true);
		CreateMedicationAlertTask task = new CreateMedicationAlertTask(context, medication);
		task.start();
		Intent in = new Intent(BroadcastManager.getFullAction(context, BroadcastManager.ACTION_MEDICATION_CHANGED));
		in.putExtra("extra_arg1", 1);
		context.sendBroadcast(in);
	}

	/** 
	* <p>Description: update the medication in database. If medication is
	* 	equal to medication update source, nothing has changed and the
	* 	database is not touched.</p> 
	* @param context
	* @param medication
	*/  
	public static void updateMedication(Context context, MedicationEntity medication)
	{
		GlobalManager instance = GlobalManager.getInstance();
		// When the edited medication equals the saved source, the database is skipped but
		// listeners still get the changed broadcast.
		if(medication.equalsMedication(instance.mMedicationUpdateSource))
		{
			sendMedicationChanged(context);
			return;
		}
		MedicationSet.updateMedicationEntity(context, medication);
		getMedications(context, true);
		sendMedicationChanged(context);
		// The alert task runs only when alert-related fields differ from the source, as decided by
		// equalsMedicationAlert; other edits change the row alone.
		if (!medication.equalsMedicationAlert(instance.mMedicationUpdateSource))
		{
			UpdateMedicationAlertTask task = new UpdateMedicationAlertTask(context, medication);
			task.start();
		}
	}

	/** 
	* <p>Description: send action to some components to tell data has
	 * 	 changed.</p> 
	* @param context
	*/  
	private static void sendMedicationChanged(Context context)
	{
		Intent in = new Intent(BroadcastManager.getFullAction(context, BroadcastManager.ACTION_MEDICATION_CHANGED));
		in.putExtra("extra_arg1", 0);
		context.sendBroadcast(in);
	}

	public static void clearCache()
	{
		GlobalManager instance = GlobalManager.getInstance();
		instance.mAlerts.clear();
	}

	/**
	 * A second put with the same key replaces the earlier list.
	 */
	public static void putCache(String currentTime, List<AlertEntity> alerts)
	{
		GlobalManager instance = GlobalManager.getInstance();
		instance.mAlerts.put(currentTime, alerts);
	}

	/** 
	* @param currentTime
	*/  
	public static List<AlertEntity> getCache(String currentTime)
	{
		// Returns null for a key that was never put or after clearCache.
		GlobalManager instance = GlobalManager.getInstance();
		return instance.mAlerts.get(currentTime);
	}
}
