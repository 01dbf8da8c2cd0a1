/*
 * Holds one car reminder that targets a service category, a bill type or a free-text name, with an
 * optional time schedule (the freq1 fields) and an optional distance schedule (the freq2 fields).
 * The static from methods wrap a Firebase snapshot or a Firestore document change in a parser and
 * fill a new object, turning the car name and target name from the document into local database
 * ids. toMap does the reverse and writes names in place of ids. Both directions open their own
 * database adapter and close it in a finally block. Equality and hashing cover only the fields
 * declared in this class, and equalsNoTargetId allows a comparison that ignores the target id.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
import com.valbeno.android.mycar.db.remote.RemoteDocumentParser;
import com.valbeno.android.mycar.db.remote.RemoteVoMap;
import com.valbeno.android.mycar.db.remote.firebase.FirebaseDataSnapshotParser;
import com.valbeno.android.mycar.db.remote.firestore.FirestoreDocumentParser;
import com.valbeno.android.utils.ConverterUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentChange;

import java.util.Date;
import java.util.Map;

/**
 * Reminder value object.
 */
public class ReminderVO extends AbstractRemoteVO {

    /**
     * Read first in from, because it decides which table the target name is resolved against; when
     * it is null, neither targetId nor otherName is set from the document.
     */
    private ReminderType reminderType;

    // Service category id or bill type id, depending on reminderType
    private long targetId;

    // Target name, used only when reminderType = ReminderType.OTHER
    private String otherName;

    /**
     * Local database id of the car; the remote copy carries the car name instead, and from
     * resolves it back through CarDao.
     */
    private long carId;

    /**
     * Defaults to true, and a remote document without the flag also reads as true.
     */
    private boolean frequency1Enabled = true;

    private TimeFrequencyType freq1Type = TimeFrequencyType.MONTHS;

    private int freq1Value;

    private Date freq1StartDate;

    private boolean frequency2Enabled = true;

    /**
     * Both distances are held in stored units: the User setters convert text through
     * ConverterUtils.storeDistance, the User getters format the value back, and the DB accessors
     * read and write the raw number.
     */
    private double freq2StartDistance;

    private double freq2Distance;

    /**
     * notificationEnabled, notificationType, isActive and isRecurrent are neither written by toMap
     * nor read by from, so a reminder built from a remote document keeps the defaults set here and
     * a null notification type.
     */
    private boolean notificationEnabled = true;

    private NotificationType notificationType;

    private String desc;

    private String eventCode;

    private boolean isActive = true;

    private boolean isRecurrent = true;

    /**
     * The private overload always builds a ReminderVO, so this cast holds.
     */
    public static ReminderVO from(DataSnapshot dataSnapshot) {
        return (ReminderVO) from(new FirebaseDataSnapshotParser(dataSnapshot));
    }

    /**
     * Uses one adapter for the whole read and closes it in the finally block, also when a lookup
     * throws.
     */
    private static RemoteVO from(RemoteDocumentParser parser) {
        final ReminderVO reminder = new ReminderVO();

        final MyCarDbAdapter dbAdapter = MyCarsApplication.getNewCarDbAdapter();
        try {
            dbAdapter.openReadable();

            // The car is matched by name through the CarDao singleton, not through the adapter
            // opened above.
            reminder.carId = CarDao.getInstance().getCarIdByName(parser.getString("carName"));
            // Read before the target name because the type chooses how that name is resolved.
            reminder.reminderType = parser.getReminderType("reminderType");

            String targetName = parser.getString("targetName");
            // With no target name, targetId stays 0 and otherName stays null.
            if (targetName != null) {
                if (ReminderType.SERVICE.equals(reminder.getReminderType())) {
                    // Service categories are looked up by name and created when missing or
                    // unpersisted, so an unknown category name still ends with a category being
                    // returned.
                    ServiceCategoryVO vo = ServiceRecordVO.getCreateServiceCategory(dbAdapter, targetName);
                    if (vo != null) {
                        reminder.setTargetId(vo.getId());
                    }
                } else if (ReminderType.BILL.equals(reminder.getReminderType())) {
                    // Bill types are only looked up, never created; an unknown name leaves
                    // targetId at 0.
                    BillTypeVO vo = BillsDao.getBillTypeByName(dbAdapter, targetName);
                    if (vo != null) {
                        reminder.setTargetId(vo.getId());
                    }
                } else if (ReminderType.OTHER.equals(reminder.getReminderType())) {
                    reminder.otherName = targetName;
                }
            }

            // The default of true matches the field initialiser and the value toMap passes when
            // writing the flag.
            reminder.frequency1Enabled = parser.getBoolean("freq1Enabled", true);
            reminder.freq1Type = parser.getTimeFrequencyType("freq1Type");
            reminder.freq1Value = parser.getInt("freq1Value");
            reminder.freq1StartDate = parser.getDate("freq1StartDate");

            reminder.frequency2Enabled = parser.getBoolean("freq2Enabled", true);
            reminder.freq2StartDistance = parser.getDouble("freq2StartDistance");
            reminder.freq2Distance = parser.getDouble("freq2Distance");

            reminder.desc = parser.getString("desc");
            reminder.eventCode = parser.getString("eventCode");

            // Stored in the inherited lastModified field.
            reminder.lastModified = parser.getTimeStamp("lastModified");

        } finally {
            dbAdapter.close();
        }

        return reminder;
    }

    /**
     * Unlike the DataSnapshot variant this returns the RemoteVO type, so callers must cast to
     * reach reminder fields.
     */
    public static RemoteVO from(DocumentChange document) {
        return from(new FirestoreDocumentParser(document.getDocument()));
    }

    public long getCarId() {
        return carId;
    }

    public String getDesc() {
        return desc;
    }

    public String getEventCode() {
        return eventCode;
    }

    public Date getFreq1StartDate() {
        return freq1StartDate;
    }

    /**
     * Returns the same stored Date as getFreq1StartDate; no conversion is applied.
     */
    public Date getFreq1StartDateUser() {
        return freq1StartDate;
    }

    public TimeFrequencyType getFreq1Type() {
        return freq1Type;
    }

    public int getFreq1Value() {
        return freq1Value;
    }

    /**
     * Raw stored value, the one toMap writes and equals compares.
     */
    public double getFreq2DistanceDB() {
        return freq2Distance;
    }

    /**
     * Formats through the two-argument ConverterUtils call, with no car-specific unit, unlike the
     * odometer in ServiceRecordVO.
     */
    public String getFreq2DistanceUser() {
        return ConverterUtils.getFormattedDistance(getFreq2DistanceDB(), false);
    }

    public double getFreq2StartDistanceDB() {
        return freq2StartDistance;
    }

    public String getFreq2StartDistanceUser() {
        return ConverterUtils.getFormattedDistance(getFreq2StartDistanceDB(), false);
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public String getOtherName() {
        return otherName;
    }

    public ReminderType getReminderType() {
        return reminderType;
    }

    public long getTargetId() {
        return targetId;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isFrequency1Enabled() {
        return frequency1Enabled;
    }

    public boolean isFrequency2Enabled() {
        return frequency2Enabled;
    }

    public boolean isNotificationEnabled() {
        return notificationEnabled;
    }

    public boolean isRecurrent() {
        return isRecurrent;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public void setCarId(long carId) {
        this.carId = carId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setFreq1StartDate(Date freq1StartDate) {
        this.freq1StartDate = freq1StartDate;
    }

    public void setFreq1Type(TimeFrequencyType freq1Type) {
        this.freq1Type = freq1Type;
    }

    public void setFreq1Value(int freq1Value) {
        this.freq1Value = freq1Value;
    }

    public void setFreq2DistanceDB(double freq2Distance) {
        this.freq2Distance = freq2Distance;
    }

    /**
     * Reverse of getFreq2DistanceUser: parses user text into the stored unit.
     */
    public void setFreq2DistanceUser(String freq2Distance) {
        this.freq2Distance = ConverterUtils.storeDistance(freq2Distance);
    }

    public void setFreq2StartDistanceDB(double freq2StartDistance) {
        this.freq2StartDistance = freq2StartDistance;
    }

    public void setFreq2StartDistanceUser(String freq2StartDistance) {
        this.freq2StartDistance = ConverterUtils.storeDistance(freq2StartDistance);
    }

    public void setFrequency1Enabled(boolean frequency1Enabled) {
        this.frequency1Enabled = frequency1Enabled;
    }

    public void setFrequency2Enabled(boolean frequency2Enabled) {
        this.frequency2Enabled = frequency2Enabled;
    }


    public void setNotificationEnabled(boolean notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public void setOtherName(String otherName) {
        this.otherName = otherName;
    }

    public void setRecurrent(boolean recurrent) {
        isRecurrent = recurrent;
    }

    public void setReminderType(ReminderType reminderType) {
        this.reminderType = reminderType;
    }

    public void setTargetId(long targetId) {
        this.targetId = targetId;
    }

    /**
     * Builds the remote map with the car and target as names instead of local ids, the mirror of
     * what from reads; the adapter is held open for the target lookups and closed in finally.
     */
    @Override
    public Map<String, Object> toMap() {
        final RemoteVoMap vo = new RemoteVoMap();

        final MyCarDbAdapter dbAdapter = MyCarsApplication.getNewCarDbAdapter();
        try {
            dbAdapter.openReadable();

            vo.setReminderType("reminderType", reminderType);
            // Car name comes from the CarDao singleton, matching the lookup by name in from.
            vo.setString("carName", CarDao.getInstance().getCarName(carId));

            // Only the branch for the current type writes targetName; a null reminderType leaves
            // the key out of the map.
            if (ReminderType.SERVICE.equals(reminderType)) {
                // Turns the local category id back into its name, the inverse of the lookup in
                // from.
                String serviceCatName = ServicesDao.getServiceCategory(dbAdapter, targetId).getName();
                vo.setString("targetName", serviceCatName);

            } else if (ReminderType.BILL.equals(reminderType)) {
                String billTypeName = BillsDao.getBillType(dbAdapter, targetId).getName();
                vo.setString("targetName", billTypeName);

            } else if (ReminderType.OTHER.equals(reminderType)) {
                vo.setString("targetName", otherName);
            }

            // The third argument is the same true default that from passes when reading the flag.
            vo.setBoolean("freq1Enabled", frequency1Enabled, true);
            vo.setTimeFrequencyType("freq1Type", freq1Type);
            vo.setInt("freq1Value", freq1Value);
            vo.setDate("freq1StartDate", freq1StartDate);

            vo.setBoolean("freq2Enabled", frequency2Enabled, true);
            vo.setDouble("freq2StartDistance", freq2StartDistance);
            vo.setDouble("freq2Distance", freq2Distance);

            vo.setString("desc", desc);
            vo.setString("eventCode", eventCode);

            // Only the key is passed; no value from this object is handed over for it.
            vo.setTimeStamp("lastModified");


        } finally {
            dbAdapter.close();
        }

        return vo.getMap();
    }

    /**
     * Equal only when equalsNoTargetId holds and the target ids match; the cast cannot fail
     * because equalsNoTargetId has already required the same class.
     */
    @Override
    public boolean equals(Object obj) {
        if (!equalsNoTargetId(obj)) {
            return false;
        }
        ReminderVO other = (ReminderVO) obj;
        if (targetId != other.targetId) {
            return false;
        }
        return true;
    }

    /**
     * Compares every field declared here except targetId; superclass fields such as lastModified
     * are never compared. Example: two SERVICE reminders that differ only in targetId, 3 versus 7,
     * pass here but fail equals.
     */
    public boolean equalsNoTargetId(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ReminderVO other = (ReminderVO) obj;
        if (carId != other.carId) {
            return false;
        }
        if (desc == null) {
            if (other.desc != null) {
                return false;
            }
        } else if (!desc.equals(other.desc)) {
            return false;
        }
        if (freq1StartDate == null) {
            if (other.freq1StartDate != null) {
                return false;
            }
        } else if (!freq1StartDate.equals(other.freq1StartDate)) {
            return false;
        }
        if (freq1Type == null) {
            if (other.freq1Type != null) {
                return false;
            }
        } else if (!freq1Type.equals(other.freq1Type)) {
            return false;
        }
        if (freq1Value != other.freq1Value) {
            return false;
        }
        // doubleToLongBits makes NaN equal to NaN and tells 0.0 from -0.0, in line with hashCode.
        if (Double.doubleToLongBits(freq2Distance) != Double.doubleToLongBits(other.freq2Distance)) {
            return false;
        }
        if (Double.doubleToLongBits(freq2StartDistance) != Double.doubleToLongBits(other.freq2StartDistance)) {
            return false;
        }
        if (frequency1Enabled != other.frequency1Enabled) {
            return false;
        }
        if (frequency2Enabled != other.frequency2Enabled) {
            return false;
        }
        if (notificationEnabled != other.notificationEnabled) {
            return false;
        }
        if (isActive != other.isActive) {
            return false;
        }
        if (isRecurrent != other.isRecurrent) {
            return false;
        }
        if (notificationType == null) {
            if (other.notificationType != null) {
                return false;
            }
        } else if (!notificationType.equals(other.notificationType)) {
            return false;
        }
        if (otherName == null) {
            if (other.otherName != null) {
                return false;
            }
        } else if (!otherName.equals(other.otherName)) {
            return false;
        }

        if (eventCode == null) {
            if (other.eventCode != null) {
                return false;
            }
        } else if (!eventCode.equals(other.eventCode)) {
            return false;
        }
        if (reminderType == null) {
            if (other.reminderType != null) {
                return false;
            }
        } else if (!reminderType.equals(other.reminderType)) {
            return false;
        }
        return true;
    }

    /**
     * Mixes the same fields as equals, targetId included, so equal reminders hash alike. Longs are
     * folded by xoring their two halves: carId 4294967297 is 0x100000001, shifting gives 1, the
     * xor is 0x100000000, and its int cast is 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (carId ^ (carId >>> 32));
        result = prime * result + ((desc == null) ? 0 : desc.hashCode());
        result = prime * result + ((freq1StartDate == null) ? 0 : freq1StartDate.hashCode());
        result = prime * result + ((freq1Type == null) ? 0 : freq1Type.hashCode());
        result = prime * result + freq1Value;
        long temp;
        temp = Double.doubleToLongBits(freq2Distance);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(freq2StartDistance);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (frequency1Enabled ? 1231 : 1237);
        result = prime * result + (frequency2Enabled ? 1231 : 1237);
        result = prime * result + (notificationEnabled ? 1231 : 1237);
        result = prime * result + (isActive ? 1231 : 1237);
        result = prime * result + (isRecurrent ? 1231 : 1237);
        result = prime * result + ((notificationType == null) ? 0 : notificationType.hashCode());
        result = prime * result + ((otherName == null) ? 0 : otherName.hashCode());
        result = prime * result + ((eventCode == null) ? 0 : eventCode.hashCode());
        result = prime * result + ((reminderType == null) ? 0 : reminderType.hashCode());
        result = prime * result + (int) (targetId ^ (targetId >>> 32));
        return result;
    }

}
