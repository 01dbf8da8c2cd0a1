/*
 * Imports an exported vehicle log in CSV form, where rows are grouped into sections. Each section
 * starts with a row whose first cell names it, then a column-header row, then data rows.
 * importData first sorts every data row into a per-section list. It then replays the lists in a
 * fixed order (vehicles, refuels, services, bills) through the inherited readEntity, setting
 * mCurrentLine to each row first. The read* overrides read that shared field by column index, so
 * they are only meaningful while importData has loaded a row into it.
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
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.CarFuelTypeE;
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
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class AutoToolBoxCsvDatabaseImporter extends AbstractMemoryDatabaseImporter {

    private static final String TAG = "AutoToolBoxCsvDbImp";

    /**
     * Open for the length of importData and closed in its finally block.
     */
    private CSVReader mCsvReader;
    /**
     * Row currently being read. The read* methods take all their input from this field instead of
     * from parameters.
     */
    private String[] mCurrentLine;
    /**
     * Attribute names matched by position to the cells of mCurrentLine in readServiceCategory and
     * readFuelSubtypeRecord.
     */
    private List<String> mCurrenEntityAttribs = new ArrayList<>();

    public AutoToolBoxCsvDatabaseImporter(Context context, Handler statusHandler) {
        super(ExportFileTypeE.AUTO_TOOLBOX_APP, true, context, statusHandler);
    }

    @Override
    protected ExportFileTypeE getFileType() {
        return ExportFileTypeE.ACAR;
    }

    @Override
    protected DataStatistics importData(DocumentFile inputBackupFile) {
        DataStatistics dataStatistics = new DataStatistics();

        try {
            // Overwrites the stored unit preferences with US ones (USD, miles, US gallons, miles
            // per US gallon) before any row is read. The values remain after the import, whether
            // it succeeds or fails.
            final PreferencesHolder preferencesHolder = PreferencesHelper.getInstance().getHolder();
            preferencesHolder.setDefaultCurrency("USD");
            preferencesHolder.setDistanceUnit("miles");
            preferencesHolder.setFuelQuantityUnit(FuelQuantityUnit.GALLONS_US);
            preferencesHolder.setFuelPriceUnit(FuelPriceUnit.PER_GALLON_US);
            preferencesHolder.setFuelEfficiencyUnit(FuelConsumptionUnit.MILES_PER_GALLON_US);
            preferencesHolder.setDistanceMode(false);

            // Opened read-only through the content resolver. FileReader decodes the bytes with the
            // platform default charset.
            ParcelFileDescriptor parcelFileDescriptor = mAppCtx.getContentResolver().openFileDescriptor(inputBackupFile.getUri(), "r");
            FileReader fileReader = new FileReader(parcelFileDescriptor.getFileDescriptor());
            mCsvReader = new CSVReader(fileReader);
            mCurrentLine = mCsvReader.readNext();

            // HEADER has no parser and no row list, so data rows that come before the first
            // recognised section title are dropped.
            ImportState state = ImportState.HEADER;
            List<String[]> vehiclesLines = new ArrayList<>();
            List<String[]> refuelLines = new ArrayList<>();
            List<String[]> serviceLines = new ArrayList<>();
            List<String[]> billLines = new ArrayList<>();
            boolean moveToNext = false;
            // Parsing stops at end of input (null) or at a row with no cells. For example,
            // Vehicles / header / car row / Fuel Records / header / two fuel rows gives one
            // vehicle line and two refuel lines.
            while (mCurrentLine != null && mCurrentLine.length > 0) {
                Log.d(TAG, "New line: " + mCurrentLine[0]);
                //First read line has to define some state in order for the next line to know where it belongs
                if (moveToNext) {
                    //The line right after a state name holds the column headers
                    if (state != null && state.parser != null) {
                        // Only the first cell of the header row is passed on. States whose parser
                        // is null (HEADER, ROAD_TRIPS) skip this step, and the header row is never
                        // stored as data either way.
                        state.parser.prepare(mCurrentLine[0]);
                        Log.d(TAG, "Prepare mapping");
                    }
                    moveToNext = false;
                } else {
                    //Move state if is state name (files are grouped by similar data)
                    //Next time read the lines we will know where they belongs
                    if (mCurrentLine.length > 0 && mCurrentLine[0].length() > 0) {
                        // A data row whose first cell exactly matches a section title would be
                        // taken as a section switch instead of data.
                        ImportState newState = ImportState.getState(mCurrentLine[0]);
                        if (newState != null) {
                            state = newState;
                            moveToNext = true;
                            Log.d(TAG, "Move to state: " + newState.name());
                        } else if (mCurrentLine.length > 1) {
                            if (state.equals(ImportState.REFUELS)) {
                                refuelLines.add(mCurrentLine);
                                Log.d(TAG, "Load refuel: " + mCurrentLine[0]);
                            } else if (state.equals(ImportState.VEHICLES)) {
                                vehiclesLines.add(mCurrentLine);
                                Log.d(TAG, "Load vehicle: " + mCurrentLine[0]);
                            } else if (state.equals(ImportState.SERVICE_RECORDS)) {
                                serviceLines.add(mCurrentLine);
                                Log.d(TAG, "Load serviceS record: " + mCurrentLine[0]);
                            } else if (state.equals(ImportState.BILL_RECORDS)) {
                                billLines.add(mCurrentLine);
                                Log.d(TAG, "Load bills record: " + mCurrentLine[0]);
                            }
                        }
                    }
                }
                mCurrentLine = mCsvReader.readNext();
            }

            // Only the first readEntity call gets importDetails true. If there are no vehicle
            // rows, the flag is still true for every refuel, service and bill row.
            boolean importDetails = true;
            for (String[] lineData : vehiclesLines) {
                mCurrentLine = lineData;
                this.readEntity(dataStatistics, "car", importDetails);
                importDetails = false;
            }

            // Local list of known subtype codes, updated as new ones are created. Two refuel rows
            // both naming the same new type therefore create only one enum record.
            List<String> currentSubtypes = getFuelSubTypeCodes();
            for (String[] lineData : refuelLines) {
                mCurrentLine = lineData;
                if (mCurrentLine.length > 5) {
                    String fuelType = mCurrentLine[5];
                    //Check if fuel subtype not existent in db then create it
                    if (fuelType != null && !currentSubtypes.contains(fuelType) && StringUtils.isNotEmpty(mCurrentLine[5])) {
                        String fType = mCurrentLine[5];
                        EnumVO fSubType = new EnumVO();
                        // Every subtype created here gets parent id 1 and category "FuelSubtype".
                        // Empty or null type cells create nothing.
                        fSubType.setParentId(1L);
                        fSubType.setCode(fType);
                        fSubType.setCategory("FuelSubtype");
                        EnumDao.createEnum(mDbHelper, fSubType);

                        currentSubtypes.add(fType);
                    }
                }
                mCurrentLine = lineData;
                this.readEntity(dataStatistics, "refuel", importDetails);
            }

            // All existing service categories and bill types are deleted before the service and
            // bill rows are read. This happens only after vehicles and refuels have been imported.
            ServicesDao.deleteAllServiceCategories(mDbHelper);
            BillsDao.deleteAllBillTypes(mDbHelper);
            for (String[] lineData : serviceLines) {
                mCurrentLine = lineData;
                this.readEntity(dataStatistics, "service_record", importDetails);
            }
            for (String[] lineData : billLines) {
                mCurrentLine = lineData;
                this.readEntity(dataStatistics, "bill", importDetails);
            }
        } catch (Exception e) {
            importMessageException(null, e);
            Log.e(TAG, "Cannot import data", e);
        } finally {
            if (mCsvReader != null) {
                try {
                    // A failure while closing is swallowed so that the statistics are still
                    // returned.
                    mCsvReader.close();
                } catch (IOException e) {
                }
            }
        }
        return dataStatistics;
    }

    /**
     * Sections recognised in the file. Each one carries the parser that receives its header row.
     */
    private enum ImportState {
        HEADER(null),
        REFUELS(new Refuel()),
        SERVICE_RECORDS(new Services()),
        BILL_RECORDS(new Bills()),
        ROAD_TRIPS(null),
        VEHICLES(new Vehicle());

        /**
         * Null for sections whose header row is not handed to a parser.
         */
        private Parser parser;

        private ImportState(Parser parser) {
            this.parser = parser;
        }

        /**
         * Match is exact and case-sensitive. Any other text returns null, which importData treats
         * as a data row of the current section.
         */
        public static ImportState getState(String text) {
            switch (text) {
                case "Metadata":
                    return HEADER;
                case "Fuel Records":
                    return REFUELS;
                case "Service Records":
                    return SERVICE_RECORDS;
                case "Expense Records":
                    return BILL_RECORDS;
                case "Trip Records":
                    return ROAD_TRIPS;
                case "Vehicles":
                    return VEHICLES;
            }
            return null;
        }

        public static class Refuel implements Parser {
            @Override
            public void prepare(String header) {

            }

            @Override
            public void map(String data) {

            }
        }

        public static class Services implements Parser {
            @Override
            public void prepare(String header) {

            }

            @Override
            public void map(String data) {

            }
        }

        public static class Bills implements Parser {
            @Override
            public void prepare(String header) {

            }

            @Override
            public void map(String data) {

            }
        }

        public static class Vehicle implements Parser {
            @Override
            public void prepare(String header) {

            }

            @Override
            public void map(String data) {

            }
        }
    }

    /**
     * Per-section hook. prepare receives the first cell of the section's header row.
     */
    private interface Parser {
        void prepare(String header);

        void map(String data);
    }

    /**
     * Cells are matched to car attributes by fixed column position: 0 to 6 and 12 to 17 are used,
     * 7 to 11 are ignored. Rows shorter than 18 cells simply set fewer attributes.
     */
    @Override
    public CarVO readCar() throws MyCarsException, IOException, XmlPullParserException {
        CarVO carVO = new CarVO();
        carVO.setFuelType(CarFuelTypeE.PETROL_ONLY);
        for (int i = 0; i < mCurrentLine.length; i++) {
            String attribName = null;
            String attribParam = mCurrentLine[i];
            switch (i) {
                case 0: {
                    attribName = "name";
                    break;
                }
                case 1: {
                    attribName = "made";
                    break;
                }
                case 2: {
                    attribName = "model";
                    break;
                }
                case 3: {
                    attribName = "year";
                    break;
                }
                case 4: {
                    attribName = "plateNumber";
                    break;
                }
                case 5: {
                    attribName = "vin";
                    break;
                }
                case 6: {
                    attribName = "insurance_policy";
                    break;
                }
                case 12: {
                    attribName = "tank_size";
                    break;
                }
                case 13: {
                    attribName = "price";
                    break;
                }
                case 14: {
                    // The purchase date is set directly from the cell rather than through
                    // parseCar.
                    carVO.setPurchaseDate(parseDate(attribParam));
                    break;
                }
                case 15: {
                    attribName = "init_mileage";
                    // Column 15 is applied twice: here as purchase_init_mileage, then as
                    // init_mileage through the common call below.
                    parseCar(carVO, "purchase_init_mileage", attribParam);
                    break;
                }
                case 16: {
                    attribName = "sellPrice";
                    break;
                }
                case 17: {
                    attribName = "sellDate";
                    break;
                }
            }
            if (attribName != null) {
                parseCar(carVO, attribName, attribParam);
            }
        }
        // A car with no name after parsing gets the localised default name. The car is stored
        // before being returned.
        if (carVO.getName() == null) {
            carVO.setName(mAppCtx.getString(R.string.default_name));
        }
        carDao.createCar(mDbHelper, carVO);
        return carVO;
    }

    @Override
    public EntityImportStatus readRefuel() throws MyCarsException, IOException, XmlPullParserException {
        RefuelItemVO refuelItemVO = new RefuelItemVO();
        // Starts with the inherited first car name, and column 0 may replace it.
        refuelItemVO.setCarName(mFirstCarName);
        for (int i = 0; i < mCurrentLine.length; i++) {
            String attribName = null;
            switch (i) {
                case 0: //CarName
                    attribName = "car_name";
                    break;
                case 1: //Mileage
                    // Mileage is first stripped of non-ASCII bytes and then has commas turned into
                    // dots. For example, "12,5" becomes "12.5".
                    mCurrentLine[i] = filterOutBadCharacters(mCurrentLine[i]);
                    mCurrentLine[i] = formatACarNumber(mCurrentLine[i]);
                    attribName = "distance";
                    break;
                case 2: //Date
                    refuelItemVO.setRefuelDate(parseDate(mCurrentLine[i]));
                    break;
                case 3: //Volume
                    mCurrentLine[i] = formatACarNumber(mCurrentLine[i]);
                    attribName = "quantity";
                    break;
                case 4: //Cost
                    mCurrentLine[i] = formatACarNumber(mCurrentLine[i]);
                    // Cost example: "$45,30" becomes "45.30" after both steps.
                    mCurrentLine[i] = filterOutCostUnit(mCurrentLine[i]);
                    attribName = "price";
                    break;
                case 5: //Ftype
                    attribName = "fuel_subtype";
                    break;
                case 6:
                    attribName = "fuel_station";
                    break;
                case 8:
                    // Any case of "true" marks a full tank. Every other value, including an empty
                    // cell, gives PARTIAL.
                    boolean isFull = mCurrentLine[i].equalsIgnoreCase("TRUE");
                    refuelItemVO.setRefuelType(isFull ? RefuelTypeE.FULL : RefuelTypeE.PARTIAL);
                default:
                    break;
            }

            if (attribName != null) {
                // Empty cells are skipped, so an attribute with no value keeps what the VO already
                // has. The bill and service readers pass empty cells on unchanged.
                if (StringUtils.isNotEmpty(mCurrentLine[i])) {
                    parseRefuel(refuelItemVO, attribName, mCurrentLine[i]);
                }
            }
        }
        // The save result is returned so that the caller can count the refuel.
        return getDataManager().saveRefuel(refuelItemVO);
    }

    @Override
    public void readBillType() throws MyCarsException, IOException, XmlPullParserException {

    }

    @Override
    public void readBill() throws MyCarsException, IOException, XmlPullParserException {
        BillVO billVO = new BillVO();
        // Every bill starts attached to the inherited first car id, whatever column 0 holds.
        billVO.setCarId(mFirstCarId);

        for (int i = 0; i < mCurrentLine.length; i++) {
            String attribName = null;
            switch (i) {
                case 0:
                    attribName = "car_name";
                    break;
                case 2:
                    billVO.setDate(parseDate(mCurrentLine[i]));
                    break;
                case 3: //Type
                    attribName = "bill_type_name";
                    break;
                case 4: //Cost
                    // Same number clean-up as refuel cost, so "£12,00" is passed on as "12.00".
                    mCurrentLine[i] = formatACarNumber(mCurrentLine[i]);
                    mCurrentLine[i] = filterOutCostUnit(mCurrentLine[i]);
                    attribName = "cost";
                    break;
                case 6:
                    attribName = "note";
                    break;
            }
            if (attribName != null) {
                parseBill(billVO, attribName, mCurrentLine[i]);
            }
        }

        BillsDao.createBill(mDbHelper, billVO);
    }

    @Override
    public void readServiceRecord() throws MyCarsException, IOException, XmlPullParserException {
        ServiceRecordVO serviceRecordVO = new ServiceRecordVO();
        // Starts with the inherited first car id. Columns 0 to 4, 7 and 11 are read, and every
        // other column is ignored.
        serviceRecordVO.setCarId(mFirstCarId);

        for (int i = 0; i < mCurrentLine.length; i++) {
            String attribName = null;
            switch (i) {
                case 0:
                    attribName = "carName";
                    break;
                case 1:
                    // Odometer is cleaned the same way as refuel mileage.
                    mCurrentLine[i] = filterOutBadCharacters(mCurrentLine[i]);
                    mCurrentLine[i] = formatACarNumber(mCurrentLine[i]);
                    attribName = "odometer";
                    break;
                case 2:
                    serviceRecordVO.setDate(parseDate(mCurrentLine[i]));
                    break;
                case 3:
                    attribName = "service_categories";
                    break;
                case 4: //Cost
                    mCurrentLine[i] = formatACarNumber(mCurrentLine[i]);
                    mCurrentLine[i] = filterOutCostUnit(mCurrentLine[i]);
                    attribName = "cost";
                    break;
                case 7:
                    attribName = "garage";
                    break;
                case 11:
                    attribName = "note";
                    break;
            }
            if (attribName != null) {
                parseServiceRecord(serviceRecordVO, attribName, mCurrentLine[i]);
            }
        }

        ServicesDao.createServiceRecord(mDbHelper, serviceRecordVO);
    }

    @Override
    public void readServiceCategory() throws MyCarsException, IOException, XmlPullParserException {
        ServiceCategoryVO serviceCategoryVO = new ServiceCategoryVO();
        for (int i = 0; i < mCurrentLine.length; i++) {
            // mCurrenEntityAttribs must have at least as many entries as the row has cells,
            // otherwise get throws IndexOutOfBoundsException.
            parseServiceCategory(serviceCategoryVO, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        ServicesDao.createServiceCategory(mDbHelper, serviceCategoryVO);
    }

    @Override
    public void readReminder() throws MyCarsException, IOException, XmlPullParserException {

    }

    @Override
    public void readReminderEvent() throws MyCarsException, IOException, XmlPullParserException {

    }

    @Override
    public void readLocation() throws MyCarsException, IOException, XmlPullParserException {

    }

    @Override
    public void readTrip() throws MyCarsException, IOException, XmlPullParserException {

    }

    @Override
    public void readFuelSubtypeRecord() throws MyCarsException, IOException, XmlPullParserException {
        EnumVO fSubType = new EnumVO();
        for (int i = 0; i < mCurrentLine.length; i++) {
            // Same positional pairing as readServiceCategory, so the same size precondition
            // applies.
            parseEnum(fSubType, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }
        mDbHelper.createFuelSubtype(fSubType);
    }

    @Override
    public void readEnumRecord(String parentTagName) throws MyCarsException, IOException, XmlPullParserException {

    }

    @Override
    public void readNote() throws MyCarsException, IOException, XmlPullParserException {

    }

    @Override
    public void readRecurrentBill() throws MyCarsException, IOException, XmlPullParserException {

    }

    @Override
    public void readPrefs() throws IOException, XmlPullParserException {
        // Only rows of exactly two cells are used, read as key then value. Anything else is
        // silently ignored.
        if (mCurrentLine == null || mCurrentLine.length != 2) {
            return;
        }
        SharedPreferences sp = PreferencesHelper.getSharedPreferences();
        SharedPreferences.Editor editor = sp.edit();
        setPreference(mCurrentLine[0], editor, mCurrentLine[1]);
        // commit writes synchronously, so the preference is stored before the next row is
        // processed.
        editor.commit();
    }

    /**
     * Returns the codes of the fuel subtypes already stored in the db
     */
    private List<String> getFuelSubTypeCodes() {
        // The list is copied into an ArrayList because importData adds new codes to it, and the
        // fixed-size list from Arrays.asList would not accept them.
        List<EnumVO> currentSubtypesVO = Arrays.asList(EnumDao.getAllFuelSubtypes(mDbHelper));
        List<String> currentSubtypes = new ArrayList<>(currentSubtypesVO.size());
        for (EnumVO fType : currentSubtypesVO) {
            currentSubtypes.add(fType.getCode());
        }
        return currentSubtypes;
    }

    /**
     * Some applications have car numbers formatted as x,xx instead of x.xx
     */
    private String formatACarNumber(String acarNumber) {
        if (acarNumber == null) {
            return null;
        }
        // Every comma is replaced, with no locale check.
        return acarNumber.replace(",", ".");
    }

    private String filterOutCostUnit(String aCost) {
        if (aCost == null) {
            return null;
        }
        StringBuilder cost = new StringBuilder();
        char[] chars = aCost.toCharArray();
        for (char c : chars) {
            // Only the dollar and pound signs are removed. Other currency symbols, spaces and
            // letters stay in the text.
            if (c != '$' && c != '£') {
                cost.append(c);
            }
        }
        return cost.toString();
    }

    private String filterOutBadCharacters(String miles) {
        if (miles == null) {
            return null;
        }
        // getBytes uses the default charset. Under UTF-8 every byte of a non-ASCII character is
        // negative as a Java byte, and zero bytes are also dropped. For example, "1 234" written
        // with a no-break space (bytes C2 A0) becomes "1234".
        byte[] bytes = miles.getBytes();
        String cleanNumber = "";
        for (byte b : bytes) {
            if (b > 0) {
                // Each kept byte is at most 127, so converting it back alone yields the same ASCII
                // character.
                cleanNumber += new String(new byte[]{b});
            }
        }
        return cleanNumber;
    }

    private Date parseDate(String aDate) {
        // The value is trimmed and the two patterns are passed to DateUtils, date-only first. The
        // argument must not be null, because trim would throw.
        return DateUtils.parseDate(aDate.trim(), "yyyy.MM.dd", "yyyy.MM.dd HH:mm");
    }

    private String filterFuelSubtype(String fuelSubtype) {
        //FType can be something like 'ACAR - FTYPE-ft2
        if (fuelSubtype != null && fuelSubtype.contains("-")) {
            // Skips the dash and the one character after it. With "ACAR - X", the dash is at index
            // 5, so the result starts at index 7 and is "X". Text without a dash returns null.
            return fuelSubtype.substring(fuelSubtype.indexOf("-") + 2);
        }
        return null;
    }
}
