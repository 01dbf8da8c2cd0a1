/*
 * Holds one refuel record of a car and converts it between three forms: remote documents (Realtime
 * Database snapshots or Firestore changes, both read through one shared parser factory and written
 * by toMap), Android parcels, and values shown to or typed by the user. Quantities, distance,
 * speed and fuel efficiency are kept in stored units and converted by ConverterUtils on each
 * user-facing get or set, with carDistanceUnit choosing the distance unit. Prices go the other
 * way: they are kept in user units and converted when stored. The total cost is an Amount that
 * computes itself from this object as its ValueCalculator. Parcel read and write must list fields
 * in the same order, and toMap and the parser factory must use the same keys.
 */
package com.valbeno.android.mycar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valbeno.android.mycar.db.remote.RemoteDocumentParser;
import com.valbeno.android.mycar.db.remote.RemoteVoMap;
import com.valbeno.android.mycar.db.remote.firebase.FirebaseDataSnapshotParser;
import com.valbeno.android.mycar.db.remote.firestore.FirestoreDocumentParser;
import com.valbeno.android.mycar.model.bk.RefuelItemBK;
import com.valbeno.android.mycar.rate.Amount;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.valbeno.android.utils.StringUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentChange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Refuel object. This is the object to modify some values, like price, quantity or distance.
 */
public class RefuelItemVO extends AbstractRemoteVO implements RefuelItemShortVO, RefuelItemBK, Amount.ValueCalculator, Parcelable, PictureHolder {

    /**
     * Creator Android uses to rebuild instances from a parcel; it delegates to the private Parcel
     * constructor, which reads fields in the exact order writeToParcel wrote them.
     */
    public final static Parcelable.Creator<RefuelItemVO> CREATOR = new Parcelable.Creator<RefuelItemVO>() {
        @Override
        public RefuelItemVO createFromParcel(Parcel source) {
            return new RefuelItemVO(source);
        }

        @Override
        public RefuelItemVO[] newArray(int size) {
            return new RefuelItemVO[size];
        }
    };

    /**
     * Total cost. It stays null until getCostAmount creates one bound to this object, or until the
     * remote parser supplies one.
     */
    private Amount costAmount;
    /**
     * Extra quantity for partial refuels, in stored units like quantityDb. It is carried to the
     * remote store and to parcels, and is compared in equals.
     */
    private double partialQuantityExtraInfoDb;
    private boolean useAC;
    private boolean useTrailer;

    /**
     * Unlike the other numeric fields, prices are held in user units; getPriceDb and setPriceDb
     * convert them to and from the stored form.
     */
    private double priceUser;
    private double price2User;

    /**
     * Must stay a mutable list, since addPicture appends to it.
     */
    private List<Picture> pictures;

    /**
     * The field initializers further down (distance unit DEFAULT, refuel type FULL, fuel type
     * PETROL) run before this body, so a new item starts with those values.
     */
    public RefuelItemVO() {
        super();
        useAC = false;
        useTrailer = false;
        pictures = new ArrayList<>();
    }

    /**
     * Parses a Realtime Database snapshot; the cast holds because the shared factory always builds
     * a RefuelItemVO.
     */
    public static RefuelItemVO from(DataSnapshot dataSnapshot) {
        return (RefuelItemVO)from(new FirebaseDataSnapshotParser(dataSnapshot));
    }

    /**
     * Shared by both remote sources. Each key read here matches the key toMap writes, so renaming
     * one side breaks round trips. Prices go through setPriceDb, so they arrive in stored units
     * and are kept as user units. Missing booleans default to false. Cost, pictures and
     * lastModified are assigned straight to the fields.
     */
    private static RemoteVO from(RemoteDocumentParser parser) {
        RefuelItemVO value = new RefuelItemVO();
        value.setRefuelDate(parser.getDate("date"));
        value.setCarName(parser.getString("carName"));
        value.setRefuelType(parser.getRefuelType("refuelType"));
        value.setDistanceDb(parser.getDouble("distance"));
        value.setQuantityDb(parser.getDouble("quantity"));
        value.setPartialQuantityExtraInfoDb(parser.getDouble("partialQuantityExtraInfo"));
        value.setQuantity2Db(parser.getDouble("quantity2"));
        value.setPriceDb(parser.getDouble("price"));
        value.setPrice2Db(parser.getDouble("price2"));
        // A null here is tolerated, because getCostAmount creates an Amount on first use.
        value.costAmount = parser.getAmount("cost");
        value.setFuelSubtype(parser.getString("fuelSubtype"));
        value.setFuelType(parser.getFuelType("fuelType"));
        value.setFuelStation(parser.getString("fuelStation"));
        value.setDrivingStyle(parser.getString("drivingStyle"));
        value.setRoadType(parser.getString("roadType"));
        value.setPaymentMethod(parser.getString("paymentMethod"));
        value.setAvgSpeedDb(parser.getDouble("avgSpeed"));
        value.setUseAC(parser.getBoolean("useAC", false));
        value.useTrailer = parser.getBoolean("useTrailer", false);
        value.setNote(parser.getString("note"));
        value.pictures = parser.getPictures("pics");
        value.lastModified = parser.getTimeStamp("lastModified");

        return value;
    }

    /**
     * Firestore counterpart of the snapshot factory. It returns the base type, so callers cast
     * when they need the refuel fields.
     */
    public static RemoteVO from(DocumentChange documentSnapshot) {
        return from(new FirestoreDocumentParser(documentSnapshot.getDocument()));
    }

    /**
     * Converts each user price and quantity to stored units before multiplying, so the sum is in
     * stored form. If both conversions left values unchanged, price 1.5 for 40 units plus price2
     * 2.0 for 10 units would give 60 + 20 = 80.
     */
    private static double getCost(double price, double quantity, double price2, double quantity2) {
        return ConverterUtils.storePrice(price) * ConverterUtils.storeQuantity(quantity) +
                ConverterUtils.storePrice(price2) * ConverterUtils.storeQuantity(quantity2);
    }

    /**
     * Parcelable constructor.
     */
    private RefuelItemVO(Parcel in) {
        // Base fields are read first because the base writeToParcel writes them first.
        super(in);
        useAC = false;
        useTrailer = false;
        // Set to defaults here and then replaced by the values read below.
        pictures = new ArrayList<>();

        // Each read must mirror the matching write in writeToParcel, in both type and position.
        // Adding a field on one side only shifts every later value.
        carDistanceUnit = DistanceUnitE.valueOf(in.readInt());
        long refuelTime = in.readLong();
        // A stored time of 0 becomes a null date, matching writeToParcel, which writes 0 for a
        // null date.
        refuelDate = refuelTime == 0 ? null : new Date(refuelTime);
        priceUser = in.readDouble();
        price2User = in.readDouble();
        quantityDb = in.readDouble();
        partialQuantityExtraInfoDb = in.readDouble();
        quantity2Db = in.readDouble();
        distanceDb = in.readDouble();
        averageSpeedDb = in.readDouble();
        computerFuelEfficiencyDb = in.readDouble();
        note = in.readString();
        carName = in.readString();
        refuelType = RefuelTypeE.valueOf(in.readInt());
        fuelStation = in.readString();
        fuelSubtype = in.readString();
        id = in.readLong();
        parentId = in.readLong();
        dbFuelEfficiency = in.readDouble();
        dbFuelEfficiencyDist = in.readDouble();
        dbFuelEfficiencyQuantity = in.readDouble();
        fuelType = FuelTypeE.valueOf(in.readInt());
        drivingStyle = in.readString();
        roadType = in.readString();
        paymentMethod = in.readString();
        costAmount = in.readParcelable(Amount.class.getClassLoader());
        // Wraps the typed array in an ArrayList, because Arrays.asList alone is fixed size and
        // addPicture would then throw.
        pictures = new ArrayList<>(Arrays.asList(in.createTypedArray(PictureImpl.CREATOR)));
        // Each boolean travels as one byte, 1 for true and 0 for false.
        useAC = in.readByte() != 0;
        useTrailer = in.readByte() != 0;
    }

    /**
     * Distance unit of the car, used by every distance and fuel efficiency conversion to or from
     * user units. It is parcelled but left out of toMap and equals.
     */
    private DistanceUnitE carDistanceUnit = DistanceUnitE.DEFAULT;
    private Date refuelDate;
    private double quantityDb;
    private double quantity2Db;
    private double distanceDb;
    private double averageSpeedDb;
    private double computerFuelEfficiencyDb;
    private String carName;

    /**
     * These initializers run right after the superclass constructor in both constructors, so the
     * Parcel constructor overwrites them with the parcelled values.
     */
    private RefuelTypeE refuelType = RefuelTypeE.FULL;
    private String fuelStation;
    private String fuelSubtype;
    private long parentId;
    /**
     * The three efficiency fields are carried in parcels but are not part of toMap, equals or
     * hashCode.
     */
    private double dbFuelEfficiency;
    private double dbFuelEfficiencyDist;
    private double dbFuelEfficiencyQuantity;
    private FuelTypeE fuelType = FuelTypeE.PETROL;
    private String drivingStyle;
    private String roadType;
    private String paymentMethod;
    private String note;

    @Override
    public DistanceUnitE getCarDistanceUnit() {
        return carDistanceUnit;
    }

    /**
     * Set the unit before calling setDistanceUser or setComputerFuelEfficiencyUser, since they
     * convert with whatever unit is current at call time. Changing it later alters what the user
     * getters return, not the stored values.
     */
    @Override
    public void setCarDistanceUnit(DistanceUnitE carDistanceUnit) {
        this.carDistanceUnit = carDistanceUnit;
    }

    @Override
    public Date getRefuelDate() {
        return refuelDate;
    }

    @Override
    public void setRefuelDate(Date refuelDate) {
        this.refuelDate = refuelDate;
    }

    @Override
    public double getQuantityDb() {
        return quantityDb;
    }

    @Override
    public void setQuantityDb(double quantityDb) {
        this.quantityDb = quantityDb;
    }

    @Override
    public double getQuantity2Db() {
        return quantity2Db;
    }

    @Override
    public void setQuantity2Db(double quantity2Db) {
        this.quantity2Db = quantity2Db;
    }

    @Override
    public double getDistanceDb() {
        return distanceDb;
    }

    @Override
    public void setDistanceDb(double distanceDb) {
        this.distanceDb = distanceDb;
    }

    public double getAvgSpeedDb() {
        return averageSpeedDb;
    }

    public String getAvgSpeedUser() {
        return ConverterUtils.getFormattedSpeed(averageSpeedDb, false);
    }

    /**
     * Stores the value as given; the User variants below convert it through
     * ConverterUtils.storeSpeed first.
     */
    public void setAvgSpeedDb(double avgSpeedDb) {
        this.averageSpeedDb = avgSpeedDb;
    }

    public void setAvgSpeedUser(double avgSpeedUser) {
        this.averageSpeedDb = ConverterUtils.storeSpeed(avgSpeedUser);
    }

    public void setAvgSpeedUser(String avgSpeedUser) {
        this.averageSpeedDb = ConverterUtils.storeSpeed(avgSpeedUser);
    }

    public double getComputerFuelEfficiencyDb() {
        return computerFuelEfficiencyDb;
    }

    public String getComputerFuelEfficiencyUser() {
        return ConverterUtils.getFormattedFuelConsumption(computerFuelEfficiencyDb, false, carDistanceUnit);
    }

    public void setComputerFuelEfficiencyDb(double computerFuelEfficiencyDb) {
        this.computerFuelEfficiencyDb = computerFuelEfficiencyDb;
    }

    public void setComputerFuelEfficiencyUser(double computerFuelEfficiencyUser) {
        // Converts from carDistanceUnit into the stored efficiency form.
        this.computerFuelEfficiencyDb = ConverterUtils.storeUserFuelEfficiency(computerFuelEfficiencyUser, carDistanceUnit);
    }

    public void setComputerFuelEfficiencyUser(String computerFuelEfficiencyUser) {
        this.computerFuelEfficiencyDb = ConverterUtils.storeUserFuelEfficiency(computerFuelEfficiencyUser, carDistanceUnit);
    }

    @Override
    public String getRefuelDateUser() {
        return DateUtils.formatUserDate(refuelDate, DateType.DATETIME);
    }

    /**
     * Parses with the same DATETIME type that getRefuelDateUser formats with, so the formatted
     * text can be parsed back.
     */
    @Override
    public void setRefuelDateUser(String dateUser) {
        refuelDate = DateUtils.parseUserDate(dateUser, DateType.DATETIME);
    }

    @Override
    public String getQuantityUser() {
        return ConverterUtils.getFormattedQuantity(quantityDb, false);
    }

    /**
     * Numeric counterpart of getQuantityUser; getCalculatedAmount feeds this value to getCost.
     */
    @Override
    public double getQuantityUserNumber() {
        return ConverterUtils.getUserFuelQuantity(quantityDb);
    }

    @Override
    public void setQuantityUser(double quantityUser) {
        quantityDb = ConverterUtils.storeQuantity(quantityUser);
    }

    @Override
    public void setQuantityUser(String quantityUser) {
        quantityDb = ConverterUtils.storeQuantity(quantityUser);
    }

    @Override
    public String getQuantity2User() {
        return ConverterUtils.getFormattedQuantity(quantity2Db, false);
    }

    @Override
    public double getQuantity2UserNumber() {
        return ConverterUtils.getUserFuelQuantity(quantity2Db);
    }

    @Override
    public void setQuantity2User(double quantity2User) {
        quantity2Db = ConverterUtils.storeQuantity(quantity2User);
    }

    @Override
    public void setQuantity2User(String quantity2User) {
        quantity2Db = ConverterUtils.storeQuantity(quantity2User);
    }

    @Override
    public String getDistanceUser() {
        return ConverterUtils.getFormattedDistance(distanceDb, carDistanceUnit, false);
    }

    @Override
    public double getDistanceUserNumber() {
        return ConverterUtils.getUserDistance(distanceDb, carDistanceUnit);
    }

    /**
     * Converts from carDistanceUnit to stored distance.
     */
    @Override
    public void setDistanceUser(double distanceUser) {
        this.distanceDb = ConverterUtils.storeDistance(distanceUser, carDistanceUnit);
    }

    @Override
    public void setDistanceUser(String distanceUser) {
        this.distanceDb = ConverterUtils.storeDistance(distanceUser, carDistanceUnit);
    }

    @Override
    public FuelTypeE getFuelType() {
        return fuelType;
    }

    @Override
    public void setFuelType(FuelTypeE fuelType) {
        this.fuelType = fuelType;
    }

    public String getFuelStation() {
        return fuelStation;
    }

    public void setFuelStation(String fuelStation) {
        this.fuelStation = fuelStation;
    }

    public String getFuelSubtype() {
        return fuelSubtype;
    }

    public void setFuelSubtype(String fuelSubtype) {
        this.fuelSubtype = fuelSubtype;
    }

    /**
     * Returns 0 when no refuel type is set.
     */
    @Override
    public int getRefuelTypeValue() {
        if (refuelType == null) {
            return 0;
        }

        return refuelType.getId();
    }

    @Override
    public void setRefuelType(int refuelType) {
        this.refuelType = RefuelTypeE.valueOf(refuelType);
    }

    /**
     * Goes through the int id rather than returning the field, so a null type becomes whatever
     * RefuelTypeE.valueOf gives for 0.
     */
    @Override
    public RefuelTypeE getRefuelTypeValueE() {
        return RefuelTypeE.valueOf(getRefuelTypeValue());
    }

    @Override
    public void setRefuelType(RefuelTypeE refuelType) {
        this.refuelType = refuelType;
    }

    /**
     * DB string form of the date; toMap stores this value under "date".
     */
    @Override
    public String getRefuelDateDB() {
        return DateUtils.formatDBDate(refuelDate);
    }

    @Override
    public void setRefuelDateDB(String refuelDateDB) {
        refuelDate = DateUtils.parseDBDate(refuelDateDB);
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String getCarName() {
        return carName;
    }

    @Override
    public void setCarName(String carName) {
        this.carName = carName;
    }

    @Override
    public void setFuelEfficiencyDb(double dbFuelEfficiency) {
        this.dbFuelEfficiency = dbFuelEfficiency;
    }

    @Override
    public double getFuelEfficiencyDb() {
        return dbFuelEfficiency;
    }

    @Override
    public double getFuelEfficiencyUserNumber() {
        return ConverterUtils.getUserFuelEfficiency(dbFuelEfficiency, carDistanceUnit);
    }

    /**
     * Unlike getComputerFuelEfficiencyUser, this passes true as the second formatting argument.
     */
    public String getFuelEfficiencyUser() {
        return ConverterUtils.getFormattedFuelConsumption(dbFuelEfficiency, true, carDistanceUnit);
    }

    @Override
    public double getFuelEfficiencyQuantityDb() {
        return dbFuelEfficiencyQuantity;
    }

    @Override
    public void setFuelEfficiencyQuantityDb(double dbFuelEfficiencyQuantity) {
        this.dbFuelEfficiencyQuantity = dbFuelEfficiencyQuantity;
    }

    @Override
    public double getFuelEfficiencyDistDb() {
        return dbFuelEfficiencyDist;
    }

    @Override
    public void setFuelEfficiencyDistDb(double dbFuelEfficiencyDist) {
        this.dbFuelEfficiencyDist = dbFuelEfficiencyDist;
    }

    /**
     * Ignores the car's unit and always converts with DistanceUnitE.DEFAULT.
     */
    @Override
    public double getDistanceUserNumberDefaultDistanceUnit() {
        return ConverterUtils.getUserDistance(distanceDb, DistanceUnitE.DEFAULT);
    }

    @Override
    public double getPartialQuantityExtraInfoDb() {
        return partialQuantityExtraInfoDb;
    }

    @Override
    public void setPartialQuantityExtraInfoDb(double partialQuantityExtraInfoDb) {
        this.partialQuantityExtraInfoDb = partialQuantityExtraInfoDb;
    }

    public String getPartialQuantityExtraInfoUser() {
        return ConverterUtils.getFormattedQuantity(partialQuantityExtraInfoDb, false);
    }

    public void setPartialQuantityExtraInfoUser(double partialQuantityExtraInfoUser) {
        this.partialQuantityExtraInfoDb = ConverterUtils.storeQuantity(partialQuantityExtraInfoUser);
    }

    public void setPartialQuantityExtraInfoUser(String partialQuantityExtraInfoUser) {
        this.partialQuantityExtraInfoDb = ConverterUtils.storeQuantity(partialQuantityExtraInfoUser);
    }

    public String getDrivingStyle() {
        return drivingStyle;
    }

    public void setDrivingStyle(String drivingStyle) {
        this.drivingStyle = drivingStyle;
    }

    public boolean isUseAC() {
        return useAC;
    }

    public void setUseAC(boolean useAC) {
        this.useAC = useAC;
    }

    public String getRoadType() {
        return roadType;
    }

    public void setRoadType(String roadType) {
        this.roadType = roadType;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public boolean isUseTrailer() {
        return useTrailer;
    }

    public void setUseTrailer(boolean useTrailer) {
        this.useTrailer = useTrailer;
    }

    /**
     * Formats priceUser directly, with no stored-to-user conversion, because the field is already
     * in user units.
     */
    public String getPrice() {
        return ConverterUtils.formatUserFuelPrice(priceUser, false);
    }

    public void setPrice(double price) {
        this.priceUser = price;
    }

    /**
     * Parses the text through ConverterUtils.parsePrice into user units.
     */
    public void setPrice(String price) {
        this.priceUser = ConverterUtils.parsePrice(price);
    }

    public String getPrice2() {
        return ConverterUtils.formatUserFuelPrice(price2User, false);
    }

    public double getPrice2UserNumber() {
        return price2User;
    }

    /**
     * Converts the user price into stored units; toMap writes this value under "price".
     */
    public double getPriceDb() {
        return ConverterUtils.storePrice(getPriceUserNumber());
    }

    /**
     * Inverse of getPriceDb. It takes a stored price and keeps it in user units, which is how the
     * remote factory loads prices.
     */
    public void setPriceDb(double price) {
        this.priceUser = ConverterUtils.getUserFuelPrice(price);
    }

    public double getPriceUserNumber() {
        return priceUser;
    }

    /**
     * Stores the value as a user price, without conversion.
     */
    public void setPrice2(double price) {
        this.price2User = price;
    }

    public void setPrice2(String price) {
        this.price2User = ConverterUtils.parsePrice(price);
    }

    public double getPrice2Db() {
        return ConverterUtils.storePrice(getPrice2UserNumber());
    }

    public void setPrice2Db(double price) {
        this.price2User = ConverterUtils.getUserFuelPrice(price);
    }

    /**
     * Lazily builds an Amount that uses this object as its ValueCalculator, so the cost can be
     * computed through getCalculatedAmount. Later calls return the same instance. writeToParcel,
     * equals and hashCode all call this method, so each of them creates the Amount as a side
     * effect.
     */
    public Amount getCostAmount() {
        if (costAmount == null) {
            costAmount = new Amount(this);
        }

        return costAmount;
    }

    @Override
    public double getCalculatedAmount() {
        // Passes the user form of all four values. getCost then converts each one back to stored
        // units before multiplying.
        return getCost(priceUser, getQuantityUserNumber(), price2User, getQuantity2UserNumber());
    }

    @Override
    public PictureTypeE getPictureTypeE() {
        return PictureTypeE.REFUEL;
    }

    @Override
    public List<Picture> getPictures() {
        return pictures;
    }

    @Override
    public void addPicture(Picture picture) {
        // Appends to the live list that getPictures returns; duplicates are not checked.
        pictures.add(picture);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must keep the same order and types as the Parcel constructor, starting with the base
        // fields.
        super.writeToParcel(dest, flags);

        dest.writeInt(carDistanceUnit.getValue());
        // A null date is written as 0, which the Parcel constructor turns back into null.
        dest.writeLong(refuelDate != null ? refuelDate.getTime() : 0);
        dest.writeDouble(priceUser);
        dest.writeDouble(price2User);
        dest.writeDouble(quantityDb);
        dest.writeDouble(partialQuantityExtraInfoDb);
        dest.writeDouble(quantity2Db);
        dest.writeDouble(distanceDb);
        dest.writeDouble(averageSpeedDb);
        dest.writeDouble(computerFuelEfficiencyDb);
        dest.writeString(note);
        dest.writeString(carName);
        dest.writeInt(refuelType.getId());
        dest.writeString(fuelStation);
        dest.writeString(fuelSubtype);
        dest.writeLong(id);
        dest.writeLong(parentId);
        dest.writeDouble(dbFuelEfficiency);
        dest.writeDouble(dbFuelEfficiencyDist);
        dest.writeDouble(dbFuelEfficiencyQuantity);
        dest.writeInt(fuelType.getValue());
        dest.writeString(drivingStyle);
        dest.writeString(roadType);
        dest.writeString(paymentMethod);
        // Uses getCostAmount rather than the field, so the parcel always carries an Amount, even
        // for an item whose cost was never set.
        dest.writeParcelable(getCostAmount(), flags);
        // Converts the list to an array for writeTypedArray; the reader rebuilds each entry with
        // PictureImpl.CREATOR.
        dest.writeTypedArray(pictures == null ? null : pictures.toArray(new Picture[pictures.size()]), flags);
        dest.writeByte((byte) (useAC ? 1 : 0));
        dest.writeByte((byte) (useTrailer ? 1 : 0));
    }

    @Override
    public Map<String, Object> toMap() {
        // Keys must match those the remote factory reads. Prices are written in stored units
        // through getPriceDb, while quantities and distance are already stored values. The
        // distance unit, ids and efficiency fields are not written.
        RemoteVoMap map = new RemoteVoMap();
        map.setString("date", getRefuelDateDB());
        map.setString("carName", getCarName());
        map.setRefuelType("refuelType", this.refuelType);
        map.setDouble("distance", getDistanceDb());
        map.setDouble("quantity", getQuantityDb());
        map.setDouble("partialQuantityExtraInfo", partialQuantityExtraInfoDb);
        map.setDouble("quantity2", getQuantity2Db());
        map.setDouble("price", getPriceDb());
        map.setDouble("price2", getPrice2Db());
        // Writes the field as it is held, not through getCostAmount.
        map.setAmount("cost", costAmount);
        map.setString("fuelSubtype", fuelSubtype);
        map.setFuelType("fuelType", this.fuelType);
        map.setString("fuelStation", fuelStation);
        map.setString("drivingStyle", drivingStyle);
        map.setString("roadType", roadType);
        map.setString("paymentMethod", paymentMethod);
        map.setDouble("avgSpeed", averageSpeedDb);
        // Booleans are passed together with a default of false, the same default the factory uses
        // when reading.
        map.setBoolean("useAC", useAC, false);
        map.setBoolean("useTrailer", useTrailer, false);
        map.setString("note", getNote());
        map.setPictures("pics", pictures);
        map.setTimeStamp("lastModified");

        return map.getMap();
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public long getParentId() {
        return parentId;
    }

    @Override
    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares content rather than identity. Ids, parentId, the distance unit and the
        // efficiency results are not compared. Doubles are compared by their bit patterns, so NaN
        // equals NaN, but 0.0 and -0.0 differ.
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        // Requires an exact class match, so a subclass instance never equals a RefuelItemVO.
        if (getClass() != obj.getClass()) {
            return false;
        }

        RefuelItemVO other = (RefuelItemVO) obj;

        if (carName == null) {
            if (other.carName != null) {
                return false;
            }
        } else if (!carName.equals(other.carName)) {
            return false;
        }

        if (Double.doubleToLongBits(distanceDb) != Double.doubleToLongBits(other.distanceDb)) {
            return false;
        }

        if (Double.doubleToLongBits(partialQuantityExtraInfoDb) != Double.doubleToLongBits(other.partialQuantityExtraInfoDb)) {
            return false;
        }

        if (Double.doubleToLongBits(averageSpeedDb) != Double.doubleToLongBits(other.averageSpeedDb)) {
            return false;
        }

        if (Double.doubleToLongBits(computerFuelEfficiencyDb) != Double.doubleToLongBits(other.computerFuelEfficiencyDb)) {
            return false;
        }

        // For these text fields, two values that are both empty by StringUtils.isEmpty count as
        // equal; otherwise String.equals decides.
        if (StringUtils.isEmpty(fuelSubtype)) {
            if (!StringUtils.isEmpty(other.fuelSubtype)) {
                return false;
            }
        } else if (!fuelSubtype.equals(other.fuelSubtype)) {
            return false;
        }

        if (StringUtils.isEmpty(fuelStation)) {
            if (!StringUtils.isEmpty(other.fuelStation)) {
                return false;
            }
        } else if (!fuelStation.equals(other.fuelStation)) {
            return false;
        }

        if (StringUtils.isEmpty(drivingStyle)) {
            if (!StringUtils.isEmpty(other.drivingStyle)) {
                return false;
            }
        } else if (!drivingStyle.equals(other.drivingStyle)) {
            return false;
        }

        if (StringUtils.isEmpty(roadType)) {
            if (!StringUtils.isEmpty(other.roadType)) {
                return false;
            }
        } else if (!roadType.equals(other.roadType)) {
            return false;
        }

        if (StringUtils.isEmpty(paymentMethod)) {
            if (!StringUtils.isEmpty(other.paymentMethod)) {
                return false;
            }
        } else if (!paymentMethod.equals(other.paymentMethod)) {
            return false;
        }

        if (fuelType == null) {
            if (other.fuelType != null) {
                return false;
            }
        } else if (!fuelType.equals(other.fuelType)) {
            return false;
        }

        if (StringUtils.isEmpty(note)) {
            if (!StringUtils.isEmpty(other.note)) {
                return false;
            }
        } else if (!note.equals(other.note)) {
            return false;
        }

        if (Double.doubleToLongBits(priceUser) != Double.doubleToLongBits(other.priceUser)) {
            return false;
        }

        if (Double.doubleToLongBits(price2User) != Double.doubleToLongBits(other.price2User)) {
            return false;
        }

        if (Double.doubleToLongBits(quantityDb) != Double.doubleToLongBits(other.quantityDb)) {
            return false;
        }

        if (Double.doubleToLongBits(quantity2Db) != Double.doubleToLongBits(other.quantity2Db)) {
            return false;
        }

        if (refuelDate == null) {
            if (other.refuelDate != null) {
                return false;
            }
        } else if (!refuelDate.equals(other.refuelDate)) {
            return false;
        }

        if (refuelType == null) {
            if (other.refuelType != null) {
                return false;
            }
        } else if (!refuelType.equals(other.refuelType)) {
            return false;
        }

        if (useAC != other.useAC) {
            return false;
        }

        // Uses List.equals, which compares pictures element by element and in order.
        if (pictures != null ? !pictures.equals(other.pictures) : other.pictures != null) {
            return false;
        }

        if (useTrailer != other.useTrailer) {
            return false;
        }

        // Calling getCostAmount on both sides creates any missing Amount before comparing, so
        // equals can change both objects.
        if (!getCostAmount().equals(other.getCostAmount())) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields equals compares, using the usual multiplier of 31. Each double is
        // folded from its 64-bit pattern by XORing the high half into the low half.
        final int prime = 31;
        int result = 1;

        result = prime * result + (carName == null ? 0 : carName.hashCode());

        long temp;
        temp = Double.doubleToLongBits(distanceDb);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(partialQuantityExtraInfoDb);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(averageSpeedDb);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(computerFuelEfficiencyDb);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (fuelSubtype == null ? 0 : fuelSubtype.hashCode());
        result = prime * result + (fuelStation == null ? 0 : fuelStation.hashCode());
        result = prime * result + (fuelType == null ? 0 : fuelType.hashCode());
        result = prime * result + (drivingStyle == null ? 0 : drivingStyle.hashCode());
        result = prime * result + (roadType == null ? 0 : roadType.hashCode());
        result = prime * result + (paymentMethod == null ? 0 : paymentMethod.hashCode());
        result = prime * result + (note == null ? 0 : note.hashCode());
        temp = Double.doubleToLongBits(priceUser);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(price2User);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(quantityDb);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(quantity2Db);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + (refuelDate == null ? 0 : refuelDate.hashCode());
        result = prime * result + (refuelType == null ? 0 : refuelType.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
        result = prime * result + (useAC ? 1231 : 1237);
        result = prime * result + (!useTrailer ? 1237 : 1231);
        // As in equals, this call may create the cost Amount as a side effect.
        result = prime * result + getCostAmount().hashCode();
        result = prime * result + (pictures != null ? pictures.hashCode() : 0);

        return result;
    }
}
