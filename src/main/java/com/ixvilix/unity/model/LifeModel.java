/*
 * Serializable holder of a position, a process name and a flag for checking the lifecycle on the
 * Java side, each read and written through plain getters and setters.
 */
package com.ixvilix.unity.model;

import java.io.Serializable;

public class LifeModel implements Serializable {

	/**
	 * Starts at -1 until setPosition runs.
	 */
	private int position = -1;
	private String processName = "";
	private boolean isCheckForeground = false;	//是否在java层检测生命周期

	public LifeModel() {
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getProcessName() {
		return processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public boolean isCheckForeground() {
		return isCheckForeground;
	}

	public void setCheckForeground(boolean isCheckForeground) {
		this.isCheckForeground = isCheckForeground;
	}

}
