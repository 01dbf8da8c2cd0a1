/*
 * Imports a sectioned CSV export into the local database in two passes. The first pass reads every
 * row and sorts it into vehicle, refuel or service/bill lists according to the section it falls
 * in. The second pass replays those lists through the base class's readEntity, vehicles first,
 * then refuels, then service and bill rows. Before each readEntity call, importData puts the row
 * in mCurrentLine, and the read* overrides take cells from it by fixed column index and hand them
 * to the base class's parse and DAO helpers. Missing fuel subtypes, service categories and bill
 * types are created just before the rows that need them.
 */
package com.valbeno.android.mycar.io;

import androidx.documentfile.provider.DocumentFile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.db.DataStatistics;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.preferences.FuelConsumptionUnit;
import com.valbeno.android.mycar.preferences.FuelPriceUnit;
import com.valbeno.android.mycar.preferences.FuelQuantityUnit;
import au.com.bytecode.opencsv.CSVReader;
import com.valbeno.android.utils.DateUtils;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class RoadTripCsvDatabaseImporter extends AbstractMemoryDatabaseImporter {

    private final static String TAG = "CsvDatabaseImporter";
    /**
     * Attribute names matched to cells by index in readFuelSubtypeRecord and readServiceCategory,
     * where cell i is parsed under the name at position i.
     */
    private final List<String> mCurrenEntityAttribs = new ArrayList<String>();
    /**
     * Row currently being handled, shared by importData and every read* method; importData assigns
     * it before each readEntity call, which is how the read methods get their input.
     */
    private String[] mCurrentLine;
    /**
     * Kept as a field so the finally block in importData can close it after any failure.
     */
    private CSVReader mCsvReader;

    public RoadTripCsvDatabaseImporter(Context context, Handler handler) {
        super(ExportFileTypeE.ROAD_TRIP, true, context, handler);
    }

    /**
     * Hands the cell at columnPosition to DateUtils.parseDate with both patterns below, date only
     * and date with hours and minutes.
     */
    private Date getDate(int columnPosition) {
        return DateUtils.parseDate(mCurrentLine[columnPosition], getDateShortFormat(), getDateFormatLong());
    }

    private String getDateFormatLong() {
        return "dd.MM.yyyy HH:mm";
    }

    private String getDateShortFormat() {
        return "dd.MM.yyyy";
    }

    /**
     * Returns the codes in a fresh ArrayList rather than the fixed-size Arrays.asList view,
     * because importData appends newly created codes to the result.
     */
    private List<String> getFuelSubTypeCodes() {
        List<EnumVO> subtypes = Arrays.asList(EnumDao.getAllFuelSubtypes(mDbHelper));

        List<String> result = new ArrayList<>(subtypes.size());
        for (EnumVO enumVO : subtypes) {
            result.add(enumVO.getCode());
        }
        return result;
    }

    @Override
    protected ExportFileTypeE getFileType() {
        return ExportFileTypeE.ROAD_TRIP;
    }

    @Override
    protected DataStatistics importData(DocumentFile file) {
        final DataStatistics mDataStatistics = new DataStatistics();

        // Units on the shared holder are set to euro, kilometres, litres, litres per 100 km and
        // price per litre before any row is parsed.
        PreferencesHolder holder = PreferencesHelper.getInstance().getHolder();

        // fill preferences holder with minimal information
        holder.setDefaultCurrency("EUR");
        holder.setDistanceUnit("kms");
        holder.setFuelEfficiencyUnit(FuelConsumptionUnit.LITRE_PER_100KLMS);
        holder.setFuelQuantityUnit(FuelQuantityUnit.LITRES);
        holder.setFuelPriceUnit(FuelPriceUnit.PER_LITRE);

        try {
            ParcelFileDescriptor pfd = mAppCtx.getContentResolver().
                    openFileDescriptor(file.getUri(), "r");

            FileReader fileReader = new FileReader(pfd.getFileDescriptor());
            mCsvReader = new CSVReader(fileReader);

            // The first row is fetched here and each later one at the bottom of the loop, so a
            // null from readNext ends reading.
            mCurrentLine = mCsvReader.readNext();

            // Rows are buffered instead of imported as they are read, because the VEHICLES section
            // follows REFUELS and SERVICE_BILL_RECORDS in the file but cars must be created first.
            List<String[]> vehicles = new ArrayList<>();
            List<String[]> refuels = new ArrayList<>();
            List<String[]> serviceBills = new ArrayList<>();

            // While set, the current row is dropped without being stored; it starts true so the
            // very first row is skipped, and it is set again on each section change.
            boolean readLine = true;
            boolean firstRecord = true;
            ImportState importState = ImportState.HEADER;

            // Counts rows whose first cell is empty; it is not reset by a stored row, only when it
            // reaches exactly two and a non-empty row arrives.
            int emptyLines = 0;
            while (mCurrentLine != null) {

                Log.d(TAG, "New line: " + mCurrentLine[0]);

                if (readLine) {
                    readLine = false;
                } else if ("".equals(mCurrentLine[0])) {
                    emptyLines ++;
                } else if (emptyLines == 2) {
                    importState = importState.getNextState();
                    emptyLines = 0;
                    Log.d(TAG, "Move to state: " + importState.name());
                    readLine = true;
                } else {

                    // Rows read during HEADER, ROAD_TRIPS and TIRES are not kept anywhere.
                    if (importState.equals(ImportState.REFUELS)) {
                        refuels.add(mCurrentLine);
                        Log.d(TAG, "Load refuel: " + mCurrentLine[0]);
                    } else if (importState.equals(ImportState.VEHICLES)) {
                        vehicles.add(mCurrentLine);
                        Log.d(TAG, "Load vehicle: " + mCurrentLine[0]);
                    } else if (importState.equals(ImportState.SERVICE_BILL_RECORDS)) {
                        serviceBills.add(mCurrentLine);
                        Log.d(TAG, "Load service or bill record: " + mCurrentLine[0]);
                    }
                }

                mCurrentLine = mCsvReader.readNext();
            }

            // firstRecord is true only for the first vehicle row; if the file has no vehicle rows
            // it stays true for every refuel, service and bill call.
            for (String[] line : vehicles) {
                mCurrentLine = line;
                String entity = "car";
                readEntity(mDataStatistics, entity, firstRecord);
                // after first record the flag should be false
                firstRecord = false;
            }

            // before refuels are imported, we have to check whether are present all fuel sub types
            final List<String> subTypes = getFuelSubTypeCodes();

            // Runs after the vehicle loop, so refuel rows are read only once the cars exist.
            for (String[] line : refuels) {
                mCurrentLine = line;
                // Only rows with a cell at index 10 can name a subtype; an unknown code is created
                // as a FuelSubtype enum and added to subTypes so later rows with the same code do
                // not insert it again.
                if (mCurrentLine.length > 10) {
                    if (mCurrentLine[10] != null && !subTypes.contains(mCurrentLine[10])) {
                        // insert fuel sub type
                        EnumVO mEnumVO = new EnumVO();
                        mEnumVO.setCode(mCurrentLine[10]);
                        mEnumVO.setCategory("FuelSubtype");
                        EnumDao.createEnum(mDbHelper, mEnumVO);

                        subTypes.add(mCurrentLine[10]);
                    }
                }

                String entity = "refuel";
                readEntity(mDataStatistics, entity, firstRecord);
            }

            // re import all service categories and bill types
            ServicesDao.deleteAllServiceCategories(mDbHelper);
            // With the call above, this empties both tables, so categories and bill types are
            // recreated below from the column 0 names of this file's rows.
            BillsDao.deleteAllBillTypes(mDbHelper);

            // Kept apart so one name can become both a bill type and a service category, each
            // created once at its first row.
            List<String> billsNames = new ArrayList<>();
            List<String> servicesNames = new ArrayList<>();

            for (String[] line : serviceBills) {
                String entity = null;

                mCurrentLine = line;
                // Column 6 chooses the entity; any value other than "service" (ignoring case),
                // including an empty one, is treated as a bill.
                if ("service".equalsIgnoreCase(mCurrentLine[6])) {
                    entity = "service_record";

                    if (mCurrentLine != null && (!servicesNames.contains(mCurrentLine[0]))) {
                        servicesNames.add(mCurrentLine[0]);

                        // insert service category if missing
                        ServiceCategoryVO mCategoryVO = new ServiceCategoryVO();
                        mCategoryVO.setName(mCurrentLine[0]);
                        ServicesDao.createServiceCategory(mDbHelper, mCategoryVO);
                    }

                } else {
                    entity = "bill";

                    if (mCurrentLine != null && (!billsNames.contains(mCurrentLine[0]))) {
                        billsNames.add(mCurrentLine[0]);

                        // insert bill type if missing
                        BillTypeVO mBillTypeVO = new BillTypeVO();
                        mBillTypeVO.setName(mCurrentLine[0]);
                        BillsDao.createBillType(mDbHelper, mBillTypeVO);

                    }
                }

                readEntity(mDataStatistics, entity, firstRecord);
            }


        } catch (Exception e) {
            // Any exception stops the import at that row; it is reported through
            // importMessageException and logged, and the statistics gathered so far are still
            // returned.
            importMessageException(null, e);
            Log.e(TAG, "Cannot import data", e);
        } finally {
            // Null when opening the file failed before the reader was built.
            if (mCsvReader != null) {
                try {
                    mCsvReader.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }

        return mDataStatistics;
    }

    /**
     * Builds a bill for the inherited mFirstCarId from column 0 (type name), 1 (date), 3 (cost)
     * and 4 (note); column 2 and cells past 4 are ignored. The date is set directly, while the
     * other cells go through parseBill by name.
     */
    @Override
    public void readBill() throws MyCarsException, IOException, XmlPullParserException {
        BillVO mBillVO = new BillVO();
        mBillVO.setCarId(mFirstCarId);

        for (int i = 0; i < mCurrentLine.length; i++) {
            String name = null;
            switch (i) {
                case 0:
                    name = "bill_type_name";
                    break;
                case 1:
                    name = null;
                    mBillVO.setDate(getDate(i));
                    break;
                case 3:
                    name = "cost";
                    break;
                case 4:
                    name = "note";
                    break;

            }

            if (name != null) {
                parseBill(mBillVO, name, mCurrentLine[i]);
            }
        }

        BillsDao.createBill(mDbHelper, mBillVO);
    }

    @Override
    public void readBillType() throws MyCarsException, IOException, XmlPullParserException {
        // do nothing, only scanned names
    }

    /**
     * Reads column 0 as the name, 3 as the note and 4 as the tank size, then saves the car through
     * carDao and returns it.
     */
    @Override
    public CarVO readCar() throws MyCarsException, IOException, XmlPullParserException {
        CarVO mCarVO = new CarVO();

        for (int i = 0; i < mCurrentLine.length; i++) {
            String name = null;
            switch (i) {
                case 0:
                    name = "name";
                    break;
                case 3:
                    name = "note";
                    break;
                case 4:
                    name = "tank_size";
                    break;
            }

            if (name != null) {
                parseCar(mCarVO, name, mCurrentLine[i]);
            }
        }

        // Covers a row without column 0, or one where parseCar left the name null.
        if (mCarVO.getName() == null) {
            mCarVO.setName(mAppCtx.getString(R.string.default_name));
        }

        carDao.createCar(mDbHelper, mCarVO);

        return mCarVO;
    }

    @Override
    public void readEnumRecord(String enumName) throws MyCarsException, IOException, XmlPullParserException {
        // do nothing
    }

    /**
     * Builds the enum by pairing each cell with the attribute name at the same index, then saves
     * it as a fuel subtype.
     */
    @Override
    public void readFuelSubtypeRecord() throws MyCarsException, IOException, XmlPullParserException {
        EnumVO mEnumVO = new EnumVO();
        for (int pos = 0; pos < mCurrentLine.length; pos++) {
            parseEnum(mEnumVO, mCurrenEntityAttribs.get(pos), mCurrentLine[pos]);
        }
        mDbHelper.createFuelSubtype(mEnumVO);
    }

    @Override
    public void readLocation() throws MyCarsException, IOException, XmlPullParserException {
        //do nothing
    }

    @Override
    public void readNote() throws MyCarsException, IOException, XmlPullParserException {
        // do nothing
    }

    /**
     * Accepts only rows of exactly two cells, key then value, and commits each one immediately.
     */
    @Override
    public void readPrefs() throws IOException, XmlPullParserException {
        if (mCurrentLine != null && mCurrentLine.length == 2) {
            SharedPreferences.Editor editor = PreferencesHelper.getSharedPreferences().edit();
            setPreference(mCurrentLine[0], editor, mCurrentLine[1]);
            editor.commit();
        }
    }

    @Override
    public void readRecurrentBill() throws MyCarsException, IOException, XmlPullParserException {
        // do nothing
    }

    /**
     * Maps column 1 to distance, 2 to date, 3 to quantity, 5 to price, 9 to note, 10 to fuel
     * subtype and 11 to station; other columns are skipped. The refuel is tied to the inherited
     * mFirstCarName, and the status from saveRefuel is returned to the caller.
     */
    @Override
    public EntityImportStatus readRefuel() throws MyCarsException, IOException, XmlPullParserException {
        RefuelItemVO refuelVO = new RefuelItemVO();
        refuelVO.setCarName(mFirstCarName);

        for (int i = 0; i < mCurrentLine.length; i++) {
            String name = null;
            switch (i) {
                case 1:
                    name = "distance";
                    break;
                case 2:
                    name = null;
                    refuelVO.setRefuelDate(getDate(i));
                    break;
                case 3:
                    name = "quantity";
                    break;
                case 5:
                    name = "price";
                    break;
                case 9:
                    name = "note";
                    break;
                case 10:
                    name = "fuel_subtype";
                    break;
                case 11:
                    name = "fuel_station";
                    break;
            }

            if (name != null) {
                parseRefuel(refuelVO, name, mCurrentLine[i]);
            }
        }

        return getDataManager().saveRefuel(refuelVO);
    }

    @Override
    public void readReminder() throws MyCarsException, IOException, XmlPullParserException {
        // do nothing
    }

    @Override
    public void readReminderEvent() throws MyCarsException, IOException, XmlPullParserException {
        // do nothing
    }

    /**
     * Parses each cell under the attribute name at the same index, then stores the category.
     */
    @Override
    public void readServiceCategory() throws MyCarsException, IOException, XmlPullParserException {
        ServiceCategoryVO mSerCatVO = new ServiceCategoryVO();
        for (int pos = 0; pos < mCurrentLine.length; pos++) {
            parseServiceCategory(mSerCatVO, mCurrenEntityAttribs.get(pos), mCurrentLine[pos]);
        }
        ServicesDao.createServiceCategory(mDbHelper, mSerCatVO);
    }

    /**
     * Maps column 0 to the service category, 1 to the date, 2 to the odometer, 3 to the cost and 4
     * to the note, for the inherited mFirstCarId.
     */
    @Override
    public void readServiceRecord() throws MyCarsException, IOException, XmlPullParserException {
        ServiceRecordVO mSerRecVO = new ServiceRecordVO();
        mSerRecVO.setCarId(mFirstCarId);

        for (int i = 0; i < mCurrentLine.length; i++) {
            String name = null;
            switch (i) {
                case 0:
                    name = "service_categories";
                    break;
                case 1:
                    name = null;
                    mSerRecVO.setDate(getDate(i));
                    break;
                case 2:
                    name = "odometer";
                    break;
                case 3:
                    name = "cost";
                    break;
                case 4:
                    name = "note";
                    break;

            }

            if (name != null) {
                parseServiceRecord(mSerRecVO, name, mCurrentLine[i]);
            }
        }

        ServicesDao.createServiceRecord(mDbHelper, mSerRecVO);
    }

    @Override
    public void readTrip() throws MyCarsException, IOException, XmlPullParserException {
        //do nothing
    }

    /**
     * Sections in the order importData expects them in the file, each reached after two counted
     * blank rows; getNextState gives the following one and returns null after TIRES.
     */
    private enum ImportState {
        HEADER, REFUELS, SERVICE_BILL_RECORDS, ROAD_TRIPS, VEHICLES, TIRES;

        public ImportState getNextState() {
            if (this.equals(HEADER)) {
                return REFUELS;
            } else if (this.equals(REFUELS)) {
                return SERVICE_BILL_RECORDS;
            } else if (this.equals(SERVICE_BILL_RECORDS)) {
                return ROAD_TRIPS;
            } else if (this.equals(ROAD_TRIPS)) {
                return VEHICLES;
            } else if (this.equals(VEHICLES)) {
                return TIRES;
            }
            return null;
        }
    }
}
