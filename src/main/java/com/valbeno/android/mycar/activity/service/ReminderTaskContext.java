/*
 * Holds the inputs of one reminder task run as plain mutable fields: an init flag, the running
 * service, and the reminder and car ids. It has no behaviour of its own, and each field keeps its
 * default (false, null or 0) until it is set.
 */
package com.valbeno.android.mycar.activity.service;

/**
 * Parameters of one ReminderTask run.
 */
class ReminderTaskContext {

	private boolean init;
	private ReminderService service;
	private long reminderId;
	private long carId;

	public boolean isInit() {
		return init;
	}

	public void setInit(boolean init) {
		this.init = init;
	}

	public ReminderService getService() {
		return service;
	}

	public void setService(ReminderService service) {
		this.service = service;
	}

	public long getReminderId() {
		return reminderId;
	}

	public void setReminderId(long reminderId) {
		this.reminderId = reminderId;
	}

	public long getCarId() {
		return carId;
	}

	public void setCarId(long carId) {
		this.carId = carId;
	}
}
