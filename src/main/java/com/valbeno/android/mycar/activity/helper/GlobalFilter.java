package com.valbeno.android.mycar.activity.helper;

import android.util.Log;

import com.valbeno.android.mycar.application.ApplicationUtils;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.application.PreferencesHolder;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <pre>
 *    Singleton that contains the global filter condition.
 *
 *    Information used in the filter:
 *       	1. Car name
 *       	2. Date filter.
 *       	3. ItemType.
 * </pre>
 */
public class GlobalFilter {

    private static final String TAG = "GlobalFilter";

    /**
     * Created lazily by getInstance and then shared by every caller.
     */
    private static GlobalFilter instance = null; // Singleton pattern

    private String carName;        // car filter
    private int itemType;          // item type filter
    private int itemSubtype;          // item type subtype filter
    private DateRange dateRange = DateRange.getAll();  //Date filter

    private List<GlobalFilterChangeListener> listeners = new ArrayList<GlobalFilterChangeListener>();

    // pending item type / subtype change notifications
    private boolean notifyItemTypeChange = false;
    private boolean notifySubItemTypeChange = false;


    /**
     * Restores the last filter from preferences. The stored range replaces the DateRange.getAll()
     * default from the field initializer.
     */
    private GlobalFilter() {
        PreferencesHolder holder = PreferencesHelper.getInstance().getHolder();
        carName = holder.getLastFilterCarName();
        itemType = holder.getLastFilterItemType();
        itemSubtype = holder.getLastFilterSubType();
        dateRange = holder.getLastFilterlDateRange();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two instances.
     */
    public synchronized static GlobalFilter getInstance() {
        if (instance == null) {
            instance = new GlobalFilter();
        }
        return instance;
    }

    private void notifyListenersDateChanged() {
        for (GlobalFilterChangeListener listener : listeners) {
            listener.onDateChanged();
        }
    }

    private void notifyListenersItemTypeChanged() {
        for (GlobalFilterChangeListener listener : listeners) {
            listener.onItemTypeChanged();
        }
    }

    /**
     * Duplicates only throw in debug builds. In release builds a listener added twice is notified
     * twice and needs two removals, because List.remove drops one occurrence per call.
     */
    synchronized public void addGlobalFilterChangeListener(GlobalFilterChangeListener deletionWatcher) {
        if (ApplicationUtils.isDebug() && listeners.contains(deletionWatcher)) {
            throw new RuntimeException("Cannot have twice same listener: " + deletionWatcher);
        }
        listeners.add(deletionWatcher);
        if (ApplicationUtils.isDebug()) {
            Log.v(TAG, "add listener: " + deletionWatcher.getClass().getName());
            Log.v(TAG, "listeners : " + listeners.size());
        }
    }

    synchronized public String getCarName() {
        return carName;
    }

    public String getFormattedFromDate(DateType dateType) {
        return DateUtils.formatUserDate(getFromDate(), dateType);
    }

    public String getFormattedTillDate(DateType dateType) {
        return DateUtils.formatUserDate(getTillDate(), dateType);
    }

    public Date getFromDate() {
        return dateRange != null ? dateRange.getFromDate() : null;
    }

    /**
     * This method, getTillDateDB and the is* getters below use dateRange directly, so they need a
     * non-null range. Only getFromDate and getTillDate tolerate null.
     */
    public String getFromDateDB() {
        return DateUtils.formatDBDate(dateRange.getFromDate());
    }

    synchronized public int getItemSubtype() {
        return itemSubtype;
    }

    synchronized public int getItemType() {
        return itemType;
    }

    public Date getTillDate() {
        return dateRange != null ? dateRange.getTillDate() : null;
    }

    public String getTillDateDB() {
        return DateUtils.formatDBDate(dateRange.getTillDate());
    }

    public boolean isAllDates() {
        return dateRange.isAll();
    }

    public boolean isLast3M() {
        return dateRange.isLast3M();
    }

    public boolean isLast6M() {
        return dateRange.isLast6M();
    }

    synchronized public void removeGlobalFilterChangeListener(GlobalFilterChangeListener deletionWatcher) {
        listeners.remove(deletionWatcher);

        if (ApplicationUtils.isDebug()) {
            Log.v(TAG, "remove listener: " + deletionWatcher.getClass().getName());
            Log.v(TAG, "listeners : " + listeners.size());
        }
    }

    public void setAllDates() {
        setDateRange(DateRange.getAll());
    }

    /**
     * Clearing a set name to null is still reported. Listeners are told before the new name is
     * persisted.
     */
    synchronized public void setCarName(String carName) {
        // avoid initial event notification
        if (carName == null && this.carName == null) return;

        // ignore unchanged car name
        if (carName != null && carName.equals(this.carName)) {

            return;
        }

        this.carName = carName;
        if (ApplicationUtils.isDebug()) Log.v(TAG, "setCarName: " + carName);
        // Notify all listeners that car have changed.
        for (GlobalFilterChangeListener listener : listeners) {
            listener.carChanged(carName);
        }
        PreferencesHelper.getInstance().getHolder().setLastFilterCarName(carName);
    }

    /**
     * Set filter to current year.
     */
    public void setCurrentYear() {
        setYear(Calendar.getInstance().get(Calendar.YEAR));
    }

    /**
     * Sets the filter to a date range.
     */
    public void setCustomDate(Date fromDate, Date tillDate) {

        setDateRange(DateRange.getCustom(fromDate, tillDate));
    }

    /**
     * Sets the filter to a date range.
     */
    public void setCustomDateDefault() {
        // Keeps the current bounds but switches the range to the custom kind. With a null range,
        // both bounds are passed as null.
        setDateRange(DateRange.getCustom(getFromDate(), getTillDate()));
    }

    /**
     * There is no unchanged-value check: every call persists the range and notifies the date
     * listeners.
     */
    public void setDateRange(DateRange dateRange) {

        this.dateRange = dateRange;
        PreferencesHelper.getInstance().getHolder().setLastFilterDateRange(dateRange);

        notifyListenersDateChanged();
    }

    /**
     * The value is persisted before it is compared. Subtype changes reach listeners through
     * onItemTypeChanged, since there is no separate subtype callback.
     */
    synchronized public void setItemSubtype(int itemSubtype) {
        PreferencesHelper.getInstance().getHolder().setLastFilterSubType(itemSubtype);

        if (itemSubtype != this.itemSubtype) {
            notifySubItemTypeChange = true;
        }

        this.itemSubtype = itemSubtype;

        // The pending flag is cleared only after a delivery. A change made while no listener is
        // registered is therefore reported by the next call that finds one, even if that call
        // passes the current value.
        if (notifySubItemTypeChange) {
            // this event is in the activity life cycle: wait until an activity that handles the event is created
            if (listeners.size() == 0) {
                notifySubItemTypeChange = true;

            } else {
                notifyListenersItemTypeChanged();
                notifySubItemTypeChange = false;
            }
        }
    }

    /**
     * Uses the same pending-notification scheme as setItemSubtype, with its own independent flag.
     */
    synchronized public void setItemType(int itemType) {
        PreferencesHelper.getInstance().getHolder().setLastFilterItemType(itemType);

        if (itemType != this.itemType) {
            notifyItemTypeChange = true;
        }

        this.itemType = itemType;

        if (notifyItemTypeChange) {
            // this event is in the activity life cycle: wait until an activity that handles the event is created
            if (listeners.size() == 0) {
                notifyItemTypeChange = true;

            } else {
                notifyListenersItemTypeChanged();
                notifyItemTypeChange = false;
            }
        }
    }

    /**
     * Sets the filter to a date range.
     */
    public void setLast12Months() {
        setDateRange(DateRange.getLast12M());
    }

    /**
     * Sets the filter to a date range.
     */
    public void setLast3Months() {
        setDateRange(DateRange.getLast3M());
    }

    /**
     * Sets the filter to a date range.
     */
    public void setLast6Months() {
        setDateRange(DateRange.getLast6M());
    }

    /**
     * Set filter to last year.
     */
    public void setLastYear() {
        // One year before the current calendar year in the default time zone.
        setYear(Calendar.getInstance().get(Calendar.YEAR) - 1);
    }

    /**
     * Sets the filter to a date range.
     */
    public void setYear(int year) {
        // DateRange receives the year as its decimal string.
        setDateRange(DateRange.getYear(Integer.toString(year)));
    }
}
