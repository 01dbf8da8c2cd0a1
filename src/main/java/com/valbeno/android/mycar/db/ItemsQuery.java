/*
 * Holds the filter conditions that narrow a list of records: a car name, an item type and sub
 * type, an optional date range, a sort direction and reminder types. An instance can be copied
 * from another, filled from the shared GlobalFilter, or changed through setters and preset range
 * methods. getCarId turns the car name into a database id through CarDao and keeps the answer in a
 * map keyed by name. Dates are kept as Date objects and converted to and from the database text
 * form through DateUtils.
 */
package com.valbeno.android.mycar.db;

import com.valbeno.android.mycar.activity.helper.DateRange;
import com.valbeno.android.mycar.activity.helper.GlobalFilter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Restricting conditions of the list of Items (records)
 */
public class ItemsQuery implements Serializable {
    private static final long serialVersionUID = 1L;

    private String carName;
    private int itemType;
    private int filterSubType;
    private Date fromDate;
    private Date tillDate;
    private boolean dateDescending = true;
    /**
     * Cache of car ids looked up by getCarId, keyed by car name.
     */
    private Map<String, Long> carIdByName = new HashMap<String, Long>();
    private List<ReminderType> reminderTypes = new ArrayList<ReminderType>();

    /**
     * The cache map is assigned by reference, so both instances share one map; reminderTypes is
     * not copied, so the new query starts with an empty reminder list.
     */
    public ItemsQuery(ItemsQuery other) {
        carName = other.carName;
        itemType = other.itemType;
        filterSubType = other.filterSubType;
        fromDate = other.fromDate;
        tillDate = other.tillDate;
        dateDescending = other.dateDescending;
        carIdByName = other.carIdByName;
    }

    /**
     * With false, every field keeps its default: no car name, item type and sub type 0, no dates,
     * and descending order.
     */
    public ItemsQuery(boolean initializeFromGlobal) {
        if (initializeFromGlobal) {
            GlobalFilter f = GlobalFilter.getInstance();
            this.setCarName(f.getCarName());
            this.setItemType(f.getItemType());
            this.setFilterSubType(f.getItemSubtype());
            this.setFromDate(f.getFromDate());
            this.setTillDate(f.getTillDate());
        }
    }

    public void clearReminderTypes() {
        this.reminderTypes.clear();
    }

    /**
     * Returns 0 when no car name is set; otherwise asks CarDao once per name and answers later
     * calls for the same name from the cache.
     */
    public long getCarId(MyCarDbAdapter dbHelper) {
        if (this.carName == null) {
            return 0;
        } else {
            // The map may be null here, so it is created on demand before use.
            if (this.carIdByName == null) {
                this.carIdByName = new HashMap<String, Long>();
            }
            // A key stored with a null value is treated as missing and looked up again.
            if (this.carIdByName.containsKey(this.carName) && this.carIdByName.get(this.carName) != null) {
                return this.carIdByName.get(this.carName);
            } else {
                // not cached yet: look it up and remember it
                long carId = CarDao.getCarIdByName(dbHelper,  this.carName);
                this.carIdByName.put(this.carName, carId);
                return carId;
            }
        }
    }

    public String getCarName() {
        return this.carName;
    }

    public String getDBFromDate() {
        return DateUtils.formatDBDate(this.fromDate);
    }

    public String getDBTillDate() {
        return DateUtils.formatDBDate(this.tillDate);
    }

    public int getFilterSubType() {
        return this.filterSubType;
    }

    public Date getFromDate() {
        return this.fromDate;
    }

    public int getItemType() {
        return this.itemType;
    }

    public List<ReminderType> getReminderTypes() {
        return this.reminderTypes;
    }

    public Date getTillDate() {
        return this.tillDate;
    }

    public boolean hasWhereClause() {
        // Only the car name, either date and a nonzero item type count; the sub type and reminder
        // types do not make this true.
        return (this.carName != null || this.fromDate != null || this.tillDate != null || this.itemType != 0);
    }

    /**
     * True only when both dates are set and DateUtils counts 365 or 366 days between them.
     */
    public boolean is1YearDiff() {
        if (this.fromDate != null && this.tillDate != null) {
            long diff = DateUtils.daysBetween(this.fromDate, this.tillDate);
            if (diff == 365L || diff == 366L) {
                return true;
            }
        }
        return false;
    }

    public boolean isAllDates() {
        return (this.fromDate == null && this.tillDate == null);
    }

    /**
     * @return the dateDescending
     */
    public boolean isDateDescending() {
        return this.dateDescending;
    }

    /**
     * Compares only the year of fromDate with today's year; tillDate is ignored, and a missing
     * fromDate gives false.
     */
    public boolean isDuringCurrentYear() {
        if (this.fromDate != null) {
            Calendar calToday = Calendar.getInstance();
            Calendar calFromDate = Calendar.getInstance();
            calFromDate.setTime(this.fromDate);
            if (calFromDate.get(Calendar.YEAR) == calToday.get(Calendar.YEAR)) {
                return true;
            }
        }
        return false;
    }

    public void setAllDates() {
        this.fromDate = null;
        this.tillDate = null;
    }

    public void setCarName(String carName) {
        this.carName = carName;
    }

    public void setCurrentYear() {
        Calendar cal = Calendar.getInstance();
        // Calendar months count from 0, so 0 is January and 11 below is December; the range runs
        // from the first second to the last second of the year.
        cal.set(cal.get(Calendar.YEAR), 0, 1, 0, 0, 0);
        this.fromDate = cal.getTime();
        cal.set(cal.get(Calendar.YEAR), 11, 31, 23, 59, 59);
        this.tillDate = cal.getTime();
    }

    public void setFilterSubType(int filterSubType) {
        this.filterSubType = filterSubType;
    }

    public void setFromDate(Date date) {
        this.fromDate = date;
    }

    public void setFromDateDB(String fromdate) {
        this.fromDate = DateUtils.parseDBDate(fromdate);
    }

    /**
     * @param itemType the itemType to set
     */
    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public void setLast3Months() {
        this.setFromDate(DateUtils.getDateLast3Months());
        this.setTillDate(DateUtils.getTodayEndOfDay());
    }

    public void setLastYear() {
        DateRange range = DateRange.getLast12M();
        this.fromDate = range.getFromDate();
        this.tillDate = range.getTillDate();
    }

    public void setPreviousYear(int years) {
        Calendar cal = Calendar.getInstance();
        // After this set the calendar's year is already moved back, so the next line reads that
        // same year. With years = 1 in year Y, the range is Jan 1 to Dec 31 of Y-1; years = 0
        // gives the current year.
        cal.set(cal.get(Calendar.YEAR) - years, 0, 1, 0, 0, 0);
        this.fromDate = cal.getTime();
        cal.set(cal.get(Calendar.YEAR), 11, 31, 23, 59, 59);
        this.tillDate = cal.getTime();
    }

    /**
     * Replaces any existing reminder types, leaving exactly this one in the list.
     */
    public void setReminderType(ReminderType type) {
        this.reminderTypes.clear();
        this.reminderTypes.add(type);
    }

    public void setTillDate(Date date) {
        this.tillDate = date;
    }

    public void setTillDateDB(String tilldate) {
        this.tillDate = DateUtils.parseDBDate(tilldate);
    }

}
