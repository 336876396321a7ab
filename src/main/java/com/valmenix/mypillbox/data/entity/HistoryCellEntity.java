/*
 * Serializable summary of one history cell: whether all doses were taken, a feel code using
 * AlertEntity's FEEL values, and whether a note exists. The defaults read as all taken, no feel
 * and no note.
 */
package com.valmenix.mypillbox.data.entity;

import java.io.Serializable;

public class HistoryCellEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean mAllCheck = true; // 全部服药
	private int mFeel = AlertEntity.FEEL_DEFAULT; // 服药后的感觉, 跟AlertEntity相同取值
	private boolean mHasNote = false; // 是否有备忘

	public boolean isAllCheck() {
		return mAllCheck;
	}

	public void setAllCheck(boolean allCheck) {
		this.mAllCheck = allCheck;
	}

	public int getFeel() {
		return mFeel;
	}

	public void setFeel(int feel) {
		this.mFeel = feel;
	}

	public boolean isHasNote() {
		return mHasNote;
	}

	public void setHasNote(boolean hasNote) {
		this.mHasNote = hasNote;
	}

}
