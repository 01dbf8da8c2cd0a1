/*
 * Re-sends every row of each synced local table through RemoteDbHelper.insert, which forwards only
 * while the remote database is active. pushAllLocalData opens one writable adapter and hands it to
 * each push method in a fixed order, then closes it in finally, so all reads share that
 * connection. Settings go first, then enum lookups, categories and bill types, then cars, then the
 * record tables, with reminders before their events.
 */
package com.valbeno.android.mycar.db.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.NoteDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.dao.TripDao;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.Note;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.model.Trip;
import com.valbeno.android.mycar.model.meta.EntityType;

import java.util.List;
import java.util.Map;

public class RemoteDbUtil {

	private static final String TAG = "RemoteDbUtil";

	/**
	 * Pushes all local data to the remote server.<br>
	 * <br>Should not block the user.
	 * 
	 * @param ctx calling context
	 */
	public static void pushAllLocalData( Context ctx  ) {
		Log.d(TAG, "start pushback of all data to remote server" );
		MyCarDbAdapter db = new MyCarDbAdapter( ctx );
		// The adapter is opened before the try, so the finally below closes it whenever a push
		// step throws, but not if this open itself fails.
		db.openWriteable();
		try {
			// The first call to getInstance builds the singleton, which creates the remote
			// implementation and applies the saved data-sync preference.
			RemoteDbHelper remoteDbHelper = RemoteDbHelper.getInstance();
			// Settings need no adapter because they come from shared preferences.
			pushSettings( remoteDbHelper );
			pushFuelSubtypes( db, remoteDbHelper );
			// Each enum table name is paired with the entity type it is inserted under; the string
			// and type must stay matched.
			pushEnum( db, remoteDbHelper, "DrivingStyle", EntityType.DRIVING_STYLE );
			pushEnum( db, remoteDbHelper, "RoadType", EntityType.ROAD_TYPE );
			pushEnum( db, remoteDbHelper, "PaymentMethod", EntityType.PAYMENT_METHODS );
			pushEnum( db, remoteDbHelper, "TripType", EntityType.TRIP_TYPE );
			pushEnum( db, remoteDbHelper, "Client", EntityType.CLIENT );
			pushEnum( db, remoteDbHelper, "TagType", EntityType.TAG_TYPE );
			pushEnum( db, remoteDbHelper, "NoteType", EntityType.NOTE_TYPE );
			pushServiceCategories( db, remoteDbHelper );
			pushBillTypes( db, remoteDbHelper );
			pushCars( db, remoteDbHelper );
			pushRefuels( db, remoteDbHelper );
			pushBills( db, remoteDbHelper );
			pushServiceRecords( db, remoteDbHelper );
			pushNotes( db, remoteDbHelper );
			pushReminders( db, remoteDbHelper );
			// Reminder events are pushed after reminders, and their pusher re-reads the reminders
			// table to pair each reminder with its events.
			pushReminderEvents( db, remoteDbHelper );
			pushTrips( db, remoteDbHelper );
		} finally {
			db.close();
		}
	}

	private static void pushBillTypes( MyCarDbAdapter db, RemoteDbHelper remoteDbHelper ) {
		// A null list is treated as nothing to push.
		List<BillTypeVO> allBillTypes = BillsDao.getAllBillTypes( db );
		if ( allBillTypes != null ) {
			for ( BillTypeVO vo : allBillTypes ) {
				remoteDbHelper.insert( EntityType.BILL_TYPE, vo );
			}
		}
	}

	private static void pushBills( MyCarDbAdapter db, RemoteDbHelper remoteDbHelper ) {
		Cursor cursor = BillsDao.getAllBillsCursor( db );
		if ( cursor != null ) {
			try {
				// moveToNext starts before the first row, so each row is visited once and an empty
				// cursor skips the loop.
				while ( cursor.moveToNext() ) {
					BillVO vo = BillsDao.parseBill( db, cursor );
					remoteDbHelper.insert( EntityType.BILL, vo );
				}
			} finally {
				// Closing in finally releases the cursor even when parsing or insert throws.
				cursor.close();
			}
		}
	}

	private static void pushCars( MyCarDbAdapter db, RemoteDbHelper remoteDbHelper ) {
		Cursor cursor = CarDao.getAllCars( db );
		if ( cursor != null ) {
			try {
				while ( cursor.moveToNext() ) {
					CarVO vo = CarDao.parseCursorToVO( db, cursor );
					remoteDbHelper.insert( EntityType.CAR, vo );
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * Shared by the seven named enum tables; enumName selects the rows and is passed again to
	 * parseEnum to build each value.
	 */
	private static void pushEnum( MyCarDbAdapter db, RemoteDbHelper remoteDbHelper, String enumName, EntityType entityType ) {
		Cursor cursor = EnumDao.getAllEnumsCursor(db, enumName);
		if ( cursor != null ) {
			try {
				while ( cursor.moveToNext() ) {
					EnumVO vo = EnumDao.parseEnum( cursor, enumName );
					remoteDbHelper.insert( entityType, vo );
				}
			} finally {
				cursor.close();
			}
		}
	}

	private static void pushFuelSubtypes( MyCarDbAdapter db, RemoteDbHelper remoteDbHelper ) {
		Cursor cursor = EnumDao.getAllFuelSubTypesCursor(db);
		if ( cursor != null ) {
			try {
				while ( cursor.moveToNext() ) {
					// Fuel subtypes use their own query but are parsed by the same enum parser
					// under the name FuelSubtype.
					EnumVO vo = EnumDao.parseEnum( cursor, "FuelSubtype" );
					remoteDbHelper.insert( EntityType.FUEL_SUBTYPE, vo );
				}
			} finally {
				cursor.close();
			}
		}
	}

	private static void pushNotes( MyCarDbAdapter db, RemoteDbHelper remoteDbHelper ) {
		Cursor cursor = NoteDao.getAllNotesCursor( db );
		if ( cursor != null ) {
			try {
				while ( cursor.moveToNext() ) {
					Note vo = NoteDao.parseNote( db, cursor );
					remoteDbHelper.insert( EntityType.NOTE, vo );
				}
			} finally {
				cursor.close();
			}
		}
	}

	private static void pushRefuels( MyCarDbAdapter db, RemoteDbHelper remoteDbHelper ) {
		Cursor cursor = RefuelDao.getAllRefuels( db, true );
		if ( cursor != null ) {
			try {
				while ( cursor.moveToNext() ) {
					RefuelItemVO vo = RefuelDao.parseCursor( db, cursor );
					remoteDbHelper.insert( EntityType.REFUEL, vo );
				}
			} finally {
				cursor.close();
			}
		}
	}

	private static void pushReminderEvents( MyCarDbAdapter db, RemoteDbHelper remoteDbHelper ) {
		Cursor cursor = ReminderDao.getAllRemindersCursor( db );

		try {
			while ( cursor.moveToNext() ) {
				// Each reminder is parsed first so that its events can be tied to it.
				ReminderVO reminder = ReminderDao.parseReminder(cursor);
				// Events are loaded by the reminder's id; a null list means there is nothing to
				// send for this reminder.
				List<ReminderEventVO> list = ReminderEventDao.getAllReminderEventsList( db, reminder.getId() );
				if ( list != null ) {
					for ( ReminderEventVO vo : list ) {
						// updateReminderShort is applied with the parent reminder before each
						// event is inserted.
						vo.updateReminderShort(reminder);
						remoteDbHelper.insert( EntityType.REMINDER_EVENT, vo );
					}
				}
			}
		} finally {
			cursor.close();
		}
	}

	private static void pushReminders( MyCarDbAdapter db, RemoteDbHelper remoteDbHelper ) {
		Cursor cursor = ReminderDao.getAllRemindersCursor( db );
		if ( cursor != null ) {
			try {
				while ( cursor.moveToNext() ) {
					ReminderVO vo = ReminderDao.parseReminder(cursor);
					remoteDbHelper.insert( EntityType.REMINDER, vo );
				}
			} finally {
				cursor.close();
			}
		}
	}

	private static void pushServiceCategories( MyCarDbAdapter db, RemoteDbHelper remoteDbHelper ) {
		// A null list from the DAO pushes nothing.
		List<ServiceCategoryVO> list = ServicesDao.getAllUsedServiceCategories( db );
		if ( list != null ) {
			for ( ServiceCategoryVO vo : list ) {
				remoteDbHelper.insert( EntityType.SERVICE_CATEGORY, vo );
			}
		}
	}

	private static void pushServiceRecords( MyCarDbAdapter db, RemoteDbHelper remoteDbHelper ) {
		ServicesDao.ServiceRecordResult result = ServicesDao.getAllServiceRecords( db );
		if ( result != null ) {
			// The result carries the cursor together with its own parser.
			Cursor cursor = result.c;
			if ( cursor != null ) {
				try {
					while ( cursor.moveToNext() ) {
						// parse takes no cursor argument, so it is called right after each
						// moveToNext, while result.c sits on that row and before it is closed.
						ServiceRecordVO vo = result.parse();
						remoteDbHelper.insert( EntityType.SERVICE, vo );
					}
				} finally {
					cursor.close();
				}
			}
		}
	}
	
	private static void pushSettings( RemoteDbHelper remoteDbHelper ) {
		SharedPreferences sp = PreferencesHelper.getSharedPreferences();
		// getAll returns every stored key, so preferences of all types are included.
		Map<String, ?> all = sp.getAll();
		for ( Map.Entry<String, ?> entry : all.entrySet() ) {
			// Each preference becomes a string pair. A null value becomes an empty string, and
			// other values use toString, so a boolean true is sent as "true".
			RemotePref vo = new RemotePref( entry.getKey(), ( entry.getValue() == null ) ? "" : entry.getValue().toString() );
			remoteDbHelper.insert( EntityType.PREFS, vo );
		}
	}

	/**
	 * Trips are the last step of the push order.
	 */
	private static void pushTrips( MyCarDbAdapter db, RemoteDbHelper remoteDbHelper ) {
		Cursor cursor = TripDao.getAllTripsCursor( db );
		if ( cursor != null ) {
			try {
				while ( cursor.moveToNext() ) {
					Trip vo = TripDao.parseTrip( db, cursor );
					remoteDbHelper.insert( EntityType.TRIP, vo );
				}
			} finally {
				cursor.close();
			}
		}
	}

}
