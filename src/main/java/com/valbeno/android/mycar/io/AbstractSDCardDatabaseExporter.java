/*
 * Exports the whole car-tracking database into a backup file, one record per row, with the
 * concrete record syntax left to subclasses through the abstract hooks getStartEntity,
 * getEndEntity, saveEntityHeader and the appendAttribute overloads. saveAll drives a fixed
 * sequence: it opens a temporary file, writes the header and preferences, then each table section
 * in turn, and finally closes the stream and hands the file to saveBackupFile. Every save method
 * builds its record in a StringBuilder and writes it to the inherited _bos stream. Each one reads
 * rows through the inherited mDbHelper, which saveAll opens before the first section and closes at
 * the end. Cars are cached in carDao as they are written, and every later section resolves car ids
 * to names from that cache, so the car section must run before bills, trips, notes, reminders and
 * the other sections that name a car. Results and failures reach the caller only through the
 * returned DataStatistics.
 */
package com.valbeno.android.mycar.io;

import android.content.Context;
import android.database.Cursor;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.db.DataStatistics;
import com.valbeno.android.mycar.db.DatabaseModel;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CacheCarDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.LocationDao;
import com.valbeno.android.mycar.db.dao.NoteDao;
import com.valbeno.android.mycar.db.dao.RecurrentBillDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.dao.TripDao;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.Location;
import com.valbeno.android.mycar.model.Note;
import com.valbeno.android.mycar.model.RecurrentBillVO;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.model.Trip;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.PictureHelper;
import com.valbeno.android.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Class that will save the database contents into a backup file
 * 
 */
public abstract class AbstractSDCardDatabaseExporter extends SDCardAccess implements DatabaseModel, DatabaseExporter, DatabaseTags
{
	private static final String TAG = "DatabaseExporter";
	/**
	 * Attribute key that records referring to a car use for the car's name; the service record,
	 * note and refuel writers spell their own keys instead.
	 */
	public static final String CAR_NAME = "car_name";
	private Handler handler			= null;
		
	/** cache of car data in order to avoid multiple queries when saving tables */
	private CacheCarDao carDao = new CacheCarDao();  

	/**
	 * Constructor of the class
	 * @param ctx 		context for the application, needed for gaining external storage access
	 * @param handler   handler to the UI
	 */
	AbstractSDCardDatabaseExporter(Context ctx, Handler handler)
	{
		super(ctx);
		
		this.handler= handler;
	}
	
	/**
	 * Never lets an IOException escape: failures are logged, tracked and recorded in
	 * stats.errorMessage and stats.statusOk, and the caller must inspect those fields to know
	 * whether the export worked.
	 */
	@Override
	public DataStatistics saveAll()
	{
		DataStatistics stats	= new DataStatistics();
		
		// Method tracing starts here and is stopped after stats.endTime() below, so the trace
		// covers the whole write when profiling debug is on.
		if (ApplicationUtils.isProfDebug())
			Debug.startMethodTracing("export");
		
		// start the file creation
		File destFile			= null;
		try
		{		
			// If no temporary file can be obtained, the method returns at once with statusOk
			// false, before anything is written, timed or copied.
			destFile			= getTempBackupFile();
		}
		catch (IOException e)
		{
			Log.e(TAG, "Cannot export data", e);
			MyCarTracker.getInstance().trackError("Export", e.getMessage(), 1L);
			stats.errorMessage	= e.getLocalizedMessage();
			stats.statusOk		= false;
			return stats;
		}
		
		// check we can write to the destination
		if (Environment.getExternalStorageDirectory().canWrite())
		{
			// now write into the destination
			Cursor carCursor		= null;
			// Both cursors are declared outside the try so the finally block can close them
			// whichever step fails.
			Cursor refuelCursor		= null;
			try
			{			
				// first open output stream
				FileOutputStream fos	= new FileOutputStream(destFile);
				// _bos is the shared output that every save method and close() write through, so
				// it must be assigned before any section runs.
				_bos					= new BufferedOutputStream(fos);
				
				// then it is written header and prefs
				startMyCar();
				
				savePreferences(mAppCtx);
		
				// now gets all the data from DB
				mDbHelper.openReadable();
				
				// Each section follows the same three steps: startItem registers a counter and
				// writes the section header, the saver writes rows and bumps the counter, and
				// endItem closes that counter in stats. Lookup lists (fuel subtypes, driving
				// styles, road types, payment methods, trip, tag and client types) are written
				// first; car records later carry several of these values as codes.
				DataStatistics.EntityStats fuelSubtypes = startItem(stats, "FuelSubtype"); 
		        saveFuelSubtypes(mDbHelper, fuelSubtypes);
		        stats.endItem("FuelSubtype");
		
			    DataStatistics.EntityStats drivingStyles = startItem(stats, "driving_style"); 
		        saveDrivingStyles(mDbHelper, drivingStyles);
		        stats.endItem("driving_style");
		
			    DataStatistics.EntityStats roadTypes = startItem(stats, "road_type"); 
		        saveRoadTypes(mDbHelper, roadTypes);
		        stats.endItem("road_type");
		        
			    DataStatistics.EntityStats paymentMethods = startItem(stats, "payment_method"); 
		        savePaymentMethods(mDbHelper, paymentMethods);
		        stats.endItem("payment_method");
		        
			    DataStatistics.EntityStats tripTypes = startItem(stats, "trip_type"); 
		        saveTripTypes(mDbHelper, tripTypes);
		        stats.endItem("trip_type");
		        
			    DataStatistics.EntityStats tagTypes = startItem(stats, "tag_type"); 
		        saveTagTypes(mDbHelper, tagTypes);
		        stats.endItem("tag_type");
		        
			    DataStatistics.EntityStats clientTypes = startItem(stats, "client"); 
		        saveClientTypes(mDbHelper, clientTypes);
		        stats.endItem("client");
		        
				// The car section is inlined rather than delegated because each parsed car must
				// also enter the carDao cache that the later sections read.
				DataStatistics.EntityStats cars = startItem(stats, "car"); 	
				carCursor = CarDao.getAllCars(mDbHelper);
		        while (carCursor.moveToNext()) {
		        	CarVO car = CarDao.parseCursorToVO(mDbHelper, carCursor);
		        	saveCar(car);
		        	
		        	// add to the cache of car entities, this will help later
		        	carDao.addCar(car);
		        	
		        	cars.addItem();
		        }
		        // The cursor is closed as soon as the section ends. The finally block below closes
		        // it again, since the variable is not reset to null.
		        carCursor.close();
		        stats.endItem("car");
		        
				// Locations, bill types and service categories come before the trips, bills and
				// service records that refer to them by key or name.
				DataStatistics.EntityStats locations = startItem(stats, "location"); 	
		        saveLocations(mDbHelper, locations);
		        stats.endItem("location");
				
				DataStatistics.EntityStats billTypes = startItem(stats, "bill_type"); 	
		        saveBillTypes(mDbHelper, billTypes);
		        stats.endItem("bill_type");
				
				DataStatistics.EntityStats serviceCategories = startItem(stats, "service_category"); 	
		        saveServiceCategories(mDbHelper, serviceCategories);
		        stats.endItem("service_category");			
				
				DataStatistics.EntityStats serviceRecords = startItem(stats, "service_record"); 	
		        saveServiceRecords(mDbHelper, serviceRecords);
		        stats.endItem("service_record");			
				
				DataStatistics.EntityStats recurrentBills = startItem(stats, "recurrent_bill");
				saveRecurrentBills(mDbHelper, recurrentBills);  
				stats.endItem("recurrent_bill");			
				
				DataStatistics.EntityStats bills = startItem(stats, "bill");
		        saveBills(mDbHelper, bills); 	
		        stats.endItem("bill");
		        
		        DataStatistics.EntityStats trips = startItem(stats, "trip");
		        saveTrips(mDbHelper, trips);
		        stats.endItem("trip");
		        
		        DataStatistics.EntityStats notes = startItem(stats, "note");
		        saveNotes(mDbHelper, notes);
		        stats.endItem("note");
				
		        DataStatistics.EntityStats reminders = startItem(stats, "reminder");
		        saveReminders(mDbHelper, reminders);
		        stats.endItem("reminder");
		        
		        DataStatistics.EntityStats reminderEvents = startItem(stats, "reminder_event");
		        saveReminderEvents(mDbHelper, reminderEvents);
		        stats.endItem("reminder_event");
		        
		        DataStatistics.EntityStats refuels = startItem(stats, "refuel");
				// Refuels are written last. Each one is parsed with parseCursorWithPrefDistance
				// and carries its own car name, so this section does not use the car cache.
				refuelCursor = RefuelDao.getAllRefuels(mDbHelper, true);			
		        RefuelItemVO refuel;
		        int count = 0;
	            while (refuelCursor.moveToNext()) {
	            	refuel = RefuelDao.parseCursorWithPrefDistance(mDbHelper, refuelCursor);
	            	saveRefuel(refuel);
	            	refuels.addItem();
	                
	                // for big nums let's try GC, then start counting again
	                if (count++ == 500) {
	                	count = 0;
	                	System.gc();
	                	Log.d(TAG, "GC try...");
	                	try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							// An interrupted sleep is only logged, and the loop carries on with
							// the next refuel.
							Log.d(TAG, "GC try and sleep done...");
						}
	                }
	            }
	            refuelCursor.close();
		        stats.endItem("refuel");
		        
		        // finish the whole file
				endMyCar();
				close();
			}
			catch (IOException e)
			{
				// After a failure, control falls through to the timing and saveBackupFile calls
				// below; the error is reported only through stats.
				stats.errorMessage	= e.getLocalizedMessage();
				stats.statusOk		= false;
				Log.e(TAG, "Cannot export data", e);
				MyCarTracker.getInstance().trackError("Export", e.getMessage(), 1L);
			}
			finally
			{
				if (carCursor != null)
					carCursor.close();
				if (refuelCursor != null)
					refuelCursor.close();
				// The database helper is closed on both success and failure, after the cursors
				// opened from it.
				mDbHelper.close(); 
			}
		}
		
		// endTime runs on every path except the early return above, including the
		// unwritable-storage path.
		stats.endTime();
		
	    if (ApplicationUtils.isProfDebug())
		    Debug.stopMethodTracing();

		// let's make a copy in the final file
		saveBackupFile(destFile);
		
		Log.i(TAG, stats.toString());
		return stats;
	}
	
	/**
	 * Client, trip type and tag type lists are read through the application context rather than
	 * dbHelper. Any empty entry in the returned array is dropped by saveSimpleEnum, so it never
	 * becomes a record.
	 */
	void saveClientTypes(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException {
		// client from Enum table
		String[] entries = EnumDao.getEnumsStringWithEmptyValue(mAppCtx, "Client");
		this.saveSimpleEnum(stats, "client", entries);
	}

	void saveTripTypes(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException {
		// trip types from the Enum table
		String[] entries = EnumDao.getEnumsStringWithEmptyValue(mAppCtx, "TripType");
		this.saveSimpleEnum(stats, "trip_type", entries);
	}

	void saveTagTypes(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException {
		// tags from Enum table
		String[] entries = EnumDao.getEnumsStringWithEmptyValue(mAppCtx, "TagType");
		this.saveSimpleEnum(stats, "tag_type", entries);
	}

	/**
	 * Payment methods, road types and driving styles are read through dbHelper as plain string
	 * arrays and written with the same single-attribute layout.
	 */
	void savePaymentMethods(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException {
		// payment methods from the Enum table
		String[] entries = EnumDao.getAllPaymentMethodsString(dbHelper);
		this.saveSimpleEnum(stats, "payment_method", entries);
	}

	void saveRoadTypes(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException {
		// road types from the Enum table
		String[] entries = EnumDao.getAllRoadTypesString(dbHelper);
		this.saveSimpleEnum(stats, "road_type", entries);
	}

	void saveDrivingStyles(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException {
		// driving styles from the Enum table
		String[] entries = EnumDao.getAllDrivingStylesString(dbHelper);
		this.saveSimpleEnum(stats, "driving_style", entries);
	}

	/**
	 * Writes one record per non-empty string, each holding only a "code" attribute. The counter
	 * counts written records, not input entries. For example, {"", "Work", "Private"} yields two
	 * records and adds 2 to stats.
	 */
	void saveSimpleEnum(DataStatistics.EntityStats stats, String entityName, String[] entries) throws IOException {
		for (String enumItem : entries) {
			if (StringUtils.isNotEmpty(enumItem)) {
				StringBuilder sb = new StringBuilder(getStartEntity(entityName));
				appendAttribute(sb, "code", enumItem, true);
				sb.append(getEndEntity(entityName));
				// String.getBytes() without a charset uses the platform default, which is UTF-8 on
				// Android. Every writer in this class encodes this way.
				_bos.write(sb.toString().getBytes());
				if (ApplicationUtils.isDebug())
					Log.d(TAG, sb.toString());
				stats.addItem();
			}		
		}
	}

	/**
	 * Unlike saveSimpleEnum, every fuel subtype is written, with no empty-code filter. The long
	 * parent id is cast to int, so only its low 32 bits reach the file.
	 */
	public void saveFuelSubtypes(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException {
        List<EnumVO> enums = Arrays.asList(EnumDao.getAllFuelSubtypes(dbHelper));
        for (EnumVO enumItem : enums) {
        	StringBuilder sb = new StringBuilder(getStartEntity("FuelSubtype"));
        	appendAttribute(sb, "code", enumItem.getCode(), true);
        	appendAttributeSeparator(sb);
        	appendAttribute(sb, "parent_id", (int)enumItem.getParentId());
        	sb.append(getEndEntity("FuelSubtype"));
        	_bos.write(sb.toString().getBytes());
        	if (ApplicationUtils.isDebug())
        		Log.d(TAG, sb.toString());
        	stats.addItem();
        }    			
	}

	/**
	 * Writes one record per reminder. Target ids are resolved to category or bill-type names, so
	 * the file holds names instead of row ids. For SERVICE, BILL, OTHER and a null type, the
	 * opening part always emits exactly two separators, which keeps the common fields from
	 * car_name onward in the same position. Any other reminder type emits only one separator
	 * there.
	 */
	public void saveReminders(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException {
		Cursor c = null;
		try
		{
			c = ReminderDao.getAllRemindersCursor(dbHelper);
			if (c != null) 
			{  
            	while (c.moveToNext()) 
            	{
            		ReminderVO reminder = ReminderDao.parseReminder(c);
    				StringBuilder sb = new StringBuilder(getStartEntity("reminder"));
    				if (reminder.getReminderType() != null) {
    					appendAttribute(sb, "type", reminder.getReminderType().getName(), false);
        				appendAttributeSeparator(sb);
    					if (ReminderType.SERVICE.equals(reminder.getReminderType())) {
    						// A deleted or unknown target leaves target_name absent while the
    						// separator after it is still written, so field positions are kept.
    						ServiceCategoryVO category = ServicesDao.getServiceCategory(dbHelper, reminder.getTargetId());
    						if (category != null)
    							appendAttribute(sb, "target_name", category.getName(), true);
        					appendAttributeSeparator(sb);
    					} else if (ReminderType.BILL.equals(reminder.getReminderType())) {
    						BillTypeVO btype = BillsDao.getBillType(dbHelper, reminder.getTargetId());
    						if (btype != null)
    							appendAttribute(sb, "target_name", btype.getName(), true);
        					appendAttributeSeparator(sb);
    					} else if (ReminderType.OTHER.equals(reminder.getReminderType())) {
    						// no target category id is actually used here
        					appendAttributeSeparator(sb);
    						// OTHER reminders have no target row, so their free-text name goes in
    						// other_name after an empty target slot.
    						appendAttribute(sb, "other_name", reminder.getOtherName(), true);
    					}    					
    				} else {
    					// empty type  and empty target name
    					appendAttributeSeparator(sb);
    					appendAttributeSeparator(sb);
    				}
    				
    					
    				appendAttributeSeparator(sb);
    				// A car id of 0 means the reminder is not tied to a car. Otherwise the name
    				// comes from the car cache, and an id missing from the cache leaves the field
    				// empty.
    				if (0 != reminder.getCarId()) {
    					CarVO car = carDao.getCar(dbHelper, reminder.getCarId());
    					if (car != null)
    						appendAttribute(sb, CAR_NAME, car.getName(), true);
    				}
    				appendAttributeSeparator(sb);
    				appendAttribute(sb, "freq1_enabled", reminder.isFrequency1Enabled());
    				appendAttributeSeparator(sb);
    				if (reminder.getFreq1Type() != null)
    					appendAttribute(sb, "freq1_type", reminder.getFreq1Type().getName(), false);
    				appendAttributeSeparator(sb);
    				// A zero frequency value is treated as unset and its attribute is left out.
    				if (reminder.getFreq1Value() != 0) 
    					appendAttribute(sb, "freq1_value", reminder.getFreq1Value());
    				appendAttributeSeparator(sb);
    				if (reminder.getFreq1StartDate() != null)
    					appendAttribute(sb, "freq1_start_d", reminder.getFreq1StartDate(), false);
    				appendAttributeSeparator(sb);
    				appendAttribute(sb, "freq2_enabled", reminder.isFrequency2Enabled());
    				appendAttributeSeparator(sb);
    				// The zero test uses the stored distance, but the written value is the
    				// user-unit form from getFreq2DistanceUser. The start distance below is
    				// handled the same way.
    				if (0 != reminder.getFreq2DistanceDB())
    					appendAttribute(sb, "freq2_distance", reminder.getFreq2DistanceUser(), false);
    				appendAttributeSeparator(sb);
    				if (0 != reminder.getFreq2StartDistanceDB())
    					appendAttribute(sb, "freq2_start_distance", reminder.getFreq2StartDistanceUser(), false);
    				appendAttributeSeparator(sb);
    				appendAttribute(sb, "desc", reminder.getDesc(), true);
    				appendAttributeSeparator(sb);
    				appendAttribute(sb, "event_code", reminder.getEventCode(), true);
    				sb.append(getEndEntity("reminder"));
    				_bos.write(sb.toString().getBytes());
    				if (ApplicationUtils.isDebug())
    					Log.d(TAG, sb.toString());
            		stats.addItem();            		
            	}
			}
		}
		finally 
		{
			if (c != null)
				c.close();			
		}	
	}

	/**
	 * Walks the reminders again with a fresh cursor and, for each one, loads its events. It writes
	 * one record per event, copying the owning reminder's type and target name into it. A null
	 * event list means that reminder contributes no records.
	 */
	void saveReminderEvents(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException {
        // iterate reminders and then reminder events
		Cursor c = null;
		try
		{
			c = ReminderDao.getAllRemindersCursor(dbHelper);
			if (c != null) 
			{  
            	while (c.moveToNext()) 
            	{
            		ReminderVO reminder = ReminderDao.parseReminder(c);
            		List<ReminderEventVO> events = ReminderEventDao.getAllReminderEventsList(dbHelper, reminder.getId());
            		if (events != null) {
            			for (ReminderEventVO event : events) {
            				StringBuilder sb = new StringBuilder(getStartEntity("reminder_event"));
            				// With a type present, the opening part emits one separator; with no
            				// type it also emits one. OTHER reminders put their free-text name
            				// under target_name here, whereas saveReminders uses other_name.
            				if (reminder.getReminderType() != null) {
            					appendAttribute(sb, "type", reminder.getReminderType().getName(), false);
                				appendAttributeSeparator(sb);
                				String targetName = "";
                				if (ReminderType.SERVICE.equals(reminder.getReminderType())) {
                					ServiceCategoryVO category = ServicesDao.getServiceCategory(dbHelper, reminder.getTargetId());
                					if (category != null) {
                						targetName = category.getName();
        								appendAttribute(sb, "target_name", targetName, true);
			            				}
			            			} else if (ReminderType.BILL.equals(reminder.getReminderType())) {
			            				BillTypeVO type = BillsDao.getBillType(dbHelper, reminder.getTargetId());
			            				if (type != null) {
			            					targetName = type.getName();
        									appendAttribute(sb, "target_name", targetName, true);
			            				}
			            			} else if (ReminderType.OTHER.equals(reminder.getReminderType())) {
			            				targetName = reminder.getOtherName();
    									appendAttribute(sb, "target_name", targetName, true);
			            			}			        					
            					} else {
            						appendAttributeSeparator(sb);
            					}
                				appendAttributeSeparator(sb);
                				// Each event field is guarded against a null event. A null entry
                				// in the list still produces a record with only separators after
                				// the type and target.
                				if (event != null && 0 != event.getCarId()) {
                					CarVO car = carDao.getCar(dbHelper, event.getCarId());
                					if (car != null) {
    									appendAttribute(sb, CAR_NAME, car.getName(), true);
                					}
                				}
	            				appendAttributeSeparator(sb);
                                // The event's next time date, next distance date and next distance
                                // are written under the last_reminder_* keys. The distance is
                                // written only when it is greater than 0.
                                if (event != null && event.getNextTimeDate() != null)
    								appendAttribute(sb, "last_reminder_time_date", event.getNextTimeDate(), false);
                                appendAttributeSeparator(sb);
                                if (event != null && event.getNextDistanceDate() != null)
    								appendAttribute(sb, "last_reminder_distance_date", event.getNextDistanceDate(), false);
                                appendAttributeSeparator(sb);
                                if (event != null && event.getNextDistance() > 0)
							        appendAttribute(sb, "last_reminder_distance", event.getNextDistance());
                                appendAttributeSeparator(sb);
                                if (event != null && event.getStatus() != null)
    								appendAttribute(sb, "status", event.getStatus().getName(), false);
                                sb.append(getEndEntity("reminder_event"));
			      				_bos.write(sb.toString().getBytes());
			      				if (ApplicationUtils.isDebug())
			      					Log.d(TAG, sb.toString());
			              		stats.addItem();            		
            			}
            		}
            	}
			}
		}
		finally 
		{
			if (c != null)
				c.close();			
		}
	}

	/**
	 * Writes one car as a single record. Money fields use the positive-currency user form, or ""
	 * when the amount is empty; dates use the short DB format through the Date overload.
	 */
	public void saveCar(CarVO car) throws IOException 
	{
		StringBuilder sb = new StringBuilder(getStartEntity("car"));
		appendAttribute(sb, "name", car.getName(), true);
		appendAttributeSeparator(sb);
		// The distance unit is written only when it is set and differs from DistanceUnitE.DEFAULT,
		// so a car using the default unit has an empty slot here.
		if (car.getDistanceUnit() != null && !DistanceUnitE.DEFAULT.equals(car.getDistanceUnit()))
			appendAttribute(sb, "distance_unit", car.getDistanceUnit().getValue());
		appendAttributeSeparator(sb);
		appendAttribute(sb, "price", car.getPriceAmount().isEmpty() ? "" : car.getPriceAmount().getValuePosCurrencyUser(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "initial_cost", car.getInitCostAmount().isEmpty() ? "" : car.getInitCostAmount().getValuePosCurrencyUser(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "buyDate", car.getPurchaseDateDb(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "sellDate", car.getSellDateDb(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "init_mileage", car.getInitMileageUser(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "purchase_init_mileage", car.getPurchaseInitMileageUser(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "tank_init_full", car.isTankInitFull());
		appendAttributeSeparator(sb);
		appendAttribute(sb, "tank_size", car.getTankSizeUser(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "tank_size_2", car.getSecondaryTankSizeUser(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "fuel_subtype", car.getFuelSubtype(), true);
		appendAttributeSeparator(sb);
		if (car.getFuelType() != null)
			appendAttribute(sb, "fuel_type", car.getFuelType().getValue());
		appendAttributeSeparator(sb);
		appendAttribute(sb, "note", car.getNote(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "plateNumber", car.getLicensePlateNumber(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "vin", car.getVin(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "made", car.getMake(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "model", car.getModel(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "year", car.getYear(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "insurance_policy", car.getInsurancePolicy(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "tire_rear_size", car.getTireRearSize(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "tire_front_size", car.getTireFrontSize(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "tire_rear_pressure", car.getTireRearPressure(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "tire_front_pressure", car.getTireFrontPressure(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "drive_type", car.getDrivingStyle(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "road_type", car.getRoadType(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "use_ac", car.isUseAC());
		appendAttributeSeparator(sb);
		appendAttribute(sb, "use_trailer", car.isUseTrailer());
		appendAttributeSeparator(sb);
		appendAttribute(sb, "sellPrice", car.getSellPriceAmount().isEmpty() ? "" : car.getSellPriceAmount().getValuePosCurrencyUser(), false);
		appendAttributeSeparator(sb);
		// The exporter itself and the current builder are handed to PictureHelper, so the car's
		// picture list lands inside this same record.
		PictureHelper.exportPicturesList(this, sb, car);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "display_rank", car.getDisplayRank());
		appendAttributeSeparator(sb);
		// Each optional amount (price, sell price, initial cost) takes exactly two separators
		// whether it is empty or not: one between the three currency attributes when present, or
		// two bare separators when absent. This keeps payment_method at a fixed position.
		if (car.getPriceAmount().isEmpty()) {
			appendAttributeSeparator(sb);
			appendAttributeSeparator(sb);
		} else {
			appendAttribute(sb, "price_pos_curr", car.getPriceAmount().getCurrency(), false);
			appendAttributeSeparator(sb);
			appendAttribute(sb, "price_pos_curr_rate", car.getPriceAmount().getRateDefault());
			appendAttributeSeparator(sb);
			appendAttribute(sb, "price_cost_def_curr", car.getPriceAmount().getValueDefCurrencyNumber());
		}
		appendAttributeSeparator(sb);
		if (car.getSellPriceAmount().isEmpty()) {
			appendAttributeSeparator(sb);
			appendAttributeSeparator(sb);
		} else {
			appendAttribute(sb, "sell_price_pos_curr", car.getSellPriceAmount().getCurrency(), false);
			appendAttributeSeparator(sb);
			appendAttribute(sb, "sell_price_pos_curr_rate", car.getSellPriceAmount().getRateDefault());
			appendAttributeSeparator(sb);
			appendAttribute(sb, "sell_price_cost_def_curr", car.getSellPriceAmount().getValueDefCurrencyNumber());
		}
		appendAttributeSeparator(sb);
		if (car.getInitCostAmount().isEmpty()) {
			appendAttributeSeparator(sb);
			appendAttributeSeparator(sb);
		} else {
			appendAttribute(sb, "init_cost_pos_curr", car.getInitCostAmount().getCurrency(), false);
			appendAttributeSeparator(sb);
			appendAttribute(sb, "init_cost_pos_curr_rate", car.getInitCostAmount().getRateDefault());
			appendAttributeSeparator(sb);
			appendAttribute(sb, "init_cost_cost_def_curr", car.getInitCostAmount().getValueDefCurrencyNumber());
		}
		appendAttributeSeparator(sb);
		appendAttribute(sb, "payment_method", car.getPaymentMethod(), true);
		sb.append(getEndEntity("car"));
		_bos.write(sb.toString().getBytes());
		if (ApplicationUtils.isDebug())
			Log.d(TAG, sb.toString());
	}

	/**
	 * Bills whose car id is not in the cache are skipped entirely and not counted, since a bill
	 * record starts with its car name.
	 */
	public void saveBills(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException 
	{
		Cursor c = null;
		try
		{
			c = BillsDao.getAllBillsCursor(dbHelper);
			if (c != null) 
			{  
            	while (c.moveToNext()) 
            	{
            		BillVO bill = BillsDao.parseBill(dbHelper, c);
            		StringBuilder sb = new StringBuilder(getStartEntity("bill"));
            		CarVO car = carDao.getCar(dbHelper, bill.getCarId());
            		if (car != null)
            		{
	            		BillTypeVO type = BillsDao.getBillType(dbHelper, bill.getBillTypeId());
	            		appendAttribute(sb, CAR_NAME, car.getName(), true);
	            		appendAttributeSeparator(sb);
	            		// A missing bill type leaves bill_type_name empty but keeps its separator,
	            		// so the cost field stays in place.
	            		if (type != null) // it could be that it does not have type
	            			appendAttribute(sb, "bill_type_name", type.getName(), true);
	            		appendAttributeSeparator(sb);
	            		// The cost is written both in the positive-currency user format and,
	            		// below, as the currency code, default rate and default-currency number.
	            		appendAttribute(sb, "cost", bill.getCostAmount().getValuePosCurrencyUser(), false);
	            		appendAttributeSeparator(sb);
	            		appendAttribute(sb, "date", bill.getDateDb(), false);
	            		appendAttributeSeparator(sb);
	            		appendAttribute(sb, "note", bill.getNote(), true);
	            		appendAttributeSeparator(sb);
						appendAttribute(sb, "pos_curr", bill.getCostAmount().getCurrency(), false);
						appendAttributeSeparator(sb);
						appendAttribute(sb, "pos_curr_rate", bill.getCostAmount().getRateDefault());
						appendAttributeSeparator(sb);
						appendAttribute(sb, "cost_def_curr", bill.getCostAmount().getValueDefCurrencyNumber());
						appendAttributeSeparator(sb);
	            		appendAttribute(sb, "payment_method", bill.getPaymentMethod(), true);
	            		appendAttributeSeparator(sb);
	  					PictureHelper.exportPicturesList(this, sb, bill);
	            		appendAttributeSeparator(sb);
						appendAttribute(sb, "event_code", bill.getEventCode(), true);
	            		sb.append(getEndEntity("bill"));
	      				_bos.write(sb.toString().getBytes());
	      				if (ApplicationUtils.isDebug())
	      					Log.d(TAG, sb.toString());
	              		stats.addItem();            		
            		}
            	}
			}
		}
		finally 
		{
			if (c != null)
				c.close();			
		}	
	}

	/**
	 * Same car-cache rule as saveBills: a recurrent bill whose car is not cached is neither
	 * written nor counted. Here event_code and enabled come first, before the car name.
	 */
	public void saveRecurrentBills(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException 
	{
		Cursor c = null;
		try
		{
			c = RecurrentBillDao.getAllRecurrentBillsCursor(dbHelper);
			if (c != null) 
			{  
            	while (c.moveToNext()) 
            	{
            		RecurrentBillVO bill = RecurrentBillDao.parse(dbHelper, c);
            		StringBuilder sb = new StringBuilder(getStartEntity("recurrent_bill"));
            		CarVO car = carDao.getCar(dbHelper, bill.getCarId());
            		if (car != null)
            		{
    					appendAttribute(sb, "event_code", bill.getEventCode(), true);
        				appendAttributeSeparator(sb);
        				appendAttribute(sb, "enabled", bill.isEnabled());
        				appendAttributeSeparator(sb);
	            		BillTypeVO type = BillsDao.getBillType(dbHelper, bill.getBillTypeId());
	            		appendAttribute(sb, CAR_NAME, car.getName(), true);
	            		appendAttributeSeparator(sb);
	            		if (type != null) // it could be that it does not have type
	            			appendAttribute(sb, "bill_type_name", type.getName(), true);
	            		appendAttributeSeparator(sb);
	            		appendAttribute(sb, "cost", bill.getCostAmount().getValuePosCurrencyUser(), false);
	            		appendAttributeSeparator(sb);
	            		appendAttribute(sb, "start_date", bill.getStartDateDb(), false);
	            		appendAttributeSeparator(sb);
	            		appendAttribute(sb, "note", bill.getNote(), true);
	            		appendAttributeSeparator(sb);
						appendAttribute(sb, "pos_curr", bill.getCostAmount().getCurrency(), false);
						appendAttributeSeparator(sb);
						appendAttribute(sb, "pos_curr_rate", bill.getCostAmount().getRateDefault());
						appendAttributeSeparator(sb);
						appendAttribute(sb, "cost_def_curr", bill.getCostAmount().getValueDefCurrencyNumber());
						appendAttributeSeparator(sb);
	            		appendAttribute(sb, "payment_method", bill.getPaymentMethod(), true);
						appendAttributeSeparator(sb);
						// A null frequency type leaves an empty slot; event_freq_value is always
						// written through the int or double overload.
						if (bill.getEventFreqType() != null)
							appendAttribute(sb, "event_freq_type", bill.getEventFreqType().getName(), true);
						appendAttributeSeparator(sb);
						appendAttribute(sb, "event_freq_value", bill.getEventFreqValue());
	            		sb.append(getEndEntity("recurrent_bill"));
	      				_bos.write(sb.toString().getBytes());
	      				if (ApplicationUtils.isDebug())
	      					Log.d(TAG, sb.toString());
	              		stats.addItem();            		
            		}
            	}
			}
		}
		finally 
		{
			if (c != null)
				c.close();			
		}	
	}

	/**
	 * Writes every bill type row from the cursor as a name and description pair. No car lookup is
	 * involved, so nothing is skipped.
	 */
	public void saveBillTypes(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException 
	{
		Cursor c = null;
		try
		{
			c = BillsDao.getAllBillTypeCursor(dbHelper);
			if (c != null) 
			{  
            	while (c.moveToNext()) 
            	{
            		BillTypeVO bill = BillsDao.parseBillType(c);
            		StringBuilder sb = new StringBuilder(getStartEntity("bill_type"));
            		appendAttribute(sb, "name", bill.getName(), true);
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "desc", bill.getDesc(), true);
            		sb.append(getEndEntity("bill_type"));
      				_bos.write(sb.toString().getBytes());
      				if (ApplicationUtils.isDebug())
      					Log.d(TAG, sb.toString());
              		stats.addItem();            		
            	}
			}
		}
		finally 
		{
			if (c != null)
				c.close();			
		}		
	}

	/**
	 * Writes one record per category in the list from getAllUsedServiceCategories, each with name
	 * and description. An empty list writes no records.
	 */
	public void saveServiceCategories(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException 
	{
		List<ServiceCategoryVO> c = ServicesDao.getAllUsedServiceCategories(dbHelper);
		for (ServiceCategoryVO category : c) {
			StringBuilder sb = new StringBuilder(getStartEntity("service_category"));
			appendAttribute(sb, "name", category.getName(), true);
			appendAttributeSeparator(sb);
			appendAttribute(sb, "description", category.getDesc(), true);
			sb.append(getEndEntity("service_category"));
			_bos.write(sb.toString().getBytes());
			if (ApplicationUtils.isDebug())
				Log.d(TAG, sb.toString());
			stats.addItem();
		}
	}

	public void saveServiceRecords(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException 
	{
		// ServiceRecordResult bundles the cursor c with a parse() that reads the current row, so
		// the loop advances recordResult.c and the finally block closes that same cursor.
		ServicesDao.ServiceRecordResult recordResult = ServicesDao.getAllServiceRecords(dbHelper);
		try
		{
			if (recordResult.c != null) 
			{  
            	while (recordResult.c.moveToNext()) 
            	{
            		ServiceRecordVO record = recordResult.parse();
            		StringBuilder sb = new StringBuilder(getStartEntity("service_record"));
            		CarVO car = carDao.getCar(dbHelper, record.getCarId());
            		// As with bills, a record whose car is not cached is skipped and not counted.
            		// Note the car key here is "carName", not CAR_NAME.
            		if (car != null)
            		{
	            		appendAttribute(sb, "carName", car.getName(), true);
	            		appendAttributeSeparator(sb);
	            		appendAttribute(sb, "cost", record.getCostAmount().getValuePosCurrencyNumber());
	            		appendAttributeSeparator(sb);
	            		// A zero odometer reading is treated as unknown and left out.
	            		if (0 != record.getOdometerUserNumber())
	            			appendAttribute(sb, "odometer", record.getOdometerUserNumber());
	            		appendAttributeSeparator(sb);
	            		appendAttribute(sb, "date", record.getDate(), true);
	            		appendAttributeSeparator(sb);
	            		appendAttribute(sb, "note", record.getNote(), true);
	            		appendAttributeSeparator(sb);
	            		appendAttribute(sb, "garage", record.getGarage(), true);
	            		appendAttributeSeparator(sb);
	            		// The record's service names are joined with '|'; the set flag is true
	            		// only before the first name. For example, ["Oil", "Filter"] becomes
	            		// "Oil|Filter", and a single name gets no separator. When getServiceIds()
	            		// is null the attribute is left out.
	            		if (record.getServiceIds() != null) {
		            		StringBuilder names = new StringBuilder();
		            		boolean set = true;
		            		for (String name : record.getServiceNames(dbHelper)) {
		            			if (!set)
		            				names.append('|');
		            			names.append(name);
		            			set = false;
		            		}
		            		appendAttribute(sb, "service_categories", names.toString(), true);
	            		}
	            		appendAttributeSeparator(sb);
						appendAttribute(sb, "pos_curr", record.getCostAmount().getCurrency(), false);
						appendAttributeSeparator(sb);
						appendAttribute(sb, "pos_curr_rate", record.getCostAmount().getRateDefault());
						appendAttributeSeparator(sb);
						appendAttribute(sb, "cost_def_curr", record.getCostAmount().getValueDefCurrencyNumber());
						appendAttributeSeparator(sb);
	            		appendAttribute(sb, "payment_method", record.getPaymentMethod(), true);
	            		appendAttributeSeparator(sb);
	   					PictureHelper.exportPicturesList(this, sb, record);
	    				sb.append(getEndEntity("service_record"));
	      				_bos.write(sb.toString().getBytes());
	      				if (ApplicationUtils.isDebug())
	      					Log.d(TAG, sb.toString());
	              		stats.addItem();            		
            		}
            	}
			}
		}
		finally 
		{
			if (recordResult.c != null)
				recordResult.c.close();		
		}	
	}
	
	/**
	 * Saves to the file the refuel information
	 * @param refuel
	 * @throws IOException
	 */	
	public void saveRefuel(RefuelItemVO refuel) throws IOException 
	{
		StringBuilder sb = new StringBuilder(getStartEntity("refuel"));
		appendAttribute(sb, "car_name", refuel.getCarName(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "refuelDate", refuel.getRefuelDate(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "quantity", refuel.getQuantityUser(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "quantity_2", refuel.getQuantity2User(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "quantity_extra_info", refuel.getPartialQuantityExtraInfoUser(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "distance", refuel.getDistanceUser(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "price", refuel.getPrice(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "price_2", refuel.getPrice2(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "note", refuel.getNote(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "refuel_type", refuel.getRefuelTypeValue());
		appendAttributeSeparator(sb);
		appendAttribute(sb, "fuel_station", refuel.getFuelStation(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "fuel_subtype", refuel.getFuelSubtype(), true);
		appendAttributeSeparator(sb);
		// A null fuel type leaves the slot empty; otherwise its numeric value is written through
		// the int or double overload.
		if (refuel.getFuelType() != null)
			appendAttribute(sb, "fuel_type", refuel.getFuelType().getValue());
		appendAttributeSeparator(sb);
		appendAttribute(sb, "drive_type", refuel.getDrivingStyle(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "road_type", refuel.getRoadType(), true);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "use_ac", refuel.isUseAC());
		appendAttributeSeparator(sb);
		appendAttribute(sb, "use_trailer", refuel.isUseTrailer());
		appendAttributeSeparator(sb);
		appendAttribute(sb, "avg_speed", refuel.getAvgSpeedUser(), false);		
		appendAttributeSeparator(sb);
		appendAttribute(sb, "computer_fuel_efficiency", refuel.getComputerFuelEfficiencyUser(), false);	
		appendAttributeSeparator(sb);
		appendAttribute(sb, "pos_curr", refuel.getCostAmount().getCurrency(), false);
		appendAttributeSeparator(sb);
		appendAttribute(sb, "pos_curr_rate", refuel.getCostAmount().getRateDefault());
		appendAttributeSeparator(sb);
		appendAttribute(sb, "cost_def_curr", refuel.getCostAmount().getValueDefCurrencyNumber());
		appendAttributeSeparator(sb);
		appendAttribute(sb, "cost_pos_curr", refuel.getCostAmount().getValuePosCurrencyNumber());
		appendAttributeSeparator(sb);
		appendAttribute(sb, "payment_method", refuel.getPaymentMethod(), true);
		appendAttributeSeparator(sb);
		PictureHelper.exportPicturesList(this, sb, refuel);
		sb.append(getEndEntity("refuel"));
		_bos.write(sb.toString().getBytes());
		if (ApplicationUtils.isDebug())
			Log.d(TAG, sb.toString());
	}
	
	/**
	 * Writes every location row with coordinates, accuracy and altitude through the numeric
	 * overloads, plus name and address parts as text. Trips later refer to these rows only by key.
	 */
	public void saveLocations(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException 
	{
		Cursor c = null;
		try
		{
			c = LocationDao.getAllLocationsCursor(dbHelper);
			if (c != null) 
			{  
            	while (c.moveToNext()) 
            	{
            		Location loc = LocationDao.parseLocation(dbHelper, c);
            		StringBuilder sb = new StringBuilder(getStartEntity("location"));
            		appendAttribute(sb, "longitude", loc.getLongitude());
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "latitude", loc.getLatitude());
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "name", loc.getName(), true);
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "accuracy", loc.getAccuracy());
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "altitude", loc.getAltitude());
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "country", loc.getCountry(), true);
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "locality", loc.getLocality(), true);
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "street", loc.getStreet(), true);
            		sb.append(getEndEntity("location"));
      				_bos.write(sb.toString().getBytes());
      				if (ApplicationUtils.isDebug())
      					Log.d(TAG, sb.toString());
              		stats.addItem();            		
            	}
			}
		}
		finally 
		{
			if (c != null)
				c.close();			
		}	
	}
	
	public void saveTrips(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException 
	{
		Cursor c = null;
		try
		{
			c = TripDao.getAllTripsCursor(dbHelper);
			if (c != null) 
			{  
            	while (c.moveToNext()) 
            	{
            		Trip trip = TripDao.parseTrip(dbHelper, c);
            		StringBuilder sb = new StringBuilder(getStartEntity("trip"));
            		// A trip whose car is not cached is still written, unlike bills, but both
            		// car_name and its separator are left out. Such a record therefore has one
            		// field fewer at the front.
            		CarVO car = carDao.getCar(dbHelper, trip.getCarId());
            		if (car != null)
            		{
	            		appendAttribute(sb, CAR_NAME, car.getName(), true);
	            		appendAttributeSeparator(sb);
            		}
            		// location start
            		appendLocation(trip.getStartLocation(), "location_start", sb);
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "date_start", trip.getStartDateDB(), false);
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "odo_start", trip.getStartOdometerUser(), false);
            		appendAttributeSeparator(sb);
            		// location end
            		appendLocation(trip.getEndLocation(), "location_end", sb);
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "date_end", trip.getEndDateDB(), false);
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "odo_end", trip.getEndOdometerUser(), false);
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "client", trip.getClient(), true);
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "trip_type", trip.getTripType(), true);
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "tag", trip.getTagType(), true);
            		appendAttributeSeparator(sb);
            		appendAttribute(sb, "note", trip.getNote(), true);
            		appendAttributeSeparator(sb);
					appendAttribute(sb, "cost_pos_curr", trip.getCostAmount().getValuePosCurrencyNumber());
					appendAttributeSeparator(sb);
					appendAttribute(sb, "pos_curr", trip.getCostAmount().getCurrency(), false);
					appendAttributeSeparator(sb);
					appendAttribute(sb, "pos_curr_rate", trip.getCostAmount().getRateDefault());
					appendAttributeSeparator(sb);
					appendAttribute(sb, "cost_def_curr", trip.getCostAmount().getValueDefCurrencyNumber());
					appendAttributeSeparator(sb);
					appendAttribute(sb, "rate", trip.getRateUser(), false);
					appendAttributeSeparator(sb);
					appendAttribute(sb, "reimbursed", trip.isReimbursed());
					appendAttributeSeparator(sb);
					appendAttribute(sb, "accounting_date", trip.getAccountingDateDB(), false);
					appendAttributeSeparator(sb);
					appendAttribute(sb, "avg_speed", trip.getComputerAvgSpeedUser(), false);
					appendAttributeSeparator(sb);
					appendAttribute(sb, "fuel_efficiency", trip.getComputerFuelEfficiencyUser(), false);
					appendAttributeSeparator(sb);
   					PictureHelper.exportPicturesList(this, sb, trip);
            		sb.append(getEndEntity("trip"));
      				_bos.write(sb.toString().getBytes());
      				if (ApplicationUtils.isDebug())
      					Log.d(TAG, sb.toString());
              		stats.addItem();            		
            	}
			}
		}
		finally 
		{
			if (c != null)
				c.close();			
		}	
	}
	
	/**
	 * Notes follow the same car rule as trips: an unknown car drops car_name and its separator,
	 * while the note itself is still written and counted.
	 */
	public void saveNotes(MyCarDbAdapter dbHelper,
			DataStatistics.EntityStats stats) throws IOException 
	{
		Cursor c = null;
		try
		{
			c = NoteDao.getAllNotesCursor(dbHelper);
			if (c != null) 
			{  
            	while (c.moveToNext()) 
            	{
            		Note note = NoteDao.parseNote(dbHelper, c);
					StringBuilder sb = new StringBuilder(getStartEntity("note"));
					CarVO car = carDao.getCar(dbHelper, note.getCarId());
					if (car != null) {
						appendAttribute(sb, "car_name", car.getName(), true);
						appendAttributeSeparator(sb);
					}
            		appendAttribute(sb, "date", note.getDateDB(), false);
            		appendAttributeSeparator(sb);
					appendAttribute(sb, "note_type", note.getNoteType(), true);
					appendAttributeSeparator(sb);
					appendAttribute(sb, "tag", note.getTagType(), true);
					appendAttributeSeparator(sb);
					appendAttribute(sb, "note", note.getNote(), true);
					appendAttributeSeparator(sb);
   					PictureHelper.exportPicturesList(this, sb, note);
            		sb.append(getEndEntity("note"));
      				_bos.write(sb.toString().getBytes());
      				if (ApplicationUtils.isDebug())
      					Log.d(TAG, sb.toString());
              		stats.addItem();            		
            	}
			}
		}
		finally 
		{
			if (c != null)
				c.close();			
		}	
	}
	
	/**
	 * Writes nothing for a null location, which leaves the caller's surrounding separators to mark
	 * the empty slot.
	 */
	private void appendLocation(Location location, String prefixName, StringBuilder sb) {
		if (location != null) {
    		appendAttribute(sb, prefixName, LocationDao.getLocationKey(location), true);
		}		
	}

	/**
	 * Appends a date attribute, in long or short DB format; null dates are skipped
	 * @param sb
	 * @param name
	 * @param date
	 * @param longDate
	 */
	void appendAttribute(StringBuilder sb, String name, Date date, boolean longDate)
	{
		// A null date writes nothing at all, not even an empty attribute. Callers still add their
		// separators, so the slot remains.
		if (date == null)
			return;
		
		String val;
		// longDate chooses between the full DB date format and the short DB date format. The
		// result is passed on with allowsBlanks false.
		if (longDate)
			val = DateUtils.formatDBDate(date);
		else
			val = DateUtils.formatDBShortDate(date);
		appendAttribute(sb, name, val, false);
	}
	
	/**
	 * Appends a boolean attribute as "true" or "false"
	 * @param sb
	 * @param name
	 * @param val
	 */
	void appendAttribute(StringBuilder sb, String name, boolean val)
	{
		// Booleans are always written as the literal text "true" or "false" through the String
		// overload.
		this.appendAttribute(sb, name, (val)?"true":"false", false);
	}	

	/**
	 * The base class writes nothing between attributes. A subclass can override this to add a
	 * delimiter, and all the careful separator counts above only take effect when it does.
	 */
	void appendAttributeSeparator(StringBuilder sb) {
		// do nothing
	}
	
	/**
	 * Subclass hooks that decide the actual output syntax: the section header, the opening and
	 * closing text of each record, and how typed attribute values are rendered.
	 */
	abstract void saveEntityHeader(String entityName) throws IOException;
	
	protected abstract void appendAttribute(StringBuilder sb, String name, double val);
	protected abstract void appendAttribute(StringBuilder sb, String name, int val);
	public abstract void appendAttribute(StringBuilder sb, String name, String val, boolean allowsBlanks);
	
	abstract String getStartEntity(String name);
	abstract String getEndEntity(String name);
	
	/**
	 * Flushes the buffered stream before closing it, so the buffered tail of the last records
	 * reaches the file. Calling it while _bos is null does nothing.
	 */
	private void close() throws IOException
	{
		if (_bos != null)
		{
			_bos.flush();
			_bos.close();
		}
	}
	
	/**
	 * Registers a new counter for the section in stats and writes the section header before any of
	 * its records, so it must be called before the matching save method.
	 */
	private DataStatistics.EntityStats startItem(DataStatistics stats, String entityName) throws IOException {
		DataStatistics.EntityStats entityStats = stats.startItem(entityName);
		this.saveEntityHeader(entityName);
		this.getStartEntity(entityName);
		return entityStats;
	}
}
