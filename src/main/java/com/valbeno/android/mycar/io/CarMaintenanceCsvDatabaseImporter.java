/*
 * Imports a CSV export from another car-maintenance app into the local database. importData first
 * forces US units, then reads the whole file into memory, sorting rows into refuel and
 * service-record lists according to the chapter the reader is in. Refuels are then written, with
 * any fuel subtype codes not yet stored added first. Existing service categories and bill types
 * are then replaced, and the service records are written. Each buffered row is placed in the
 * shared mCurrentLine field before readEntity is called, and readRefuel or readServiceRecord parse
 * whatever row that field holds.
 */
package com.valbeno.android.mycar.io;

import androidx.documentfile.provider.DocumentFile;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.mycar.db.DataStatistics;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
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

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Rows carry no per-entity column header, so fixed column positions in readRefuel and
 * readServiceRecord decide what each cell means.
 */
public class CarMaintenanceCsvDatabaseImporter extends AbstractMemoryDatabaseImporter {
    private static final String TAG = "FuelLogCsvDatabaseImp";
    /**
     * Attribute names by column position; readFuelSubtypeRecord and readServiceCategory look up
     * the name at index i for cell i.
     */
    private List<String> mCurrenEntityAttribs = new ArrayList<String>();
    /**
     * Holds the row being processed: first each scanned line, then each buffered row just before
     * readEntity.
     */
    private String[] mCurrentLine;
    /**
     * Kept as a field so the finally block in importData can close it whatever path the import
     * took.
     */
    private CSVReader mCsvReader;

    public CarMaintenanceCsvDatabaseImporter(Context ctx, Handler handler) {
        super(ExportFileTypeE.CAR_MAINTENANCE_APP, true, ctx, handler);
    }

    @Override
    protected ExportFileTypeE getFileType() {
        return ExportFileTypeE.FUEL_LOG;
    }

    @Override
    protected DataStatistics importData(final DocumentFile documentFile) {
        // Returned even when the import fails partway, holding whatever readEntity counted until
        // then.
        final DataStatistics dataStatistics = new DataStatistics();

        try {
            try {
                // put the app in valid default values
                PreferencesHolder preferences = PreferencesHelper.getInstance().getHolder();
                // The source file carries no unit settings, so the preferences are set to miles,
                // US gallons and dollars before any row is parsed.
                preferences.setDistanceMode(false);
                preferences.setDefaultCurrency("USD");
                preferences.setDistanceUnit("miles");
                preferences.setFuelEfficiencyUnit(FuelConsumptionUnit.MILES_PER_GALLON_US);
                preferences.setFuelQuantityUnit(FuelQuantityUnit.GALLONS_US);
                preferences.setFuelPriceUnit(FuelPriceUnit.PER_GALLON_US);

                try {
                    // Pauses one second after the preference writes; an interrupt is swallowed and
                    // the import goes on.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // IGNORE
                }

                // Opens the document's content URI read-only through the content resolver, so no
                // file-system path is needed.
                ParcelFileDescriptor pfd = mAppCtx.getContentResolver().openFileDescriptor(documentFile.getUri(), "r");
                FileReader fr = new FileReader(pfd.getFileDescriptor());

                // The first row is read here so the loop below can test it before reading the next
                // one.
                mCsvReader = new CSVReader(fr, ',');
                mCurrentLine = mCsvReader.readNext();

                ImportState state = null;

                List<String[]> refuels = new ArrayList<String[]>();
                List<String[]> services = new ArrayList<String[]>();

                // Position inside a chapter header: the line starting with "*" counts as 1, and
                // the next lines are counted whatever they hold until the count reaches 4.
                int newChapter = 0;
                // Scanning ends at end of file (readNext gives null) or at a zero-length row.
                while (mCurrentLine != null && mCurrentLine.length > 0) {
                    Log.d(TAG, "New line: " + mCurrentLine[0]);
                    // Trace: "*Service Records", then two more lines, then the column titles give
                    // counts 1, 2, 3 and 4. On the fourth line the state changes, and the rows
                    // after it are collected under the new state.
                    if (mCurrentLine[0].startsWith("*") || newChapter > 0) {
                        newChapter++;
                        if (newChapter == 4) {
                            // prepare gets the first cell of the chapter's fourth line and runs on
                            // the state being left. HEADER has no parser, so nothing runs on the
                            // switch out of it, and the Refuel and Services parsers have empty
                            // bodies.
                            if (state != null && state.parser != null) {
                                state.parser.prepare(mCurrentLine[0]);
                                Log.d(TAG, "Prepare mapping");
                            }

                            // Successive chapters move null to HEADER, then SERVICE_RECORDS, then
                            // REFUELS. After REFUELS getNextState returns null, so the state stays
                            // REFUELS for any later chapter.
                            ImportState nextState = ImportState.getNextState(state);
                            if (nextState != null) {
                                state = nextState;

                                Log.d(TAG, "Move to state: " + state.name());
                            }
                            newChapter = 0;
                        }
                    } else {
                        // Rows with one cell or an empty first cell, such as blank lines, are
                        // dropped. Rows read while in HEADER are dropped too, because neither
                        // branch matches.
                        if (mCurrentLine.length > 0 && mCurrentLine[0].length() > 0 && mCurrentLine.length > 1) {
                            if (state.equals(ImportState.REFUELS)) {
                                refuels.add(mCurrentLine);
                                Log.d(TAG, "Load refuel: " + mCurrentLine[0]);
                            } else if (state.equals(ImportState.SERVICE_RECORDS)) {
                                services.add(mCurrentLine);
                                Log.d(TAG, "Load services record: " + mCurrentLine[0]);
                            }

                        }

                        newChapter = 0;
                    }

                    mCurrentLine = mCsvReader.readNext();
                }

                // All buffered refuels are written before any service record, whatever order the
                // chapters had in the file.
                List<String> subTypes = getFuelSubTypeCodes();
                for (String[] line : refuels) {
                    this.mCurrentLine = line;

                    // Column 6 is the fuel subtype. An unknown code is stored once under parent id
                    // 1 in category "FuelSubtype" and added to subTypes, so later rows with the
                    // same code create nothing.
                    String fuelSubType = line[6];
                    if (fuelSubType != null && !subTypes.contains(fuelSubType)) {
                        EnumVO enumVO = new EnumVO();
                        enumVO.setParentId(1L);
                        enumVO.setCode(fuelSubType);
                        enumVO.setCategory("FuelSubtype");

                        EnumDao.createEnum(mDbHelper, enumVO);
                        subTypes.add(fuelSubType);
                    }

                    this.mCurrentLine = line;
                    // The base class's readEntity receives the entity name "refuel" and the
                    // statistics to update; the row itself travels in mCurrentLine.
                    readEntity(dataStatistics, "refuel", false);
                }

                // clean old services
                ServicesDao.deleteAllServiceCategories(mDbHelper);
                // After these deletes, the only service categories are those created below, one
                // per distinct name found in column 3 of the service rows.
                BillsDao.deleteAllBillTypes(mDbHelper);

                List<String> loadedServices = new ArrayList<String>();
                for (String[] line : services) {
                    this.mCurrentLine = line;
                    if (mCurrentLine != null) {
                        // Column 3 is the service name. The category is created on the name's
                        // first occurrence, so rows that share a name reuse it.
                        if (!loadedServices.contains(mCurrentLine[3])) {
                            loadedServices.add(mCurrentLine[3]);

                            ServiceCategoryVO category = new ServiceCategoryVO();
                            category.setName(mCurrentLine[3]);
                            ServicesDao.createServiceCategory(mDbHelper, category);
                        }
                    }
                    readEntity(dataStatistics, "service_record", false);
                }
            } catch (Exception e) {
                // Any exception ends the whole import, while rows saved before it stay saved. The
                // error is passed to importMessageException and logged.
                importMessageException(null, e);
                Log.e(TAG, "Cannot import data", e);
            }
        } finally {
            // free resources
            if (mCsvReader != null) {
                try {
                    // A failure while closing is ignored so the statistics are still returned.
                    mCsvReader.close();
                } catch (IOException e) {
                    // IGNORE
                }
            }
        }

        return dataStatistics;
    }

    /**
     * Codes of the fuel subtypes already stored, copied into a growable list so importData can
     * append the codes it creates.
     */
    private List<String> getFuelSubTypeCodes() {
        final List<EnumVO> allSubTypes = Arrays.asList(EnumDao.getAllFuelSubtypes(mDbHelper));
        List<String> result = new ArrayList<String>(allSubTypes.size());
        for (EnumVO type : allSubTypes) {
            result.add(type.getCode());
        }
        return result;
    }

    // ##########################################################
    // private classes used to map the csv document
    // ##########################################################
    private interface Parser {
        void prepare(String line);

        void map(String line);
    }

    /**
     * Each constant holds one parser instance, created with the enum and shared by every import.
     */
    private enum ImportState {
        HEADER(null), REFUELS(new Refuel()), SERVICE_RECORDS(new Services());
        private Parser parser;

        ImportState(Parser forParsing) {
            this.parser = forParsing;
        }

        /**
         * Returns null for REFUELS, the last state, and for any state without a listed successor.
         */
        public static ImportState getNextState(ImportState currentState) {
            if (HEADER.equals(currentState)) {
                return SERVICE_RECORDS;
            } else if (SERVICE_RECORDS.equals(currentState)) {
                return REFUELS;
            } else if (currentState == null) {
                return HEADER;
            } else {
                return null;
            }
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
    }

    // ##########################################################
    // unsupported operations in csv import
    // ##########################################################
    @Override
    public CarVO readCar() throws MyCarsException, IOException,
            XmlPullParserException {
        // Cars are not read as entities; readRefuel and readServiceRecord create them from the
        // car-name column.
        return null;
    }

    @Override
    public void readFuelSubtypeRecord() throws MyCarsException, IOException, XmlPullParserException {
        EnumVO record = new EnumVO();

        // Cell i is parsed under the attribute name at index i of mCurrenEntityAttribs, so that
        // list needs at least as many entries as the row has cells.
        for (int i = 0; i < mCurrentLine.length; i++) {
            parseEnum(record, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        mDbHelper.createFuelSubtype(record);
    }

    @Override
    public void readEnumRecord(String entity) throws MyCarsException, IOException, XmlPullParserException {
    }

    @Override
    public void readNote() throws MyCarsException, IOException,
            XmlPullParserException {
    }

    @Override
    public void readTrip() throws MyCarsException, IOException,
            XmlPullParserException {
    }

    @Override
    public void readBillType() throws MyCarsException, IOException,
            XmlPullParserException {
    }

    @Override
    public void readBill() throws MyCarsException, IOException,
            XmlPullParserException {
    }

    @Override
    public void readRecurrentBill() throws MyCarsException, IOException,
            XmlPullParserException {
    }

    @Override
    public void readLocation() throws MyCarsException, IOException,
            XmlPullParserException {
    }

    @Override
    public void readReminder() throws MyCarsException, IOException,
            XmlPullParserException {
    }

    @Override
    public void readReminderEvent() throws MyCarsException, IOException,
            XmlPullParserException {
    }

    @Override
    public void readPrefs() throws IOException, XmlPullParserException {
        // Only rows of exactly two cells (key, value) are applied; commit writes the change
        // synchronously before returning.
        if (mCurrentLine != null && mCurrentLine.length == 2) {
            SharedPreferences prefs = PreferencesHelper.getSharedPreferences();
            SharedPreferences.Editor edit = prefs.edit();
            setPreference(mCurrentLine[0], edit, mCurrentLine[1]);

            edit.commit();
        }
    }

    @Override
    public void readServiceCategory() throws MyCarsException, IOException, XmlPullParserException {
        ServiceCategoryVO category = new ServiceCategoryVO();
        // Like readFuelSubtypeRecord, this pairs each cell with the attribute name at the same
        // index.
        for (int i = 0; i < mCurrentLine.length; i++) {
            String parsedItem = mCurrentLine[i];
            String attribName = mCurrenEntityAttribs.get(i);

            parseServiceCategory(category, attribName, parsedItem);
        }

        ServicesDao.createServiceCategory(mDbHelper, category);
    }

    @Override
    public void readServiceRecord() throws MyCarsException, IOException, XmlPullParserException {
        ServiceRecordVO serviceRecordVO = new ServiceRecordVO();
        // Every service record is attached to the first car's id, whatever car name column 1
        // holds.
        serviceRecordVO.setCarId(this.mFirstCarId);
        CarVO carVO = new CarVO();

        // columns: date, car name, car make, service, odometer, cost, note
        for (int i = 0; i < mCurrentLine.length; i++) {
            String attribName = null;

            switch (i) {
                case 0: {
                    // Both patterns are handed to DateUtils.parseDate, so the cell may be a date
                    // alone or a date with hours and minutes.
                    serviceRecordVO.setDate(DateUtils.parseDate(mCurrentLine[i],
                            "MM/dd/yyyy",
                            "MM/dd/yyyy HH:mm"));
                    break;
                }
                case 1: {
                    carVO.setName(mCurrentLine[i]);
                    attribName = "carName";
                    break;
                }
                case 2: {
                    // The make is kept only on carVO and is used only if the car has to be
                    // created.
                    carVO.setMake(mCurrentLine[i]);
                    break;
                }
                case 3: {
                    // The cell holds the service name, which importData has already stored as a
                    // category.
                    attribName = "service_categories";
                    break;
                }
                case 4: {
                    attribName = "odometer";
                    break;
                }
                case 5: {
                    attribName = "cost";
                    break;
                }
                case 6: {
                    attribName = "note";
                    break;
                }
            }

            // parse the data if a valid attribute was found
            if (attribName != null) {
                parseServiceRecord(serviceRecordVO, attribName, mCurrentLine[i]);
            }
        }

        // A car is created only when no car with this name exists; the new car has just the name
        // and make from this row.
        if (carVO.getName() != null) {
            if (carDao.getCarByName(mDbHelper, carVO.getName()) == null) {
                carDao.createCar(mDbHelper, carVO);
            }
        }

        // save the data
        ServicesDao.createServiceRecord(mDbHelper, serviceRecordVO);
    }

    @Override
    public EntityImportStatus readRefuel() throws MyCarsException, IOException, XmlPullParserException {
        RefuelItemVO refuelItemVO = new RefuelItemVO();
        // Starts with the first car's name, which column 1 is then parsed over as "car_name".
        refuelItemVO.setCarName(this.mFirstCarName);
        CarVO carVO = new CarVO();

        // columns: date, car name, car make, distance, quantity, price, fuel subtype, note, partial, missed
        for (int i = 0; i < mCurrentLine.length; i++) {
            String attribName = null;

            switch (i) {
                case 0: {
                    refuelItemVO.setRefuelDate(DateUtils.parseDate(mCurrentLine[i],
                            "MM/dd/yyyy",
                            "MM/dd/yyyy HH:mm"));
                    break;
                }
                case 1: {
                    carVO.setName(mCurrentLine[i]);
                    attribName = "car_name";
                    break;
                }
                case 2: {
                    carVO.setMake(mCurrentLine[i]);
                    break;
                }
                case 3: {
                    attribName = "distance";
                    break;
                }
                case 4: {
                    attribName = "quantity";
                    break;
                }
                case 5: {
                    attribName = "price";
                    break;
                }
                // Case order does not matter: column 6 is the fuel subtype and column 7 the note.
                case 7: {
                    attribName = "note";
                    break;
                }
                case 6: {
                    attribName = "fuel_subtype";
                    break;
                }
                case 8: {
                    // Column 8 equal to "Y" in any case gives PARTIAL. Otherwise column 9 equal to
                    // exactly "Y" gives MISSED_FULL, and anything else gives FULL. For example,
                    // "n" then "Y" gives MISSED_FULL. Unless column 8 is "Y", the row needs a
                    // tenth cell, which has no case of its own.
                    refuelItemVO.setRefuelType(
                            mCurrentLine[i].equalsIgnoreCase("Y") ? RefuelTypeE.PARTIAL
                                    : (mCurrentLine[9]
                                    .equals("Y")
                                    ? RefuelTypeE.MISSED_FULL : RefuelTypeE.FULL));
                    break;
                }
            }

            // parse the data if a valid attribute was found
            if (attribName != null) {
                parseRefuel(refuelItemVO, attribName, mCurrentLine[i]);
            }
        }

        if (carVO.getName() != null) {
            if (carDao.getCarByName(mDbHelper, carVO.getName()) == null) {
                carDao.createCar(mDbHelper, carVO);
            }
        }

        // save the data
        return getDataManager().saveRefuel(refuelItemVO);
    }

}
