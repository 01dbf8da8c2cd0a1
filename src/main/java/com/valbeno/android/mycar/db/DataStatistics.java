/*
 * Collects timing and item counts for an import or export run, grouped by entity name. The
 * constructor stamps the run start. startItem and endItem bracket each timed span of an entity and
 * add its length to that entity's duration, addItem on the returned stats counts items, and
 * endTime stamps the run end. The getNumberOf methods read counts back by fixed keys and return 0
 * for an entity that was never started, while toString reports the whole run.
 */
package com.valbeno.android.mycar.db;

import com.valbeno.android.mycar.io.DatabaseTags;

import java.util.HashMap;
import java.util.Map;

public class DataStatistics implements DatabaseTags{

    public boolean statusOk = true;
    public String errorMessage = null;

    /**
     * Keyed by the exact name passed to startItem. The getters look up fixed keys such as
     * "bill_type", so a caller must use the same spelling for its count to be seen.
     */
    private final Map<String, EntityStats> entityStatsByName = new HashMap<>();

    private long startMillis;
    private long endMillis;

    /**
     * Per-entity totals. count changes only through addItem or a direct field write, because
     * startItem and endItem never touch it.
     */
    public static class EntityStats{

        public String entityName;
        public int count;
        public long t0;
        public long t1;
        public long duration;

        public void addItem(){
            count++;
        }

    }

    public DataStatistics(){
        startMillis = System.currentTimeMillis();
    }

    /**
     * Creates the stats on the first use of a name and reuses them after that, so repeated
     * start/end pairs for one name accumulate into one entry. Only t0 is reset here.
     */
    public EntityStats startItem(String entityName){
        EntityStats entityStats = entityStatsByName.get(entityName);
        if(entityStats == null){
            entityStats = new EntityStats();
            entityStats.entityName = entityName;
            entityStatsByName.put(entityName, entityStats);
        }
        entityStats.t0 = System.currentTimeMillis();
        return entityStats;
    }

    /**
     * A name with no stats, never started or already removed, is ignored. Duration grows by t1
     * minus the latest t0: started at 1000 ms and ended at 1250 ms adds 250 ms to the previous
     * total. A second call after one start adds a span again, measured from the same t0.
     */
    public void endItem(String entityName){
        EntityStats entityStats = entityStatsByName.get(entityName);
        if(entityStats != null){
            entityStats.t1 = System.currentTimeMillis();
            entityStats.duration = entityStats.duration + (entityStats.t1 - entityStats.t0);
        }
    }

    /**
     * Drops the entity entirely, so its getter returns 0 and toString no longer lists it.
     */
    public void removeItem(String entityName){
        entityStatsByName.remove(entityName);
    }

    public void endTime(){
        endMillis = System.currentTimeMillis();
    }

    public int getNumberOfBillTypes(){
        EntityStats billTypeStats = entityStatsByName.get("bill_type");
        if(billTypeStats == null){
            return 0;
        }
        return billTypeStats.count;
    }

    public int getNumberOfBills(){
        EntityStats billStats = entityStatsByName.get("bill");
        if(billStats == null){
            return 0;
        }
        return billStats.count;
    }

    public int getNumberOfCars(){
        EntityStats carStats = entityStatsByName.get("car");
        if(carStats == null){
            return 0;
        }
        return carStats.count;
    }

    public int getNumberOfFuelSubtypes(){
        // Looks up the enum category constant rather than a lowercase literal, so fuel subtypes
        // are counted only when started under that category string.
        EntityStats fuelSubtypeStats = entityStatsByName.get(DatabaseEnums.FUEL_SUB_TYPE);
        if(fuelSubtypeStats == null){
            return 0;
        }
        return fuelSubtypeStats.count;
    }

    public int getNumberOfNotes(){
        EntityStats noteStats = entityStatsByName.get("note");
        if(noteStats == null){
            return 0;
        }
        return noteStats.count;
    }

    public int getNumberOfRecurrentBills(){
        EntityStats recurrentBillStats = entityStatsByName.get("recurrent_bill");
        if(recurrentBillStats == null){
            return 0;
        }
        return recurrentBillStats.count;
    }

    public int getNumberOfRefuels(){
        EntityStats refuelStats = entityStatsByName.get("refuel");
        if(refuelStats == null){
            return 0;
        }
        return refuelStats.count;
    }

    public int getNumberOfReminders(){
        EntityStats reminderStats = entityStatsByName.get("reminder");
        if(reminderStats == null){
            return 0;
        }
        return reminderStats.count;
    }

    public int getNumberOfServiceCategories(){
        EntityStats serviceStats = entityStatsByName.get("service_category");
        if(serviceStats == null){
            return 0;
        }
        return serviceStats.count;
    }

    public int getNumberOfServiceRecords(){
        EntityStats servicerRecordStats = entityStatsByName.get("service_record");
        if(servicerRecordStats == null){
            return 0;
        }
        return servicerRecordStats.count;
    }

    public int getNumberOfTrips(){
        EntityStats tripStats = entityStatsByName.get("trip");
        if(tripStats == null){
            return 0;
        }
        return tripStats.count;
    }

    @Override
    public String toString() {
        StringBuilder msg = new StringBuilder();

        msg.append("Import/Export in ");
        // The total is endMillis minus the construction time, so endTime must be called first for
        // this figure to measure the run.
        msg.append(endMillis - startMillis);
        msg.append(" ms");

        // HashMap values come back in no fixed order, so the entity lines may appear in a
        // different order from one run to the next.
        for (EntityStats entityStats : entityStatsByName.values()) {
            msg.append("\n\t");
            msg.append(entityStats.entityName);
            msg.append(": ");
            msg.append(entityStats.count);
            msg.append(" in ");
            msg.append(entityStats.duration);
            msg.append(" ms");
        }

        return msg.toString();
    }
}
