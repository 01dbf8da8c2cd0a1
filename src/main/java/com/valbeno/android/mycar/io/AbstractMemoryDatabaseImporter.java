/*
 * Restores the app's data from a backup file into its database. The public importData() opens the
 * database, hands the file to the subclass's importData(DocumentFile), and afterwards always
 * closes the database and sends a car data-change notification. It creates a default car if the
 * import left none, and it records any exception in the returned DataStatistics instead of
 * throwing. While reading, the subclass calls readEntity for each element. readEntity then calls a
 * reader for that tag, and the parse methods copy one column name and string value at a time onto
 * a value object. Cars, bill types, enums and service categories that are referenced by name are
 * looked up, and most are created when missing. The shared flags startCoreData and
 * mDefaultCategoriesImported make sure default data is created at most once per importer. Progress
 * and errors go to an optional Handler as messages.
 */
package com.valbeno.android.mycar.io;

import androidx.documentfile.provider.DocumentFile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Debug;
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
import com.valbeno.android.mycar.model.AbstractRemoteVO;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Base class for importing data from a backup file.
 */
public abstract class AbstractMemoryDatabaseImporter extends MemoryAccess implements DatabaseImporter, DatabaseTags {
    /**
     * Column name shared by the bill, car, refuel, note, service and trip parsers. Apart from the
     * car, which uses PictureHelper, its value is split on "|" into one picture per name.
     */
    public static final String PICTURES = "pictures";
    static final String BILL__BILL_TYPE_NAME = "bill_type_name";
    static final String SERVICE__SERVICE_CATEGORIES = "service_categories";
    private static final String TAG = "DatabaseImporter";
    /**
     * Built once in the constructor from the inverted overwrite flag and the database helper.
     * Subclasses reach it through getDataManager().
     */
    private DataImportManager dataManager;
    /**
     * Id of the car read with firstCar set in readEntity. It stays 0 until such a car is read.
     */
    long mFirstCarId;
    /**
     * Name of that first car. It starts empty, so callers see "" if no car element was read with
     * firstCar set.
     */
    String mFirstCarName = "";
    /**
     * Makes sure the default-service fallback in parseServiceRecord runs at most once per
     * importer.
     */
    private boolean mDefaultCategoriesImported = false;
    /**
     * Reference dao
     */
    CacheCarDao carDao = new CacheCarDao();
    /**
     * Becomes true after the first checkDefaultData call or the first reminder entity. After that,
     * checkDefaultData no longer creates anything.
     */
    private boolean startCoreData = false;
    private Uri fileFullPath;
    /**
     * May be null; every method that posts progress or errors checks it first and then does
     * nothing.
     */
    private Handler handler;

    /**
     * The overwrite flag is inverted before it is passed to DataImportManager. The manager
     * receives the mDbHelper inherited from MemoryAccess, so it is created only after super(ctx)
     * has run.
     */
    AbstractMemoryDatabaseImporter(Uri fileFullPath, boolean overwrite, Context ctx, Handler handler) {
        super(ctx);
        this.fileFullPath = fileFullPath;
        this.handler = handler;
        dataManager = new DataImportManager(!overwrite, mDbHelper);
    }

    /**
     * Resolves the default backup location for the given export file type and delegates to the Uri
     * constructor.
     */
    AbstractMemoryDatabaseImporter(ExportFileTypeE fileType, boolean overwrite, Context ctx, Handler handler) {
        this(getDefaultFileNameFullPath(fileType), overwrite, ctx, handler);
    }

    /**
     * Creates default services and default bill types if none exist (files without core data)
     */
    private void checkDefaultData() {
        // Guarded by startCoreData, so only the first core entity (car, service record, bill,
        // refuel or recurrent bill) does this work. For example, a file whose first element is a
        // refuel gets the default services and bill types if the database has none in use. A
        // second refuel skips the block.
        if (!startCoreData) {
            // Default services are created only when no service category name is in use, so
            // existing categories are never duplicated.
            if (ServicesDao.getAllUsedServiceCategorieNames(mAppCtx, mDbHelper).isEmpty()) {
                MyCarDatabaseHelper.createDefaultServices(mDbHelper.getMDb(), mAppCtx);
            }

            if (BillsDao.getAllUsedBillTypesShort(mAppCtx, mDbHelper).isEmpty()) {
                MyCarDatabaseHelper.createDefaultBillTypes(mDbHelper.getMDb(), mAppCtx);
            }

            // Default enums are checked on every first call, regardless of the two checks above.
            EnumDao.checkDefaultEnums(mDbHelper, mAppCtx);
        }
        // Set even when the block was skipped, so later calls stay cheap.
        startCoreData = true;
    }

    /**
     * Looks the bill type up by exact name and creates it when absent. If creation throws
     * MyCarsException, the error is only logged and the new, unsaved object is still returned to
     * the caller.
     */
    private BillTypeVO getCreateBillType(String billType) {
        BillTypeVO serviceRemoteVO = BillsDao.getBillTypeByName(mDbHelper, billType);
        if (serviceRemoteVO == null) {
            serviceRemoteVO = new BillTypeVO();
            serviceRemoteVO.setName(billType);
            try {
                BillsDao.createBillType(mDbHelper, serviceRemoteVO);
            } catch (MyCarsException e) {
                Log.e(TAG, "Cannot create bill:" + e.toString());
            }
        }
        return serviceRemoteVO;
    }

    /**
     * Resolves a car by name through the cache DAO and creates one with only that name when none
     * exists. Repeated mentions of the same name across entities therefore resolve to the same
     * car.
     */
    private CarVO getCreateCar(String carName) {
        CarVO carVO = carDao.getCarByName(mDbHelper, carName);
        if (carVO == null) {
            carVO = new CarVO();
            carVO.setName(carName);
            carDao.createCar(mDbHelper, carVO);
        }
        return carVO;
    }

    /**
     * Enums are keyed by category plus code. Callers use the returned code, which equals the
     * requested code whether the enum was found or just created.
     */
    private EnumVO getCreateEnum(String category, String code) {
        EnumVO e = EnumDao.getEnum(mDbHelper, category, code);
        if (e == null) {
            e = new EnumVO();
            e.setCategory(category);
            e.setCode(code);
            EnumDao.createEnum(mDbHelper, e);
        }
        return e;
    }

    /**
     * Splits the value on "|" and adds one picture per token, setting only its name and target
     * type. StringTokenizer skips empty tokens, so "a.jpg||b.jpg" yields two pictures and an empty
     * value yields none.
     */
    private void loadPictures(String attrValue, PictureTypeE type, PictureHolder holder) {
        StringTokenizer st = new StringTokenizer(attrValue, "|");
        while (st.hasMoreElements()) {
            PictureImpl p = new PictureImpl();
            p.setTargetType(type);
            p.setName(st.nextToken());
            holder.addPicture(p);
        }
    }

    /**
     * Reports that a whole entity was read, sending its localized name as the message object with
     * what code 502.
     */
    private void logEntityRead(String entityName) {
        if (handler == null) {
            return;
        }

        Message m = handler.obtainMessage();
        m.obj = EntityNameHelper.getLocalizedEntityName(mAppCtx, entityName);
        m.what = 502;
        m.sendToTarget();
    }

    /**
     * @return the dataManager
     */
    DataImportManager getDataManager() {
        return dataManager;
    }

    /**
     * Returns a DataStatistics in every case. Failures are reported through statusOk and
     * errorMessage rather than by throwing.
     */
    @Override
    public DataStatistics importData() {
        // Method tracing wraps the whole import only when ApplicationUtils.isProfDebug() is true.
        // It is stopped at the end, after all branches.
        if (ApplicationUtils.isProfDebug()) {
            Debug.startMethodTracing("import");
        }
        DataStatistics stats = new DataStatistics();

        // The file name is taken from the Uri and resolved again as a DocumentFile through
        // getBackupFileAsDocFile, with false as its second argument.
        DocumentFile f = getBackupFileAsDocFile(getFileNameFromUri(fileFullPath, mAppCtx), false);
        Log.i(TAG, "Importing Data from file: " + f);
        boolean canRead = f.canRead();
        Log.i(TAG, "Can read file: " + canRead);
        Log.i(TAG, fileFullPath + " exists: " + f.exists());
        if (canRead && f.exists()) {
            try {
                // The database must be open for writing before the subclass runs, because every
                // parse and read step writes through mDbHelper.
                mDbHelper.openWriteable();

                stats = importData(f);

                // Checked after the import so that an import with no car elements still leaves one
                // car for the app to use.
                long carsCount = CarDao.getCarsCount(mDbHelper);

                if (carsCount == 0) {
                    // creates default car
                    MyCarDatabaseHelper.createDefaultCar(mDbHelper.getMDb(), mAppCtx);
                }

                stats.endTime();
                Log.i(TAG, stats.toString());
            } catch (Exception e) {// catches all errors
                stats.statusOk = false;
                stats.errorMessage = e.getLocalizedMessage();
                Log.e(TAG, "Cannot import data", e);
                MyCarTracker.getInstance().trackError("Import", e.getMessage(), 1);
            } finally {
                mDbHelper.close();
                MyCarDbAdapter.notifyDataChange(DataChangeFactory.newCarDataChange(0));
            }
        } else if (!canRead) {// cannot read from SDCard
            stats.statusOk = false;
            stats.errorMessage = mAppCtx.getString(R.string.cannot_read_from_SDCard);
        }

        if (ApplicationUtils.isProfDebug()) {
            Debug.stopMethodTracing();
        }
        return stats;
    }

    /**
     * Implemented per file format. It reads the whole file, usually calling readEntity once per
     * element, and returns the statistics it filled.
     */
    protected abstract DataStatistics importData(DocumentFile f);

    /**
     * Does nothing when the exception carries no message. Otherwise it sends what code 200 with
     * the entity name, or "?" when that name is null, followed by e.toString().
     */
    void importMessageException(String entityName, Exception e) {
        if (e.getMessage() == null) {
            return;
        }
        if (handler != null) {
            Message m = handler.obtainMessage();
            m.obj = "\nERROR: entity=" + (entityName == null ? "?" : entityName) + "\nmsg:\n" + e.toString();
            m.what = 200;
            m.sendToTarget();
        }
    }

    /**
     * Sends a bare message with what code 501 and no payload. The handler can count these as lines
     * read.
     */
    protected void logFileLineRead() {
        if (handler == null) {
            return;
        }
        Message m = handler.obtainMessage();
        m.what = 501;
        m.sendToTarget();
    }

    /**
     * Skips the column when StringUtils.isNotEmpty rejects the value or the name is null. Names
     * not listed in the switch are ignored without logging.
     */
    void parseBill(BillVO bill, String name, String value) {
        if (!StringUtils.isNotEmpty(value) || name == null) {
            return;
        }

        switch (name) {
            // The car is found by name or created, so a bill can bring in a car that has no
            // element of its own.
            case "car_name": {
                AbstractRemoteVO car = getCreateCar(value);
                if (car != null) {
                    bill.setCarId(car.getId());
                }
                break;
            }
            case "date":
                bill.setDateDb(value);
                break;
            case "note":
                bill.setNote(XMLUtils.parseSpecialChars(value));
                break;
            case BILL__BILL_TYPE_NAME: {
                AbstractRemoteVO app = getCreateBillType(value);
                if (app != null) {
                    bill.setBillTypeId(app.getId());
                }
                break;
            }
            // The cost is assembled from up to four columns on the same amount: the value in the
            // point-of-sale currency, the currency code, the value in the default currency, and
            // the rate to the default currency.
            case "cost":
                bill.getCostAmount().setValuePosCurrency(value);
                break;
            case "pos_curr":
                bill.getCostAmount().setCurrency(value);
                break;
            case "cost_def_curr":
                bill.getCostAmount().setValueDefCurrency(value);
                break;
            case "pos_curr_rate":
                bill.getCostAmount().setRateDefault(value);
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
        // Logged for every column that passes the guard, including names the switch ignored.
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * Only null is rejected here, so an empty name or description is stored as is. Only "name" and
     * "desc" are used.
     */
    void parseBillType(BillTypeVO billType, String name, String value) {
        if (value == null || name == null) {
            return;
        }
        if ("name".equals(name)) {
            billType.setName(value);
        } else if ("desc".equals(name)) {
            billType.setDesc(value);
        }

        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * Skips the column when StringUtils.isNotEmpty rejects the value or the name is null. Unknown
     * names are logged as errors without stopping the import.
     */
    void parseCar(CarVO car, String name, String value) {
        if (!StringUtils.isNotEmpty(value) || name == null) {
            return;
        }
        switch (name) {
            case "name":
                car.setName(value);
                break;
            case "model":
                car.setModel(value);
                break;
            case "made":
                car.setMake(value);
                break;
            case "year":
                car.setYear(value);
                break;
            case "note":
                car.setNote(XMLUtils.parseSpecialChars(value));
                break;
            case "display_rank":
                // Integer.parseInt throws NumberFormatException for non-numeric text. That
                // exception propagates out of this method to the caller.
                car.setDisplayRank(Integer.parseInt(value));
                break;
            // The date is passed on as the database-format string and not parsed here.
            case "buyDate":
                car.setPurchaseDateDb(value);
                break;

            case "price":
                car.getPriceAmount().setValuePosCurrency(value);
                break;

            case "price_cost_def_curr":
                car.getPriceAmount().setValueDefCurrency(value);
                break;

            case "price_pos_curr":
                car.getPriceAmount().setCurrency(value);
                break;

            case "price_pos_curr_rate":
                car.getPriceAmount().setRateDefault(value);
                break;

            case "sellDate":
                car.setSellDateDb(value);
                break;

            case "sellPrice":
                car.getSellPriceAmount().setValuePosCurrency(value);
                break;

            case "sell_price_cost_def_curr":
                car.getSellPriceAmount().setValueDefCurrency(value);
                break;

            case "sell_price_pos_curr":
                car.getSellPriceAmount().setCurrency(value);
                break;

            case "sell_price_pos_curr_rate":
                car.getSellPriceAmount().setRateDefault(value);
                break;

            case "payment_method":
                car.setPaymentMethod(value);
                break;

            case "initial_cost":
                car.getInitCostAmount().setValuePosCurrency(value);
                break;

            case "init_cost_cost_def_curr":
                car.getInitCostAmount().setValueDefCurrency(value);
                break;

            case "init_cost_pos_curr":
                car.getInitCostAmount().setCurrency(value);
                break;

            case "init_cost_pos_curr_rate":
                car.getInitCostAmount().setRateDefault(value);
                break;

            case "plateNumber":
                car.setLicensePlateNumber(value);
                break;

            case "vin":
                car.setVin(value);
                break;

            // Car fuel types are parsed with CarFuelTypeE, while refuels use FuelTypeE for the
            // same column name.
            case "fuel_type":
                car.setFuelType(CarFuelTypeE.parseString(value));
                break;

            // Both column names feed the same setter, so whichever of them appears later in a
            // record wins.
            case "fuel_subtype":
            case "fuel_octane":
                car.setFuelSubtype(XMLUtils.parseSpecialChars(value));
                break;

            case "init_mileage":
                car.setInitMileageUser(value);
                break;

            case "tank_size":
                car.setTankSizeUser(value);
                break;

            case "tank_size_2":
                car.setSecondaryTankSizeUser(value);
                break;

            case "distance_unit":
                car.setDistanceUnit(DistanceUnitE.parseString(value));
                break;

            case "purchase_init_mileage":
                car.setPurchaseInitMileageUser(value);
                break;

            case "insurance_policy":
                car.setInsurancePolicy(value);
                break;

            // Car pictures go through PictureHelper instead of loadPictures. The two column names
            // are treated alike.
            case PICTURES:
            case "image_name":
                PictureHelper.importPicturesList(value, car);
                break;

            case "drive_type":
                car.setDrivingStyle(XMLUtils.parseSpecialChars(value));
                break;

            case "road_type":
                car.setRoadType(XMLUtils.parseSpecialChars(value));
                break;

            case "tire_front_size":
                car.setTireFrontSize(value);
                break;

            case "tire_rear_size":
                car.setTireRearSize(value);
                break;

            case "tire_front_pressure":
                car.setTireFrontPressure(value);
                break;

            case "tire_rear_pressure":
                car.setTireRearPressure(value);
                break;

            // Boolean.parseBoolean gives true only for "true" in any letter case. Any other text,
            // such as "1" or "yes", gives false.
            case "use_trailer":
                car.setUseTrailer(Boolean.parseBoolean(value));
                break;

            case "use_ac":
                car.setUseAC(Boolean.parseBoolean(value));
                break;

            case "tank_init_full":
                car.setTankInitFull(Boolean.parseBoolean(value));
                break;

            default:
                Log.e(TAG, "Unknown car column: " + name);
                break;
        }
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * Only "code" and "parent_id" are used, and any other column is ignored. parent_id must be a
     * decimal long, or Long.parseLong throws.
     */
    void parseEnum(EnumVO e, String name, String value) {
        if (value == null || name == null) {
            return;
        }
        if ("code".equals(name)) {
            e.setCode(value);
        } else if ("parent_id".equals(name)) {
            e.setParentId(Long.parseLong(value));
        }

        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * The null check is the only guard. Empty values reach the setters except for "name", which is
     * kept only when it is not empty.
     */
    void parseLocationRecord(LocationImpl location, String name, String value) {
        if (value == null || name == null) {
            return;
        }
        switch (name) {
            case "name":
                if (StringUtils.isNotEmpty(value)) {
                    location.setName(value);
                }
                break;
            // Double.parseDouble throws NumberFormatException on non-numeric text, and the
            // exception leaves this method.
            case "accuracy":
                location.setAccuracy(Double.parseDouble(value));
                break;
            case "latitude":
                location.setLatitude(Double.parseDouble(value));
                break;
            case "longitude":
                location.setLongitude(Double.parseDouble(value));
                break;
            case "altitude":
                location.setAltitude(Double.parseDouble(value));
                break;
            case "country":
                location.setCountry(value);
                break;
            case "locality":
                location.setLocality(value);
                break;
            case "street":
                location.setStreet(value);
                break;
            default:
                Log.e(TAG, "Unknown location column: " + name);
                break;
        }

        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * Car and enum references are created when missing. The note stores the code of the "NoteType"
     * or "TagType" enum and the id of the car.
     */
    void parseNoteRecord(NoteImpl note, String name, String value) {
        if (value == null || name == null) {
            return;
        }
        switch (name) {
            case "car_name":
                note.setCarId(getCreateCar(value).getId());
                break;
            case "note_type":
                note.setNoteType(getCreateEnum("NoteType", value).getCode());
                break;
            case "date":
                note.setDateDB(value);
                break;
            case "note":
                note.setNote(value);
                break;
            case "tag":
                note.setTagType(getCreateEnum("TagType", value).getCode());
                break;
            // Note pictures are attached with the TRIP picture target type.
            case PICTURES:
                loadPictures(value, PictureTypeE.TRIP, note);
                break;
            default:
                // Unknown note columns are logged with the same "trip column" text that
                // parseTripRecord uses.
                Log.e(TAG, "Unknown trip column: " + name);
                break;
        }
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * Uses the same guard and the same car, bill-type and cost handling as parseBill. It adds a
     * start date, a frequency type and value, and an enabled flag.
     */
    void parseRecurrentBill(RecurrentBillVO bill, String name, String value) {
        if (!StringUtils.isNotEmpty(value) || name == null) {
            return;
        }

        switch (name) {
            case "car_name": {
                AbstractRemoteVO car = getCreateCar(value);
                if (car != null) {
                    bill.setCarId(car.getId());
                }
                break;
            }
            case BILL__BILL_TYPE_NAME: {
                AbstractRemoteVO app = getCreateBillType(value);
                if (app != null) {
                    bill.setBillTypeId(app.getId());
                }
                break;
            }
            case "start_date":
                bill.setStartDateDb(value);
                break;

            case "cost":
                bill.getCostAmount().setValuePosCurrency(value);
                break;
            case "pos_curr":
                bill.getCostAmount().setCurrency(value);
                break;
            case "cost_def_curr":
                bill.getCostAmount().setValueDefCurrency(value);
                break;
            case "pos_curr_rate":
                bill.getCostAmount().setRateDefault(value);
                break;
            case "note":
                bill.setNote(XMLUtils.parseSpecialChars(value));
                break;
            case "event_freq_type":
                bill.setEventFreqType(TimeFrequencyType.parseString(value));
                break;
            // Integer.parseInt throws on non-numeric text, which ends the import through the catch
            // in importData.
            case "event_freq_value":
                bill.setEventFreqValue(Integer.parseInt(value));
                break;
            case "payment_method":
                bill.setPaymentMethod(value);
                break;
            case "enabled":
                bill.setEnabled(Boolean.parseBoolean(value));
                break;

            case "event_code":
                bill.setEventCode(value);
                break;
        }
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * Unlike the other parsers this has no guard. A null name makes the switch throw
     * NullPointerException, and null values reach each setter or parser.
     */
    void parseRefuel(RefuelItemVO refuel, String name, String value) {
        switch (name) {
            case "_id":
                // The record's own id is parsed from the file and set on the item.
                refuel.setId(Long.parseLong(value));
                break;
            case "refuelDate":
                refuel.setRefuelDate(DateUtils.parseDBDate(value));
                break;
            // Besides the name, the car is resolved or created so that the refuel takes over that
            // car's distance unit. A newly created car has only its name set.
            case "car_name":
                refuel.setCarName(value);
                CarVO car = getCreateCar(value);
                if (car != null) {
                    refuel.setCarDistanceUnit(car.getDistanceUnit());
                }
                break;
            case "cost_pos_curr":
                refuel.getCostAmount().setValuePosCurrency(value);
                break;
            case "cost_def_curr":
                refuel.getCostAmount().setValueDefCurrency(value);
                break;
            case "pos_curr":
                refuel.getCostAmount().setCurrency(value);
                break;
            case "pos_curr_rate":
                refuel.getCostAmount().setRateDefault(value);
                break;
            case "payment_method":
                refuel.setPaymentMethod(value);
                break;
            case "refuel_type":
                // Refuel types use valueOfString, while most other enums here use parseString.
                refuel.setRefuelType(RefuelTypeE.valueOfString(value));
                break;
            case "distance":
                refuel.setDistanceUser(value);
                break;
            case "avg_speed":
                refuel.setAvgSpeedUser(value);
                break;
            case "computer_fuel_efficiency":
                refuel.setComputerFuelEfficiencyUser(value);
                break;
            case "quantity": {
                refuel.setQuantityUser(value);
                break;
            }
            case "quantity_2":
                refuel.setQuantity2User(value);
                break;
            case "price":
                refuel.setPrice(value);
                break;
            case "price_2":
                refuel.setPrice2(value);
                break;
            case "fuel_type":
                refuel.setFuelType(FuelTypeE.parseString(value));
                break;
            case "fuel_octane":
            case "fuel_subtype":
                refuel.setFuelSubtype(XMLUtils.parseSpecialChars(value));
                break;
            case "drive_type":
                refuel.setDrivingStyle(XMLUtils.parseSpecialChars(value));
                break;
            case "road_type":
                refuel.setRoadType(XMLUtils.parseSpecialChars(value));
                break;
            case "fuel_station":
                refuel.setFuelStation(XMLUtils.parseSpecialChars(value));
                break;
            case "note":
                refuel.setNote(XMLUtils.parseSpecialChars(value));
                break;
            case "use_trailer":
                refuel.setUseTrailer(Boolean.parseBoolean(value));
                break;
            case "use_ac":
                refuel.setUseAC(Boolean.parseBoolean(value));
                break;
            case PICTURES:
                loadPictures(value, PictureTypeE.REFUEL, refuel);
                break;
            case "quantity_extra_info":
                refuel.setPartialQuantityExtraInfoUser(value);
                break;

            // Unknown columns are only logged, so files with extra columns still import.
            default:
                Log.e(TAG, "Unknown refuel column: " + name);
                break;
        }
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * "target_name" is interpreted through the reminder type already set on the object, so "type"
     * must be parsed first. If the target comes earlier, it is dropped for this record.
     */
    void parseReminder(ReminderVO reminder, String name, String value) {
        if (!StringUtils.isNotEmpty(value) || name == null) {
            return;
        }

        switch (name) {
            case "type":
                reminder.setReminderType(ReminderType.parseString(value));
                break;
            case "target_name":
                // A service target is created as a category when missing. A bill target is only
                // looked up, so an unknown bill type leaves the target id unset.
                if (ReminderType.SERVICE.equals(reminder.getReminderType())) {
                    AbstractRemoteVO serviceRemoteVO = ServiceRecordVO.getCreateServiceCategory(mDbHelper, value);
                    if (serviceRemoteVO != null) {
                        reminder.setTargetId(serviceRemoteVO.getId());
                    }
                } else if (ReminderType.BILL.equals(reminder.getReminderType())) {
                    BillTypeVO billType = BillsDao.getBillTypeByName(mDbHelper, value);
                    if (billType != null) {
                        reminder.setTargetId(billType.getId());
                    }
                }

                break;
            case "other_name":
                reminder.setOtherName(value);
                break;
            case "car_name":
                // The car is only looked up by name here and never created, unlike in the bill and
                // refuel parsers.
                reminder.setCarId(carDao.getCarIdByName(mDbHelper, value));
                break;
            case "freq1_type":
                reminder.setFreq1Type(TimeFrequencyType.parseString(value));
                break;
            case "freq1_value":
                reminder.setFreq1Value(Integer.parseInt(value));
                break;
            case "freq1_enabled":
                reminder.setFrequency1Enabled(Boolean.parseBoolean(value));
                break;
            case "freq1_start_d":
                // Start dates use the short database date format, not the full one used for refuel
                // dates.
                reminder.setFreq1StartDate(DateUtils.parseDBShortDate(value));
                break;
            case "freq2_distance":
                reminder.setFreq2DistanceUser(value);
                break;
            case "freq2_start_distance":
                reminder.setFreq2StartDistanceUser(value);
                break;
            case "freq2_enabled":
                reminder.setFrequency2Enabled(Boolean.parseBoolean(value));
                break;
            case "desc":
                reminder.setDesc(value);
                break;
            case "event_code":
                reminder.setEventCode(value);
                break;
            default:
                Log.e(TAG, "Unknown reminder column: " + name);
                break;
        }
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * Fills the event and the short reminder it holds. As in parseReminder, "type" must be parsed
     * before "target_name" for the target to resolve.
     */
    void parseReminderEvent(ReminderEventVO reminderEvent, String name, String value) {
        if (!StringUtils.isNotEmpty(value) || name == null) {
            return;
        }

        switch (name) {
            case "type":
                reminderEvent.getReminderShort().setReminderType(ReminderType.parseString(value));
                break;
            case "status":
                reminderEvent.setStatus(ReminderEventStatus.parseString(value));
                break;
            // The stored "last_reminder_distance" column becomes the event's next distance, parsed
            // as a DISTANCE field.
            case "last_reminder_distance":
                reminderEvent.setNextDistance(ConverterUtils.parseDoublePrimitive(value, FieldType.DISTANCE));
                break;
            case "last_reminder_distance_date":
                reminderEvent.setNextDistanceDate(DateUtils.parseDBShortDate(value));
                break;
            case "last_reminder_time_date":
                reminderEvent.setNextTimeDate(DateUtils.parseDBShortDate(value));
                break;
            // The same car id is written to both the event and its short reminder, so the two stay
            // consistent.
            case "car_name":
                long carId = carDao.getCarIdByName(mDbHelper, value);
                reminderEvent.setCarId(carId);
                reminderEvent.getReminderShort().setCarId(carId);
                break;
            case "target_name":

                // get target id from target name
                if (ReminderType.SERVICE.equals(reminderEvent.getReminderShort().getReminderType())) {
                    AbstractRemoteVO appRemoteVO = ServiceRecordVO.getCreateServiceCategory(mDbHelper, value);
                    if (appRemoteVO != null) {
                        reminderEvent.getReminderShort().setTargetId(appRemoteVO.getId());
                    }
                } else if (ReminderType.BILL.equals(reminderEvent.getReminderShort().getReminderType())) {
                    BillTypeVO billType = BillsDao.getBillTypeByName(mDbHelper, value);
                    if (billType != null) {
                        reminderEvent.getReminderShort().setTargetId(billType.getId());
                    }
                } else {
                    reminderEvent.getReminderShort().setOtherName(value);
                }

                break;
            default:
                Log.e(TAG, "Unknown reminder column: " + name);
                break;
        }
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * Only null is rejected. Unknown names are ignored, and both flags use Boolean.parseBoolean,
     * so anything other than "true" means false.
     */
    void parseServiceCategory(ServiceCategoryVO serviceCat, String name, String value) {
        if (value == null || name == null) {
            return;
        }

        switch (name) {
            case "name":
                serviceCat.setName(value);
                break;
            case "description":
                serviceCat.setDesc(value);
                break;
            case "active":
                serviceCat.setActive(Boolean.parseBoolean(value));
                break;
            case "deleteable":
                serviceCat.setDeletable(Boolean.parseBoolean(value));
                break;
        }

        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * Only null is rejected, so empty strings reach the setters. Car and service categories are
     * resolved by name and created when needed.
     */
    void parseServiceRecord(ServiceRecordVO sr, String name, String value) {
        if (value == null || name == null) {
            return;
        }

        switch (name) {
            case "date":
                sr.setDate(DateUtils.parseDBDate(value));
                break;
            case "cost":
                sr.getCostAmount().setValuePosCurrency(value);
                break;
            case "cost_def_curr":
                sr.getCostAmount().setValueDefCurrency(value);
                break;
            case "pos_curr":
                sr.getCostAmount().setCurrency(value);
                break;
            case "pos_curr_rate":
                sr.getCostAmount().setRateDefault(value);
                break;
            case "payment_method":
                sr.setPaymentMethod(value);
                break;
            case "garage":
                sr.setGarage(value);
                break;
            case "odometer":
                sr.setOdometerUser(value);
                break;
            case "note":
                sr.setNote(XMLUtils.parseSpecialChars(value));
                break;
            case PICTURES:
                loadPictures(value, PictureTypeE.SERVICE, sr);
                break;
            // This parser reads the car from "carName", while the other parsers use "car_name".
            case "carName": {
                AbstractRemoteVO acar = getCreateCar(value);
                sr.setCarId(acar.getId());
                break;
            }
            // The value lists category names separated by "|". Each name is resolved or created,
            // and only ids above 0 are kept.
            case SERVICE__SERVICE_CATEGORIES:
                StringTokenizer st = new StringTokenizer(value, "|");
                // collect services
                ArrayList<Long> serviceIds = new ArrayList<Long>();
                String lastSer = null;
                while (st.hasMoreElements()) {// can be more than one service category
                    String serviceName = (String) st.nextElement();
                    lastSer = serviceName;
                    AbstractRemoteVO service = ServiceRecordVO.getCreateServiceCategory(mDbHelper, serviceName);
                    if (service != null && service.getId() > 0) {
                        serviceIds.add(service.getId());
                    }
                }

                sr.setServiceIds(serviceIds);

                // check if default services have been created
                if (serviceIds.isEmpty() && lastSer != null && !mDefaultCategoriesImported) {
                    mDefaultCategoriesImported = true;
                    // import default services
                    MyCarDatabaseHelper.createDefaultServices(mDbHelper.getMDb(), mAppCtx);
                    Log.i(TAG, "Default services created");
                    MyCarTracker.getInstance().trackError("Import", "default_services_cat_created", 1);
                    AbstractRemoteVO service = ServiceRecordVO.getCreateServiceCategory(mDbHelper, lastSer);
                    if (service != null && service.getId() > 0) {
                        serviceIds.add(service.getId());
                    }
                }
                break;

            default:
                Log.e(TAG, "Unknown service_record column: " + name);
                break;
        }
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * Only null is rejected. Trip type, tag and client are stored as enum codes, created when
     * missing, in the "TripType", "TagType" and "Client" categories.
     */
    void parseTripRecord(TripImpl trip, String name, String value) {
        if (value == null || name == null) {
            return;
        }

        switch (name) {
            case "trip_type":
                trip.setTripType(getCreateEnum("TripType", value).getCode());
                break;
            case "date_start":
                trip.setStartDateDB(value);
                break;
            case "date_end":
                trip.setEndDateDB(value);
                break;
            case "odo_start":
                trip.setStartOdometerUser(value);
                break;
            case "odo_end":
                trip.setEndOdometerUser(value);
                break;
            // Locations are looked up by key only and never created here.
            case "location_start":
                trip.setStartLocation(LocationDao.getLocationByKey(mDbHelper, value));
                break;
            case "location_end":
                trip.setEndLocation(LocationDao.getLocationByKey(mDbHelper, value));
                break;
            case "reimbursed":
                trip.setReimbursed(Boolean.parseBoolean(value));
                break;
            case "tag":
                trip.setTagType(getCreateEnum("TagType", value).getCode());
                break;
            case "accounting_date":
                trip.setAccountingDateDB(value);
                break;
            case "client":
                trip.setClient(getCreateEnum("Client", value).getCode());
                break;
            case "note":
                trip.setNote(value);
                break;
            case "rate":
                trip.setRateUser(value);
                break;
            case "cost_pos_curr":
                trip.getCostAmount().setValuePosCurrency(value);
                break;
            case "cost_def_curr":
                trip.getCostAmount().setValueDefCurrency(value);
                break;
            case "pos_curr":
                trip.getCostAmount().setCurrency(value);
                break;
            case "pos_curr_rate":
                trip.getCostAmount().setRateDefault(value);
                break;
            case "fuel_efficiency":
                trip.setComputerFuelEfficiencyUser(value);
                break;
            case "avg_speed":
                trip.setComputerAvgSpeedUser(value);
                break;

            // Trip pictures are attached with the TRIP picture target type.
            case PICTURES:
                loadPictures(value, PictureTypeE.TRIP, trip);
                break;
            case "car_name": {
                AbstractRemoteVO acar = getCreateCar(value);
                trip.setCarId(acar.getId());
                break;
            }
            default:
                Log.e(TAG, "Unknown trip column: " + name);
                break;
        }
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Column:" + name + "=" + value);
        }
    }

    /**
     * Read and imports every element until the end of the current element tag
     *
     * @param firstCar when true, the imported car is remembered as the first car
     */
    void readEntity(DataStatistics stats, String attribs, boolean firstCar) throws MyCarsException, XmlPullParserException,
            IOException {
        // adds new entity to statistics
        DataStatistics.EntityStats entityStats = stats.startItem(attribs);
        // readEntity opens a statistics entry for the tag, reads the whole element through the
        // matching reader, and then keeps or drops that entry depending on whether the tag is
        // known.
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "Start import entity: " + attribs);
        }
        // Cleared only in the default branch, so every listed tag counts as imported even if its
        // reader wrote nothing.
        boolean imported = true;
        String type;

        switch (attribs) {
            // Core entities call checkDefaultData before reading, so default services, bill types
            // and enums exist before records refer to them by name.
            case "car":
                // creates default services and bill types
                checkDefaultData();
                CarVO car = readCar();

                // save the first car name
                if (firstCar) {
                    mFirstCarName = car.getName();
                    mFirstCarId = car.getId();
                }
                break;

            case "service_record":
                checkDefaultData();
                readServiceRecord();
                break;

            case "bill":
                checkDefaultData();
                readBill();
                break;

            case "refuel":
                // creates default services
                checkDefaultData();
                readRefuel();

                break;

            case "bill_type":
                readBillType();
                break;

            case "service_category":
                readServiceCategory();
                break;

            case "recurrent_bill":
                checkDefaultData();
                readRecurrentBill();
                break;

            // A reminder marks core data as started without creating defaults. Any car, bill or
            // refuel that follows then skips checkDefaultData's creation step.
            case "reminder":
                startCoreData = true;
                readReminder();
                break;

            case "reminder_event":
                readReminderEvent();
                break;

            case "note":
                readNote();
                break;
            case "trip":
                readTrip();
                break;
            case "location":
                readLocation();
                break;

            // Both tag names go to the same fuel subtype reader.
            case "FuelSubtype":
            case "FuelOctane":
                readFuelSubtypeRecord();
                break;

            // Each enum tag maps to its enum category name before the shared enum reader runs.
            case "driving_style":
                type = "DrivingStyle";
                readEnumRecord(type);
                break;

            case "road_type":
                type = "RoadType";
                readEnumRecord(type);
                break;

            case "tag_type":
                type = "TagType";
                readEnumRecord(type);
                break;

            case "trip_type":
                type = "TripType";
                readEnumRecord(type);
                break;

            case "client":
                type = "Client";
                readEnumRecord(type);
                break;

            case "payment_method":
                type = "PaymentMethod";
                readEnumRecord(type);
                break;

            // Preferences are read first, and then updateAllPrefs applies defaults to the
            // preference holder.
            case "preferences":
                readPrefs();
                // apply defaults
                PreferencesHelper.getInstance().getHolder().updateAllPrefs();
                break;

            // Unknown tags are not read by any reader here. Their statistics entry is removed
            // rather than counted.
            default:
                imported = false;
                break;
        }

        // Each tag gets exactly one startItem and one endItem call, with either addItem or
        // removeItem in between.
        if (imported) {
            entityStats.addItem();
        } else {
            stats.removeItem(attribs);
        }
        stats.endItem(attribs);
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "End import entity: " + attribs);
        }
        // Progress is reported only for tags that were recognized.
        if (imported) {
            logEntityRead(attribs);
        }
    }

    /**
     * Only stages the value on the editor. Committing or applying the edit is left to the caller
     * that owns it.
     */
    void setPreference(String key, SharedPreferences.Editor edit, String value) {
        if (value == null || key == null) {
            return;
        }
        // Keys starting with "drt" are skipped, so those preferences keep their current values.
        if (key.startsWith("drt")) {// keys starting with "drt" are not imported
            return;
        }
        // The "_b" suffix marks boolean keys. For example, "x_b"="TRUE" is stored as boolean true
        // through Boolean.valueOf, while "x"="TRUE" is stored as the string "TRUE".
        if (key.endsWith("_b")) {
            edit.putBoolean(key, Boolean.valueOf(value));
        } else {
            edit.putString(key, value);
        }
        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, "  Pref:" + key + "=" + value);
        }
    }
}
