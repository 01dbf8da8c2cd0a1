/*
 * Represents one pending occurrence of a reminder for a car: when it next falls due by time, by
 * distance date and at which distance, plus its status. It is built from Firebase realtime
 * snapshots or Firestore document changes through one shared parser-based from method, and written
 * back with toMap. Both directions open a readable local database to swap remote car and target
 * names for local ids and back, closing it in a finally block. Events sort by their earliest due
 * date. equals, hashCode and the looser isSame compare data fields but not reminderShort.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.ReminderDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.remote.RemoteDocumentParser;
import com.valbeno.android.mycar.db.remote.RemoteVoMap;
import com.valbeno.android.mycar.db.remote.firebase.FirebaseDataSnapshotParser;
import com.valbeno.android.mycar.db.remote.firestore.FirestoreDocumentParser;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentChange;

import java.util.Date;
import java.util.Map;

public class ReminderEventVO extends AbstractRemoteVO implements Comparable<ReminderEventVO> {

    /**
     * New events start as RUNNING; from replaces this with the parsed remote status.
     */
    private ReminderEventStatus status = ReminderEventStatus.RUNNING;

    // the last modification date
    private Date                lastModifDate;

    // only holds a reference to the reminder:
    // reminder id, car id, target id, type and other name.
    private ReminderShortVO     reminderShort = new ReminderShortVO();
    /**
     * These fields are public and are assigned directly by from. That skips the
     * DateUtils.resetHourMinSeconds step applied in setNextDistanceDate and setNextTimeDate.
     */
    public long                 carId;
    public double               nextDistance;
    public long                 reminderId;
    public Date                 nextDistanceDate;
    public Date                 nextTimeDate;

    public ReminderEventVO() {
        super();
    }

    /**
     * Only the reminder and car ids are copied. reminderShort stays empty until
     * updateReminderShort is called, and toMap reads the type and target from it.
     */
    public ReminderEventVO(ReminderVO reminder) {
        super();
        reminderId = reminder.getId();
        carId = reminder.getCarId();
    }

    public static ReminderEventVO from(DataSnapshot dataSnapshot) {
        // The private from always builds a ReminderEventVO, so the cast holds.
        return (ReminderEventVO) from(new FirebaseDataSnapshotParser(dataSnapshot));
    }

    /**
     * Resolves remote names to local ids in this order: the car by name, then the target by type,
     * then the owning reminder, whose id and summary are copied in. For SERVICE and BILL, a target
     * name with no local match leaves targetId at 0.
     */
    private static RemoteVO from(RemoteDocumentParser doc) {
        ReminderEventVO reminderEvent = new ReminderEventVO();

        MyCarDbAdapter db = MyCarsApplication.getNewCarDbAdapter();
        try {
            String targetName = null;
            long targetId = 0;
            db.openReadable();

            reminderEvent.carId = CarDao.getInstance().getCarIdByName(doc.getString("carName"));
            ReminderType reminderType = doc.getReminderType("reminderType");

            String targetNameRemote = doc.getString("targetName");
            if (targetNameRemote != null) {
                if (ReminderType.SERVICE.equals(reminderType)) {
                    AbstractRemoteVO serviceCategory = ServicesDao.getServiceCategoryByName(db, targetNameRemote);
                    if (serviceCategory != null) {
                        targetId = serviceCategory.getId();    
                    }
                } else if (ReminderType.BILL.equals(reminderType)) {
                    BillTypeVO billTypeByName = BillsDao.getBillTypeByName(db, targetNameRemote);
                    if (billTypeByName != null) {
                        targetId = billTypeByName.getId();
                    }
                } else if (ReminderType.OTHER.equals(reminderType)) {
                    // Only OTHER reminders keep the name itself. A non-null targetName later
                    // selects the lookup by car and name instead of by target id.
                    targetName = targetNameRemote;
                }
            }

            // Remote keys use the lastReminder prefix while local fields use next; toMap writes
            // them back under the same keys.
            reminderEvent.nextTimeDate = doc.getDate("lastReminderTimeDate");
            reminderEvent.nextDistanceDate = doc.getDate("lastReminderDistanceDate");
            reminderEvent.nextDistance = doc.getDouble("lastReminderDistance");
            reminderEvent.status = doc.getReminderEventStatus("status");

            ReminderVO reminder;
            if (targetName == null) {
                // This branch is reached for SERVICE and BILL, and for any type whose remote
                // target name is missing.
                reminder = ReminderDao.getReminder(db, reminderType, targetId, reminderEvent.getCarId());
            } else {// for now this should only happen on OTHERS...
                reminder = ReminderDao.getOtherReminder(db, reminderEvent.getCarId(), targetName);
            }
            reminderEvent.updateReminderShort(reminder);
            reminderEvent.reminderId = reminder.id;
            
            // Sets the inherited lastModified timestamp. lastModifDate, which equals uses, is not
            // set here.
            reminderEvent.lastModified = doc.getTimeStamp("lastModified");
           
        } finally {
            db.close();
        }


        return reminderEvent;
    }

    public static RemoteVO from(DocumentChange document) {
        return from(new FirestoreDocumentParser(document.getDocument()));
    }
    
    /**
     * Orders by getNextReminderDate ascending, with undated events after dated ones. For example,
     * an event due on 1 March sorts before one due on 5 March, and both sort before an event with
     * no dates.
     */
    @Override
    public int compareTo(ReminderEventVO another) {

        Date date0 = getNextReminderDate();
        Date date1 = another.getNextReminderDate();
        if (date0 == null && date1 == null) {
            return 0;
        } else if (date0 != null && date1 == null) {
            return -1;
        } else if (date0 == null && date1 != null) {
            return 1;
        }
        return date0.compareTo(date1);
    }

    @Override
    public boolean equals(Object obj) {
        // nextDistance is compared exactly here, unlike the 0.01 tolerance in isSame. The
        // inherited id, lastModified and reminderShort take no part.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReminderEventVO other = (ReminderEventVO) obj;
        if (carId != other.carId)
            return false;
        if (lastModifDate == null) {
            if (other.lastModifDate != null)
                return false;
        } else if (!lastModifDate.equals(other.lastModifDate))
            return false;
        if (nextDistance != other.nextDistance)
            return false;
        if (nextDistanceDate == null) {
            if (other.nextDistanceDate != null)
                return false;
        } else if (!nextDistanceDate.equals(other.nextDistanceDate))
            return false;
        if (nextTimeDate == null) {
            if (other.nextTimeDate != null)
                return false;
        } else if (!nextTimeDate.equals(other.nextTimeDate))
            return false;
        if (reminderId != other.reminderId)
            return false;
        if (status == null) {
            if (other.status != null)
                return false;
        } else if (!status.equals(other.status))
            return false;
        return true;
    }


    public long getCarId() {
        return carId;
    }

    public Date getLastModifDate() {
        return lastModifDate;
    }

    /**
     * Returns null rather than a string when the date is unset. It uses formatDBDate, while the
     * next-date getters use formatDBShortDate.
     */
    public String getLastModifDateDb() {
        String dbDate = null;
        if (lastModifDate != null) {
            dbDate = DateUtils.formatDBDate(lastModifDate);
        }
        return dbDate;
    }

    public double getNextDistance() {
        return nextDistance;
    }

    public Date getNextDistanceDate() {
        return nextDistanceDate;
    }

    public String getNextDistanceDateDb() {
        String dbDate = null;
        if (nextDistanceDate != null) {
            dbDate = DateUtils.formatDBShortDate(nextDistanceDate);
        }
        return dbDate;
    }

    public String getNextDistanceUser() {
        // Converts the stored distance into the user's unit and rounds half up to a whole number:
        // a converted 12345.5 gives "12346".
        return Long.toString(Math.round(ConverterUtils.getUserDistance(nextDistance)));
    }
    
    /**
     * Returns whichever of the two due dates comes first, or the only one that is set. On a tie
     * the distance date is returned, because before is strict.
     */
    public Date getNextReminderDate() {
        if (nextTimeDate == null && nextDistanceDate == null)
            return null;
        if (nextTimeDate != null && nextDistanceDate == null)
            return nextTimeDate;
        if (nextDistanceDate != null && nextTimeDate == null)
            return nextDistanceDate;
        if (nextTimeDate.before(nextDistanceDate))
            return nextTimeDate;
        return nextDistanceDate;

    }

    public Date getNextTimeDate() {
        return nextTimeDate;
    }

    public String getNextTimeDateDb() {
        String dbDate = null;
        if (nextTimeDate != null) {
            dbDate = DateUtils.formatDBShortDate(nextTimeDate);
        }
        return dbDate;
    }

    public long getReminderId() {
        return reminderId;
    }

    public ReminderShortVO getReminderShort() {
        return reminderShort;
    }

    public ReminderEventStatus getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        // Built from fields that equals also checks, leaving out nextDistance, so equal events
        // always hash equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (carId ^ (carId >>> 32));
        result = prime * result + ((lastModifDate == null) ? 0 : lastModifDate.hashCode());
        result = prime * result + ((nextDistanceDate == null) ? 0 : nextDistanceDate.hashCode());
        result = prime * result + ((nextDistanceDate == null) ? 0 : nextDistanceDate.hashCode());
        result = prime * result + ((nextTimeDate == null) ? 0 : nextTimeDate.hashCode());
        result = prime * result + (int) (reminderId ^ (reminderId >>> 32));
        result = prime * result + ((status == null) ? 0 : status.hashCode());
        return result;
    }

    /**
     * True when only the time date is set, or when it falls strictly before the distance date.
     * False when neither is set, when only the distance date is set, or when the dates are equal
     * or the distance date is earlier.
     */
    public boolean isFrequencyTime() {
        if (nextTimeDate == null && nextDistanceDate == null)
            return false;
        if (nextTimeDate != null && nextDistanceDate == null)
            return true;
        // At this point at least one date is set and the time-only case has returned, so this
        // condition holds exactly when both dates are set.
        if (nextDistanceDate == null || nextTimeDate != null)
            if (nextTimeDate.before(nextDistanceDate))
                return true;
        return false;
    }

    /**
     * A similar implementation to <code>equals(Object)</code>, but ignoring
     * lastModifDate and status, and comparing nextDistance with a small
     * tolerance.
     * 
     * @param obj the object to compare with
     * @return true if both events have the same data based contents
     */
    public boolean isSame(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        ReminderEventVO other = (ReminderEventVO) obj;
        if (carId != other.carId)
            return false;
        // For example, 100.004 and 100.0 differ by 0.004 and count as the same, while 100.02 and
        // 100.0 do not.
        if (Math.abs(nextDistance - other.nextDistance) > 0.01)
            return false;
        if (nextDistanceDate == null) {
            if (other.nextDistanceDate != null)
                return false;
        } else if (!nextDistanceDate.equals(other.nextDistanceDate))
            return false;
        if (nextTimeDate == null) {
            if (other.nextTimeDate != null)
                return false;
        } else if (!nextTimeDate.equals(other.nextTimeDate))
            return false;
        if (reminderId != other.reminderId)
            return false;

        return true;
    }

    public void setCarId(long carId) {
        this.carId = carId;
    }

    public void setLastModifDate(Date lastModifDate) {
        this.lastModifDate = lastModifDate;
    }

    public void setNextDistance(double nextDistance) {
        this.nextDistance = nextDistance;
    }

    @SuppressWarnings("deprecation")
    public void setNextDistanceDate(Date nextMaintenanceDate) {
        this.nextDistanceDate = DateUtils.resetHourMinSeconds(nextMaintenanceDate);
    }

    @SuppressWarnings("deprecation")
    public void setNextTimeDate(Date nextReminderDate) {
        this.nextTimeDate = DateUtils.resetHourMinSeconds(nextReminderDate);
    }

    public void setReminderId(long reminderId) {
        this.reminderId = reminderId;
    }

    public void setStatus(ReminderEventStatus status) {
        this.status = status;
    }

    @Override
    public Map<String, Object> toMap() {
        // Needs reminderShort filled, since the type and the SERVICE or BILL target id come from
        // it. Car and target ids are written as names, which from resolves back to local ids.
        RemoteVoMap map = new RemoteVoMap();
        MyCarDbAdapter db = MyCarsApplication.getNewCarDbAdapter();

        try {
            db.openReadable();
            ReminderType reminderType = getReminderShort().getReminderType();
            map.setReminderType("reminderType", reminderType);
            String carName = CarDao.getInstance().getCarName(carId);
            map.setString("carName", carName);
            if (ReminderType.SERVICE.equals(reminderType)) {
                ServiceCategoryVO serviceCategory = ServicesDao.getServiceCategory(db, getReminderShort().getTargetId());
                map.setString("targetName", serviceCategory.getName());
            } else if (ReminderType.BILL.equals(reminderType)) {
                BillTypeVO billType = BillsDao.getBillType(db, getReminderShort().getTargetId());
                map.setString("targetName", billType.getName());
            } else if (ReminderType.OTHER.equals(reminderType)) {
                String otherName = getReminderShort().getOtherName();
                map.setString("targetName", otherName);
            }

            map.setDate("lastReminderTimeDate", nextTimeDate);
            map.setDate("lastReminderDistanceDate", nextDistanceDate);
            map.setDouble("lastReminderDistance", nextDistance);
            map.setReminderEventStatus("status", status);
            
            // The map supplies this timestamp itself; no field of this object is passed.
            map.setTimeStamp("lastModified");

        } finally {
            db.close();
        }
        return map.getMap();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ReminderEventVO [carId=");
        builder.append(carId);
        builder.append(", id=");
        builder.append(id);
        builder.append(", lastModifDate=");
        builder.append(DateUtils.formatDBDate(lastModifDate));
        builder.append(", nextDistance=");
        builder.append(nextDistance);
        builder.append(", nextDistanceDate=");
        builder.append(DateUtils.formatDBShortDate(nextDistanceDate));
        builder.append(", nextTimeDate=");
        builder.append(DateUtils.formatDBShortDate(nextTimeDate));
        builder.append(", reminderId=");
        builder.append(reminderId);
        builder.append(", status=");
        builder.append(status);
        builder.append("]");
        return builder.toString();
    }

    public void updateReminderShort(ReminderVO reminderVO) {
        // Copies the five summary fields that toMap reads. The event's own reminderId and carId
        // are not changed here.
        reminderShort.setOtherName(reminderVO.getOtherName());
        reminderShort.setCarId(reminderVO.getCarId());
        reminderShort.setId(reminderVO.getId());
        reminderShort.setReminderType(reminderVO.getReminderType());
        reminderShort.setTargetId(reminderVO.getTargetId());
    }

}
