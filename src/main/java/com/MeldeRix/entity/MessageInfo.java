/*
 * Holds one message or alarm record as a serializable bean. Every string setter passes its value
 * through orEmpty, so the getters return "" and never null. type stays -1 until it is set, and
 * isNew marks an unread record.
 */
package com.MeldeRix.entity;

import java.io.Serializable;

/** A system message or alarm record, identified by its alarm id; strings are never null. */
public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "", message = "", time = "", id = "", alarmId = "";
	private int type = -1;
	private boolean isNew;

	private static String orEmpty(String v) {
		return v == null ? "" : v;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = orEmpty(name);
	}

	/**
	 * Reads the same field as getName.
	 */
	public String getTitle() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = orEmpty(message);
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = orEmpty(time);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = orEmpty(id);
	}

	public String getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = orEmpty(alarmId);
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}
}
