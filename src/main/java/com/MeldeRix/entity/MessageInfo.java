package com.MeldeRix.entity;

import java.io.Serializable;

/**
 * One system message or one alarm record. For an alarm the name is the device name, the type the
 * alarm type, the id the device id; for a system message the name is its title and the id its
 * message id. The alarm id identifies the entry (saved read state is matched by it). Persisted by
 * WriteXML / ReadXML.
 */
public class MessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name = "";
	private int type = -1;
	private String message = "";
	private String time = "";
	private String id = "";
	private String alarmId = "";
	private boolean isNew;

	public MessageInfo() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name == null ? "" : name;
	}

	/** The title shown for the entry: its name. */
	public String getTitle() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** The text (HTML allowed). */
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message == null ? "" : message;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time == null ? "" : time;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id == null ? "" : id;
	}

	/** Never null. */
	public String getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(String alarmId) {
		this.alarmId = alarmId == null ? "" : alarmId;
	}

	public boolean isNew() {
		return isNew;
	}

	public void setNew(boolean isNew) {
		this.isNew = isNew;
	}

	@Override
	public String toString() {
		return "MessageInfo[" + alarmId + ", " + name + ", " + type + ", " + time + ", " + message + "]";
	}
}
