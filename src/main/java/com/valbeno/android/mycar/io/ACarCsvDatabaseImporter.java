/*
 * Imports an exported CSV file into the app's database in two passes. The first pass walks the
 * rows with a small state machine: a one-cell row whose text names a section switches the state,
 * the row right after it is treated as that section's column header, and later rows are buffered
 * per section. The second pass writes vehicles, then refuels while adding missing fuel subtypes,
 * then service records and bills after recreating their categories and types by name. Rows reach
 * the read methods through the shared mCurrentLine field, which importData sets before each
 * readEntity call.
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
import com.valbeno.android.mycar.model.CarFuelTypeE;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.mycar.model.FuelTypeE;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import au.com.bytecode.opencsv.CSVReader;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * The parse*, readEntity, getDataManager, mDbHelper, carDao, mAppCtx and mFirst* members used
 * below are inherited, since none is declared in this class.
 */
public class ACarCsvDatabaseImporter extends AbstractMemoryDatabaseImporter {
    private static final String TAG = "ACarCsvDatabaseImporter";
    /**
     * Opened in importData and closed in its finally block, so it is only valid during one import.
     */
    private CSVReader mCsvReader;
    /**
     * Row being processed; importData reassigns it before every readEntity call, and the read
     * methods index into it by column position and overwrite some cells in place with cleaned
     * values.
     */
    private String[] mCurrentLine;
    /**
     * Attribute names by column position, read by readServiceCategory and readFuelSubtypeRecord to
     * name each cell of the current row.
     */
    private List<String> mCurrenEntityAttribs = new ArrayList<>();

    /**
     * Sections of the CSV file; each state may carry a Parser that is given the section's header
     * line.
     */
    private enum ImportState {
        /**
         * Metadata and trip sections have no parser, so their header lines are skipped without a
         * prepare call.
         */
        HEADER(null),
        REFUELS(new Refuel()),
        SERVICE_RECORDS(new Services()),
        BILL_RECORDS(new Bills()),
        ROAD_TRIPS(null),
        VEHICLES(new Vehicle());

        private Parser mParser;

        private ImportState(Parser parser) {
            this.mParser = parser;
        }

        /**
         * Maps a section title cell to its state; any other text returns null, which importData
         * treats as "stay in the current state", so unknown one-cell rows are ignored rather than
         * ending a section.
         */
        public static ImportState getState(String state) {
            switch (state) {
                case "Metadata":
                    return ImportState.HEADER;

                case "Fill-Up Records":
                    return ImportState.REFUELS;

                case "Service Records":
                    return ImportState.SERVICE_RECORDS;

                case "Expense Records":
                    return ImportState.BILL_RECORDS;

                case "Trip Records":
                    return ImportState.ROAD_TRIPS;

                case "Vehicles":
                    return ImportState.VEHICLES;

                default:
                    return null; // ignore state
            }
        }

        public Parser getParser() {
            return mParser;
        }

        public static class Refuel implements Parser {

            @Override
            public void prepare(String line) {

            }

            @Override
            public void map(String line) {

            }
        }

        public static class Services implements Parser {

            @Override
            public void prepare(String line) {

            }

            @Override
            public void map(String line) {

            }
        }

        public static class Bills implements Parser {

            @Override
            public void prepare(String line) {

            }

            @Override
            public void map(String line) {

            }
        }

        public static class Vehicle implements Parser {

            @Override
            public void prepare(String line) {

            }

            @Override
            public void map(String line) {

            }
        }
    }

    /**
     * Per-section hook: prepare receives the first cell of the header row that follows a section
     * title; map is meant for data rows.
     */
    private interface Parser {
        public void prepare(String line);
        public void map(String line);
    }

    public ACarCsvDatabaseImporter(Context context, Handler handler) {
        super(ExportFileTypeE.ACAR, true, context, handler);
    }

    /**
     * Returns the text starting two characters after the first dash, skipping the dash and the
     * space after it, e.g. "Gasoline - E10" gives "E10"; null or dash-free input gives null.
     */
    private String filterFuelSubtype(String fuelSubtype) {
        String filtered = null;

        if (fuelSubtype != null) {
            if (fuelSubtype.contains("-")) {
                filtered = fuelSubtype.substring(fuelSubtype.indexOf("-") + 2);
            }
        }
        return filtered;
    }

    /**
     * Keeps only bytes 1 to 127 of the platform-charset encoding, so any multi-byte character
     * disappears entirely, e.g. a UTF-8 non-breaking space used as a thousands separator in "12
     * 345" leaves "12345"; null stays null.
     */
    private String filterOutBadCharacters(String value) {
        String result = null;

        if (value != null) {
            result = "";
            // Each kept byte is turned back into a one-byte String and appended, so the result
            // holds ASCII characters only.
            for (byte b : value.getBytes()) {
                if (b > 0) {
                    result = result + new String(new byte[] {b});
                }
            }
        }

        return result;
    }

    /**
     * Strips the dollar, pound and euro signs wherever they appear, e.g. "€1500.12" becomes
     * "1500.12"; null input returns null.
     */
    private String filterOutCostUnit(String originalCost) {
        StringBuilder number = null; // The number without unit

        if (originalCost == null) {
            return null;
        }

        number = new StringBuilder();


        for (char item : originalCost.toCharArray()) {
            if (item != '$' && item != '£' && item != '€') {
                number.append(item);
            }
        }

        return number.toString();
    }

    /**
     * Removes every comma, treating it as a thousands separator: "1,500.12" becomes "1500.12"; a
     * decimal comma such as "12,5" would become "125".
     */
    private String formatACarNumber(String field) {
        String number = null;

        if (field != null) {
            number = field.replace(",", "");
        }

        return number;
    }

    /**
     * Collects the codes of the fuel subtypes already stored, so importData can create only the
     * ones the file adds.
     */
    private List<String> getFuelSubTypeCodes() {
        List<EnumVO> fuelSubTypes = Arrays.asList(EnumDao.getAllFuelSubtypes(mDbHelper));
        List<String> fuelSubTypeCodes = new ArrayList<>(fuelSubTypes.size());

        for (EnumVO fuelSubtype : fuelSubTypes) {
            fuelSubTypeCodes.add(fuelSubtype.getCode());
        }

        return fuelSubTypeCodes;
    }

    /**
     * Accepts a date alone or a date followed by a time; callers join the date cell and the time
     * cell with a space to match the second pattern.
     */
    private Date parseDate(String date) {
        return DateUtils.parseDate(date, "dd/MM/yyyy", "dd/MM/yyyy HH:mm");
    }

    @Override
    protected ExportFileTypeE getFileType() {
        return ExportFileTypeE.ACAR;
    }

    @Override
    protected DataStatistics importData(DocumentFile file) {
        ImportState state = ImportState.HEADER;
        boolean isNew = true;
        List<String[]> vehiclesLines = new ArrayList<>();
        List<String[]> refuelLines = new ArrayList<>();
        List<String[]> servicesLines = new ArrayList<>();
        List<String[]> billsLines = new ArrayList<>();
        ImportState newImportState = null;
        DataStatistics stat = new DataStatistics();

        try {
            // These preferences are set before the file is read and are not restored if the import
            // fails.
            PreferencesHolder holder = PreferencesHelper.getInstance().getHolder();
            holder.setDefaultCurrency("EURs");
            holder.setDistanceUnit("kms");
            holder.setDistanceMode(Boolean.FALSE);

            // The file is reached through the content resolver because a DocumentFile only exposes
            // a URI, not a path.
            final ParcelFileDescriptor parcelFileDescriptor =
                    mAppCtx.getContentResolver().openFileDescriptor(file.getUri(), "r");

            FileReader reader = new FileReader(parcelFileDescriptor.getFileDescriptor());
            mCsvReader = new CSVReader(reader);
            mCurrentLine = mCsvReader.readNext();
            // Set right after a section title so the next row is consumed as the column header
            // instead of being stored as data.
            boolean startedNewState = false;

            // Reading stops at the end of the file or at a row with no cells.
            while (mCurrentLine != null && mCurrentLine.length > 0) {
                Log.d(TAG, "New line: " + mCurrentLine[0]);

                if (startedNewState) {
                    if (state != null) {
                        if (state.getParser() != null) {
                            // The line after a section title is the column header line
                            state.getParser().prepare(mCurrentLine[0]);
                            Log.d(TAG, "Prepare mapping");
                        }
                    }

                    startedNewState = false;
                } else if (mCurrentLine.length <= 0 || mCurrentLine[0].length() <= 0 || mCurrentLine.length <= 1) {
                    // 1) Section title: switch to the matching state
                    // 2) Blank lines are ignored
                    newImportState = ImportState.getState(mCurrentLine[0]);

                    if (newImportState != null) {
                        // New import state
                        state = newImportState;
                        Log.d(TAG, "Move to state: " + state.name());
                        startedNewState = true;
                    }
                } else if (state.equals(ImportState.REFUELS)) {
                    refuelLines.add(mCurrentLine);
                    Log.d(TAG, "Load refuel: " + mCurrentLine[0]);
                } else if (state.equals(ImportState.VEHICLES)) {
                    vehiclesLines.add(mCurrentLine);
                    Log.d(TAG, "Load vehicle: " + mCurrentLine[0]);
                } else if (state.equals(ImportState.SERVICE_RECORDS)) {
                    servicesLines.add(mCurrentLine);
                    Log.d(TAG, "Load serviceS record: " + mCurrentLine[0]);
                } else if (state.equals(ImportState.BILL_RECORDS)) {
                    billsLines.add(mCurrentLine);
                    Log.d(TAG, "Load bills record: " + mCurrentLine[0]);
                }

                // Next sequence
                mCurrentLine = mCsvReader.readNext();
            }

            // Write data now
            for (String[] vehicleLine : vehiclesLines) {
                mCurrentLine = vehicleLine;
                readEntity(stat, "car", isNew);
                isNew = false;
            }

            // Kept as a local list and extended below, so each new subtype is created once even if
            // many refuels use it.
            List<String> fuelSubTypeCodes = getFuelSubTypeCodes();

            // Insert handling for list of refuels
            for (String[] refuelItem : refuelLines) {
                mCurrentLine = refuelItem;
                // Column 14 holds the fuel subtype; shorter rows skip subtype creation but are
                // still imported.
                if (refuelItem.length > 14) {
                    if (refuelItem[14] != null && !fuelSubTypeCodes.contains(filterFuelSubtype(refuelItem[14]))) {
                        String fuelSubtype = filterFuelSubtype(mCurrentLine[14]);
                        if (StringUtils.isNotEmpty(fuelSubtype)) {
                            EnumVO enumVO = new EnumVO();
                            // New subtypes get parent id 1 and the "FuelSubtype" category; an
                            // empty filtered value, such as a cell without a dash, creates
                            // nothing.
                            enumVO.setParentId(1L);
                            enumVO.setCode(fuelSubtype);
                            enumVO.setCategory("FuelSubtype");
                            EnumDao.createEnum(mDbHelper, enumVO);
                            fuelSubTypeCodes.add(fuelSubtype);
                        }
                    }
                }
                mCurrentLine = refuelItem;
                readEntity(stat, "refuel", isNew);
            }

            // Delete all service categories
            ServicesDao.deleteAllServiceCategories(mDbHelper);
            // Delete all bill types
            BillsDao.deleteAllBillTypes(mDbHelper);

            List<String> billTypeNames = new ArrayList<>();
            List<String> serviceCategoryNames = new ArrayList<>();

            // Service records, creating each category once
            for (String[] serviceRecord : servicesLines) {
                mCurrentLine = serviceRecord;
                if (mCurrentLine != null) {
                    // Column 5 holds the category name; the list makes sure each distinct name is
                    // created once, before the record that uses it is read.
                    if (!serviceCategoryNames.contains(mCurrentLine[5])) {
                        serviceCategoryNames.add(mCurrentLine[5]);
                        ServiceCategoryVO category = new ServiceCategoryVO();
                        category.setName(mCurrentLine[5]);
                        ServicesDao.createServiceCategory(mDbHelper, category);
                    }
                }
                readEntity(stat, "service_record", isNew);
            }

            // Bill records, creating each bill type once
            for (String[] billRecord : billsLines) {
                mCurrentLine = billRecord;
                if (mCurrentLine != null) {
                    // Bill types are rebuilt the same way from column 5, one per distinct name.
                    if (!billTypeNames.contains(mCurrentLine[5])) {
                        billTypeNames.add(mCurrentLine[5]);
                        BillTypeVO type = new BillTypeVO();
                        type.setName(mCurrentLine[5]);
                        BillsDao.createBillType(mDbHelper, type);
                    }
                }
                readEntity(stat, "bill", isNew);
            }
        } catch (Exception e) {
            importMessageException(null, e);
            Log.e(TAG, "Cannot import data", e);
        } finally {
            // Closing the CSV reader also closes the wrapped FileReader; a close failure is
            // ignored so it cannot hide the import result.
            if (mCsvReader != null) {
                try {
                    mCsvReader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }

        return stat;
    }

    @Override
    public void readBill() throws MyCarsException, IOException, XmlPullParserException {
        BillVO bill = new BillVO();
        bill.setCarId(mFirstCarId);
        String value = null;

        for (int index = 0; index < mCurrentLine.length; index++) {
            switch (index) {
                case 0: {
                    value = "car_name";
                    break;
                }

                case 1: {
                    value = null;
                    // Joins the date cell with the time cell in column 2, so the row must have at
                    // least three columns.
                    bill.setDate(parseDate(mCurrentLine[index] + " " + mCurrentLine[2]));
                    break;
                }

                case 5: {
                    value = "bill_type_name";
                    break;
                }

                case 6: {
                    // Remove thousands separators, e.g. 1,500.12
                    mCurrentLine[index] = formatACarNumber(mCurrentLine[index]);
                    // Thousands commas go first, then the currency sign, so "$1,500.12" reaches
                    // the parser as "1500.12".
                    mCurrentLine[index] = filterOutCostUnit(mCurrentLine[index]);
                    value = "cost";
                    break;
                }

                case 13: {
                    value = "note";
                    break;
                }

                default:
                    value = null;
            }

            // Only the mapped columns are passed on, and empty cells are passed as well.
            if (value != null) {
                parseBill(bill, value, mCurrentLine[index]);
            }
        }

        BillsDao.createBill(mDbHelper, bill);
    }

    @Override
    public void readBillType() throws IOException, XmlPullParserException {
        // Nothing to do
    }

    @Override
    public CarVO readCar() throws IOException, XmlPullParserException {
        CarVO car = new CarVO();
        car.setFuelType(CarFuelTypeE.PETROL_ONLY);
        String value = null;

        for (int index = 0; index < mCurrentLine.length; index++) {
            switch (index) {
                case 0: {
                    value = "name";
                    parseCar(car, value, mCurrentLine[index]);
                    break;
                }

                case 1: {
                    value = "made";
                    parseCar(car, value, mCurrentLine[index]);
                    break;
                }

                case 2: {
                    value = "model";
                    parseCar(car, value, mCurrentLine[index]);
                    break;
                }

                case 4: {
                    value = "year";
                    parseCar(car, value, mCurrentLine[index]);
                    break;
                }

                case 5: {
                    value = "plateNumber";
                    parseCar(car, value, mCurrentLine[index]);
                    break;
                }

                case 6: {
                    value = "vin";
                    parseCar(car, value, mCurrentLine[index]);
                    break;
                }

                case 7: {
                    value = "insurance_policy";
                    parseCar(car, value, mCurrentLine[index]);
                    break;
                }

                case 11: {
                    value = "tank_size";
                    parseCar(car, value, mCurrentLine[index]);
                    break;
                }

                case 12: {
                    value = "price";
                    parseCar(car, value, mCurrentLine[index]);
                    break;
                }

                case 13: {
                    // The odometer value at purchase is stored twice, as the purchase mileage and
                    // as the initial mileage.
                    parseCar(car, "purchase_init_mileage", mCurrentLine[index]);
                    value = "init_mileage";
                    parseCar(car, value, mCurrentLine[index]);
                    break;
                }

                case 14: {
                    value = null;
                    // Purchase and sale dates in columns 14 and 17 are parsed here as dates
                    // instead of going through parseCar.
                    car.setPurchaseDate(parseDate(mCurrentLine[index]));
                    break;
                }

                case 15: {
                    value = "sellPrice";
                    parseCar(car, value, mCurrentLine[index]);
                    break;
                }

                case 17: {
                    car.setSellDateObject(parseDate(mCurrentLine[index]));
                    value = null;
                    break;
                }

                case 18: {
                    value = "sellDate";
                    parseCar(car, value, mCurrentLine[index]);
                    break;
                }
            }
        }

        // A vehicle without a name gets the default name from the app's string resources before it
        // is saved.
        if (car.getName() == null) {
            car.setName(mAppCtx.getString(R.string.default_name));
        }

        carDao.createCar(mDbHelper, car);

        return car;
    }

    @Override
    public void readEnumRecord(String tableName) throws IOException, XmlPullParserException {

    }

    @Override
    public void readFuelSubtypeRecord() throws IOException, XmlPullParserException {
        String value = null;

        EnumVO enumVO = new EnumVO();

        for (int index = 0; index < mCurrentLine.length; index++) {
            value = mCurrenEntityAttribs.get(index);
            parseEnum(enumVO, value, mCurrentLine[index]);
        }

        mDbHelper.createFuelSubtype(enumVO);
    }

    @Override
    public void readLocation() throws IOException, XmlPullParserException {

    }

    @Override
    public void readNote() throws IOException, XmlPullParserException {

    }

    @Override
    public void readPrefs() throws IOException, XmlPullParserException {
        if (mCurrentLine != null && mCurrentLine.length == 2) {
            SharedPreferences sharedPrefs = PreferencesHelper.getSharedPreferences();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            setPreference(mCurrentLine[0], editor, mCurrentLine[1]);
            editor.commit();
        }
    }

    @Override
    public void readRecurrentBill() throws IOException, XmlPullParserException {
    }

    @Override
    public EntityImportStatus readRefuel() throws MyCarsException, IOException, XmlPullParserException {
        RefuelItemVO refuel = new RefuelItemVO();
        String value = null;
        refuel.setCarName(mFirstCarName);

        for (int index = 0; index < mCurrentLine.length; index++) {
            switch (index) {
                case 0: {
                    value = "car_name";
                    break;
                }

                case 1: {
                    value = null;
                    // Date from column 1 and time from column 2, as in the bill and service
                    // records.
                    refuel.setRefuelDate(parseDate(mCurrentLine[index] + " " + mCurrentLine[2]));
                    break;
                }

                case 3: {
                    // Drop non-ASCII bytes
                    mCurrentLine[index] = filterOutBadCharacters(mCurrentLine[index]);
                    mCurrentLine[index] = formatACarNumber(mCurrentLine[index]);
                    value = "distance";
                    break;
                }

                case 5: {
                    // Remove thousands separators, e.g. 1,500.12
                    mCurrentLine[index] = formatACarNumber(mCurrentLine[index]);
                    value = "quantity";
                    break;
                }

                case 7: {
                    // Remove thousands separators, e.g. 1,500.12
                    mCurrentLine[index] = formatACarNumber(mCurrentLine[index]);
                    mCurrentLine[index] = filterOutCostUnit(mCurrentLine[index]);
                    value = "price";
                    break;
                }

                case 10: {
                    value = null;
                    // The column answers whether the fill-up was partial: "yes" in any case gives
                    // PARTIAL, any other text gives FULL.
                    refuel.setRefuelType(mCurrentLine[index].equalsIgnoreCase("yes")
                            ? RefuelTypeE.PARTIAL : RefuelTypeE.FULL);
                    break;
                }

                case 14: {
                    // Keep only the part after the dash
                    mCurrentLine[index] = filterFuelSubtype(mCurrentLine[index]);

                    // Only the subtype text "GPL" switches the fuel type; other subtypes keep the
                    // refuel's default fuel type.
                    if (mCurrentLine[index] != null && mCurrentLine[index].equals("GPL")) {
                        refuel.setFuelType(FuelTypeE.GPL);
                    }

                    value = "fuel_subtype";
                    break;
                }

                case 17: {
                    value = "fuel_station";
                    break;
                }

                // Column 26 is reached only when the row has at least 27 cells; its note merges
                // cells 25 and 26 with " - ", e.g. "Front" and "Rear" give "Front - Rear", and
                // only one non-empty cell gives that cell alone.
                case 26: {
                    String tireNotes = mCurrentLine[25] != null && mCurrentLine[25].length() > 0
                            ? mCurrentLine[25] : "";

                    if (mCurrentLine[26] != null && mCurrentLine[26].length() > 0) {
                        if (tireNotes.length()>0) {
                            tireNotes = tireNotes + " - ";
                        }
                        tireNotes = tireNotes + mCurrentLine[26];
                    }

                    // The merged text replaces cell 26 so the common parseRefuel call below sends
                    // it as the note.
                    mCurrentLine[index] = tireNotes;
                    value = "note";
                    break;
                }

                default:
                    value = null;
            }

            if (value != null && StringUtils.isNotEmpty(mCurrentLine[index])) {
                parseRefuel(refuel, value, mCurrentLine[index]);
            }
        }

        return getDataManager().saveRefuel(refuel);
    }

    @Override
    public void readReminder() throws IOException, XmlPullParserException {
    }

    @Override
    public void readReminderEvent() throws IOException, XmlPullParserException {
    }

    @Override
    public void readServiceCategory() throws IOException, XmlPullParserException {
        String value = null;

        ServiceCategoryVO serviceCategory = new ServiceCategoryVO();

        for (int index = 0; index < mCurrentLine.length; index++) {
            value = mCurrenEntityAttribs.get(index);
            parseServiceCategory(serviceCategory, value, mCurrentLine[index]);
        }

        ServicesDao.createServiceCategory(mDbHelper, serviceCategory);
    }

    @Override
    public void readServiceRecord() throws IOException, XmlPullParserException {
        ServiceRecordVO serviceRecord = new ServiceRecordVO();
        serviceRecord.setCarId(mFirstCarId);
        String value = null;

        for (int index = 0; index < mCurrentLine.length; index++) {
            switch (index) {
                case 0: {
                    value = "carName";
                    break;
                }

                case 1: {
                    value = null;
                    serviceRecord.setDate(parseDate(mCurrentLine[index] + " " + mCurrentLine[2]));
                    break;
                }

                case 3: {
                    // Drop non-ASCII bytes
                    mCurrentLine[index] = filterOutBadCharacters(mCurrentLine[index]);

                    // Remove thousands separators, e.g. 1,500.12
                    mCurrentLine[index] = formatACarNumber(mCurrentLine[index]);
                    // Odometer cells are cleaned like refuel distances: non-ASCII bytes first,
                    // then thousands commas.
                    value = "odometer";
                    break;
                }

                case 4: {
                    value = "note";
                    break;
                }

                case 5: {
                    // The category named here was created in importData before this row was read.
                    value = "service_categories";
                    break;
                }

                case 6: {
                    // Remove thousands separators, e.g. 1,500.12
                    mCurrentLine[index] = formatACarNumber(mCurrentLine[index]);
                    mCurrentLine[index] = filterOutCostUnit(mCurrentLine[index]);
                    value = "cost";
                    break;
                }

                case 8: {
                    value = "garage";
                    break;
                }

                case 12: {
                    // Joins columns 12 and 13 with " - " when both are filled, like the refuel
                    // note; the result is passed as "note" a second time after column 4.
                    String tireNotes = mCurrentLine[12] != null && mCurrentLine[12].length() > 0
                        ? mCurrentLine[12] : "";

                    if (mCurrentLine[13] != null && mCurrentLine[13].length() > 0) {
                        if (tireNotes.length()>0) {
                            tireNotes = tireNotes + " - ";
                        }
                        tireNotes = tireNotes + mCurrentLine[13];
                    }

                    mCurrentLine[index] = tireNotes;
                    value = "note";
                    break;
                }

                default:
                    value = null;
            }

            // Unlike readRefuel, empty cells are passed on as well.
            if (value != null) {
                parseServiceRecord(serviceRecord, value, mCurrentLine[index]);
            }
        }

        ServicesDao.createServiceRecord(mDbHelper, serviceRecord);
    }

    @Override
    public void readTrip() throws IOException, XmlPullParserException {
        // Nothing to do
    }
}
