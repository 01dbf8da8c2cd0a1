/*
 * Imports a sectioned CSV fuel log into the app's database. importData reads the whole file first,
 * switching section whenever a marker line such as "## fillups" appears and buffering each
 * section's data rows. It then replays the buffered rows in a fixed order (vehicles, refuels,
 * service records, bills) through readEntity. Before each readEntity call it sets the shared
 * mCurrentLine field, because the read methods take no arguments and read their columns from that
 * field by fixed position. Unit and currency preferences are overwritten, and service categories
 * and bill types are deleted up front and then rebuilt from column 2 of the service and bill rows.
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
import com.valbeno.android.mycar.model.RefuelTypeE;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.preferences.FuelConsumptionUnit;
import com.valbeno.android.mycar.preferences.FuelPriceUnit;
import com.valbeno.android.mycar.preferences.FuelQuantityUnit;
import au.com.bytecode.opencsv.CSVReader;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Fuel Log import implementation.
 */
public class FuelLogCsvDatabaseImporter extends AbstractMemoryDatabaseImporter {

    /* constants */
    private static final String TAG = "FuelLogImport";
    /* members */
    private CSVReader mCsvReader;
    /**
     * Attribute names indexed by column position; readFuelSubtypeRecord and readServiceCategory
     * use entry i as the field name for column i of mCurrentLine.
     */
    private List<String> mCurrenEntityAttribs = new ArrayList<String>();
    /**
     * The CSV row being processed; shared between importData, which assigns it, and the
     * argument-less read methods, which read their columns from it.
     */
    private String[] mCurrentLine;

    /**
     * Constructor.
     */
    public FuelLogCsvDatabaseImporter(Context context, Handler handler) {
        // Ties this importer to the fuel log export file type.
        super(ExportFileTypeE.FUEL_LOG, true, context,
                handler);
    }

    /**
     * Returns the text following the first dash, skipping the dash and the
     * character after it, or null when there is no dash.
     */
    private String filterFuelSubtype(String value) {
        if (value != null && value.contains("-")) {
            int position = value.indexOf("-");
            // For example "Petrol - Super" has its dash at index 7, so substring(9) returns
            // "Super".
            return value.substring(position + 2);
        }
        return null;
    }

    /**
     * Rebuilds the string from its platform-default-charset bytes, keeping only those with a
     * positive value.
     */
    private String filterOutBadCharacters(String value) {
        if (value == null) {
            return null;
        }

        byte[] bytes = value.getBytes();
        String finalValue = "";
        for (byte b : bytes) {
            // Java bytes are signed, so the zero byte and every byte of a non-ASCII character
            // (0x80 and above, which reads as negative) are dropped; only ASCII codes 1 to 127
            // survive.
            if (b > 0) {
                finalValue += new String(new byte[]{b});
            }
        }

        return finalValue;
    }

    /**
     * Strips any trailing non-digit characters, such as a unit suffix, from a number.
     */
    private String filterOutQuantityUnit(String value) {
        if (value == null) {
            return null;
        }

        char[] chars = value.toCharArray();

        // Scans from the end for the last digit; for "45.2L" the 'L' is skipped, the digit '2' is
        // found at i = 5, and substring(0, 5) gives "45.2".
        for (int i = chars.length; i > 0; i--) {
            if (Character.isDigit(chars[i - 1])) {
                return value.substring(0, i);
            }
        }

        // A value with no digits at all is returned unchanged.
        return value;
    }

    private String formatACarNumber(String value) {
        if (value == null) {
            return null;
        }

        // Turns a comma decimal separator into a dot, so "1,5" becomes "1.5".
        return value.replace(',', '.');
    }

    /**
     * Return the fuel subtype codes.
     *
     * @return the fuel subtype codes.
     */
    private List<String> getFuelSubTypeCodes() {
        // Arrays.asList gives a fixed-size list, so the codes are copied into an ArrayList that
        // importData can add newly created subtypes to.
        List<EnumVO> enums = Arrays.asList(EnumDao.getAllFuelSubtypes(mDbHelper));
        List<String> codes = new ArrayList<String>(enums.size());

        for (EnumVO vo : enums) {
            codes.add(vo.getCode());
        }

        return codes;
    }

    @Override
    protected ExportFileTypeE getFileType() {
        return ExportFileTypeE.FUEL_LOG;
    }

    @Override
    protected DataStatistics importData(DocumentFile file) {
        // Returned even when the import fails part way, holding whatever was recorded before the
        // failure.
        DataStatistics statistics = new DataStatistics();
        try {
            /* forces the unit and currency preferences */
            PreferencesHolder holder = PreferencesHelper.getInstance()
                    .getHolder();
            // Overwrites the user's distance, currency, efficiency, quantity and price settings
            // with fixed values before any row is read.
            holder.setDistanceMode(false);
            holder.setDefaultCurrency("GBP");
            holder.setDistanceUnit("miles");
            holder.setFuelEfficiencyUnit(FuelConsumptionUnit.MILES_PER_GALLON_UK);
            holder.setFuelQuantityUnit(FuelQuantityUnit.LITRES);
            holder.setFuelPriceUnit(FuelPriceUnit.PER_LITRE);

            /* service categories and bill types are recreated from the csv */
            ServicesDao
                    .deleteAllServiceCategories(mDbHelper);
            // Both tables are emptied here and refilled only from names found in the service and
            // bill rows below.
            BillsDao.deleteAllBillTypes(mDbHelper);

            try {
                // Pauses one second before opening the file; any exception from the sleep,
                // including interruption, is swallowed so the import continues.
                Thread.sleep(1000);
            } catch (Exception e) {
            }

            // Opens the document's URI read-only through the content resolver; the FileReader on
            // its descriptor decodes with the platform default charset.
            ParcelFileDescriptor pfd = mAppCtx.getContentResolver().openFileDescriptor(file.getUri(), "r");
            FileReader reader = new FileReader(pfd.getFileDescriptor());
            mCsvReader = new CSVReader(reader, ',');

            // Reads the first row before the loop so the loop condition can test it.
            mCurrentLine = mCsvReader.readNext();

            List<String[]> vehicles = new ArrayList<String[]>();
            List<String[]> refuels = new ArrayList<String[]>();
            List<String[]> services = new ArrayList<String[]>();
            List<String[]> bills = new ArrayList<String[]>();

            // True when the previous row was a section marker, meaning the current row is that
            // section's column header: it goes to the parser's prepare and is not stored as data.
            boolean isPreviousState = false;
            ImportState state = ImportState.HEADER;
            // Reading stops at end of file (null) or at a row with no fields.
            while ((mCurrentLine != null) && mCurrentLine.length > 0) {
                Log.d(TAG, "New line: " + mCurrentLine[0]);

                if (isPreviousState) {
                    isPreviousState = false;

                    if (state != null && state.getParser() != null) {
                        state.getParser().prepare(mCurrentLine[0]);
                        Log.d(TAG, "Prepare mapping");
                    }
                } else {
                    // A data row needs a non-empty first field and at least two fields; data rows
                    // in HEADER or ROAD_TRIPS state match no branch below and are dropped.
                    if (mCurrentLine.length > 0 && mCurrentLine[0].length() > 0 && mCurrentLine.length > 1) {
                        if (state.equals(ImportState.REFUELS)) {
                            refuels.add(mCurrentLine);
                            Log.d(TAG, "Load refuel: " + mCurrentLine[0]);
                        } else if (state.equals(ImportState.VEHICLES)) {
                            vehicles.add(mCurrentLine);
                            Log.d(TAG, "Load vehicle: " + mCurrentLine[0]);
                        } else if (state.equals(ImportState.SERVICE_RECORDS)) {
                            services.add(mCurrentLine);
                            Log.d(TAG, "Load serviceS record: " + mCurrentLine[0]);
                        } else if (state.equals(ImportState.BILL_RECORDS)) {
                            bills.add(mCurrentLine);
                            Log.d(TAG, "Load bills record: " + mCurrentLine[0]);
                        }
                    } else {
                        // Single-field rows and rows with an empty first field are tested as
                        // section markers; unrecognised text leaves the current section unchanged.
                        ImportState aux = ImportState.getState(mCurrentLine[0]);
                        if (aux != null) {
                            Log.d(TAG, "Move to state: " + aux.name());
                            state = aux;
                            isPreviousState = true;
                        }
                    }
                }

                mCurrentLine = mCsvReader.readNext();
            }

            // Only the first vehicle row is read with loadCar true; every later vehicle row and
            // all refuel, service and bill rows pass false.
            boolean loadCar = true;
            for (String[] carLine : vehicles) {
                mCurrentLine = carLine;
                readEntity(statistics, "car", loadCar);
                loadCar = false;
            }

            // Known subtype codes; rows are checked against this list so each new code is created
            // at most once per import.
            List<String> fuelSubtypeCodes = getFuelSubTypeCodes();
            for (String[] refuelLine : refuels) {
                mCurrentLine = refuelLine;
                // Column 14 holds the fuel subtype; rows with 14 or fewer fields skip subtype
                // handling.
                if (mCurrentLine.length > 14) {
                    String subType = mCurrentLine[14];
                    if (subType != null) {
                        String finalSubType = filterFuelSubtype(mCurrentLine[14]);
                        // Creates an enum only for a non-empty code not seen before, and adds it
                        // to the list so later rows with the same code reuse it.
                        if (StringUtils.isNotEmpty(finalSubType) && !fuelSubtypeCodes.contains(finalSubType)) {
                            EnumVO vo = new EnumVO();
                            // New subtypes always get parent id 1 and the "FuelSubtype" category.
                            vo.setParentId(1L);
                            vo.setCode(finalSubType);
                            vo.setCategory("FuelSubtype");
                            EnumDao.createEnum(mDbHelper, vo);
                            fuelSubtypeCodes.add(finalSubType);
                        }
                    }
                }

                mCurrentLine = refuelLine;
                readEntity(statistics, "refuel", loadCar);
            }

            // Names created during this import; since the tables were emptied at the start, these
            // lists are the only duplicate check.
            List<String> billNames = new ArrayList<String>();
            List<String> serviceTypes = new ArrayList<String>();

            for (String[] serviceLine : services) {
                mCurrentLine = serviceLine;
                if (mCurrentLine != null) {
                    // Column 2 is the service category name; the category is created before
                    // readEntity so the record saved next can refer to it.
                    if (!serviceTypes.contains(mCurrentLine[2])) {
                        serviceTypes.add(mCurrentLine[2]);

                        ServiceCategoryVO vo = new ServiceCategoryVO();
                        vo.setName(mCurrentLine[2]);
                        ServicesDao.createServiceCategory(mDbHelper,
                                vo);
                    }
                }
                readEntity(statistics, "service_record", loadCar);
            }

            for (String[] billLine : bills) {
                mCurrentLine = billLine;
                if (mCurrentLine != null) {
                    // Column 2 is the bill type name; as with services, the type exists before the
                    // bill row is read.
                    if (!billNames.contains(mCurrentLine[2])) {
                        billNames.add(mCurrentLine[2]);

                        BillTypeVO vo = new BillTypeVO();
                        vo.setName(mCurrentLine[2]);
                        BillsDao.createBillType(mDbHelper,
                                vo);
                    }
                }
                readEntity(statistics, "bill", loadCar);
            }

        } catch (Exception e) {
            // Any exception stops the remaining rows; rows already saved stay in the database and
            // the error is reported through importMessageException.
            importMessageException(null, e);
            Log.e(TAG, "Cannot import data", e);
        } finally {
            // The reader is closed whether or not the import succeeded; a failure while closing is
            // ignored.
            if (mCsvReader != null) {
                try {
                    mCsvReader.close();
                } catch (IOException e) {
                }
            }
        }
        return statistics;
    }

    @Override
    public void readBill() throws MyCarsException, IOException,
            XmlPullParserException {
        // Bills are attached to mFirstCarId; columns are 0 car name, 2 bill type, 3 date and 5
        // cost, and all other columns are ignored.
        BillVO vo = new BillVO();
        vo.setCarId(mFirstCarId);

        for (int i = 0; i < mCurrentLine.length; i++) {
            String name = null;
            switch (i) {
                case 0:
                    name = "car_name";
                    break;
                case 2:
                    name = "bill_type_name";
                    break;
                case 3:
                    // Accepts either a bare date or a date with hours and minutes, in the two
                    // given patterns.
                    vo.setDate(DateUtils.parseDate(mCurrentLine[i],
                            "yyyy-MM-dd", "yyyy-MM-dd HH:mm"));
                    break;
                case 5:
                    name = "cost";
                    break;
            }

            if (name != null) {
                parseBill(vo, name, mCurrentLine[i]);
            }
        }

        BillsDao.createBill(mDbHelper, vo);
    }

    @Override
    public void readBillType() throws MyCarsException, IOException,
            XmlPullParserException {
        /* unavailable */
    }

    @Override
    public CarVO readCar() throws MyCarsException, IOException,
            XmlPullParserException {
        // Column 0 is the make, column 1 is used both as the car's name and its model, and column
        // 2 is the note; further columns are ignored.
        CarVO vo = new CarVO();

        for (int i = 0; i < mCurrentLine.length; i++) {
            String name = null;
            String value = null;
            switch (i) {
                case 0:
                    name = "made";
                    value = mCurrentLine[i];
                    break;
                case 1:
                    parseCar(vo, "name", mCurrentLine[i]);
                    name = "model";
                    value = mCurrentLine[i];
                    break;
                case 2:
                    name = "note";
                    value = mCurrentLine[i];
                    break;
            }

            if (name != null) {
                parseCar(vo, name, value);
            }
        }

        // Falls back to the default-name string resource when no name was set from the row.
        if (vo.getName() == null) {
            vo.setName(mAppCtx.getString(R.string.default_name));
        }

        carDao.createCar(mDbHelper, vo);

        return vo;
    }

    @Override
    public void readEnumRecord(String name) throws MyCarsException,
            IOException, XmlPullParserException {
        /* unsupported */
    }

    @Override
    public void readFuelSubtypeRecord() throws MyCarsException, IOException,
            XmlPullParserException {
        EnumVO vo = new EnumVO();

        // Names column i by mCurrenEntityAttribs entry i, so the list needs at least as many
        // entries as the row has fields or get throws IndexOutOfBoundsException.
        for (int i = 0; i < mCurrentLine.length; i++) {
            parseEnum(vo, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        mDbHelper
                .createFuelSubtype(vo);
    }

    @Override
    public void readLocation() throws MyCarsException, IOException,
            XmlPullParserException {
        /* ignored */
    }

    @Override
    public void readNote() throws MyCarsException, IOException,
            XmlPullParserException {
        /* unsupported */
    }

    @Override
    public void readPrefs() throws IOException, XmlPullParserException {
        // Only two-field rows are treated as a key and value; any other row shape is ignored.
        if (mCurrentLine != null && mCurrentLine.length == 2) {
            SharedPreferences.Editor editor = PreferencesHelper.getSharedPreferences().edit();
            setPreference(mCurrentLine[0], editor, mCurrentLine[1]);
            // commit writes the change synchronously before returning.
            editor.commit();
        }
    }

    @Override
    public void readRecurrentBill() throws MyCarsException, IOException,
            XmlPullParserException {
        /* unsupported */
    }

    @Override
    public EntityImportStatus readRefuel() throws MyCarsException, IOException,
            XmlPullParserException {
        // Starts from the first car's name; the columns are 1 car name, 2 date, 3 distance, 4
        // quantity, 5 price, 6 fill type and 7 note, while column 0 and anything after 7 are
        // ignored.
        RefuelItemVO vo = new RefuelItemVO();
        vo.setCarName(mFirstCarName);

        for (int i = 0; i < mCurrentLine.length; i++) {
            String name = null;
            switch (i) {
                case 1:
                    name = "car_name";
                    break;
                case 2:
                    vo.setRefuelDate(DateUtils.parseDate(mCurrentLine[i],
                            "yyyy-MM-dd", "yyyy-MM-dd HH:mm"));
                    break;
                case 3:
                    name = "distance";
                    break;
                case 4:
                    name = "quantity";
                    break;
                case 5:
                    name = "price";
                    break;
                case 6:
                    RefuelTypeE refuelType;
                    // A fill-type field of "1" marks a partial refuel; any other value, including
                    // an empty one, marks a full refuel.
                    if (mCurrentLine[i].equalsIgnoreCase("1"))
                        refuelType = RefuelTypeE.PARTIAL;
                    else
                        refuelType = RefuelTypeE.FULL;
                    vo.setRefuelType(refuelType);
                    break;
                case 7:
                    name = "note";
                    break;
            }

            if (name != null) {
                parseRefuel(vo, name, mCurrentLine[i]);
            }
        }

        // Saving goes through the data manager, whose status for this refuel is returned to the
        // caller.
        return getDataManager().saveRefuel(vo);
    }

    @Override
    public void readReminder() throws MyCarsException, IOException,
            XmlPullParserException {
        /* unsupported */
    }

    @Override
    public void readReminderEvent() throws MyCarsException, IOException,
            XmlPullParserException {
        /* ignored */
    }

    @Override
    public void readServiceCategory() throws MyCarsException, IOException,
            XmlPullParserException {
        ServiceCategoryVO vo = new ServiceCategoryVO();

        for (int i = 0; i < mCurrentLine.length; i++) {
            parseServiceCategory(vo, mCurrenEntityAttribs.get(i),
                    mCurrentLine[i]);
        }

        ServicesDao.createServiceCategory(mDbHelper, vo);
    }

    @Override
    public void readServiceRecord() throws MyCarsException, IOException,
            XmlPullParserException {
        // Attached to mFirstCarId; the columns are 1 car name, 2 category, 3 date, 4 odometer, 5
        // cost and 6 note, and column 0 is ignored.
        ServiceRecordVO vo = new ServiceRecordVO();
        vo.setCarId(mFirstCarId);

        for (int i = 0; i < mCurrentLine.length; i++) {
            String name = null;
            switch (i) {
                case 1:
                    name = "carName";
                    break;
                case 2:
                    name = "service_categories";
                    break;
                case 3:
                    vo.setDate(DateUtils.parseDate(mCurrentLine[i],
                            "yyyy-MM-dd", "yyyy-MM-dd HH:mm"));
                    break;
                case 4:
                    name = "odometer";
                    break;
                case 5:
                    name = "cost";
                    break;
                case 6:
                    name = "note";
                    break;
            }

            if (name != null) {
                parseServiceRecord(vo, name, mCurrentLine[i]);
            }
        }

        ServicesDao.createServiceRecord(mDbHelper,
                vo);
    }

    @Override
    public void readTrip() throws MyCarsException, IOException,
            XmlPullParserException {
        /* ignored */
    }

    /**
     * Sections of the CSV file. Each holds the parser that receives the section's header row, and
     * HEADER and ROAD_TRIPS hold none, so importData skips prepare for them.
     */
    private enum ImportState {
        HEADER(null),
        REFUELS(new Refuel()),
        SERVICE_RECORDS(new Services()),
        BILL_RECORDS(new Bills()),
        ROAD_TRIPS(null),
        VEHICLES(new Vehicle());

        private Parser parser;

        private ImportState(Parser parser) {
            this.parser = parser;
        }

        /**
         * Marker text must match exactly, case included; any other value returns null, which
         * importData treats as "not a marker".
         */
        public static ImportState getState(String value) {
            switch (value) {
                case "## fillups":
                    return REFUELS;
                case "## can replace costs":
                    return BILL_RECORDS;
                case "## costs":
                    return SERVICE_RECORDS;
                case "## yet to be defined 2":
                    return ROAD_TRIPS;
                case "## vehicles":
                    return VEHICLES;
            }
            return null;
        }

        public Parser getParser() {
            return parser;
        }

        /**
         * The parsers' prepare and map have no effect, so header columns are not mapped; the read
         * methods rely on fixed column positions instead.
         */
        public static class Vehicle implements Parser {
            @Override
            public void prepare(String line) {
                //do nothing;
            }

            @Override
            public void map(String line) {

            }
        }

        public static class Refuel implements Parser {

            @Override
            public void prepare(String line) {
                //do nothing;
            }

            @Override
            public void map(String line) {

            }
        }

        public static class Services implements Parser {

            @Override
            public void prepare(String line) {
                //do nothing;
            }

            @Override
            public void map(String line) {

            }
        }

        public static class Bills implements Parser {

            @Override
            public void prepare(String line) {
                //do nothing;
            }

            @Override
            public void map(String line) {

            }
        }
    }

    /**
     * prepare receives the first field of a section's header row, right after the section's marker
     * row.
     */
    private interface Parser {
        public void prepare(String line);

        public void map(String line);
    }
}
