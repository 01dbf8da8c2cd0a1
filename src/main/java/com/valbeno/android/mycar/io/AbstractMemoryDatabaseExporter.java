/*
 * Writes the database contents and the preferences into one backup file, and leaves the text
 * layout to subclasses. Subclasses supply entity headers, record start and end markers, attribute
 * formatting and an optional separator. saveAll opens the temporary backup document for writing
 * and stores a buffered stream in the inherited _bos field. It then calls one save method per
 * entity kind in a fixed order; each builds a record in a StringBuilder and writes its bytes to
 * _bos. Cars are written first and cached in a CacheCarDao, so bills, notes, trips, reminders and
 * service records can write a car name in place of a car id. Counts, errors and timing are
 * collected in the DataStatistics object that saveAll returns.
 */
package com.valbeno.android.mycar.io;

import androidx.documentfile.provider.DocumentFile;

import android.content.Context;
import android.database.Cursor;
import android.os.Debug;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Exports MyCars entity instances to the backup file.
 */
public abstract class AbstractMemoryDatabaseExporter extends MemoryAccess implements DatabaseExporter, DatabaseModel, DatabaseTags {

    /**
     * Class tag.
     */
    private static final String TAG = "DatabaseExporter";

    /**
     * Car name attribute tag.
     */
    public static final String CAR_NAME = "car_name";

    /**
     * Cached car DAO.
     */
    private final CacheCarDao carDao = new CacheCarDao();

    /**
     * Constructor with argument.
     *
     * @param appCtx The application context.
     */
    AbstractMemoryDatabaseExporter(Context appCtx, Handler messageHandler) {

        // Only the application context goes to the superclass, which supplies the inherited
        // mAppCtx, mDbHelper and _bos fields that the export methods use.
        super(appCtx);

    } // AbstractMemoryDatabaseExporter

    /**
     * Called by startItem once per entity kind, before any record of that kind is written, so a
     * subclass can emit a section header. An IOException thrown here ends the whole saveAll run
     * through its catch block.
     */
    abstract void saveEntityHeader(String strEntity) throws IOException;

    /**
     * Returns the opening text of one record; every save method seeds its StringBuilder with it,
     * so all attributes are appended directly after this marker.
     */
    abstract String getStartEntity(String strEntity);

    /**
     * Returns the closing text of one record; it is appended after the last attribute and just
     * before the record's bytes are written to _bos.
     */
    abstract String getEndEntity(String strEntity);

    /**
     * Text overload that the date and boolean overloads in this class funnel into. Callers pass
     * noEmpty true for free-text fields such as names and notes, and false for formatted amounts,
     * dates, booleans and currency codes. What the flag changes in the output is decided by the
     * subclass.
     */
    public abstract void appendAttribute(StringBuilder sbEntity, String strKey, String strValue, boolean noEmpty);

    /**
     * Integer overload, used here for enum values such as the distance unit, the fuel type and the
     * refuel type, and for the fuel subtype's parent id after it is cast to int; the formatting
     * belongs to the subclass.
     */
    protected abstract void appendAttribute(StringBuilder sbEntity, String strKey, int iValue);

    /**
     * Floating-point overload, used for exchange rates and amounts converted to the default
     * currency; the number formatting is entirely up to the subclass.
     */
    protected abstract void appendAttribute(StringBuilder sbEntity, String strKey, double fValue);

    void appendAttribute(StringBuilder sbEntity, String strKey, Date date, boolean isTimestamp) {

        // A null date appends nothing, but callers still add the separator that follows, so in a
        // positional layout the empty slot keeps its place.
        if (date == null) {
            return;
        }

        // The flag picks the full database timestamp format or the short date-only format, and the
        // formatted text always goes to the text overload with noEmpty false.
        appendAttribute(sbEntity, strKey, isTimestamp ? DateUtils.formatDBDate(date) : DateUtils.formatDBShortDate(date), false);

    } // appendAttribute

    void appendAttribute(StringBuilder sbEntity, String strKey, boolean bValue) {

        // Booleans are written as the literal text true or false and are never left out, so a
        // false flag still fills its slot in the record.
        appendAttribute(sbEntity, strKey, bValue ? "true" : "false", false);

    } // appendAttribute

    /**
     * Hook for layouts that need a delimiter between attributes. The save methods call it between
     * fields even when a conditional field is skipped, so a positional format keeps every column
     * in place. This default writes nothing, which suits layouts where each attribute is
     * self-describing.
     */
    void appendAttributeSeparator(StringBuilder sbEntity) {

        // No separator by default.

    } // appendAttributeSeparator

    /**
     * Runs the full export and reports through the returned DataStatistics. If the backup target
     * is missing or not writable, nothing is written and the object carries the error. Otherwise
     * it holds per-entity counts, the end time and, on an IOException, the failure message.
     */
    @Override
    public DataStatistics saveAll()
    {
        // Created before any check, so the early failure branch and the export path both report
        // through this same object.
        DataStatistics dataStatistics = new DataStatistics();

        // Method tracing under the name export starts only when profiling debug mode is on; the
        // stop call is made after the export block on the writable path.
        if (ApplicationUtils.isProfDebug())
        {
            Debug.startMethodTracing("export");
        }

        // The export writes into a temporary backup document, and that same document is later
        // passed to saveBackupFile once the writing is over.
        DocumentFile destDir = MemoryAccess.getBackupTempAsDocFile();

        // A null document and one without write access both end the export here, before any
        // descriptor or stream is opened.
        if (destDir == null || !destDir.canWrite()) {
            String strError = "Cannot export data";

            Log.e(TAG, strError);
            // The failure is reported to the tracker under the Export category with the label
            // Memory access, and that label is also stored as the statistics error message.
            MyCarTracker.getInstance().trackError("Export", "Memory access", 1);

            dataStatistics.errorMessage = "Memory access";
            dataStatistics.statusOk = false;
        } else {

            Cursor refuelsCursor = null;

            // The target is a DocumentFile URI rather than a file path, so it is opened through
            // the content resolver in write mode. Both the descriptor and the FileOutputStream
            // built on it are closed automatically when the block exits, on success or on an
            // exception.
            try (final ParcelFileDescriptor pfd = MyCarsApplication.getAppContext().getContentResolver().
                    openFileDescriptor(destDir.getUri(), "w", null);

                 FileOutputStream fileOutputStream =
                         new FileOutputStream(pfd.getFileDescriptor()))
            {
                // _bos is the shared output for every save method. It must be assigned here before
                // the first write and is only usable until close() runs or the resource block
                // closes the stream beneath it.
                _bos = new BufferedOutputStream(fileOutputStream);

                // The opening marker of the whole backup comes first and the preferences follow,
                // so every database section is written after them and before endMyCar.
                startMyCar();

                savePreferences(mAppCtx);

                // The adapter is opened once for the entire export and closed in the finally
                // block; every save method receives this same open adapter.
                mDbHelper.openReadable();

                // Each entity kind follows the same three steps. startItem opens the statistics
                // entry and writes the section header, the save method writes and counts the
                // records, and endItem closes the entry under the same name.
                DataStatistics.EntityStats entityStats = startItem(dataStatistics, "FuelSubtype");
                saveFuelSubtypes(mDbHelper, entityStats);
                dataStatistics.endItem("FuelSubtype");

                entityStats = startItem(dataStatistics, "driving_style");
                saveDrivingStyles(mDbHelper, entityStats);
                dataStatistics.endItem("driving_style");

                entityStats = startItem(dataStatistics, "road_type");
                saveRoadTypes(mDbHelper, entityStats);
                dataStatistics.endItem("road_type");

                entityStats = startItem(dataStatistics, "payment_method");
                savePaymentMethods(mDbHelper, entityStats);
                dataStatistics.endItem("payment_method");

                entityStats = startItem(dataStatistics, "trip_type");
                saveTripTypes(mDbHelper, entityStats);
                dataStatistics.endItem("trip_type");

                entityStats = startItem(dataStatistics, "tag_type");
                saveTagTypes(mDbHelper, entityStats);
                dataStatistics.endItem("tag_type");

                entityStats = startItem(dataStatistics, "client");
                saveClientTypes(mDbHelper, entityStats);
                dataStatistics.endItem("client");

                // Cars and list (used later for refills, bills, services...)
                entityStats = startItem(dataStatistics, "car");

                // This cursor variable is declared outside the try and is later reused for
                // refuels, so the finally block can close whichever cursor is still assigned if a
                // loop is interrupted by an exception.
                refuelsCursor = CarDao.getAllCars(mDbHelper);

                while (refuelsCursor.moveToNext()) {

                    // Each car row is parsed, written and counted here because saveCar itself only
                    // writes. It is also added to carDao so that later sections can resolve car
                    // ids to names.
                    CarVO carEntry = CarDao.parseCursorToVO(mDbHelper, refuelsCursor);

                    saveCar(carEntry);
                    carDao.addCar(carEntry);
                    entityStats.addItem();
                }

                // Closed before the variable is reassigned to the refuel cursor, since the finally
                // block can only reach the most recent assignment.
                refuelsCursor.close();
                dataStatistics.endItem("car");

                // The remaining sections are ordered so each referenced kind comes first:
                // locations before trips, bill types before bills and recurrent bills, service
                // categories before service records, and reminders before reminder events.
                entityStats = startItem(dataStatistics, "location");
                saveLocations(mDbHelper, entityStats);
                dataStatistics.endItem("location");

                entityStats = startItem(dataStatistics, "bill_type");
                saveBillTypes(mDbHelper, entityStats);
                dataStatistics.endItem("bill_type");

                entityStats = startItem(dataStatistics, "service_category");
                saveServiceCategories(mDbHelper, entityStats);
                dataStatistics.endItem("service_category");

                entityStats = startItem(dataStatistics, "service_record");
                saveServiceRecords(mDbHelper, entityStats);
                dataStatistics.endItem("service_record");

                entityStats = startItem(dataStatistics, "recurrent_bill");
                saveRecurrentBills(mDbHelper, entityStats);
                dataStatistics.endItem("recurrent_bill");

                entityStats = startItem(dataStatistics, "bill");
                saveBills(mDbHelper, entityStats);
                dataStatistics.endItem("bill");

                entityStats = startItem(dataStatistics, "trip");
                saveTrips(mDbHelper, entityStats);
                dataStatistics.endItem("trip");

                entityStats = startItem(dataStatistics, "note");
                saveNotes(mDbHelper, entityStats);
                dataStatistics.endItem("note");

                entityStats = startItem(dataStatistics, "reminder");
                saveReminders(mDbHelper, entityStats);
                dataStatistics.endItem("reminder");

                entityStats = startItem(dataStatistics, "reminder_event");
                saveReminderEvents(mDbHelper, entityStats);
                dataStatistics.endItem("reminder_event");

                entityStats = startItem(dataStatistics, "refuel");

                // Refuels are streamed row by row from the cursor instead of being loaded into a
                // list. The count is kept here because saveRefuel only writes.
                refuelsCursor = RefuelDao.getAllRefuels(mDbHelper, true);
                int iCont = 0;

                while (refuelsCursor.moveToNext()) {

                    RefuelItemVO refuelVO = RefuelDao.parseCursorWithPrefDistance(mDbHelper, refuelsCursor);

                    saveRefuel(refuelVO);
                    entityStats.addItem();

                    // Give the garbage collector a chance every 500 refuels
                    if (iCont++ == 500) {

                        // A collection request followed by a two-second sleep, which adds two
                        // seconds of export time for every pause.
                        System.gc();
                        Log.d(TAG, "GC try...");
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            // An interrupted sleep is only logged; the counter is still reset and
                            // the loop goes on with the next refuel.
                            Log.d(TAG, "GC try and sleep done...");
                        }
                        iCont = 0;
                    }
                }

                refuelsCursor.close();
                dataStatistics.endItem("refuel");

                // Writes the closing marker of the whole backup. It has to follow the last section
                // and precede close(), which flushes the buffered bytes.
                endMyCar();

                // Flushes and closes _bos. This line is reached only when every earlier step
                // succeeded; the descriptor and file stream are closed by the resource block
                // either way.
                close();

            } catch (IOException e) {
                // An IOException from opening the descriptor or from any write skips all remaining
                // sections. The statistics are marked as failed with the localized message, and
                // the plain message is sent to the tracker.
                dataStatistics.errorMessage = e.getLocalizedMessage();
                dataStatistics.statusOk = false;

                Log.e(TAG, "Cannot export data", e);
                MyCarTracker.getInstance().trackError("Export", e.getMessage(), 1);
            } finally {
                // Closes the last assigned cursor, which covers an exception thrown inside the car
                // loop or the refuel loop.
                if (refuelsCursor != null) {
                    refuelsCursor.close();
                }

                // The database adapter is closed on every path out of the try, including an
                // unchecked exception raised by a DAO or a parser.
                mDbHelper.close();
            }

            // The end time is taken after the file work and any garbage collection pauses, so the
            // measured duration includes those two-second sleeps.
            dataStatistics.endTime();

            if (ApplicationUtils.isProfDebug())
            {
                // Stops the method tracing that was started at the top when profiling debug mode
                // is on.
                Debug.stopMethodTracing();
            }

            // The temporary document is passed to saveBackupFile whether or not an IOException
            // ended the export early.
            saveBackupFile(destDir);

            // The statistics summary is logged at info level after the backup file step, for both
            // successful and failed runs.
            Log.i(TAG, dataStatistics.toString());
        }

        return dataStatistics;

    } // saveAll

    /**
     * Fuel types export.
     *
     * @param dbHelper      database adapter.
     * @param entityStats   statistics of the entity.
     * @throws IOException
     */
    public void saveFuelSubtypes(MyCarDbAdapter dbHelper, DataStatistics.EntityStats entityStats) throws IOException {

        // The DAO returns an array, which is wrapped in a list here only so it can be iterated.
        List<EnumVO> fuelSubtypes = Arrays.asList(EnumDao.getAllFuelSubtypes(dbHelper));

        for (EnumVO fuelSubtype : fuelSubtypes) {
            // Each fuel subtype becomes one record holding its code and its parent id, and the
            // parent id is cast to int so the integer overload formats it.
            StringBuilder sbEntity = new StringBuilder(getStartEntity("FuelSubtype"));

            appendAttribute(sbEntity, "code", fuelSubtype.getCode(), true);
            appendAttributeSeparator(sbEntity);
            appendAttribute(sbEntity, "parent_id", (int) fuelSubtype.getParentId());

            sbEntity.append(getEndEntity("FuelSubtype"));

            // getBytes() without a charset uses the platform default, which on Android is UTF-8;
            // all save methods write their records the same way.
            _bos.write(sbEntity.toString().getBytes());

            // The full record text goes to the log only in debug builds, since some records carry
            // notes and other user text.
            if (ApplicationUtils.isDebug()) {
                Log.d(TAG, sbEntity.toString());
            }

            // Counted after the write succeeds, so a record whose write throws is not included in
            // the statistics.
            entityStats.addItem();
        }
    } // saveFuelSubtypes

    /**
     * Driving styles export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats   statistics of the entity.
     * @throws IOException
     */
    void saveDrivingStyles(MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {
        // Driving styles, road types and payment methods come from adapter queries; trip types,
        // tags and clients below are read by enum name through mAppCtx. All six are written by
        // saveSimpleEnum.
        saveSimpleEnum(entityStats, "driving_style", EnumDao.getAllDrivingStylesString(dbAdapter));

    } // saveDrivingStyles

    /**
     * Road types export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats   statistics of the entity.
     * @throws IOException
     */
    void saveRoadTypes(MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {
        saveSimpleEnum(entityStats, "road_type", EnumDao.getAllRoadTypesString(dbAdapter));

    } // saveRoadTypes

    /**
     * Payment methods export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats   statistics of the entity.
     * @throws IOException
     */
    void savePaymentMethods(MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {
        saveSimpleEnum(entityStats, "payment_method", EnumDao.getAllPaymentMethodsString(dbAdapter));

    } // savePaymentMethods

    /**
     * Trip types export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats   statistics of the entity.
     * @throws IOException
     */
    void saveTripTypes(MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {
        // Values are looked up by the enum name TripType through mAppCtx, and saveSimpleEnum drops
        // any empty entry in the returned array.
        saveSimpleEnum(entityStats, "trip_type", EnumDao.getEnumsStringWithEmptyValue(mAppCtx, "TripType"));

    } // saveTripTypes

    /**
     * Tags export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats   statistics of the entity.
     * @throws IOException
     */
    void saveTagTypes(MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {
        // Same path as trip types, using the enum name TagType; each non-empty code becomes a
        // tag_type record holding only a code.
        saveSimpleEnum(entityStats, "tag_type", EnumDao.getEnumsStringWithEmptyValue(mAppCtx, "TagType"));

    } // saveTagTypes

    /**
     * Clients export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats   statistics of the entity.
     * @throws IOException
     */
    void saveClientTypes(MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException
    {
        // Same path as trip types, using the enum name Client; the records use the entity name
        // client, which trips later reference by value.
        saveSimpleEnum(entityStats, "client", EnumDao.getEnumsStringWithEmptyValue(mAppCtx, "Client"));

    } // saveClientTypes

    /**
     * Bill types export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats       statistics of the entity.
     * @throws IOException
     */
    public void saveBillTypes(MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {

        // The cursor is a try resource, so it closes even when a write throws; a null cursor
        // simply writes no bill types.
        try (Cursor billTypesCursor = BillsDao.getAllBillTypeCursor(dbAdapter)) {

            if (billTypesCursor != null) {
                while (billTypesCursor.moveToNext()) {

                    BillTypeVO billTypeVO = BillsDao.parseBillType(billTypesCursor);

                    StringBuilder sbEntity = new StringBuilder(getStartEntity("bill_type"));

                    // A bill type record holds only its name and description, both free text;
                    // bills, recurrent bills and reminders later refer to the type by this name.
                    appendAttribute(sbEntity, "name", billTypeVO.getName(), true);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "desc", billTypeVO.getDesc(), true);

                    sbEntity.append(getEndEntity("bill_type"));

                    // Written one record at a time rather than collected, so memory use stays at
                    // one record's builder regardless of the row count.
                    _bos.write(sbEntity.toString().getBytes());

                    if (ApplicationUtils.isDebug()) {
                        Log.d(TAG, sbEntity.toString());
                    }

                    entityStats.addItem();
                }
            }
        }
    } // saveBillTypes

    /**
     * Service categories export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats       statistics of the entity.
     * @throws IOException
     */
    public void saveServiceCategories(MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {

        // Only the categories returned by getAllUsedServiceCategories are written, as a list
        // loaded in full before the loop.
        final List<ServiceCategoryVO> serviceCategories = ServicesDao.getAllUsedServiceCategories(dbAdapter);

        for (ServiceCategoryVO serviceCategory : serviceCategories) {
            StringBuilder sbEntity = new StringBuilder(getStartEntity("service_category"));

            appendAttribute(sbEntity, "name", serviceCategory.getName(), true);

            appendAttributeSeparator(sbEntity);

            // The description is stored under the key description here, while bill types use desc
            // for the same kind of field.
            appendAttribute(sbEntity, "description", serviceCategory.getDesc(), true);

            sbEntity.append(getEndEntity("service_category"));

            _bos.write(sbEntity.toString().getBytes());

            if (ApplicationUtils.isDebug()) {
                Log.d(TAG, sbEntity.toString());
            }

            entityStats.addItem();
        }
    } // saveServiceCategories

    /**
     * City locations export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats       statistics of the entity.
     * @throws IOException
     */
    public void saveLocations(MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {

        // A null cursor writes no locations; otherwise each row is parsed with the adapter and
        // written as one record.
        try (Cursor locationsCursor = LocationDao.getAllLocationsCursor(dbAdapter)) {

            if (locationsCursor != null) {
                while (locationsCursor.moveToNext()) {

                    final Location location = LocationDao.parseLocation(dbAdapter, locationsCursor);

                    StringBuilder sbEntity = new StringBuilder(getStartEntity("location"));

                    // Coordinates, accuracy and altitude use the numeric overloads; the address
                    // parts that follow are free text with noEmpty true.
                    appendAttribute(sbEntity, "longitude", location.getLongitude());

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "latitude", location.getLatitude());

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "name", location.getName(), true);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "accuracy", location.getAccuracy());

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "altitude", location.getAltitude());

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "country", location.getCountry(), true);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "locality", location.getLocality(), true);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "street", location.getStreet(), true);

                    sbEntity.append(getEndEntity("location"));

                    _bos.write(sbEntity.toString().getBytes());

                    if (ApplicationUtils.isDebug()) {
                        Log.d(TAG, sbEntity.toString());
                    }

                    entityStats.addItem();
                }
            }
        }
    } // saveLocations

    /**
     * Cars export.
     *
     * @param car                 car object.
     * @throws IOException
     */
    public void saveCar(final CarVO car) throws IOException {

        // Writes one car record but does not count it; saveAll counts each car while iterating the
        // car cursor.
        StringBuilder sbEntity = new StringBuilder(getStartEntity("car"));

        appendAttribute(sbEntity, "name", car.getName(), true);

        appendAttributeSeparator(sbEntity);

        // The distance unit is written only when it is set and differs from DEFAULT; in either
        // skipped case the separator below still keeps the slot.
        if (car.getDistanceUnit() != null && !DistanceUnitE.DEFAULT.equals(car.getDistanceUnit())) {
            appendAttribute(sbEntity, "distance_unit", car.getDistanceUnit().getValue());
        }

        appendAttributeSeparator(sbEntity);

        // An empty price writes an empty string with noEmpty false instead of asking the empty
        // amount for its value in the purchase currency.
        appendAttribute(sbEntity, "price", car.getPriceAmount().isEmpty() ? "" : car.getPriceAmount().getValuePosCurrencyUser(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "initial_cost", car.getInitCostAmount().isEmpty() ? "" : car.getInitCostAmount().getValuePosCurrencyUser(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "buyDate", car.getPurchaseDateDb(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "sellDate", car.getSellDateDb(), false);

        appendAttributeSeparator(sbEntity);

        // The mileages and tank sizes use the user-unit getters, so the values match the car's
        // display units rather than the stored units.
        appendAttribute(sbEntity, "init_mileage", car.getInitMileageUser(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "purchase_init_mileage", car.getPurchaseInitMileageUser(), false);

        appendAttributeSeparator(sbEntity);

        // Tank, air conditioning and trailer flags go through the boolean overload and are
        // therefore always present as true or false.
        appendAttribute(sbEntity, "tank_init_full", car.isTankInitFull());

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "tank_size", car.getTankSizeUser(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "tank_size_2", car.getSecondaryTankSizeUser(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "fuel_subtype", car.getFuelSubtype(), true);

        appendAttributeSeparator(sbEntity);

        // The fuel type is written as its integer value only when set; a null type leaves the slot
        // empty but the separator is still written.
        if (car.getFuelType() != null) {
            appendAttribute(sbEntity, "fuel_type", car.getFuelType().getValue());
        }

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "note", car.getNote(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "plateNumber", car.getLicensePlateNumber(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "vin", car.getVin(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "made", car.getMake(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "model", car.getModel(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "year", car.getYear(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "insurance_policy", car.getInsurancePolicy(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "tire_rear_size", car.getTireRearSize(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "tire_front_size", car.getTireFrontSize(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "tire_rear_pressure", car.getTireRearPressure(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "tire_front_pressure", car.getTireFrontPressure(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "drive_type", car.getDrivingStyle(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "road_type", car.getRoadType(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "use_ac", car.isUseAC());

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "use_trailer", car.isUseTrailer());

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "sellPrice", car.getSellPriceAmount().isEmpty() ? "" : car.getSellPriceAmount().getValuePosCurrencyUser(), false);

        appendAttributeSeparator(sbEntity);

        // PictureHelper is given this exporter and the open builder, so the car's picture
        // attributes land inside the record before the end marker.
        PictureHelper.exportPicturesList(this, sbEntity, car);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "display_rank", car.getDisplayRank());

        appendAttributeSeparator(sbEntity);

        // An empty purchase price replaces its three currency attributes with two separators. That
        // matches the two separators that sit between those three attributes otherwise, so every
        // field after them keeps its position.
        if (car.getPriceAmount().isEmpty()) {
            appendAttributeSeparator(sbEntity);
            appendAttributeSeparator(sbEntity);
        } else {
            appendAttribute(sbEntity, "price_pos_curr", car.getPriceAmount().getCurrency(), false);

            appendAttributeSeparator(sbEntity);

            appendAttribute(sbEntity, "price_pos_curr_rate", car.getPriceAmount().getRateDefault());

            appendAttributeSeparator(sbEntity);

            appendAttribute(sbEntity, "price_cost_def_curr", car.getPriceAmount().getValueDefCurrencyNumber());
        }

        appendAttributeSeparator(sbEntity);

        // The same slot-preserving rule applies to the sell price: two separators stand in for
        // currency, rate and default-currency value when the amount is empty.
        if (car.getSellPriceAmount().isEmpty()) {
            appendAttributeSeparator(sbEntity);
            appendAttributeSeparator(sbEntity);
        } else {
            appendAttribute(sbEntity, "sell_price_pos_curr", car.getSellPriceAmount().getCurrency(), false);

            appendAttributeSeparator(sbEntity);

            appendAttribute(sbEntity, "sell_price_pos_curr_rate", car.getSellPriceAmount().getRateDefault());

            appendAttributeSeparator(sbEntity);

            appendAttribute(sbEntity, "sell_price_cost_def_curr", car.getSellPriceAmount().getValueDefCurrencyNumber());
        }

        appendAttributeSeparator(sbEntity);

        // And again for the initial cost, so the payment method below always follows the same
        // number of separators whichever amounts are set.
        if (car.getInitCostAmount().isEmpty()) {
            appendAttributeSeparator(sbEntity);
            appendAttributeSeparator(sbEntity);
        } else {
            appendAttribute(sbEntity, "init_cost_pos_curr", car.getInitCostAmount().getCurrency(), false);

            appendAttributeSeparator(sbEntity);

            appendAttribute(sbEntity, "init_cost_pos_curr_rate", car.getInitCostAmount().getRateDefault());

            appendAttributeSeparator(sbEntity);

            appendAttribute(sbEntity, "init_cost_cost_def_curr", car.getInitCostAmount().getValueDefCurrencyNumber());
        }

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "payment_method", car.getPaymentMethod(), true);

        sbEntity.append(getEndEntity("car"));

        // The finished car record is written immediately; saveAll then caches the same CarVO in
        // carDao.
        _bos.write(sbEntity.toString().getBytes());

        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, sbEntity.toString());
        }
    } // saveCar

    /**
     * Refills export.
     *
     * @param refuelItem    refuel object.
     * @throws IOException
     */
    public void saveRefuel(final RefuelItemVO refuelItem) throws IOException {

        // The refuel names its car with the car name carried on the refuel item itself, without a
        // carDao lookup.
        StringBuilder sbEntity = new StringBuilder(getStartEntity("refuel"));

        appendAttribute(sbEntity, CAR_NAME, refuelItem.getCarName(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "refuelDate", refuelItem.getRefuelDate(), true);

        appendAttributeSeparator(sbEntity);

        // Quantities, distance, speed and computer efficiency use the user-unit getters, as for
        // cars, so the numbers are in the user's display units.
        appendAttribute(sbEntity, "quantity", refuelItem.getQuantityUser(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "quantity_2", refuelItem.getQuantity2User(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "quantity_extra_info", refuelItem.getPartialQuantityExtraInfoUser(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "distance", refuelItem.getDistanceUser(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "price", refuelItem.getPrice(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "price_2", refuelItem.getPrice2(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "note", refuelItem.getNote(), true);

        appendAttributeSeparator(sbEntity);

        // The refuel type is written as its integer value through the int overload, alongside the
        // second fuel price and the partial-quantity extra information.
        appendAttribute(sbEntity, "refuel_type", refuelItem.getRefuelTypeValue());

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "fuel_station", refuelItem.getFuelStation(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "fuel_subtype", refuelItem.getFuelSubtype(), true);

        appendAttributeSeparator(sbEntity);

        // The fuel type is written only when set, while its separator is always written so the
        // driving style keeps its slot.
        if (refuelItem.getFuelType() != null) {
            appendAttribute(sbEntity, "fuel_type", refuelItem.getFuelType().getValue());
        }

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "drive_type", refuelItem.getDrivingStyle(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "road_type", refuelItem.getRoadType(), true);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "use_ac", refuelItem.isUseAC());

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "use_trailer", refuelItem.isUseTrailer());

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "avg_speed", refuelItem.getAvgSpeedUser(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "computer_fuel_efficiency", refuelItem.getComputerFuelEfficiencyUser(), false);

        appendAttributeSeparator(sbEntity);

        // The cost is split into currency code, rate to the default currency, value in the default
        // currency and value in the purchase currency, in that order.
        appendAttribute(sbEntity, "pos_curr", refuelItem.getCostAmount().getCurrency(), false);

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "pos_curr_rate", refuelItem.getCostAmount().getRateDefault());

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "cost_def_curr", refuelItem.getCostAmount().getValueDefCurrencyNumber());

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "cost_pos_curr", refuelItem.getCostAmount().getValuePosCurrencyNumber());

        appendAttributeSeparator(sbEntity);

        appendAttribute(sbEntity, "payment_method", refuelItem.getPaymentMethod(), true);

        appendAttributeSeparator(sbEntity);

        // Pictures come last, so nothing is appended after PictureHelper's attributes except the
        // end marker.
        PictureHelper.exportPicturesList(this, sbEntity, refuelItem);

        sbEntity.append(getEndEntity("refuel"));

        _bos.write(sbEntity.toString().getBytes());

        if (ApplicationUtils.isDebug()) {
            Log.d(TAG, sbEntity.toString());
        }
    } // saveRefuel

    /**
     * Bills export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats       statistics of the entity.
     * @throws IOException
     */
    public void saveBills(MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {

        try (Cursor billsCursor = BillsDao.getAllBillsCursor(dbAdapter)) {

            if (billsCursor != null) {
                while (billsCursor.moveToNext()) {

                    // A builder with the start marker is created for every row, but a bill whose
                    // car carDao cannot resolve is dropped entirely: nothing is written and it is
                    // not counted.
                    final BillVO BillVO = BillsDao.parseBill(dbAdapter, billsCursor);

                    StringBuilder sbEntity = new StringBuilder(getStartEntity("bill"));

                    final CarVO carVO = carDao.getCar(dbAdapter, BillVO.getCarId());

                    if (carVO != null) {
                        // A missing bill type leaves only an empty bill_type_name slot; the bill
                        // itself is still exported with all its other fields.
                        final BillTypeVO billTypeVO = BillsDao.getBillType(dbAdapter, BillVO.getBillTypeId());

                        appendAttribute(sbEntity, CAR_NAME, carVO.getName(), true);

                        appendAttributeSeparator(sbEntity);

                        if (billTypeVO != null) {
                            appendAttribute(sbEntity, "bill_type_name", billTypeVO.getName(), true);
                        }

                        appendAttributeSeparator(sbEntity);

                        // The cost is written in the purchase currency's user format, and the
                        // currency, rate and default-currency value follow as separate attributes.
                        appendAttribute(sbEntity, "cost", BillVO.getCostAmount().getValuePosCurrencyUser(), false);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "date", BillVO.getDateDb(), false);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "note", BillVO.getNote(), true);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "pos_curr", BillVO.getCostAmount().getCurrency(), false);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "pos_curr_rate", BillVO.getCostAmount().getRateDefault());

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "cost_def_curr", BillVO.getCostAmount().getValueDefCurrencyNumber());

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "payment_method", BillVO.getPaymentMethod(), true);

                        appendAttributeSeparator(sbEntity);

                        // Picture attributes sit between the payment method and event_code, and
                        // each has a separator on both sides.
                        PictureHelper.exportPicturesList(this, sbEntity, BillVO);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "event_code", BillVO.getEventCode(), true);

                        sbEntity.append(getEndEntity("bill"));

                        _bos.write(sbEntity.toString().getBytes());

                        if (ApplicationUtils.isDebug()) {
                            Log.d(TAG, sbEntity.toString());
                        }

                        entityStats.addItem();
                    }
                }
            }
        }
    } // saveBills

    /**
     * Recurrent bills export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats       statistics of the entity.
     * @throws IOException
     */
    public void saveRecurrentBills(MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {

        try (Cursor billsCursor = RecurrentBillDao.getAllRecurrentBillsCursor(dbAdapter)) {

            if (billsCursor != null) {
                while (billsCursor.moveToNext()) {

                    // Recurrent bills use the same car rule as bills: no resolvable car means no
                    // record and no count.
                    final RecurrentBillVO BillVO = RecurrentBillDao.parse(dbAdapter, billsCursor);

                    StringBuilder sbEntity = new StringBuilder(getStartEntity("recurrent_bill"));

                    final CarVO carVO = carDao.getCar(dbAdapter, BillVO.getCarId());

                    if (carVO != null) {
                        // Unlike bills, the event code and enabled flag come first here, before
                        // the car name and the bill type name.
                        appendAttribute(sbEntity, "event_code", BillVO.getEventCode(), true);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "enabled", BillVO.isEnabled());

                        appendAttributeSeparator(sbEntity);

                        final BillTypeVO billTypeVO = BillsDao.getBillType(dbAdapter, BillVO.getBillTypeId());

                        appendAttribute(sbEntity, CAR_NAME, carVO.getName(), true);

                        appendAttributeSeparator(sbEntity);

                        if (billTypeVO != null) {
                            appendAttribute(sbEntity, "bill_type_name", billTypeVO.getName(), true);
                        }

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "cost", BillVO.getCostAmount().getValuePosCurrencyUser(), false);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "start_date", BillVO.getStartDateDb(), false);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "note", BillVO.getNote(), true);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "pos_curr", BillVO.getCostAmount().getCurrency(), false);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "pos_curr_rate", BillVO.getCostAmount().getRateDefault());

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "cost_def_curr", BillVO.getCostAmount().getValueDefCurrencyNumber());

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "payment_method", BillVO.getPaymentMethod(), true);

                        appendAttributeSeparator(sbEntity);

                        // The frequency type is written as its name only when set, while the
                        // frequency value is always written through a numeric overload.
                        if (BillVO.getEventFreqType() != null) {
                            appendAttribute(sbEntity, "event_freq_type", BillVO.getEventFreqType().getName(), true);
                        }

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "event_freq_value", BillVO.getEventFreqValue());

                        sbEntity.append(getEndEntity("recurrent_bill"));

                        _bos.write(sbEntity.toString().getBytes());

                        if (ApplicationUtils.isDebug()) {
                            Log.d(TAG, sbEntity.toString());
                        }

                        entityStats.addItem();
                    }
                }
            }
        }
    } // saveRecurrentBills

    /**
     * Reminders export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats       statistics of the entity.
     * @throws IOException
     */
    public void saveReminders(final MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {

        // Reminders are exported whether or not they belong to a car; a null cursor writes
        // nothing.
        try (Cursor remindersCursor = ReminderDao.getAllRemindersCursor(dbAdapter)) {

            if (remindersCursor != null) {
                while (remindersCursor.moveToNext()) {

                    final ReminderVO reminderVO = ReminderDao.parseReminder(remindersCursor);

                    StringBuilder sbEntity = new StringBuilder(getStartEntity("reminder"));

                    // With SERVICE, BILL or OTHER, the type is followed by a target_name slot and
                    // an other_name slot. OTHER fills the second of those and the other two fill
                    // the first. Together with the separator below, three separators therefore
                    // precede the car name slot.
                    if (reminderVO.getReminderType() != null) {
                        appendAttribute(sbEntity, "type", reminderVO.getReminderType().getName(), false);
                        appendAttributeSeparator(sbEntity);

                        if (ReminderType.SERVICE.equals(reminderVO.getReminderType())) {
                            // For SERVICE reminders targetId is a service category id, and a
                            // category that is not found leaves target_name empty.
                            final ServiceCategoryVO serviceCategory = ServicesDao.getServiceCategory(dbAdapter, reminderVO.getTargetId());

                            if (serviceCategory != null) {
                                appendAttribute(sbEntity, "target_name", serviceCategory.getName(), true);
                            }

                            appendAttributeSeparator(sbEntity);

                        } else if (ReminderType.BILL.equals(reminderVO.getReminderType())) {
                            // For BILL reminders targetId is a bill type id, resolved to the
                            // type's name the same way.
                            final BillTypeVO billCategory = BillsDao.getBillType(dbAdapter, reminderVO.getTargetId());

                            if (billCategory != null) {
                                appendAttribute(sbEntity, "target_name", billCategory.getName(), true);
                            }

                            appendAttributeSeparator(sbEntity);
                        } else if (ReminderType.OTHER.equals(reminderVO.getReminderType())) {
                            appendAttributeSeparator(sbEntity);

                            appendAttribute(sbEntity, "other_name", reminderVO.getOtherName(), true);
                        }
                    } else {
                        // With no type at all, two separators stand in for the type and target
                        // slots, again leaving three separators before the car name.
                        appendAttributeSeparator(sbEntity);
                        appendAttributeSeparator(sbEntity);
                    }

                    appendAttributeSeparator(sbEntity);

                    // A car id of 0 means the reminder has no car, so the lookup is skipped and
                    // the name slot stays empty.
                    if (0 != reminderVO.getCarId()) {
                        final CarVO carVO = carDao.getCar(dbAdapter, reminderVO.getCarId());

                        if (carVO != null) {
                            appendAttribute(sbEntity, CAR_NAME, carVO.getName(), true);
                        }
                    }

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "freq1_enabled", reminderVO.isFrequency1Enabled());

                    appendAttributeSeparator(sbEntity);

                    if (reminderVO.getFreq1Type() != null) {
                        appendAttribute(sbEntity, "freq1_type", reminderVO.getFreq1Type().getName(), false);
                    }

                    appendAttributeSeparator(sbEntity);

                    // A frequency value of 0 is left out, like a missing frequency type or start
                    // date, but each keeps its separator.
                    if (0 != reminderVO.getFreq1Value()) {
                        appendAttribute(sbEntity, "freq1_value", reminderVO.getFreq1Value());
                    }

                    appendAttributeSeparator(sbEntity);

                    if (reminderVO.getFreq1StartDate() != null) {
                        appendAttribute(sbEntity, "freq1_start_d", reminderVO.getFreq1StartDate(), false);
                    }

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "freq2_enabled", reminderVO.isFrequency2Enabled());

                    appendAttributeSeparator(sbEntity);

                    // Both distance tests read the stored database values, while the written
                    // values are the user-unit versions of the same fields.
                    if (0 != reminderVO.getFreq2DistanceDB()) {
                        appendAttribute(sbEntity, "freq2_distance", reminderVO.getFreq2DistanceUser(), false);
                    }

                    appendAttributeSeparator(sbEntity);

                    if (0.0 != reminderVO.getFreq2StartDistanceDB()) {
                        appendAttribute(sbEntity, "freq2_start_distance", reminderVO.getFreq2StartDistanceUser(), false);
                    }

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "desc", reminderVO.getDesc(), true);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "event_code", reminderVO.getEventCode(), true);

                    sbEntity.append(getEndEntity("reminder"));

                    _bos.write(sbEntity.toString().getBytes());

                    if (ApplicationUtils.isDebug()) {
                        Log.d(TAG, sbEntity.toString());
                    }

                    entityStats.addItem();
                }
            }
        }
    } // saveReminders

    /**
     * Reminder events export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats       statistics of the entity.
     * @throws IOException
     */
    void saveReminderEvents(final MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {

        // Walks every reminder again and loads its events by reminder id. Events are therefore
        // written grouped by reminder, and each repeats its reminder's type and target name.
        try (Cursor remindersCursor = ReminderDao.getAllRemindersCursor(dbAdapter)) {

            if (remindersCursor != null) {
                while (remindersCursor.moveToNext()) {
                    final ReminderVO reminderVO = ReminderDao.parseReminder(remindersCursor);

                    final List<ReminderEventVO> reminderEvents = ReminderEventDao.getAllReminderEventsList(dbAdapter, reminderVO.getId());

                    // A null event list for a reminder writes nothing for that reminder and moves
                    // on to the next row.
                    if (reminderEvents != null) {
                        for (final ReminderEventVO reminderEvent : reminderEvents) {

                            StringBuilder sbEntity = new StringBuilder(getStartEntity("reminder_event"));

                            // With a type, the type and target name fill two slots joined by one
                            // separator, and OTHER puts the reminder's own name into target_name.
                            // Without a type, one separator stands in, so the car name always sits
                            // after two separators.
                            if (reminderVO.getReminderType() != null) {
                                appendAttribute(sbEntity, "type", reminderVO.getReminderType().getName(), false);
                                appendAttributeSeparator(sbEntity);

                                if (ReminderType.SERVICE.equals(reminderVO.getReminderType())) {
                                    final ServiceCategoryVO serviceCategory = ServicesDao.getServiceCategory(dbAdapter, reminderVO.getTargetId());

                                    if (serviceCategory != null) {
                                        appendAttribute(sbEntity, "target_name", serviceCategory.getName(), true);
                                    }
                                } else if (ReminderType.BILL.equals(reminderVO.getReminderType())) {
                                    final BillTypeVO billCategory = BillsDao.getBillType(dbAdapter, reminderVO.getTargetId());

                                    if (billCategory != null) {
                                        appendAttribute(sbEntity, "target_name", billCategory.getName(), true);
                                    }
                                } else if (ReminderType.OTHER.equals(reminderVO.getReminderType())) {
                                    appendAttribute(sbEntity, "target_name", reminderVO.getOtherName(), true);
                                }
                            } else {
                                appendAttributeSeparator(sbEntity);
                            }

                            appendAttributeSeparator(sbEntity);

                            // Every event field checks for a null event; a null entry still
                            // produces a counted record with only the reminder's type and target
                            // name.
                            if (reminderEvent != null && 0 != reminderEvent.getCarId()) {
                                final CarVO carVO = carDao.getCar(dbAdapter, reminderEvent.getCarId());

                                if (carVO != null) {
                                    appendAttribute(sbEntity, CAR_NAME, carVO.getName(), true);
                                }
                            }

                            appendAttributeSeparator(sbEntity);

                            if (reminderEvent != null && reminderEvent.getNextTimeDate() != null) {
                                // The next time date is stored under last_reminder_time_date, and
                                // the next distance date and next distance below use the matching
                                // last_reminder keys.
                                appendAttribute(sbEntity, "last_reminder_time_date", reminderEvent.getNextTimeDate(), false);
                            }

                            appendAttributeSeparator(sbEntity);

                            if (reminderEvent != null && reminderEvent.getNextDistanceDate() != null) {
                                appendAttribute(sbEntity, "last_reminder_distance_date", reminderEvent.getNextDistanceDate(), false);
                            }

                            appendAttributeSeparator(sbEntity);

                            // Only a positive next distance is written; zero or negative leaves
                            // the slot empty.
                            if (reminderEvent != null && reminderEvent.getNextDistance() > 0.0) {
                                appendAttribute(sbEntity, "last_reminder_distance", reminderEvent.getNextDistance());
                            }

                            appendAttributeSeparator(sbEntity);

                            if (reminderEvent != null && reminderEvent.getStatus() != null) {
                                appendAttribute(sbEntity, "status", reminderEvent.getStatus().getName(), false);
                            }

                            sbEntity.append(getEndEntity("reminder_event"));

                            _bos.write(sbEntity.toString().getBytes());

                            if (ApplicationUtils.isDebug()) {
                                Log.d(TAG, sbEntity.toString());
                            }

                            entityStats.addItem();
                        }
                    }
                }
            }
        }
    } // saveReminderEvents

    /**
     * Notes export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats       statistics of the entity.
     * @throws IOException
     */
    public void saveNotes(final MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {

        // A null cursor writes no notes; otherwise each row is parsed with the adapter and written
        // as one note record.
        try (Cursor notesCursor = NoteDao.getAllNotesCursor(dbAdapter)) {

            if (notesCursor != null) {
                while (notesCursor.moveToNext()) {

                    final Note note = NoteDao.parseNote(dbAdapter, notesCursor);

                    StringBuilder sbEntity = new StringBuilder(getStartEntity("note"));

                    // Unlike bills, a note with no resolvable car is still written and counted,
                    // but the car name and the separator after it are both left out.
                    final CarVO carVO = carDao.getCar(dbAdapter, note.getCarId());

                    if (carVO != null) {
                        appendAttribute(sbEntity, CAR_NAME, carVO.getName(), true);

                        appendAttributeSeparator(sbEntity);
                    }

                    appendAttribute(sbEntity, "date", note.getDateDB(), false);

                    appendAttributeSeparator(sbEntity);

                    // Note type and tag are written as free text values taken from the note, with
                    // noEmpty true like the note body itself.
                    appendAttribute(sbEntity, "note_type", note.getNoteType(), true);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "tag", note.getTagType(), true);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "note", note.getNote(), true);

                    appendAttributeSeparator(sbEntity);

                    PictureHelper.exportPicturesList(this, sbEntity, note);

                    sbEntity.append(getEndEntity("note"));

                    _bos.write(sbEntity.toString().getBytes());

                    if (ApplicationUtils.isDebug()) {
                        Log.d(TAG, sbEntity.toString());
                    }

                    entityStats.addItem();
                }
            }
        }
    } // saveNotes

    /**
     * Services export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats       statistics of the entity.
     * @throws IOException
     */
    public void saveServiceRecords(final MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {

        // The result carries a raw cursor c and a parse() method that reads its current row. The
        // loop advances c and parse() turns each row into a ServiceRecordVO, and c is closed by
        // hand in the finally block.
        final ServicesDao.ServiceRecordResult serviceRecordResult = ServicesDao.getAllServiceRecords(dbAdapter);

        try {
            if (serviceRecordResult.c != null) {
                while (serviceRecordResult.c.moveToNext()) {

                    final ServiceRecordVO service = serviceRecordResult.parse();

                    StringBuilder sbEntity = new StringBuilder(getStartEntity("service_record"));

                    // A service record whose car carDao cannot resolve is skipped entirely and not
                    // counted, like bills.
                    final CarVO carVO = carDao.getCar(dbAdapter, service.getCarId());

                    if (carVO != null) {
                        // Service records use the key carName instead of the CAR_NAME constant
                        // used by the other entities.
                        appendAttribute(sbEntity, "carName", carVO.getName(), true);

                        appendAttributeSeparator(sbEntity);

                        // The cost here is the numeric value in the purchase currency, not the
                        // user-formatted text used for bills.
                        appendAttribute(sbEntity, "cost", service.getCostAmount().getValuePosCurrencyNumber());

                        appendAttributeSeparator(sbEntity);

                        // An odometer of 0.0 is treated as not set and left out, while its
                        // separator is still written.
                        if (0.0 != service.getOdometerUserNumber()) {
                            appendAttribute(sbEntity, "odometer", service.getOdometerUserNumber());
                        }

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "date", service.getDate(), true);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "note", service.getNote(), true);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "garage", service.getGarage(), true);

                        appendAttributeSeparator(sbEntity);

                        // Category names are joined with a pipe and no leading or trailing pipe.
                        // Names Oil and Filter give Oil|Filter, and an empty name list writes an
                        // empty string under noEmpty true.
                        if (service.getServiceIds() != null) {
                            final StringBuilder strNames = new StringBuilder();
                            boolean first = true;

                            for (final String strServiceName : service.getServiceNames(dbAdapter)) {
                                if (!first) {
                                    strNames.append('|');
                                }

                                strNames.append(strServiceName);
                                first = false;
                            }

                            appendAttribute(sbEntity, "service_categories", strNames.toString(), true);
                        }

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "pos_curr", service.getCostAmount().getCurrency(), false);

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "pos_curr_rate", service.getCostAmount().getRateDefault());

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "cost_def_curr", service.getCostAmount().getValueDefCurrencyNumber());

                        appendAttributeSeparator(sbEntity);

                        appendAttribute(sbEntity, "payment_method", service.getPaymentMethod(), true);

                        appendAttributeSeparator(sbEntity);

                        PictureHelper.exportPicturesList(this, sbEntity, service);

                        sbEntity.append(getEndEntity("service_record"));

                        _bos.write(sbEntity.toString().getBytes());

                        if (ApplicationUtils.isDebug()) {
                            Log.d(TAG, sbEntity.toString());
                        }

                        entityStats.addItem();
                    }
                }
            }
        } finally {
            // The cursor is checked again because the loop only runs for a non-null cursor, and it
            // must be closed even when a write throws.
            if (serviceRecordResult.c != null) {
                serviceRecordResult.c.close();
            }
        }
    } // saveServiceRecords

    /**
     * Trips export.
     *
     * @param dbAdapter     database adapter.
     * @param entityStats       statistics of the entity.
     * @throws IOException
     */
    public void saveTrips(final MyCarDbAdapter dbAdapter, DataStatistics.EntityStats entityStats) throws IOException {

        // A null cursor writes no trips; otherwise each row is parsed with the adapter and written
        // as one trip record.
        try (Cursor tripsCursor = TripDao.getAllTripsCursor(dbAdapter)) {

            if (tripsCursor != null) {
                while (tripsCursor.moveToNext()) {

                    final Trip trip = TripDao.parseTrip(dbAdapter, tripsCursor);

                    StringBuilder sbEntity = new StringBuilder(getStartEntity("trip"));

                    // As with notes, a trip whose car is not resolved is still written, without
                    // the car name and without that separator.
                    final CarVO carVO = carDao.getCar(dbAdapter, trip.getCarId());

                    if (carVO != null) {
                        appendAttribute(sbEntity, CAR_NAME, carVO.getName(), true);

                        appendAttributeSeparator(sbEntity);
                    }

                    // Locations are written as the key from LocationDao.getLocationKey rather than
                    // as coordinates; a null location leaves its slot empty.
                    appendLocation(trip.getStartLocation(), "location_start", sbEntity);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "date_start", trip.getStartDateDB(), false);

                    appendAttributeSeparator(sbEntity);

                    // Start and end odometers use the user-unit getters, and the start and end
                    // dates use the short date format.
                    appendAttribute(sbEntity, "odo_start", trip.getStartOdometerUser(), false);

                    appendAttributeSeparator(sbEntity);

                    appendLocation(trip.getEndLocation(), "location_end", sbEntity);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "date_end", trip.getEndDateDB(), false);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "odo_end", trip.getEndOdometerUser(), false);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "client", trip.getClient(), true);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "trip_type", trip.getTripType(), true);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "tag", trip.getTagType(), true);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "note", trip.getNote(), true);

                    appendAttributeSeparator(sbEntity);

                    // The cost is written first as the purchase-currency number, then as currency,
                    // rate and default-currency value, in a different order from refuels.
                    appendAttribute(sbEntity, "cost_pos_curr", trip.getCostAmount().getValuePosCurrencyNumber());

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "pos_curr", trip.getCostAmount().getCurrency(), false);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "pos_curr_rate", trip.getCostAmount().getRateDefault());

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "cost_def_curr", trip.getCostAmount().getValueDefCurrencyNumber());

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "rate", trip.getRateUser(), false);

                    appendAttributeSeparator(sbEntity);

                    // The reimbursed flag is always present as true or false, and the accounting
                    // date after it is left out when null.
                    appendAttribute(sbEntity, "reimbursed", trip.isReimbursed());

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "accounting_date", trip.getAccountingDateDB(), false);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "avg_speed", trip.getComputerAvgSpeedUser(), false);

                    appendAttributeSeparator(sbEntity);

                    appendAttribute(sbEntity, "fuel_efficiency", trip.getComputerFuelEfficiencyUser(), false);

                    appendAttributeSeparator(sbEntity);

                    // Picture attributes close the trip record, directly before the end marker, as
                    // in refuels and notes.
                    PictureHelper.exportPicturesList(this, sbEntity, trip);

                    sbEntity.append(getEndEntity("trip"));

                    _bos.write(sbEntity.toString().getBytes());

                    if (ApplicationUtils.isDebug()) {
                        Log.d(TAG, sbEntity.toString());
                    }

                    entityStats.addItem();
                }
            }
        }
    } // saveTrips

    /**
     * Appends the location key as an attribute, if the location is set.
     *
     * @param location          the location, may be null.
     * @param strEntity         the attribute name.
     * @param xmlAtt            the entity being built.
     */
    private void appendLocation(final Location location, String strEntity, StringBuilder xmlAtt) {

        // A null location appends nothing; the caller still writes the separator, so the slot
        // stays in place.
        if (location != null) {
            appendAttribute(xmlAtt, strEntity, LocationDao.getLocationKey(location), true);
        }
    } // appendLocation

    /**
     * Simple enum export.
     *
     * @param codes             list of codes.
     * @param entityStats       statistics of the entity.
     * @param strEntity         the name of the entity to be saved.
     * @throws IOException
     */
    void saveSimpleEnum(DataStatistics.EntityStats entityStats, String strEntity, String[] codes) throws IOException
    {
        // Null or empty codes are skipped with no record and no count. An array holding an empty
        // string and two codes writes two records.
        for (String code : codes) {
            if (StringUtils.isNotEmpty(code)) {
                StringBuilder sbEntity = new StringBuilder(getStartEntity(strEntity));

                // A simple enum record holds only its code, so this path never calls
                // appendAttributeSeparator.
                appendAttribute(sbEntity, "code", code, true);

                sbEntity.append(getEndEntity(strEntity));

                _bos.write(sbEntity.toString().getBytes());

                if (ApplicationUtils.isDebug()) {
                    Log.d(TAG, sbEntity.toString());
                }

                entityStats.addItem();
            }
        }
    } // saveSimpleEnum

    /**
     * Closes file.
     */
    private void close() throws IOException {

        // Acts only when _bos was assigned; flush pushes the buffered record bytes into the file
        // stream before the stream is closed.
        if (_bos != null) {
            _bos.flush();
            _bos.close();
        }
    }

    /**
     * Starts an entity.
     *
     * @param dataStatistics  data statistics instance.
     * @param strEntity       entity name.
     * @return data statistics entity stats.
     */
    private DataStatistics.EntityStats startItem(final DataStatistics dataStatistics, final String strEntity) throws IOException {
        // Returns the EntityStats from dataStatistics.startItem so the caller can count records
        // into it; the header write that follows can throw IOException and end saveAll.
        DataStatistics.EntityStats entityStats = dataStatistics.startItem(strEntity);

        saveEntityHeader(strEntity);

        getStartEntity(strEntity);

        return entityStats;
    }

} // AbstractMemoryDatabaseExporter
