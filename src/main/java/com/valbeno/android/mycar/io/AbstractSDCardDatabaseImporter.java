/*
 * Imports an exported data file from external storage into the app database, one entity record at
 * a time. The public importData() checks that storage is readable and the file exists, opens the
 * database for writing and hands the file to the format-specific importData(File) of a subclass.
 * It then makes sure at least one car exists, closes the database and broadcasts a data change.
 * While parsing, subclasses call readEntity for each record, which dispatches to a per-entity
 * reader. They also call the parse* methods once per column to copy a key/value pair onto a model
 * object, creating referenced cars, bill types, enums and service categories on demand. Progress
 * and errors go to an optional Handler as Messages whose what field separates entity-read,
 * line-read and error messages.
 */
package com.valbeno.android.mycar.io;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.MyCarTracker;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.DataStatistics;
import com.valbeno.android.mycar.db.MyCarDatabaseHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CacheCarDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.LocationDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.update.DataChangeFactory;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.DistanceUnitE;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.LocationImpl;
import com.valbeno.android.mycar.model.NoteImpl;
import com.valbeno.android.mycar.model.PictureHolder;
import com.valbeno.android.mycar.model.PictureImpl;
import com.valbeno.android.mycar.model.PictureTypeE;
import com.valbeno.android.mycar.model.RecurrentBillVO;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.ReminderEventStatus;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.model.TimeFrequencyType;
import com.valbeno.android.mycar.model.TripImpl;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.EntityNameHelper;
import com.valbeno.android.utils.FieldType;
import com.valbeno.android.utils.PictureHelper;
import com.valbeno.android.utils.StringUtils;
import com.valbeno.android.utils.XMLUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Base Class for import data from SDCard into application DB.
 */
public abstract class AbstractSDCardDatabaseImporter extends SDCardAccess implements DatabaseImporter, DatabaseTags {

	private static final String TAG = "DatabaseImporter";
	
	/**
	 * Path of the file to import, fixed at construction; importData() wraps it in a File each time
	 * it runs.
	 */
	private String fileFullPath;
	
	/**
	 * Built with the negated merge flag and the shared database helper; subclasses reach it
	 * through getDataManager().
	 */
	private DataImportManager dataManager;
	
	/**
	 * Column key holding a '|'-separated list of picture names; cars route it to PictureHelper,
	 * other entities to loadPictures.
	 */
	public static final String PICTURES = "pictures";

	static final String SERVICE__SERVICE_CATEGORIES = "service_categories";

	static final String BILL__BILL_TYPE_NAME = "bill_type_name";
	
	/**
	 * Id and name of the car read while readEntity was called with firstCar true; package-visible
	 * so subclasses can use them after parsing.
	 */
	long mFirstCarId;
	
	String mFirstCarName = "";

	/**
	 * For reading old DBs, check if default categories were imported or not
	 * If 1 or more services imported had a category, but non of them match against
	 * database to be imported, just create a default categories. 
	 */
	private boolean mDefaultCategoriesImported = false;

    // use caching
	CacheCarDao carDao = new CacheCarDao();

	/**
	 * Receiver for progress and error messages; may be null, and every method that posts a message
	 * returns early in that case.
	 */
	private Handler handler = null;
	
	/**
	 * Set once default categories, bill types and enums have been checked, so checkDefaultData
	 * does its queries at most once per importer.
	 */
	private boolean startCoreData = false;

	/**
	 * Resolves the standard export path for the given file type and delegates to the path-based
	 * constructor.
	 */
	AbstractSDCardDatabaseImporter(ExportFileTypeE fileType, boolean merge, Context appCtx, Handler handler) {
        this(SDCardAccess.getDefaultFileNameFullPath(fileType), merge, appCtx, handler);
    }

    AbstractSDCardDatabaseImporter(String filepath, boolean merge, Context appCtx, Handler handler) {
        // super(appCtx) sets up mDbHelper, which the DataImportManager below is built on.
        super(appCtx);
        fileFullPath = filepath;
		this.handler = handler;
        dataManager = new DataImportManager(!merge, mDbHelper);
	}
	
	/**
	 * Creates default service categories and bill types when the database has none in use, and
	 * checks default enums. It is called before importing cars, refuels, services, bills and
	 * recurrent bills, so those records can reference defaults.
	 */
	private void checkDefaultData() {
		// Only the first call does the work; once startCoreData is true, including when readEntity
		// sets it for a reminder, later calls are no-ops.
		if(!startCoreData) {
			if(ServicesDao.getAllUsedServiceCategorieNames(mAppCtx, mDbHelper).isEmpty()) {
				MyCarDatabaseHelper.createDefaultServices(mDbHelper.getMDb(), mAppCtx);
			}
			if(BillsDao.getAllUsedBillTypesShort(mAppCtx, mDbHelper).isEmpty()) {
				MyCarDatabaseHelper.createDefaultBillTypes(mDbHelper.getMDb(), mAppCtx);
			}
			EnumDao.checkDefaultEnums(mDbHelper, mAppCtx);
		}
		startCoreData = true;
	}

	/**
	 * Looks a bill type up by name and inserts it when absent, so bills can point at types that
	 * the file never declared.
	 */
	private BillTypeVO getCreateBillType(String billTypeName) {
		BillTypeVO ret = BillsDao.getBillTypeByName(mDbHelper, billTypeName);
		if(ret == null) {
			ret = new BillTypeVO();
			ret.setName(billTypeName);
			try {
                BillsDao.createBillType(mDbHelper, ret);
            } catch(MyCarsException e) {
                Log.e(TAG, "Cannot create bill:" + e.toString());
            }
		}
		return ret;
	}
	
	/**
	 * Returns the car with this name from the caching DAO or a newly created one, so the result is
	 * never null. Parsing any record with a car name therefore also adds that car.
	 */
	private CarVO getCreateCar(String carName) {
		CarVO ret = carDao.getCarByName(mDbHelper, carName);
		if(ret == null) {
			ret = new CarVO();
			ret.setName(carName);
            carDao.createCar(mDbHelper, ret);
		}
		return ret;
	}
	
	/**
	 * Find-or-create for an enum value within a category such as "TripType"; the caller keeps only
	 * its code.
	 */
	private EnumVO getCreateEnum(String enumCategory, String enumValue) {
		EnumVO ret = EnumDao.getEnum(mDbHelper, enumCategory, enumValue);
		if(ret == null) {
			ret = new EnumVO();
			ret.setCategory(enumCategory);
			ret.setCode(enumValue);
            EnumDao.createEnum(mDbHelper, ret);
		}
		return ret;
	}
	
	/**
	 * Splits on '|' and attaches one picture of the given target type per token. StringTokenizer
	 * skips empty tokens, so "a.jpg||b.jpg" adds two pictures and an empty string adds none.
	 */
	private void loadPictures(String picturesString, PictureTypeE pictureType, PictureHolder pictureHolder) {
		StringTokenizer stringTokenizer = new StringTokenizer(picturesString, "|");
		while(stringTokenizer.hasMoreElements()) {
			PictureImpl picture = new PictureImpl();
			picture.setTargetType(pictureType);
			picture.setName(stringTokenizer.nextToken());
			pictureHolder.addPicture(picture);
		}
	}
	
	/**
	 * Posts a message carrying the localized entity name, once per entity that readEntity
	 * recognised.
	 */
	private void logEntityRead(String entity) {
		if (handler == null) {
			return;
		}
	
		Message status = handler.obtainMessage();
		status.obj = EntityNameHelper.getLocalizedEntityName(mAppCtx, entity);
		// entity read message
		status.what = 502;
		status.sendToTarget();
	}

    DataImportManager getDataManager() {
        return dataManager;
    }

	/**
	 * Runs the whole import and always returns statistics, reporting failures through statusOk and
	 * errorMessage rather than by throwing.
	 */
	@Override
	public DataStatistics importData() {
		// Method tracing runs only in profiling debug mode; it is stopped below on both the
		// success and failure paths.
		if (ApplicationUtils.isProfDebug()) {
			Debug.startMethodTracing("import");
		}

		// If storage is readable but the file is missing, this fresh object is returned without
		// any error text set.
		DataStatistics stat = new DataStatistics();

		File importFile = new File(fileFullPath);

		Log.i(TAG, "Importing Data from file: " + importFile);
		// Readability is tested on the external storage root, not on the import file itself.
		File sdCard = Environment.getExternalStorageDirectory();
		boolean canRead = sdCard.canRead();
		Log.i(TAG, "Can read from SDCard: " + canRead);
		Log.i(TAG, fileFullPath + " exists: " + importFile.exists());

		if (canRead && importFile.exists()) {
			try {
				// The database must be writable before the subclass parses, because the parse
				// helpers insert cars, types and enums as they go.
				mDbHelper.openWriteable();
				stat = importData(importFile);
                // An import that leaves no cars, for example a file with no car records, still
                // ends with one default car in the database.
                if(CarDao.getCarsCount(mDbHelper) == 0) {
                    MyCarDatabaseHelper.createDefaultCar(mDbHelper.getMDb(), mAppCtx);
                }
				// The end time is recorded only on success; on failure the statistics keep their
				// start state plus the error.
				stat.endTime();
				Log.i(TAG, stat.toString());
			} catch (Exception ex) {
				// Any exception from parsing or the database ends up here as a failed result, is
				// logged, and is reported to the tracker.
				stat.statusOk = false;
				stat.errorMessage = ex.getLocalizedMessage();
				Log.e(TAG, "Cannot import data", ex);
                MyCarTracker.getInstance().trackError("Import", ex.getMessage(), 1L);
			} finally {
				// The database is closed on every outcome; the change notification follows so
				// listeners refresh even after a partial import.
				mDbHelper.close();
                // Update data changed to all
                MyCarDbAdapter.notifyDataChange(DataChangeFactory.newCarDataChange(0L));
			}
		} else {
			// Only an unreadable storage root produces an error text here; a missing file on
			// readable storage does not.
			if (!canRead) {
				stat.statusOk = false;
				stat.errorMessage = mAppCtx.getString(R.string.cannot_read_from_SDCard);
			}
		}
		if (ApplicationUtils.isProfDebug()) {
			Debug.stopMethodTracing();
		}
		return stat;
	}
	
	/**
	 * Format-specific parsing implemented by subclasses; called with the database already open for
	 * writing, and its statistics become the result.
	 */
	protected abstract DataStatistics importData(File importFile);

	/**
	 * Reports a per-entity parse error to the handler as readable text; exceptions with a null
	 * message are dropped, even when a handler exists.
	 */
	void importMessageException(String entity, Exception ex) {
		if(ex.getMessage() == null) {
			return;
		}
		if(handler != null) {
			Message status = handler.obtainMessage();
			StringBuilder statusTxt = new StringBuilder("\nERROR: entity=" +
					(entity != null ? entity : "?") + "\nmsg:\n");
			statusTxt.append(ex.toString());
			status.obj = statusTxt.toString();
			// error message
			status.what = 200;
			status.sendToTarget();
		}
	}

    /**
     * After one file line read
     */
    protected void logFileLineRead() {
        if(handler == null) {
            return;
        }
        // The message carries no payload; a receiver can only count how many lines were read.
        Message status = handler.obtainMessage();
        // line read message
        status.what = 501;
        status.sendToTarget();
    }

	/**
	 * Applies one column of a bill record; it is called once per key/value pair until the bill is
	 * complete. Empty values and null keys are ignored, and unknown keys fall through the switch
	 * without logging.
	 */
	void parseBill(BillVO bill, String key, String value) {
		if(StringUtils.isNotEmpty(value) && key != null) {
			switch (key) {
				case "date":
					bill.setDateDb(value);
					break;
				// The car name is turned into an id, creating the car when no car has that name
				// yet.
				case "car_name": {
					CarVO car = getCreateCar(value);
					if (car != null) {
						bill.setCarId(car.getId());
					}
					break;
				}
				// The cost is split over four columns: the amount in the entry currency, that
				// currency, its rate, and the amount in the default currency.
				case "cost":
					bill.getCostAmount().setValuePosCurrency(value);
					break;
				case "pos_curr":
					bill.getCostAmount().setCurrency(value);
					break;
				case "pos_curr_rate":
					bill.getCostAmount().setRateDefault(value);
					break;
				case "cost_def_curr":
					bill.getCostAmount().setValueDefCurrency(value);
					break;
				case BILL__BILL_TYPE_NAME: {
					BillTypeVO billType = getCreateBillType(value);
					if (billType != null) {
						bill.setBillTypeId(billType.getId());
					}
					break;
				}
				case "note":
					// Notes are stored escaped in the file and are unescaped before being set.
					bill.setNote(XMLUtils.parseSpecialChars(value));
					break;
				case "payment_method":
					bill.setPaymentMethod(value);
					break;
				case PICTURES:
					loadPictures(value, PictureTypeE.BILL, bill);
					break;
				case "event_code":
					bill.setEventCode(value);
					break;
			}

			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Column:" + key + "=" + value);
			}
		}
	}

	/**
	 * Unlike parseBill, empty strings are accepted here, so an empty description overwrites the
	 * field.
	 */
	void parseBillType(BillTypeVO billType, String key, String value) {
		if (value != null && key != null) {
			if ("name".equals(key)) {
				billType.setName(value);
			} else if ("desc".equals(key)) {
				billType.setDesc(value);
			}
			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Column:" + key + "=" + value);
			}
		}
	}

	/**
	 * Maps one car column in two steps: the key string selects a numeric tagId, then tagId selects
	 * the setter. A key with no mapping leaves tagId at -1, reaches the default branch and is
	 * logged. For example, "fuel_octane" gives tagId 14, which shares the branch of 13 and sets
	 * the fuel subtype. "image_name" (3) and "pictures" (4) both go to PictureHelper.
	 */
	void parseCar(CarVO car, String key, String value) {
		if (StringUtils.isNotEmpty(value) && key != null) {
			// -1 marks an unrecognised key and is never a valid case in the second switch.
			int tagId = -1;
            switch (key) {
				case "initial_cost":
					tagId = 0;
					break;
				case "tank_init_full":
					tagId = 1;
					break;
				case "name":
					tagId = 2;
					break;
				case "image_name":
					tagId = 3;
                    break;
                case PICTURES:
                    tagId = 4;
                    break;
				case "price":
					tagId = 5;
					break;
				case "init_mileage":
					tagId = 6;
					break;
				case "purchase_init_mileage":
					tagId = 7;
					break;
				case "tank_size":
					tagId = 8;
					break;
				case "tank_size_2":
					tagId = 9;
					break;
				case "buyDate":
					tagId = 10;
					break;
				case "sellDate":
					tagId = 11;
					break;
				case "sellPrice":
					tagId = 12;
					break;
				case "fuel_subtype":
					tagId = 13;
					break;
				case "fuel_octane":
					tagId = 14;
					break;
				case "fuel_type":
					tagId = 15;
					break;
				case "distance_unit":
					tagId = 16;
					break;
				case "note":
					tagId = 17;
					break;
				case "plateNumber":
					tagId = 18;
					break;
				case "vin":
					tagId = 19;
					break;
				case "year":
					tagId = 20;
					break;
				case "made":
					tagId = 21;
					break;
				case "model":
					tagId = 22;
					break;
				case "insurance_policy":
					tagId = 23;
					break;
				case "tire_rear_size":
					tagId = 24;
					break;
				case "tire_rear_pressure":
					tagId = 25;
					break;
				case "tire_front_size":
					tagId = 26;
					break;
				case "tire_front_pressure":
					tagId = 27;
					break;
				case "drive_type":
					tagId = 28;
					break;
				case "road_type":
					tagId = 29;
					break;
				case "use_ac":
					tagId = 30;
					break;
				case "use_trailer":
					tagId = 31;
					break;
				case "display_rank":
					tagId = 32;
					break;
				case "price_pos_curr":
					tagId = 33;
					break;
				case "price_pos_curr_rate":
					tagId = 34;
					break;
				case "price_cost_def_curr":
					tagId = 35;
					break;
				case "sell_price_pos_curr":
					tagId = 36;
					break;
				case "sell_price_pos_curr_rate":
					tagId = 37;
					break;
				case "sell_price_cost_def_curr":
					tagId = 38;
					break;
				case "init_cost_pos_curr":
					tagId = 39;
					break;
				case "init_cost_pos_curr_rate":
					tagId = 40;
					break;
				case "init_cost_cost_def_curr":
					tagId = 41;
					break;
				case "payment_method":
					tagId = 42;
					break;
			}
            switch (tagId) {
                case 0:
                    car.getInitCostAmount().setValuePosCurrency(value);
                    break;
                case 1:
                    // Boolean.parseBoolean yields true only for "true" in any letter case; any
                    // other text sets false.
                    car.setTankInitFull(Boolean.parseBoolean(value));
                    break;
                case 2:
                    car.setName(value);
                    break;
                case 3:
                case 4:
					PictureHelper.importPicturesList(value, car);
                    break;
                case 5:
                    car.getPriceAmount().setValuePosCurrency(value);
                    break;
                case 6:
                    car.setInitMileageUser(value);
                    break;
                case 7:
                    car.setPurchaseInitMileageUser(value);
                    break;
                case 8:
                    car.setTankSizeUser(value);
                    break;
                case 9:
                    car.setSecondaryTankSizeUser(value);
                    break;
                case 10:
                    // Purchase and sale dates are passed on in the file's database date format.
                    car.setPurchaseDateDb(value);
                    break;
                case 11:
                    car.setSellDateDb(value);
                    break;
                case 12:
                    car.getSellPriceAmount().setValuePosCurrency(value);
                    break;
                case 13:
                case 14:
                    car.setFuelSubtype(XMLUtils.parseSpecialChars(value));
                    break;
                case 15:
                    car.setFuelType(CarFuelTypeE.parseString(value));
                    break;
                case 16:
                    car.setDistanceUnit(DistanceUnitE.parseString(value));
                    break;
                case 17:
                    car.setNote(XMLUtils.parseSpecialChars(value));
                    break;
                case 18:
                    car.setLicensePlateNumber(value);
                    break;
                case 19:
                    car.setVin(value);
                    break;
                case 20:
                    car.setYear(value);
                    break;
                case 21:
                    car.setMake(value);
                    break;
                case 22:
                    car.setModel(value);
                    break;
                case 23:
                    car.setInsurancePolicy(value);
                    break;
                case 24:
                    car.setTireRearSize(value);
                    break;
                case 25:
                    car.setTireRearPressure(value);
                    break;
                case 26:
                    car.setTireFrontSize(value);
                    break;
                case 27:
                    car.setTireFrontPressure(value);
                    break;
                case 28:
                    car.setDrivingStyle(XMLUtils.parseSpecialChars(value));
                    break;
                case 29:
                    car.setRoadType(XMLUtils.parseSpecialChars(value));
                    break;
                case 30:
                    car.setUseAC(Boolean.parseBoolean(value));
                    break;
                case 31:
                    car.setUseTrailer(Boolean.parseBoolean(value));
                    break;
                case 32:
                    // A non-numeric display rank throws NumberFormatException, which leaves this
                    // method and reaches the subclass caller.
                    car.setDisplayRank(Integer.parseInt(value));
                    break;
                case 33:
                    car.getPriceAmount().setCurrency(value);
                    break;
                case 34:
                    car.getPriceAmount().setRateDefault(value);
                    break;
                case 35:
                    car.getPriceAmount().setValueDefCurrency(value);
                    break;
                case 36:
                    car.getSellPriceAmount().setCurrency(value);
                    break;
                case 37:
                    car.getSellPriceAmount().setRateDefault(value);
                    break;
                case 38:
                    car.getSellPriceAmount().setValueDefCurrency(value);
                    break;
                case 39:
                    car.getInitCostAmount().setCurrency(value);
                    break;
                case 40:
                    car.getInitCostAmount().setRateDefault(value);
                    break;
                case 41:
                    car.getInitCostAmount().setValueDefCurrency(value);
                    break;
                case 42:
                    car.setPaymentMethod(value);
                    break;
                default:
                    Log.e(TAG, "Unknown car column: " + key);
            }
			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Column:" + key + "=" + value);
			}
		}
	}

	/**
	 * Sets only the enum code and parent id; other keys are silently ignored. A non-numeric
	 * parent_id throws NumberFormatException.
	 */
	void parseEnum(EnumVO enumeration, String key, String value) {
		if (value != null && key != null) {
			if ("code".equals(key)) {
				enumeration.setCode(value);
			} else if ("parent_id".equals(key)) {
				enumeration.setParentId(Long.parseLong(value));
			}

			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Column:" + key + "=" + value);
			}
		}
	}

	/**
	 * Applies one location column. An empty name is skipped, but an empty coordinate, accuracy or
	 * altitude makes Double.parseDouble throw.
	 */
	void parseLocationRecord(LocationImpl logLocationVO, String key, String value) {
		if (value != null && key != null) {
			switch (key) {
				case "name":
					if (StringUtils.isNotEmpty(value)) {
						logLocationVO.setName(value);
					}
					break;
				case "longitude":
					logLocationVO.setLongitude(Double.parseDouble(value));
					break;
				case "latitude":
					logLocationVO.setLatitude(Double.parseDouble(value));
					break;
				case "accuracy":
					logLocationVO.setAccuracy(Double.parseDouble(value));
					break;
				case "altitude":
					logLocationVO.setAltitude(Double.parseDouble(value));
					break;
				case "street":
					logLocationVO.setStreet(value);
					break;
				case "locality":
					logLocationVO.setLocality(value);
					break;
				case "country":
					logLocationVO.setCountry(value);
					break;
				default:
					Log.e(TAG, "Unknown location column: " + key);
			}

			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Column:" + key + "=" + value);
			}
		}
	}

	/**
	 * Applies one note column; the value may be empty but not null. Note type and tag go through
	 * getCreateEnum, so unseen values are added to the "NoteType" and "TagType" categories.
	 */
	void parseNoteRecord(NoteImpl note, String key, String value) {
		if (value != null && key != null) {
			switch (key) {
				case "date":
					note.setDateDB(value);
					break;
				case "car_name":
					// getCreateCar never returns null, so the id can be read without a check.
					note.setCarId(getCreateCar(value).getId());
					break;
				case "note":
					note.setNote(value);
					break;
				case "note_type":
					note.setNoteType(getCreateEnum("NoteType", value).getCode());
					break;
				case "tag":
					note.setTagType(getCreateEnum("TagType", value).getCode());
					break;
				case PICTURES:
					loadPictures(value, PictureTypeE.TRIP, note);
					break;
				default:
					Log.e(TAG, "Unknown trip column: " + key);
			}

			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Column:" + key + "=" + value);
			}
		}
	}

	/**
	 * Applies one recurrent-bill column with the same cost, car and bill-type handling as
	 * parseBill, plus enable flag, start date and repeat frequency.
	 */
	void parseRecurrentBill(RecurrentBillVO recurrentBill, String key, String value) {
		if(StringUtils.isNotEmpty(value) && key != null) {
			switch(key) {
				case "enabled":
					recurrentBill.setEnabled(Boolean.parseBoolean(value));
					break;
				case "start_date":
					recurrentBill.setStartDateDb(value);
					break;
				case "car_name": {
					CarVO car = getCreateCar(value);
					if (car != null) {
						recurrentBill.setCarId(car.getId());
					}
					break;
				}
				case "cost":
					recurrentBill.getCostAmount().setValuePosCurrency(value);
					break;
				case "pos_curr": 
					recurrentBill.getCostAmount().setCurrency(value);
					break;
				case "pos_curr_rate":
					recurrentBill.getCostAmount().setRateDefault(value);
					break;
				case "cost_def_curr":
					recurrentBill.getCostAmount().setValueDefCurrency(value);
					break;
				case BILL__BILL_TYPE_NAME: {
					BillTypeVO billType = getCreateBillType(value);
					if (billType != null) {
						recurrentBill.setBillTypeId(billType.getId());
					}
					break;
				}
                case "event_code":
                    recurrentBill.setEventCode(value);
                    break;
				case "note":
					recurrentBill.setNote(XMLUtils.parseSpecialChars(value));
					break;
				case "payment_method":
					recurrentBill.setPaymentMethod(value);
					break;
				case "event_freq_type":
					// The frequency type and the interval count arrive in separate columns; a
					// non-numeric count makes Integer.parseInt throw.
					recurrentBill.setEventFreqType(TimeFrequencyType.parseString(value));
					break;
				case "event_freq_value":
					recurrentBill.setEventFreqValue(Integer.parseInt(value));
					break;
			}

			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Column:" + key + "=" + value);
			}
		}
		
	}

	/**
	 * Applies one refuel column with no guard, so key must not be null, because a switch on a null
	 * String throws NullPointerException. Empty values are passed straight to the setters.
	 */
	void parseRefuel(RefuelItemVO refuel, String key,
			String value) {
		switch(key) {
			case "car_name": {
				// Besides the name, the car's distance unit is copied onto the refuel; the car is
				// created if it does not exist yet.
				refuel.setCarName(value);
				CarVO car = getCreateCar(value);
				if (car != null) {
					refuel.setCarDistanceUnit(car.getDistanceUnit());
				}
				break;
			}
			case "refuelDate":
				refuel.setRefuelDate(DateUtils.parseDBDate(value));
				break;
			case "price":
				refuel.setPrice(value);
				break;
			case "quantity":
				refuel.setQuantityUser(value);
				break;
			case "price_2":
				refuel.setPrice2(value);
				break;
			case "quantity_2":
				refuel.setQuantity2User(value);
				break;
            case "quantity_extra_info":
                refuel.setPartialQuantityExtraInfoUser(value);
                break;
			case "distance":
				refuel.setDistanceUser(value);
				break;
			case "avg_speed":
				refuel.setAvgSpeedUser(value);
				break;
			case "refuel_type":
				// The refuel type text is converted through RefuelTypeE.valueOfString.
				refuel.setRefuelType(RefuelTypeE.valueOfString(value));
				break;
			case "note":
				refuel.setNote(XMLUtils.parseSpecialChars(value));
				break;
			case "computer_fuel_efficiency":
				refuel.setComputerFuelEfficiencyUser(value);
				break;
			case "pos_curr":
				refuel.getCostAmount().setCurrency(value);
				break;
			case "pos_curr_rate":
				refuel.getCostAmount().setRateDefault(value);
				break;
			case "cost_pos_curr":
				refuel.getCostAmount().setValuePosCurrency(value);
				break;
			case "cost_def_curr":
				refuel.getCostAmount().setValueDefCurrency(value);
				break;
			case "payment_method":
				refuel.setPaymentMethod(value);
				break;
			case "fuel_station":
				refuel.setFuelStation(XMLUtils.parseSpecialChars(value));
				break;
			case "fuel_type":
				refuel.setFuelType(FuelTypeE.parseString(value));
				break;
			// Both the older octane column and the subtype column fill the same fuel subtype
			// field.
			case "fuel_octane":
			case "fuel_subtype":
				refuel.setFuelSubtype(XMLUtils.parseSpecialChars(value));
				break;
			case "use_trailer":
				refuel.setUseTrailer(Boolean.parseBoolean(value));
				break;
			case "use_ac":
				refuel.setUseAC(Boolean.parseBoolean(value));
				break;
			case "drive_type":
				refuel.setDrivingStyle(XMLUtils.parseSpecialChars(value));
				break;
			case "road_type":
				refuel.setRoadType(XMLUtils.parseSpecialChars(value));
				break;
			case "_id":
				// The record's own id is taken from the file when present, parsed as a long.
				refuel.setId(Long.parseLong(value));
				break;
			case PICTURES:
				loadPictures(value, PictureTypeE.REFUEL, refuel);
				break;
			default:
				Log.e(TAG, "Unknown refuel column: " + key);
		}

		if(ApplicationUtils.isDebug()) { 
			Log.d(TAG, "  Column:" + key + "=" + value);
		}		
	}

	/**
	 * Applies one reminder column, ignoring empty values and null keys. Unlike other entities, the
	 * car is only looked up by name and never created.
	 */
	void parseReminder(ReminderVO reminder, String key, String value) {
		if(StringUtils.isNotEmpty(value) && key != null) {
			switch (key) {
				case "desc":
					reminder.setDesc(value);
					break;
				case "car_name":
					reminder.setCarId(carDao.getCarIdByName(mDbHelper, value));
					break;
				case "freq1_enabled":
					reminder.setFrequency1Enabled(Boolean.parseBoolean(value));
					break;
				case "freq1_type":
					reminder.setFreq1Type(TimeFrequencyType.parseString(value));
					break;
				case "freq1_value":
					reminder.setFreq1Value(Integer.parseInt(value));
					break;
				case "freq1_start_d":
					reminder.setFreq1StartDate(DateUtils.parseDBShortDate(value));
					break;
				case "freq2_enabled":
					reminder.setFrequency2Enabled(Boolean.parseBoolean(value));
					break;
				case "freq2_distance":
					reminder.setFreq2DistanceUser(value);
					break;
				case "freq2_start_distance":
					reminder.setFreq2StartDistanceUser(value);
					break;
				case "type":
					reminder.setReminderType(ReminderType.parseString(value));
					break;
				// The target is resolved using the reminder type already set, so "type" must be
				// parsed before "target_name". Otherwise the reminder has no known type and no
				// target id is set.
				case "target_name": {
					long targetId;
					if (ReminderType.SERVICE.equals(reminder.getReminderType())) {
						// Service targets are created when missing, but bill types are only looked
						// up, so an unknown bill type name leaves the target unset.
						ServiceCategoryVO serviceCategory = ServiceRecordVO.getCreateServiceCategory(
								mDbHelper, value);
						if (serviceCategory == null) {
							break;
						}
						targetId = serviceCategory.getId();
					} else if (ReminderType.BILL.equals(reminder.getReminderType())) {
						BillTypeVO billType = BillsDao.getBillTypeByName(mDbHelper, value);
						if (billType == null) {
							break;
						}
						targetId = billType.getId();
					} else {
						// Other type, cannot set id
						break;
					}
					reminder.setTargetId(targetId);
					break;
				}
				case "other_name":
					reminder.setOtherName(value);
					break;
        // Event codes are copied as-is; unknown keys are logged by the default branch below.
        case "event_code":
          reminder.setEventCode(value);
          break;
				default:
					Log.e(TAG, "Unknown reminder column: " + key);
			}

			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Column:" + key + "=" + value);
			}
		}
		
	}
	
	/**
	 * Applies one reminder-event column, filling both the event and its embedded short reminder.
	 * Empty values and null keys are ignored.
	 */
	void parseReminderEvent(ReminderEventVO reminderEvent, String key, String value) {
		if(StringUtils.isNotEmpty(value) && key != null) {
			switch (key) {
				case "last_reminder_distance":
					// The distance text is parsed with the DISTANCE field type.
					reminderEvent.setNextDistance(ConverterUtils.parseDoublePrimitive(value,
							FieldType.DISTANCE));
					break;
				case "last_reminder_distance_date":
					reminderEvent.setNextDistanceDate(DateUtils.parseDBShortDate(value));
					break;
				case "last_reminder_time_date":
					reminderEvent.setNextTimeDate(DateUtils.parseDBShortDate(value));
					break;
				case "status":
					reminderEvent.setStatus(ReminderEventStatus.parseString(value));
					break;
				case "car_name": {
					// The looked-up car id goes on both the event and its short reminder so the
					// two stay consistent; no car is created.
					long carId = carDao.getCarIdByName(mDbHelper, value);
					reminderEvent.setCarId(carId);
					reminderEvent.getReminderShort().setCarId(carId);
					break;
				}
				case "type":
					reminderEvent.getReminderShort().setReminderType(ReminderType.parseString(value));
					break;
				// As in parseReminder, "type" must come before "target_name". For a type that is
				// neither service nor bill, the target text is kept as the other name instead of
				// an id.
				case "target_name": {
					long targetId;
					if (ReminderType.SERVICE.equals(reminderEvent.getReminderShort().getReminderType())) {
						ServiceCategoryVO serviceCategory = ServiceRecordVO.getCreateServiceCategory(
								mDbHelper, value);
						if (serviceCategory == null) {
							break;
						}
						targetId = serviceCategory.getId();
					} else if (ReminderType.BILL.equals(reminderEvent.getReminderShort().getReminderType())) {
						BillTypeVO billType = BillsDao.getBillTypeByName(mDbHelper, value);
						if (billType == null) {
							break;
						}
						targetId = billType.getId();
					} else {
						// Other
						reminderEvent.getReminderShort().setOtherName(value);
						break;
					}
					reminderEvent.getReminderShort().setTargetId(targetId);
					break;
				}
				default:
					Log.e(TAG, "Unknown reminder column: " + key);
			}

			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Column:" + key + "=" + value);
			}
		}
		
	}

	/**
	 * Applies one service-category column; empty values are accepted and unknown keys are ignored
	 * without logging.
	 */
	void parseServiceCategory(ServiceCategoryVO serviceCategory, String key,
			String value) {
		if (value != null && key != null) {
			switch (key) {
				case "name":
					serviceCategory.setName(value);
					break;
				case "active":
					serviceCategory.setActive(Boolean.parseBoolean(value));
					break;
				case "description":
					serviceCategory.setDesc(value);
					break;
				case "deleteable":
					serviceCategory.setDeletable(Boolean.parseBoolean(value));
					break;
			}

			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Column:" + key + "=" + value);
			}
		}
	}

	/**
	 * Applies one service-record column; the value may be empty but not null. The car key here is
	 * "carName", not "car_name" as in other entities.
	 */
	void parseServiceRecord(ServiceRecordVO service, String key,
			String value) {
		if (value != null && key != null) {
			switch (key) {
				case "date":
					service.setDate(DateUtils.parseDBDate(value));
					break;
				case "carName":
					service.setCarId(getCreateCar(value).getId());
					break;
				case "cost":
					service.getCostAmount().setValuePosCurrency(value);
					break;
				case "garage":
					service.setGarage(value);
					break;
				case "odometer":
					service.setOdometerUser(value);
					break;
				case "pos_curr":
					service.getCostAmount().setCurrency(value);
					break;
				case "pos_curr_rate":
					service.getCostAmount().setRateDefault(value);
					break;
				case "cost_def_curr":
					service.getCostAmount().setValueDefCurrency(value);
					break;
				case "payment_method":
					service.setPaymentMethod(value);
					break;
				case "note":
					service.setNote(XMLUtils.parseSpecialChars(value));
					break;
				// Resolves each '|'-separated category name to an id, creating categories as
				// needed, and keeps only ids greater than zero. For example, "Oil|Tires" with both
				// found gives two ids.
				case SERVICE__SERVICE_CATEGORIES:
					List<Long> serviceCategories = new ArrayList<>();
					StringTokenizer stringTokenizer = new StringTokenizer(value, "|");
					boolean serviceNonExisting = false;
					String lastFoundCat = null;
					while (stringTokenizer.hasMoreElements()) {
						lastFoundCat = (String) stringTokenizer.nextElement();
						ServiceCategoryVO serviceCategory = ServiceRecordVO.getCreateServiceCategory(
								mDbHelper, lastFoundCat);
						if (serviceCategory != null && serviceCategory.getId() > 0) {
							serviceCategories.add(serviceCategory.getId());
						}
						serviceNonExisting = true;
					}
					// When names were given but none resolved, default categories are created once
					// per importer, guarded by mDefaultCategoriesImported. Only the last name is
					// then tried again: for "A|B" with both failing, only "B" is looked up a
					// second time.
					service.setServiceIds(serviceCategories);
					// Reset if it has old metadata to reimport
					// No a single category is ok
					if (serviceCategories.isEmpty() && serviceNonExisting
							&& !mDefaultCategoriesImported && lastFoundCat != null) {
						mDefaultCategoriesImported = true;
						MyCarDatabaseHelper.createDefaultServices(mDbHelper.getMDb(), mAppCtx);
						Log.i(TAG, "Default services created");
						MyCarTracker.getInstance().trackError("Import", "default_services_cat_created", 1L);
						ServiceCategoryVO serviceCategory = ServiceRecordVO.getCreateServiceCategory(
								mDbHelper, lastFoundCat);
						if (serviceCategory != null && serviceCategory.getId() > 0) {
							serviceCategories.add(serviceCategory.getId());
						}
					}
					break;
				case PICTURES:
					loadPictures(value, PictureTypeE.SERVICE, service);
					break;
				default:
					Log.e(TAG, "Unknown service_record column: " + key);
			}

			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Column:" + key + "=" + value);
			}
		}
	}

	/**
	 * Applies one trip column; the value may be empty but not null. Client, trip type and tag are
	 * resolved via getCreateEnum, so unseen values become new enum entries.
	 */
	void parseTripRecord(TripImpl trip, String key, String value) {
		if (value != null && key != null) {
			switch (key) {
				case "date_start":
					trip.setStartDateDB(value);
					break;
				case "date_end":
					trip.setEndDateDB(value);
					break;
				case "accounting_date":
					trip.setAccountingDateDB(value);
					break;
				case "car_name":
					trip.setCarId(getCreateCar(value).getId());
					break;
				case "odo_start":
					trip.setStartOdometerUser(value);
					break;
				case "odo_end":
					trip.setEndOdometerUser(value);
					break;
				case "client":
					trip.setClient(getCreateEnum("Client", value).getCode());
					break;
				case "trip_type":
					trip.setTripType(getCreateEnum("TripType", value).getCode());
					break;
				case "tag":
					trip.setTagType(getCreateEnum("TagType", value).getCode());
					break;
				case "note":
					trip.setNote(value);
					break;
				case "rate":
					trip.setRateUser(value);
					break;
				case "reimbursed":
					trip.setReimbursed(Boolean.parseBoolean(value));
					break;
				case "cost_pos_curr":
					trip.getCostAmount().setValuePosCurrency(value);
					break;
				case "pos_curr":
					trip.getCostAmount().setCurrency(value);
					break;
				case "pos_curr_rate":
					trip.getCostAmount().setRateDefault(value);
					break;
				case "cost_def_curr":
					trip.getCostAmount().setValueDefCurrency(value);
					break;
				case "location_start":
					// Start and end locations are looked up in the database by key at the moment
					// this column is parsed.
					trip.setStartLocation(LocationDao.getLocationByKey(mDbHelper, value));
					break;
				case "location_end":
					trip.setEndLocation(LocationDao.getLocationByKey(mDbHelper, value));
					break;
				case "fuel_efficiency":
					trip.setComputerFuelEfficiencyUser(value);
					break;
				case "avg_speed":
					trip.setComputerAvgSpeedUser(value);
					break;
				case PICTURES:
					loadPictures(value, PictureTypeE.TRIP, trip);
					break;
				default:
					Log.e(TAG, "Unknown trip column: " + key);
			}

			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Column:" + key + "=" + value);
			}
		}
	}

	/**
	 * Reads one record of the named entity by calling its reader, then updates the per-entity
	 * statistics. The entity is counted and reported to the handler only when the name is
	 * recognised. Reader exceptions propagate to the caller.
	 */
	void readEntity(DataStatistics stat, String entity, boolean firstCar)
			throws MyCarsException, XmlPullParserException, IOException {
		// Per-entity stats are opened before reading, so the item exists even if the reader
		// throws.
		DataStatistics.EntityStats entityStat = stat.startItem(entity);
		if (ApplicationUtils.isDebug()) {
			Log.d(TAG, "Start import entity: " + entity);
		}

		boolean importOk = true;
		switch (entity) {
			case "recurrent_bill": {
				// Record types that may refer to default categories, bill types or enums run the
				// one-time default check first.
				checkDefaultData();
				readRecurrentBill();
				break;
			}
			case "preferences": {
				readPrefs();
				// After the preferences are read, the in-memory holder is refreshed from them.
				PreferencesHelper.getInstance().getHolder().updateAllPrefs();
				break;
			}
			case "reminder_event": {
				readReminderEvent();
				break;
			}
			case "car": {
				checkDefaultData();
				CarVO car = readCar();
				// Only the call flagged firstCar records the car's id and name, for subclasses to
				// use after parsing.
				if (firstCar) {
					mFirstCarName = car.getName();
					mFirstCarId = car.getId();
				}
				break;
			}
			case "refuel": {
				checkDefaultData();
				readRefuel();
				break;
			}
			case "service_category": {
				readServiceCategory();
				break;
			}
			case "service_record": {
				checkDefaultData();
				readServiceRecord();
				break;
			}
			case "FuelSubtype":
			case "FuelOctane": {
				readFuelSubtypeRecord();
				break;
			}
			case "bill": {
				checkDefaultData();
				readBill();
				break;
			}
			case "bill_type": {
				readBillType();
				break;
			}
			case "reminder": {
				// A reminder marks core data as started without checking defaults, so any later
				// checkDefaultData call does nothing.
				startCoreData = true;
				readReminder();
				break;
			}
			case "payment_method": {
				// Simple enum entities share readEnumRecord and differ only in the category name
				// passed.
				readEnumRecord("PaymentMethod");
				break;
			}
			case "driving_style": {
				readEnumRecord("DrivingStyle");
				break;
			}
			case "road_type": {
				readEnumRecord("RoadType");
				break;
			}
			case "note": {
				readNote();
				break;
			}
			case "trip": {
				readTrip();
				break;
			}
			case "trip_type": {
				readEnumRecord("TripType");
				break;
			}
			case "tag_type": {
				readEnumRecord("TagType");
				break;
			}
			case "client": {
				readEnumRecord("Client");
				break;
			}
			case "location": {
				readLocation();
				break;
			}
			default:
				// An unknown entity name is not an error; its stats item is removed and no message
				// is sent.
				importOk = false;
				break;
		}

		if (importOk) {
			entityStat.addItem();
		} else {
			stat.removeItem(entity);
		}
		stat.endItem(entity);
		if (ApplicationUtils.isDebug()) {
			Log.d(TAG, "End import entity: " + entity);
		}
		if (importOk) {
			logEntityRead(entity);
		}
	}

	/**
	 * Copies one preference into the editor; it does not apply or commit, so the caller must. Keys
	 * starting with "drt" are skipped. Keys ending in "_b" are stored as booleans, for example
	 * "x_b"="true" gives true and any other text gives false; all other keys are stored as
	 * strings.
	 */
	void setPreference(String key, SharedPreferences.Editor editor, String value) {
		if (value != null && key != null && !key.startsWith("drt")) {
			if (key.endsWith("_b")) {
				editor.putBoolean(key, Boolean.valueOf(value));
			} else {
				editor.putString(key, value);
			}

			if (ApplicationUtils.isDebug()) {
				Log.d(TAG, "  Pref:" + key + "=" + value);
			}
		}
	}
}
