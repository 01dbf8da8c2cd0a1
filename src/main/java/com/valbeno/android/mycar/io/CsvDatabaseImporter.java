/*
 * Restores a CSV backup into the app database, one row at a time. importData opens the document
 * through the content resolver and walks its lines with a CSVReader. It keeps two pieces of shared
 * state: mCurrentLine, the row under the cursor, and mCurrenEntityAttribs, the column names from
 * the latest header. A '#entity:' line picks the entity, a '##' line sets the columns, and each
 * later data row is passed to readEntity with the entity name. The read methods take no row
 * argument, so they read mCurrentLine and must run only while it holds a data row of their entity.
 */
package com.valbeno.android.mycar.io;

import androidx.documentfile.provider.DocumentFile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.DataStatistics;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.EnumDao;
import com.valbeno.android.mycar.db.dao.LocationDao;
import com.valbeno.android.mycar.db.dao.NoteDao;
import com.valbeno.android.mycar.db.dao.RecurrentBillDao;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.dao.ReminderEventDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.dao.TripDao;
import com.valbeno.android.mycar.model.AbstractRemoteVO;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.BillVO;
import com.valbeno.android.mycar.model.CarVO;
import com.valbeno.android.mycar.model.EnumVO;
import com.valbeno.android.mycar.model.ExportFileTypeE;
import com.valbeno.android.mycar.model.LocationImpl;
import com.valbeno.android.mycar.model.NoteImpl;
import com.valbeno.android.mycar.model.RecurrentBillVO;
import com.valbeno.android.mycar.model.RefuelItemVO;
import com.valbeno.android.mycar.model.ReminderEventVO;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.ServiceCategoryVO;
import com.valbeno.android.mycar.model.ServiceRecordVO;
import com.valbeno.android.mycar.model.TripImpl;
import au.com.bytecode.opencsv.CSVReader;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class CsvDatabaseImporter extends AbstractMemoryDatabaseImporter {
    private static final String TAG = "CsvDatabaseImporter";

    /**
     * Column names of the current entity, read from its "##" header line.
     */
    private List<String> mCurrenEntityAttribs = new ArrayList<String>();

    /**
     * The reader and the current row are fields because the read methods take no arguments.
     * importData advances the reader, and each read method uses whatever row mCurrentLine holds
     * when it is called.
     */
    private CSVReader mCsvReader;
    private String[] mCurrentLine;

    public CsvDatabaseImporter(final Uri uri, final boolean useMerge,
            final Context context, final Handler handler) {
        super(uri, useMerge, context, handler);
    }


    /**
     * Builds an enum value from the current row and stores it under the given category. The
     * category is set after the cells are parsed, so the argument is what ends up on the record
     * whatever the row contains.
     */
    public void createEnum(String category) {
        EnumVO enumVO = new EnumVO();
        // Cells are matched to column names by index. A row shorter than its header leaves the
        // remaining fields untouched, while a longer row makes get(i) throw
        // IndexOutOfBoundsException.
        for(int i=0; i < mCurrentLine.length; i++) {
            parseEnum(enumVO, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }
        enumVO.setCategory(category);
        EnumDao.createEnum(mDbHelper, enumVO);
    }

    @Override
    protected ExportFileTypeE getFileType() {
        return ExportFileTypeE.CSV;
    }

    @Override
    protected DataStatistics importData(DocumentFile backupFile) {
        // Declared outside the try so the finally block can close whatever was opened before a
        // failure.
        ParcelFileDescriptor pfd = null;
        FileReader fr = null;
        DataStatistics statistics = new DataStatistics();
        // Stays null until the first '#entity:' line, so data rows before it are skipped and a
        // failure at that point reports a null entity.
        String currentReadEntity = null;
        try {
            pfd = mAppCtx.getContentResolver().openFileDescriptor(backupFile.getUri(), "r");
            fr = new FileReader(pfd.getFileDescriptor());
            mCsvReader = new CSVReader(fr);
            mCurrentLine = mCsvReader.readNext();
            while(mCurrentLine != null) {
                boolean readNextLine = false;
                // Example: '#entity: car' gives ' car' after the 8-character marker, which trims
                // to 'car'.
                if (mCurrentLine[0].startsWith("#entity:")) {
                    currentReadEntity = mCurrentLine[0].substring(mCurrentLine[0]
                            .indexOf("#entity:") + 8).trim();
                    readNextLine = true;
                } else if (mCurrentLine[0].startsWith("##")) {
                    readNextLine = true;
                    mCurrenEntityAttribs = new ArrayList<String>();
                    for (int i=0; i < mCurrentLine.length; i++) {
                        if (mCurrentLine[i].startsWith("##")) {
                            mCurrentLine[i] = mCurrentLine[i].substring(2);
                        }
                        mCurrenEntityAttribs.add(mCurrentLine[i]);
                    }
                } else if (currentReadEntity != null && !mCurrentLine[0].equals("") && !mCurrentLine[0].startsWith("//")) {
                    readEntity(statistics, currentReadEntity, true);
                    readNextLine = true;
                } else {
                    readNextLine = true;
                }
                // Every branch sets the flag, so each pass moves the cursor one row, and the loop
                // ends when readNext returns null at end of input.
                if (readNextLine) {
                    mCurrentLine = mCsvReader.readNext();
                }
            }
        } catch (Exception e) {
            importMessageException(currentReadEntity, e);
            Log.e(TAG, "Cannot import data", e);
        } finally {
            // Each resource is closed in its own try, so one failing close does not leave the
            // others open.
            if (mCsvReader != null) {
                try {
                    mCsvReader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing CsvFileReader", e);
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing FileReader", e);
                }
            }
            if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing ParcelFileDescriptor", e);
                }
            }
        }
        return statistics;
    }

    @Override
    public void readBill() throws MyCarsException, IOException,
            XmlPullParserException {
        BillVO billVO = new BillVO();
        for(int i=0; i < mCurrentLine.length; i++) {
            parseBill(billVO, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        BillsDao.createBill(mAppCtx, mDbHelper, billVO);
    }

    @Override
    public void readBillType() throws MyCarsException, IOException,
            XmlPullParserException {
        BillTypeVO billVO = new BillTypeVO();
        for (int i=0; i < mCurrentLine.length; i++) {
            parseBillType(billVO, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        getDataManager().saveBillType(billVO);
    }

    @Override
    public CarVO readCar() throws MyCarsException, IOException,
            XmlPullParserException {
        CarVO carVO = new CarVO();
        for (int i=0; i < mCurrentLine.length; i++) {
            parseCar(carVO, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        // When parsing leaves the name null, the car gets the localized default name before it is
        // stored.
        if (carVO.getName()==null) {
            carVO.setName(mAppCtx.getString(R.string.default_name));
        }

        carDao.createCar(mDbHelper, carVO);

        return carVO;
    }

    @Override
    public void readEnumRecord(String category) throws MyCarsException, IOException,
            XmlPullParserException {
        createEnum(category);
    }

    @Override
    public void readFuelSubtypeRecord() throws MyCarsException, IOException,
            XmlPullParserException {
        EnumVO fuelSubtypeVO = new EnumVO();
        for (int i=0; i < mCurrentLine.length; i++) {
            parseEnum(fuelSubtypeVO, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        mDbHelper.createFuelSubtype(fuelSubtypeVO);
    }

    @Override
    public void readLocation() throws MyCarsException, IOException,
            XmlPullParserException {
        LocationImpl location = new LocationImpl();
        for(int i=0; i < mCurrentLine.length; i++) {
            parseLocationRecord(location, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        LocationDao.createLocation(mDbHelper, location);
    }

    @Override
    public void readNote() throws MyCarsException, IOException,
            XmlPullParserException {
        NoteImpl noteVO = new NoteImpl();
        for(int i=0; i < mCurrentLine.length; i++) {
            parseNoteRecord(noteVO, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        NoteDao.createNote(mDbHelper, noteVO);
    }

    @Override
    public void readPrefs() throws IOException, XmlPullParserException {
        // Preference rows are plain key,value pairs and do not use the column list. Rows with any
        // other cell count are ignored, and each pair is committed on its own.
        if (mCurrentLine != null && mCurrentLine.length == 2) {
            SharedPreferences prefs = PreferencesHelper.getSharedPreferences();
            SharedPreferences.Editor editor = prefs.edit();
            setPreference(mCurrentLine[0], editor, mCurrentLine[1]);
            editor.commit();
        }
    }

    @Override
    public void readRecurrentBill() throws MyCarsException, IOException,
            XmlPullParserException {
        RecurrentBillVO recurrentBillVO = new RecurrentBillVO();
        for(int i=0; i < mCurrentLine.length; i++) {
            parseRecurrentBill(recurrentBillVO, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        RecurrentBillDao.create(mAppCtx, mDbHelper, recurrentBillVO);
    }

    @Override
    public EntityImportStatus readRefuel() throws MyCarsException,
            IOException, XmlPullParserException {
        RefuelItemVO refuelItemVO = new RefuelItemVO();
        // The first car's name is set before parsing, so it is the default and stays unless
        // parsing sets another name.
        refuelItemVO.setCarName(mFirstCarName);
        for(int i=0; i < mCurrentLine.length; i++) {
            parseRefuel(refuelItemVO, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }


        // Gives SKIPPED or SUCCESS from the merge check in DataImportManager, or throws when the
        // refuel has no date.
        return getDataManager().saveRefuel(refuelItemVO);
    }

    @Override
    public void readReminder() throws MyCarsException, IOException,
            XmlPullParserException {
        ReminderVO reminderVO = new ReminderVO();
        for(int i=0; i < mCurrentLine.length; i++) {
            parseReminder(reminderVO, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        ReminderDao.createReminder(mDbHelper, reminderVO);
    }

    @Override
    public void readReminderEvent() throws MyCarsException, IOException,
            XmlPullParserException {
        ReminderEventVO reminderEventVO = new ReminderEventVO();
        for(int i=0; i < mCurrentLine.length; i++) {
            parseReminderEvent(reminderEventVO, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        // The event is linked to its reminder by looking up the parsed reminder key. When no
        // stored reminder matches, the row is dropped without error, so reminders must be imported
        // before their events.
        AbstractRemoteVO reminderVO = ReminderDao.getReminder(mDbHelper, reminderEventVO.getReminderShort());
        if (reminderVO != null) {
            reminderEventVO.setReminderId(reminderVO.getId());
            ReminderEventDao.createReminderEvent(mDbHelper, reminderEventVO);
        }
    }

    @Override
    public void readServiceCategory() throws MyCarsException, IOException,
            XmlPullParserException {
        ServiceCategoryVO bsc = new ServiceCategoryVO();
        for(int i=0; i < mCurrentLine.length; i++) {
            parseServiceCategory(bsc, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        ServicesDao.createServiceCategory(mDbHelper, bsc);
    }

    @Override
    public void readServiceRecord() throws MyCarsException, IOException,
            XmlPullParserException {
        ServiceRecordVO bsr = new ServiceRecordVO();
        for(int i=0; i < mCurrentLine.length; i++) {
            parseServiceRecord(bsr, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        ServicesDao.createServiceRecord(mDbHelper, bsr);
    }

    @Override
    public void readTrip() throws MyCarsException, IOException,
            XmlPullParserException {
        TripImpl trip = new TripImpl();
        for(int i=0; i < mCurrentLine.length; i++) {
            parseTripRecord(trip, mCurrenEntityAttribs.get(i), mCurrentLine[i]);
        }

        TripDao.createTrip(mDbHelper, trip);
    }

}
