/*
 * Operations a backup importer offers: one read method per entity type, each handling the record
 * the importer is currently on, plus importData to run a whole import and report statistics. The
 * read methods take no record argument, so an implementation must keep its current record in its
 * own state between calls.
 */
package com.valbeno.android.mycar.io;

import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.db.DataStatistics;
import com.valbeno.android.mycar.model.CarVO;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public interface DatabaseImporter {

    void readBill() throws MyCarsException, IOException,
            XmlPullParserException;

    void readBillType() throws MyCarsException, IOException,
            XmlPullParserException;

    /**
     * Returns the car that was read.
     */
    CarVO readCar() throws MyCarsException, IOException,
            XmlPullParserException;

    /**
     * The category names the enum list the record belongs to.
     */
    void readEnumRecord(String category) throws MyCarsException, IOException,
            XmlPullParserException;

    void readFuelSubtypeRecord() throws MyCarsException, IOException,
            XmlPullParserException;

    void readNote() throws MyCarsException, IOException,
            XmlPullParserException;

    void readPrefs() throws IOException, XmlPullParserException;

    void readRecurrentBill() throws MyCarsException, IOException,
            XmlPullParserException;

    /**
     * Unlike the other read methods, it reports a per-record outcome.
     */
    EntityImportStatus readRefuel() throws MyCarsException, IOException,
            XmlPullParserException;

    void readReminder() throws MyCarsException, IOException,
            XmlPullParserException;

    void readReminderEvent() throws MyCarsException, IOException,
            XmlPullParserException;

    void readServiceCategory() throws MyCarsException, IOException,
            XmlPullParserException;

    void readServiceRecord() throws MyCarsException, IOException,
            XmlPullParserException;

    void readLocation() throws MyCarsException, IOException,
        XmlPullParserException;

    void readTrip() throws MyCarsException, IOException,
            XmlPullParserException;
    /**
     *
     * @return the results of the import
     */
    DataStatistics importData();
}
