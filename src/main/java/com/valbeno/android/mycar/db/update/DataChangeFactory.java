package com.valbeno.android.mycar.db.update;

import com.valbeno.android.mycar.db.update.impl.BillDataChange;
import com.valbeno.android.mycar.db.update.impl.BillTypeDataChange;
import com.valbeno.android.mycar.db.update.impl.CarDataChange;
import com.valbeno.android.mycar.db.update.impl.EnumDataChange;
import com.valbeno.android.mycar.db.update.impl.LocationDataChange;
import com.valbeno.android.mycar.db.update.impl.NoteDataChange;
import com.valbeno.android.mycar.db.update.impl.PictureDataChange;
import com.valbeno.android.mycar.db.update.impl.RecurrentBillDataChange;
import com.valbeno.android.mycar.db.update.impl.RefuelDataChange;
import com.valbeno.android.mycar.db.update.impl.ReminderDataChange;
import com.valbeno.android.mycar.db.update.impl.ReminderEventDataChange;
import com.valbeno.android.mycar.db.update.impl.ServiceCategoryDataChange;
import com.valbeno.android.mycar.db.update.impl.ServiceRecordDataChange;
import com.valbeno.android.mycar.db.update.impl.TripDataChange;

/**
 * Data change factory
 *
 */
public class DataChangeFactory {

    /**
     * Create new refuel data change
     *
     * @param carId   Car identifier
     * @param refuelId Refuel identifier
     * @return New data change instance
     */
    public static RefuelDataChange newRefuelDataChange(long carId, long refuelId) {
        // Both identifiers are long, so swapped arguments still compile. Callers must pass carId
        // first, then refuelId.
        return new RefuelDataChange(carId, refuelId);
    }

    /**
     * Create new car data change
     *
     * @param carId   Car identifier
     * @return New data change instance
     */
    public static CarDataChange newCarDataChange(long carId) {
        return new CarDataChange(carId);
    }

    /**
     * Create new bill data change
     *
     * @param carId Car identifier
     * @param billId Bill identifier
     * @return New data change instance
     */
    public static BillDataChange newBillDataChange(long carId, long billId) {
        // The argument order is carId, then billId. Both are long, so a swap is not caught by the
        // compiler.
        return new BillDataChange(carId, billId);
    }

    /**
     * Create new bill type data change
     *
     * @return New data change instance
     */
    public static BillTypeDataChange newBillTypeDataChange() {
        // Takes no identifiers, unlike the per-record factories.
        return new BillTypeDataChange();
    }

    /**
     * Create new service record data change
     *
     * @param carId Car identifier
     * @param recordId Record identifier
     * @return New data change instance
     */
    public static ServiceRecordDataChange newServiceDataChange(long carId, long recordId) {
        // The argument order is carId, then recordId.
        return new ServiceRecordDataChange(carId, recordId);
    }

    /**
     * Create new enum data change (service types, tags, etc)
     *
     * @return New data change instance
     */
    public static EnumDataChange newEnumDataChange() {
        return new EnumDataChange();
    }

    /**
     * Create new service category data change
     *
     * @return New data change instance
     */
    public static ServiceCategoryDataChange newServiceCategoryDataChange() {
        return new ServiceCategoryDataChange();
    }

    /**
     * Create new reminder data change
     *
     * @param reminderId Reminder identifier
     * @return New data change instance
     */
    public static ReminderDataChange newReminderDataChange(long reminderId) {
        return new ReminderDataChange(reminderId);
    }

    /**
     * Create new reminder event data change
     *
     * @param eventId Reminder event identifier
     * @return New data change instance
     */
    public static ReminderEventDataChange newReminderEventDataChange(long eventId) {
        return new ReminderEventDataChange(eventId);
    }

    /**
     * Create new note data change
     *
     * @param carId Car identifier
     * @return New data change instance
     */
    public static NoteDataChange newNoteDataChange(long carId) {
        // This overload takes only the car id. The one below also takes a note id.
        return new NoteDataChange(carId);
    }

    /**
     * Create new note data change
     *
     * @param carId Car identifier
     * @param noteId Note identifier
     * @return New data change instance
     */
    public static NoteDataChange newNoteDataChange(long carId, long noteId) {
        return new NoteDataChange(carId, noteId);
    }

    /**
     * Create new picture data change
     *
     * @return New data change instance
     */
    public static PictureDataChange newPictureDataChange() {
        return new PictureDataChange();
    }

    /**
     * Create new location data change
     *
     * @param locationId Location identifier
     * @return New data change instance
     */
    public static LocationDataChange newLocationDataChange(long locationId) {
        return new LocationDataChange(locationId);
    }

    /**
     * Create new recurrent bill data change
     *
     * @param carId Car identifier
     * @param recurrentBillId Recurrent bill identifier
     * @return New data change instance
     */
    public static RecurrentBillDataChange newRecurrentBillDataChange(long carId, long recurrentBillId) {
        // The argument order is carId, then recurrentBillId.
        return new RecurrentBillDataChange(carId, recurrentBillId);
    }

    /**
     * Create new trip data change
     *
     * @param tripId Trip identifier
     * @return New data change instance
     */
    public static TripDataChange newTripDataChange(long tripId) {
        // This overload takes only the trip id. The one below also takes the car.
        return new TripDataChange(tripId);
    }

    /**
     * Create new trip data change
     *
     * @param tripId Trip identifier
     * @param carId Related car
     * @return New data change instance
     */
    public static TripDataChange newTripDataChange(long carId, long tripId) {
        // The parameter order is carId, then tripId, which differs from the javadoc order. Both
        // are long, so a swap compiles silently.
        return new TripDataChange(carId, tripId);
    }
}
