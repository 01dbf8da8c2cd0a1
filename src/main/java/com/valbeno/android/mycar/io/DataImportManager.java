/*
 * Stores imported bill types and refuels, applying the merge rule to refuels. The merge flag and
 * the database adapter are fixed at construction and used by both save methods.
 */
package com.valbeno.android.mycar.io;

import android.util.Log;

import com.valbeno.android.mycar.activity.exception.MyCarsException;
import com.valbeno.android.mycar.activity.exception.NoRefuelDateException;
import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.RefuelDao;
import com.valbeno.android.mycar.model.BillTypeVO;
import com.valbeno.android.mycar.model.RefuelItemVO;

public class DataImportManager {

    private static final String TAG = "DataImportManager";

    private boolean useMerge = false;
    private MyCarDbAdapter mDbHelper;

    public DataImportManager(boolean useMerge, MyCarDbAdapter dbHelper) {
        this.useMerge = useMerge;
        this.mDbHelper = dbHelper;
    }
  
    /**
     * Any failure is logged and swallowed, so one bad bill type does not end the import.
     */
    void saveBillType(BillTypeVO billType) {
        try {
            BillsDao.createBillType(mDbHelper, billType);
        } catch (Exception e) {
            Log.e(TAG, "Cannot import bill type", e);
        }
    }

    /**
     * With merge on and a refuel already found by its key, an equal stored refuel gives SKIPPED
     * and nothing is written. A different one is deleted and replaced, giving SUCCESS. With merge
     * off, every refuel with a date is created.
     */
    EntityImportStatus saveRefuel(RefuelItemVO refuel) throws MyCarsException {
        // if useMerge and refuel already exists do not create new refuel
        EntityImportStatus result = EntityImportStatus.SUCCESS;

        if (this.useMerge && RefuelDao.refuelExists(
                mDbHelper,
                refuel)) {
            RefuelItemVO dbRefuel = RefuelDao.getRefuelByBK(mDbHelper, refuel);
            if (refuel.equals(dbRefuel)) {
                result = EntityImportStatus.SKIPPED;
                return result;
            } else {
                // delete old refuel and create the new one
                RefuelDao.deleteRefuel(mDbHelper, dbRefuel.getId());
            }
        }

        // A refuel without a date raises NoRefuelDateException carrying the car name.
        if (refuel.getRefuelDate() == null) {
            throw new NoRefuelDateException(refuel.getCarName());
        }

        // The odometer-distance preference is read at each save and passed to createRefuel with
        // the refuel.
        boolean odoDistance = PreferencesHelper.getInstance().getHolder()
                .isOdometerDistance();
        RefuelDao.createRefuel(mDbHelper, refuel, odoDistance);
        return result;
    }

}
