/*
 * Shared integer identifiers: job ids for background job services, request codes for activity
 * results and permission requests, loader ids, chart navigation codes and menu item ids. Values
 * within each group must stay distinct, since callers tell jobs, requests, loaders or menu items
 * apart only by these numbers.
 */
package com.valbeno.android.mycar.application;

public interface MyCarsConstants {

	public static final String TAG = "MyCars";
	
	/**
	 * Job ids 1000 to 1003 identify separate jobs; reusing one for another job class would make
	 * the system treat both as the same job.
	 */
	public static final int BACKUP_JOB_INTENT_SERVICE_JOB_ID = 1000;
	
	public static final int BACKUP_IMAGE_JOB_INTENT_SERVICE_JOB_ID = 1001;

	public static final int ONLINEBACKUP_RETRY_JOB_INTENT_SERVICE_JOB_ID = 1002;
	
	public static final int RECURRENTBILLSERVICE_JOB_INTENT_SERVICE_JOB_ID = 1003;

	public static final int TAKE_PHOTO_CODE = 14001;

    /**
     * Permission request codes 112 to 114 come back in the permission result callback, where they
     * tell apart which request was answered.
     */
    public static final int REQUEST_ACCESS_FINE_LOCATION = 114;

    public static final int REQUEST_READ_EXTERNAL_STORAGE = 112;

    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 113;

	public static final int action_select = 14002;
	
	/**
	 * Interface fields are implicitly public, static and final, so this one is public despite
	 * lacking the modifier.
	 */
	static final int CHART_PREFX_ACTIVITY = 7500;
	
	/**
	 * Loader ids 4343 to 4346 must differ within one LoaderManager, or a later initLoader call
	 * with the same id would reuse the earlier loader.
	 */
	public static final int LOADER_REMINDER_LIST = 4343;	
	
	public static final int LOADER_CAR_RECORDS = 4344;
	
	public static final int LOADER_CAR_LIST = 4345;
	
	public static final int LOADER_GLOBAL_STATS = 4346;
	
	public static final int PREVIOUS_CHART = 2105;

	public static final int NEXT_CHART = 2106;

	public static final int ADMIN_FUELSUBTYPE_ID = 14003;

	public static final int MENU_ADD_SERVICE_CATEGORY = 2100;

	public static final int MENU_ADD_BILL_TYPE = 2101;

	public static final int MENU_ADD_FUEL_SUB_TYPE = 2102;
	public static final int MENU_ADD_CAR = 2103;
	public static final int MENU_ADD_EVENT = 2104;
	public static final int MENU_ADD_ENUM_METHOD = 2108;

	public static final int PAGER_ID = 15000;
	
}
