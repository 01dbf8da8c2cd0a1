/*
 * Maps recurrent bills to the recurrent_bill table. voToArgs assigns an event code when one is
 * missing and turns the payment method code into an enum id through EnumDao; parse reverses that
 * lookup. create and update then ask RecurrentBillJobIntentService to refresh the bill and post a
 * recurrent-bill data change, and both delete methods post a change even when nothing was removed.
 * The two cursor methods hand an open cursor to the caller, while the other readers close theirs
 * in finally. getBillsCountByEventCode counts rows in the bills table, not in this one.
 */
package com.valbeno.android.mycar.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valbeno.android.mycar.activity.service.bill.RecurrentBillJobIntentService;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.RecurrentBill;
import com.valbeno.android.mycar.model.RecurrentBillVO;
import com.valbeno.android.mycar.model.TimeFrequencyType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RecurrentBillDao {
	private static final String TAG = "RecurrentBillDao";
	private static final String TABLE_RECURRENT_BILL = "recurrent_bill";
	public static final String EVENT_CODE = "event_code";
	public static final String ENABLED = "enabled";
	public static final String CAR_ID = "car_id";
	public static final String BILL_TYPE_ID = "bill_type_id";
	public static final String START_DATE = "start_date";
	public static final String LAST_DATE = "last_date";
	public static final String POS_CURRENCY = "pos_curr";
	public static final String POS_CURRENCY_RATE = "pos_curr_rate";
	public static final String COST = "cost";
	public static final String COST_DEF_CURRENCY = "cost_def_curr";
	public static final String NOTE = "note";
	public static final String PAYMENT_METHOD = "payment_method";
	public static final String EVENT_FREQ_TYPE = "event_freq_type";
	public static final String EVENT_FREQ_VALUE = "event_freq_value";


	/**
	 * event_code is unique, so inserting a second bill with the same code fails. enabled is
	 * declared as a date but holds the boolean written by voToArgs, and the two frequency columns
	 * reject null.
	 */
	public static final String DATABASE_CREATE =
			"CREATE TABLE " + TABLE_RECURRENT_BILL + "(_id integer primary key autoincrement,"
					+ EVENT_CODE + " text unique,"
					+ ENABLED + " date,"
					+ CAR_ID + " integer,"
					+ BILL_TYPE_ID + " integer,"
					+ POS_CURRENCY_RATE + " real,"
					+ POS_CURRENCY + " text,"
					+ COST_DEF_CURRENCY + " real,"
					+ COST + " real,"
					+ START_DATE + " date,"
					+ LAST_DATE + " date,"
					+ PAYMENT_METHOD + " integer,"
					+ NOTE + " text,"
					+ EVENT_FREQ_TYPE + " integer not null,"
					+ EVENT_FREQ_VALUE + " integer not null"
					+")";

	/**
	 * This order is the one parse relies on; it differs from the CREATE order, which is harmless
	 * because the query names the columns.
	 */
	private static final String[] SELECT_COLUMNS = {
			"_id", EVENT_CODE, ENABLED, CAR_ID, BILL_TYPE_ID, START_DATE, LAST_DATE, COST, POS_CURRENCY,
			POS_CURRENCY_RATE, COST_DEF_CURRENCY, PAYMENT_METHOD, NOTE, EVENT_FREQ_TYPE, EVENT_FREQ_VALUE
	};


	//WARNING: DB column MUST match with RecurrentBillDao.SELECT_COLUMNS order
	public static RecurrentBillVO parse(MyCarDbAdapter dbAdapter, Cursor c) {
		RecurrentBillVO vo = new RecurrentBillVO();
		int index = 0;
		vo.setId(c.getLong(index++));
		vo.setEventCode(c.getString(index++));
		// Any non-zero stored value counts as enabled.
		vo.setEnabled(c.getInt(index++)!=0);
		vo.setCarId(c.getLong(index++));
		vo.setBillTypeId(c.getLong(index++));
		// Dates are kept as text and converted by DateUtils.parseDBDate.
		vo.setStartDate(DateUtils.parseDBDate(c.getString(index++)));
		vo.setLastDate(DateUtils.parseDBDate(c.getString(index++)));
		vo.getCostAmount().setValuePosCurrency(c.getDouble(index++));
		vo.getCostAmount().setCurrency(c.getString(index++));
		vo.getCostAmount().setRateDefault(c.getDouble(index++));
		vo.getCostAmount().setValueDefCurrency(c.getDouble(index++));
		// A stored 0 means no payment method. Otherwise index-1 re-reads the column just consumed,
		// and its enum id is turned back into a code; if the lookup returns null, the method is
		// left unset.
		if(c.getInt(index++)!=0){
			EnumVO obj=EnumDao.getEnum(dbAdapter, c.getInt(index-1));
			if(obj!=null){
				vo.setPaymentMethod(obj.getCode());
			}
		}
		vo.setNote(c.getString(index++));
		vo.setEventFreqType(TimeFrequencyType.valueOf(c.getInt(index++)));
		vo.setEventFreqValue(c.getInt(index++));
		return vo;
	}
	private static void voToArgs(RecurrentBill vo, ContentValues cv, MyCarDbAdapter dbAdapter) {
		if(StringUtils.isEmpty(vo.getEventCode())){
			// This mutates the caller's object, so after create or update it carries the code that
			// was stored.
			vo.initEventCode();
		}
		cv.put(EVENT_CODE, vo.getEventCode());
		cv.put(ENABLED, vo.isEnabled());
		cv.put(CAR_ID, vo.getCarId());
		cv.put(START_DATE, vo.getStartDateDb());
		cv.put(LAST_DATE, vo.getLastDateDb());
		cv.put(NOTE, vo.getNote());
		cv.put(BILL_TYPE_ID, vo.getBillTypeId());
		cv.put(COST, vo.getCostAmount().getValuePosCurrencyNumber());
		cv.put(POS_CURRENCY, vo.getCostAmount().getCurrency());
		cv.put(POS_CURRENCY_RATE, vo.getCostAmount().getRateDefault());
		cv.put(COST_DEF_CURRENCY, vo.getCostAmount().getValueDefCurrencyNumber());
		// Stores the id of the PaymentMethod enum entry for the code; parse does the reverse
		// lookup.
		cv.put(PAYMENT_METHOD, EnumDao.getEnumId(dbAdapter, "PaymentMethod", vo.getPaymentMethod()));
		cv.put(EVENT_FREQ_TYPE, vo.getEventFreqType().getValue());
		cv.put(EVENT_FREQ_VALUE, vo.getEventFreqValue());
	}
	/**
	 * Delete all recurrent bills associated to the car informed
	 *
	 * @return <code>true</code> if some recurrent bill was deleted
	 */
	public static boolean deleteRecurrentBillsByCar(MyCarDbAdapter dbAdapter, long carId) {
		// carId is concatenated into the clause rather than bound. The change is posted with bill
		// id 0 whether or not rows were deleted.
		boolean ret = (dbAdapter.getMDb().delete(TABLE_RECURRENT_BILL, CAR_ID + "=" + carId, null) > 0);
		MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRecurrentBillDataChange(0, carId));
		return ret;
	}

	public static void create(Context context, MyCarDbAdapter dbAdapter, RecurrentBill vo) {
		ContentValues cv = new ContentValues();
		voToArgs(vo, cv, dbAdapter);
		long id = dbAdapter.getMDb().insert(TABLE_RECURRENT_BILL, null, cv);
		((RecurrentBillVO) vo).setId(id);

		RecurrentBillJobIntentService.refreshRecurrentBill(context, vo);
		MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRecurrentBillDataChange(vo.getId(), vo.getCarId()));
	}
	public static boolean delete(MyCarDbAdapter dbAdapter, long id) {
		int rowCount = dbAdapter.getMDb().delete(TABLE_RECURRENT_BILL, "_id=" + id, null);
		// The change is posted with car id 0 even when no row had this id.
		MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRecurrentBillDataChange(id, 0));
		return (rowCount > 0);
	}
	public static RecurrentBill get(MyCarDbAdapter dbAdapter, long id) {
		RecurrentBillVO vo = null;
		Cursor c = null;
		try {
			c = dbAdapter.getMDb()
					.query(TABLE_RECURRENT_BILL, SELECT_COLUMNS, "_id=?", new String[]{Long.toString(id)}, null,
							null, null);

			if ((c != null) && (c.moveToFirst())) {
				vo = parse(dbAdapter, c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return vo;
	}
	public static RecurrentBill getByEventCode(MyCarDbAdapter dbAdapter, String billEventCode) {
		// Null or empty codes return null without querying.
		if(StringUtils.isEmpty(billEventCode)){
			return null;
		}
		RecurrentBillVO vo = null;
		Cursor c = null;
		try {
			c = dbAdapter.getMDb()
					.query(TABLE_RECURRENT_BILL, SELECT_COLUMNS, RecurrentBillDao.EVENT_CODE + "=?",
							new String[]{billEventCode}, null, null, null);

			if ((c != null) && (c.moveToFirst())) {
				vo = parse(dbAdapter, c);
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}

		return vo;
	}


	/**
	 * The caller owns this cursor and must close it.
	 */
	public static Cursor getAllRecurrentBillsCursor(MyCarDbAdapter dbAdapter) {
		return dbAdapter.getMDb().query(TABLE_RECURRENT_BILL, SELECT_COLUMNS, null, null, null, null, null);
	}

	public static Cursor getAllActiveRecurrentBillsCursor(MyCarDbAdapter dbAdapter) {
		return dbAdapter.getMDb()
				.query(TABLE_RECURRENT_BILL, SELECT_COLUMNS, RecurrentBillDao.ENABLED + "=?", new String[]{"1"}, null, null,
						null);
	}
	public static List<RecurrentBill> getAllActiveRecurrentBills(MyCarDbAdapter dbAdapter) {
		Cursor c = null;
		try {
			c = getAllActiveRecurrentBillsCursor(dbAdapter);
			if (c != null) {
				// Returns an empty list when no bill is active; null only comes back if the query
				// itself gives no cursor.
				List<RecurrentBill> recurrentBills = new ArrayList<>(c.getCount());
				while (c.moveToNext()) {
					recurrentBills.add(parse(dbAdapter, c));
				}
				return recurrentBills;
			} else {
				return null;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	public static int getBillsCountByEventCode(MyCarDbAdapter dbAdapter, String eventCode) {
		int count = 0;
		Cursor c = null;
		try {
			// Counts rows of the bills table that carry this event code.
			c = dbAdapter.getMDb().rawQuery("select count(*) from bills where event_code=?", new String[]{eventCode});
			if (c != null) {
				if (c.moveToNext()) {
					count = c.getInt(0);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return count;
	}

	/**
	 * Update {@link RecurrentBill}
	 */
	public static long update(Context context, MyCarDbAdapter dbAdapter, RecurrentBill vo) {
		ContentValues cv = new ContentValues();
		voToArgs(vo, cv, dbAdapter);
		// If no row has this id the count is 0, yet the refresh and the notification below still
		// run.
		long rowCount = dbAdapter.getMDb().update(TABLE_RECURRENT_BILL, cv, "_id=" + vo.getId(), null);

		Log.d(TAG, "Recurrent bills updated: " + rowCount);
		RecurrentBillJobIntentService.refreshRecurrentBill(context, vo);

		MyCarDbAdapter.notifyDataChange(DataChangeFactory.newRecurrentBillDataChange(vo.getId(), vo.getCarId()));

		return rowCount;
	}
	/**
	 * Delete all recurrent bills
	 */
	public static void resetAll(SQLiteDatabase db) {
		// Posts no data change and triggers no refresh.
		db.delete(TABLE_RECURRENT_BILL, null, null);
	}
}
