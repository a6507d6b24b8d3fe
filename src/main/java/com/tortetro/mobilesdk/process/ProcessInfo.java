/*
 * Mutable holder for one process entry: process and package names, label, icon, pid, timestamp and
 * foreground and hidden flags. Strings start empty and numbers zero, so unset fields read as empty
 * values rather than null.
 */
package com.tortetro.mobilesdk.process;

import android.graphics.drawable.Drawable;

public final class ProcessInfo {

	private Drawable icon = null;
	private String processName = "";
	private String packageName = "";
	private long timestamp = 0;
	/**
	 * Boxed rather than primitive, so setForeground can store null, and a caller that unboxes the
	 * getter's result would then throw.
	 */
	private Boolean foreground = false;
	private int pid = 0;
	private String label = "";
	/**
	 * The getter and setter for this flag are private, so callers outside this class cannot read
	 * or change it.
	 */
	private Boolean hidden = false;

	private Boolean getHidden() {
		return this.hidden;
	}

	private void setHidden(Boolean flag) {
		this.hidden = flag;
	}

	private Drawable getIcon() {
		return this.icon;
	}

	public void setIcon(Drawable drawable) {
		this.icon = drawable;
	}

	public String getProcessName() {
		return this.processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public long getTimestamp() {
		return this.timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public Boolean getForeground() {
		return this.foreground;
	}

	public void setForeground(Boolean foreground) {
		this.foreground = foreground;
	}

	public String getLabel() {
		return this.label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@SuppressWarnings("unused")
	private int getPid() {
		return this.pid;
	}

	public void setPid(int pid) {
		this.pid = pid;
	}

}
