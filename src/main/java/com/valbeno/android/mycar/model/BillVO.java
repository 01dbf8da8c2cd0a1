/*
 * A car bill that converts three ways: to and from an Android Parcel, to a remote map through
 * toMap, and from a remote document through from, which takes either a Firestore DocumentChange or
 * a Firebase DataSnapshot. Car and bill type are held locally as ids but exchanged remotely as
 * names. The CarDao and BillsDao singletons translate between the two in setCarName/getCarName and
 * setBillType/getBillType. Recurrence data goes to and from the remote side only when recurrent is
 * true. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.valbeno.android.mycar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.BillsDao;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.remote.RemoteDocumentParser;
import com.valbeno.android.mycar.db.remote.RemoteVoMap;
import com.valbeno.android.mycar.db.remote.firebase.FirebaseDataSnapshotParser;
import com.valbeno.android.mycar.db.remote.firestore.FirestoreDocumentParser;
import com.valbeno.android.mycar.rate.Amount;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentChange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class BillVO extends AbstractRemoteVO implements Parcelable, PictureHolder {

    /**
     * Android rebuilds bills from a Parcel through this, which calls the private Parcel
     * constructor.
     */
    public static final Creator<BillVO> CREATOR = new Creator<BillVO>() {
        @Override
        public BillVO createFromParcel(Parcel psource) {
            return new BillVO(psource);
        }

        @Override
        public BillVO[] newArray(int psize) {
            return new BillVO[psize];
        }
    };
    private String note;
    private long billTypeId;
    private long carId;
    private Amount costAmount;
    private Date date;
    private String paymentMethod;
    /**
     * Starts empty so addPicture works on a new bill. The Parcel and remote paths replace the
     * whole list.
     */
    private List<Picture> pictures = new ArrayList<>();
    private String eventCode;
    private boolean recurrent;
    private int eventFreqValue;
    /**
     * Defaults to MONTHS. hashCode and writeToParcel call getValue on this field, so a null value
     * there throws.
     */
    private TimeFrequencyType eventFreqType = TimeFrequencyType.MONTHS;

    public BillVO() {
    }

    /**
     * Reads after the inherited id, remoteKey and lastModified, in the exact order writeToParcel
     * writes. The date comes back from epoch milliseconds, recurrent from a one-element boolean
     * array, and the frequency type from its int value.
     */
    private BillVO(Parcel psource) {
        super(psource);
        this.note = psource.readString();
        this.billTypeId = psource.readLong();
        this.carId = psource.readLong();
        this.date = new Date(psource.readLong());
        this.costAmount = psource.readParcelable(Amount.class.getClassLoader());
        this.paymentMethod = psource.readString();
        Picture[] pictures = psource.createTypedArray(PictureImpl.CREATOR);
        // Copying into a new ArrayList gives a growable list; the fixed-size Arrays.asList view
        // alone would reject addPicture.
        this.pictures = new ArrayList<>(Arrays.asList(pictures));
        this.eventCode = psource.readString();
        boolean[] b = new boolean[1];
        psource.readBooleanArray(b);
        this.recurrent = b[0];
        this.eventFreqValue = psource.readInt();
        this.eventFreqType = TimeFrequencyType.valueOf(psource.readInt());
    }

    /**
     * Firestore entry point. It wraps the changed document in a parser and shares the mapping
     * below with the Firebase entry point.
     */
    public static RemoteVO from(DocumentChange documentSnapshot) {
        return from(new FirestoreDocumentParser(documentSnapshot.getDocument()));
    }

    public static BillVO from(DataSnapshot dataSnapshot) {
        return (BillVO) from(new FirebaseDataSnapshotParser(dataSnapshot));
    }

    /**
     * Builds a bill from named remote fields. The car and bill type names become local ids through
     * whatever the DAO lookups return. id and remoteKey are left unset here.
     */
    private static RemoteVO from(RemoteDocumentParser parser) {
        BillVO billVO = new BillVO();
        billVO.setCarName(parser.getString("carName"));
        billVO.setDate(parser.getDate("dateDb"));
        billVO.setBillType(parser.getString("billType"));
        billVO.setCostAmount(parser.getAmount("costAmount"));
        billVO.setPaymentMethod(parser.getString("paymentMethod"));
        billVO.setNote(parser.getString("note"));
        billVO.pictures = parser.getPictures("pics");
        billVO.setLastModified(parser.getTimeStamp("lastModified"));
        billVO.setRecurrent(parser.getBoolean("isRecurrent", false));
        // Recurrence fields are read only for recurrent bills. Otherwise they keep their defaults:
        // MONTHS, 0 and null.
        if (billVO.isRecurrent()) {
            billVO.setEventFreqType(parser.getTimeFrequencyType("eventFreqType"));
            billVO.setEventFreqValue(parser.getInt("eventFreqValue"));
            billVO.setEventCode(parser.getString("eventCode"));
        }
        return billVO;
    }

    @Override
    public void addPicture(Picture picture) {
        pictures.add(picture);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Compares the bill's content but not id, remote key or last-modified time. So the same bill
     * loaded locally and from a remote document can compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BillVO billVO = (BillVO) o;

        if (billTypeId != billVO.billTypeId) {
            return false;
        }
        if (carId != billVO.carId) {
            return false;
        }
        if (note != null ? !note.equals(billVO.note) : billVO.note != null) {
            return false;
        }
        if (!date.equals(billVO.date)) {
            return false;
        }
        if (!costAmount.equals(billVO.costAmount)) {
            return false;
        }
        if (paymentMethod != null ? !paymentMethod.equals(billVO.paymentMethod) : billVO.paymentMethod != null) {
            return false;
        }
        if (recurrent != billVO.recurrent) {
            return false;
        }
        if (eventCode != null ? !eventCode.equals(billVO.eventCode) : billVO.eventCode != null) {
            return false;
        }
        if (eventFreqType != billVO.eventFreqType) {
            return false;
        }
        if (eventFreqValue != billVO.eventFreqValue) {
            return false;
        }
        return pictures != null ? pictures.equals(billVO.pictures) : billVO.pictures == null;
    }

    /**
     * Looks up the name from billTypeId on every call; no name is cached.
     */
    public String getBillType() {
        return BillsDao.getInstance().getBillTypeNameById(billTypeId);
    }

    public long getBillTypeId() {
        return billTypeId;
    }

    public long getCarId() {
        return carId;
    }

    public String getCarName() {
        return CarDao.getInstance().getCarName(carId);
    }

    /**
     * Uses the given database adapter instead of the DAO singleton. Returns null when no car has
     * this id.
     */
    public String getCarName(MyCarDbAdapter mDbHelper) {
        CarVO car = CarDao.getCar(mDbHelper, carId);
        return car != null ? car.getName() : null;
    }

    /**
     * Creates an empty Amount on first access, so callers and writeToParcel get a non-null amount
     * even for a new bill.
     */
    public Amount getCostAmount() {
        if (costAmount == null) {
            costAmount = new Amount();
        }
        return costAmount;
    }

    public Date getDate() {
        return date;
    }

    public String getDateDb() {
        return DateUtils.formatDBDate(date);
    }

    public String getDateUser() {
        return DateUtils.formatUserDate(date, DateType.DATETIME);
    }

    public String getEventCode() {
        return eventCode;
    }

    public TimeFrequencyType getEventFreqType() {
        return eventFreqType;
    }

    public int getEventFreqValue() {
        return eventFreqValue;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    @Override
    public PictureTypeE getPictureTypeE() {
        return PictureTypeE.BILL;
    }

    @Override
    public List<Picture> getPictures() {
        return pictures;
    }

    /**
     * Combines the same content fields that equals compares, with the usual 31 multiplier. 1231
     * and 1237 are the standard Boolean hash values.
     */
    @Override
    public int hashCode() {
        int result = note != null ? note.hashCode() : 0;
        result = 31 * result + (int) (billTypeId ^ (billTypeId >>> 32));
        result = 31 * result + (int) (carId ^ (carId >>> 32));
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (costAmount != null ? costAmount.hashCode() : 0);
        result = 31 * result + (paymentMethod != null ? paymentMethod.hashCode() : 0);
        result = 31 * result + (pictures != null ? pictures.hashCode() : 0);
        result = 31 * result + (recurrent ? 1231 : 1237);
        result = 31 * result + (eventCode != null ? eventCode.hashCode() : 0);
        result = 31 * result + (eventFreqValue ^ (eventFreqValue >>> 32));
        result = 31 * result + (eventFreqType.getValue() ^ (eventFreqType.getValue() >>> 32));
        return result;
    }

    public boolean isRecurrent() {
        return recurrent;
    }

    /**
     * Stores the id that BillsDao returns for this name; the name itself is not kept.
     */
    public void setBillType(String billType) {
        this.billTypeId = BillsDao.getInstance().getBillTypeIdByName(billType);
    }

    public void setBillTypeId(long billTypeId) {
        this.billTypeId = billTypeId;
    }

    public void setCarId(long carId) {
        this.carId = carId;
    }

    /**
     * Stores the id that CarDao returns for this name. from relies on this to map the remote
     * carName field.
     */
    public void setCarName(String carName) {
        this.carId = CarDao.getInstance().getCarIdByName(carName);
    }

    public void setCostAmount(Amount costAmount) {
        this.costAmount = costAmount;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setDateDb(String dateDb) {
        this.date = DateUtils.parseDBDate(dateDb);
    }

    public void setDateUser(String dateUser) {
        this.date = DateUtils.parseUserDate(dateUser, DateType.DATETIME);
    }

    public void setEventCode(String eventCode) {
        this.eventCode = eventCode;
    }

    public void setEventFreqType(TimeFrequencyType eventFreqType) {
        this.eventFreqType = eventFreqType;
    }

    public void setEventFreqValue(int eventFreqValue) {
        this.eventFreqValue = eventFreqValue;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setRecurrent(boolean recurrent) {
        this.recurrent = recurrent;
    }

    /**
     * Writes names, not ids, so the remote copy does not depend on local row ids. For a
     * non-recurrent bill, isRecurrent and the recurrence fields are left out entirely, and from
     * then reads the default false.
     */
    @Override
    public Map<String, Object> toMap() {
        RemoteVoMap remoteVoMap = new RemoteVoMap();
        remoteVoMap.setString("carName", getCarName());
        remoteVoMap.setDate("dateDb", getDate());
        remoteVoMap.setString("billType", getBillType());
        remoteVoMap.setAmount("costAmount", costAmount);
        remoteVoMap.setString("paymentMethod", paymentMethod);
        remoteVoMap.setString("note", note);
        remoteVoMap.setPictures("pics", pictures);
        remoteVoMap.setTimeStamp("lastModified");
        if (recurrent) {
            remoteVoMap.setBoolean("isRecurrent", recurrent, false);
            remoteVoMap.setTimeFrequencyType("eventFreqType", eventFreqType);
            remoteVoMap.setInt("eventFreqValue", eventFreqValue);
            remoteVoMap.setString("eventCode", eventCode);
        }
        return remoteVoMap.getMap();
    }

    /**
     * Must match the Parcel constructor field for field. date must be set, because its time is
     * written unguarded. getCostAmount is used rather than the field so a missing amount is
     * written as an empty one.
     */
    @Override
    public void writeToParcel(Parcel pdest, int pflags) {
        super.writeToParcel(pdest, pflags);
        pdest.writeString(this.note);
        pdest.writeLong(this.billTypeId);
        pdest.writeLong(this.carId);
        pdest.writeLong(this.date.getTime());
        pdest.writeParcelable(this.getCostAmount(), pflags);
        pdest.writeString(this.paymentMethod);
        Picture[] pictures = this.pictures == null ? null : this.pictures
                .toArray(new Picture[this.pictures.size()]);
        pdest.writeTypedArray(pictures, pflags);
        pdest.writeString(this.eventCode);
        // Written as a one-element array to match readBooleanArray in the constructor, which fills
        // an array of the same length.
        pdest.writeBooleanArray(new boolean[]{this.recurrent});
        pdest.writeInt(this.eventFreqValue);
        pdest.writeInt(this.eventFreqType.getValue());
    }
}
