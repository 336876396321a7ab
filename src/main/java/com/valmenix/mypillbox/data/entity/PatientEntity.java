/*
 * A serializable patient record made of an id and a name, read and written through plain getters
 * and setters.
 */
package com.valmenix.mypillbox.data.entity;

import java.io.Serializable;

public class PatientEntity implements Serializable {

	/**
	 * Fixed version for Java serialization; changing it makes objects serialized before the change
	 * unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * -1 until PatientSet.insertPatient assigns an id.
	 */
	private int mId = -1; // default
	private String mName = ""; // default

	/** get & set **/
	public int getId() {
		return mId;
	}

	public void setId(int id) {
		this.mId = id;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		this.mName = name;
	}
}
