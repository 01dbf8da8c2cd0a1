/*
 * Holds one car's identity, purchase and sale data, mileage, tank sizes and preferences, and moves
 * it between three forms: an Android Parcel, a keyed map written to remote storage, and remote
 * documents read through a RemoteDocumentParser built from either a Firestore DocumentChange or a
 * Realtime Database DataSnapshot. Mileage and tank sizes are stored in db units. The *User getters
 * and setters convert through ConverterUtils, and the mileage ones use the current distanceUnit,
 * so set the unit before entering mileage. The parcel constructor must read fields in exactly the
 * order writeToParcel writes them, and the keys read in from(parser) must match the keys toMap
 * writes.
 */
package com.valbeno.android.mycar.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import com.valbeno.android.mycar.activity.R;
import com.valbeno.android.mycar.db.remote.RemoteDocumentParser;
import com.valbeno.android.mycar.db.remote.RemoteVoMap;
import com.valbeno.android.mycar.db.remote.firebase.FirebaseDataSnapshotParser;
import com.valbeno.android.mycar.db.remote.firestore.FirestoreDocumentParser;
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
 * Value object for Car data
 *
 */
public class CarVO extends AbstractRemoteVO implements CarStatsVO, PictureHolder, Parcelable {

    /**
     * Android looks up this public static CREATOR to rebuild a CarVO from a Parcel; it only
     * delegates to the private parcel constructor.
     */
    public static final Parcelable.Creator<CarVO> CREATOR = new Parcelable.Creator<CarVO>() {

        @Override
        public CarVO createFromParcel(final Parcel in) {
            return new CarVO(in);
        }

        @Override
        public CarVO[] newArray(final int size) {
            // Returns an array of the requested size whose slots are all null, as the Parcelable
            // contract expects.
            return new CarVO[size];
        }
    };

    /**
     * Passed to both formatUserDate and parseUserDate below, so the purchase and sell dates are
     * shown and entered with the same date type.
     */
    public static final DateType DATE_TYPE = DateType.SHORT_DATE_FULL_YEAR;

    private String vin;
    private String licensePlateNumber;
    private Date purchaseDate;
    private Date sellDate;
    private String name;
    private boolean isTankInitFull = true; // whether the tank is full at the initial mileage
    private double initMileageDb; // initial car mileage in db units
    private double purchaseInitMileageDb; // initial mileage at purchase time
    private String fuelSubtype;
    /**
     * Starts at DEFAULT. getDistanceUnit substitutes DEFAULT for null, while the mileage
     * conversion methods and writeToParcel use this field as it stands.
     */
    private DistanceUnitE distanceUnit = DistanceUnitE.DEFAULT;
    private double tankSizeDb; // primary tank size in db units
    private double secondaryTankSizeDb; // secondary tank size in db units
    /**
     * Default fuel type for a car built with the no-argument constructor; from(parser) and the
     * parcel constructor overwrite it.
     */
    private CarFuelTypeE fuelType = CarFuelTypeE.PETROL_ONLY;
    private String make;
    private String model;
    private String year;
    private String insurancePolicy;
    private String tireRearSize;
    private String tireRearPressure;
    private String tireFrontSize;
    private String tireFrontPressure;
    private String drivingStyle;
    private String roadType;
    private String paymentMethod;
    /**
     * Both start false, the same defaults that from(parser) and toMap pass for the useAC and
     * useTrailer keys.
     */
    private boolean useAC = false;
    private boolean useTrailer = false;
    private int displayRank; //car display priority
    /**
     * Starts as an empty list so addPicture works on a freshly constructed car; from(parser)
     * replaces it with whatever parser.getPictures returns, and the parcel constructor replaces it
     * only when a non-null array was written.
     */
    private List<Picture> pictures = new ArrayList<Picture>();
    private String note;

    /**
     * These three may stay null until their getter runs: getPriceAmount, getSellPriceAmount and
     * getInitCostAmount each replace null with new Amount(null) and keep it in the field.
     */
    private Amount priceAmount;
    private Amount salePriceAmount;
    private Amount initCostAmount;


    /**
     * Constructor
     */
    public CarVO() {
    }

    /**
     * Private constructor from parcelable
     *
     * @param in
     */
    private CarVO(final Parcel in) {
        // Superclass state is read first because writeToParcel calls super.writeToParcel before
        // writing any CarVO field.
        super(in);

        // Parcel.readBooleanArray fills the given array only when its length equals the count that
        // was written, so this must stay length 1 to match the single-element array in
        // writeToParcel.
        boolean[] booleanArray = new boolean[1];
        in.readBooleanArray(booleanArray);
        this.isTankInitFull = booleanArray[0];
        this.note = in.readString();
        this.vin = in.readString();
        this.licensePlateNumber = in.readString();
        // writeToParcel writes 0 for a null date, so any value not above 0 is read back as a null
        // date; a Date at or before epoch time 0 therefore also comes back null.
        long time = in.readLong();
        if (time > 0L) {
            this.purchaseDate = new Date(time);
        }
        time = in.readLong();
        if (time > 0L) {
            this.sellDate = new Date(time);
        }
        this.name = in.readString();

        // The class loader is passed so the Picture elements can be re-created while the array is
        // read.
        final Parcelable[] pictureArray = in.readParcelableArray(getClass().getClassLoader());
        if (pictureArray != null) {
            // Arrays.copyOf with Picture[].class turns the Parcelable[] into a Picture[]; wrapping
            // the fixed-size Arrays.asList view in a new ArrayList lets addPicture append to the
            // result afterwards.
            this.pictures = new ArrayList<Picture>(Arrays.asList(Arrays.copyOf(pictureArray, pictureArray.length, Picture[].class)));
        }

        this.initMileageDb = in.readDouble();
        this.purchaseInitMileageDb = in.readDouble();
        this.fuelSubtype = in.readString();
        // The enum arrives as the int written from distanceUnit.getValue() and is mapped back with
        // DistanceUnitE.valueOf(int); fuelType below follows the same pattern with CarFuelTypeE.
        this.distanceUnit = DistanceUnitE.valueOf(in.readInt());
        this.tankSizeDb = in.readDouble();
        this.secondaryTankSizeDb = in.readDouble();
        this.fuelType = CarFuelTypeE.valueOf(in.readInt());
        this.make = in.readString();
        this.model = in.readString();
        this.year = in.readString();
        this.insurancePolicy = in.readString();
        this.tireRearSize = in.readString();
        this.tireRearPressure = in.readString();
        this.tireFrontSize = in.readString();
        this.tireFrontPressure = in.readString();
        this.drivingStyle = in.readString();
        this.roadType = in.readString();
        this.paymentMethod = in.readString();

        // Length 2 matches the useAC and useTrailer array written near the end of writeToParcel;
        // element order is useAC then useTrailer on both sides.
        booleanArray = new boolean[2];
        in.readBooleanArray(booleanArray);
        this.useAC = booleanArray[0];
        this.useTrailer = booleanArray[1];
        this.displayRank = in.readInt();
        // The three amounts are read in the order price, sell price, init cost, the same order
        // writeToParcel writes them.
        this.priceAmount = in.readParcelable(Amount.class.getClassLoader());
        this.salePriceAmount = in.readParcelable(Amount.class.getClassLoader());
        this.initCostAmount = in.readParcelable(Amount.class.getClassLoader());
    }

    /**
     * Shared by both public from methods: each wraps its snapshot in a parser, so field-by-field
     * mapping lives in one place. Each key here must equal the key toMap writes for the same
     * field, or a saved value comes back missing.
     */
    private static CarVO from(RemoteDocumentParser parser) {
        final CarVO car = new CarVO();
        car.name = parser.getString("name");
        // The stored key is isInitTankFull, not the field name isTankInitFull; the default true
        // matches both the field initializer and the default passed in toMap.
        car.isTankInitFull = parser.getBoolean("isInitTankFull", true);
        car.purchaseDate = parser.getDate("purchaseDate");
        car.sellDate = parser.getDate("sellDate");
        // Mileage and tank values are copied as stored, in db units, with no conversion through
        // distanceUnit.
        car.initMileageDb = parser.getDouble("initMileage");
        car.purchaseInitMileageDb = parser.getDouble("purchaseMileage");
        car.priceAmount = parser.getAmount("price");
        car.initCostAmount = parser.getAmount("initCost");
        car.salePriceAmount = parser.getAmount("sellPrice");

        car.fuelSubtype = parser.getString("fuelSubtype");
        car.distanceUnit = parser.getDistanceUnit("distanceUnit");
        car.tankSizeDb = parser.getDouble("tankSize");
        car.secondaryTankSizeDb = parser.getDouble("secondaryTankSize");
        car.fuelType = parser.getCarFuelType("fuelType");
        car.make = parser.getString("make");
        car.model = parser.getString("model");
        car.year = parser.getString("year");
        car.insurancePolicy = parser.getString("insurancePolicy");
        car.tireRearSize = parser.getString("tireRearSize");
        car.tireRearPressure = parser.getString("tireRearPressure");
        car.tireFrontSize = parser.getString("tireFrontSize");
        car.tireFrontPressure = parser.getString("tireFrontPressure");
        car.drivingStyle = parser.getString("drivingStyle");
        car.roadType = parser.getString("roadType");
        car.paymentMethod = parser.getString("paymentMethod");
        // Defaults of false match the field initializers and the defaults toMap passes for these
        // keys.
        car.useAC = parser.getBoolean("useAC", false);
        car.useTrailer = parser.getBoolean("useTrailer", false);
        car.displayRank = parser.getInt("displayRank");
        car.note = parser.getString("note");
        car.vin = parser.getString("vin");
        car.licensePlateNumber = parser.getString("plateNumber");

        // The stored key is pics; this replaces the empty list created by the field initializer.
        car.pictures = parser.getPictures("pics");
        // lastModified is declared in AbstractRemoteVO; it is read here but toMap writes it
        // through setTimeStamp without taking a value from this object.
        car.lastModified = parser.getTimeStamp("lastModified");


        return car;
    }

    /**
     * Create a new CarVO instance from a given Firestore doc snapshot
     *
     * @param snapshot doc snapshot to convert
     */
    public static CarVO from(final DocumentChange snapshot) {
        // Reads from the DocumentSnapshot inside the change, whatever the change type.
        return from(new FirestoreDocumentParser(snapshot.getDocument()));
    }

    /**
     * Create a new CarVO instance from given DataSnapshot
     *
     * @param snapshot DataSnapshot to convert
     */
    public static CarVO from(DataSnapshot snapshot) {
        // Realtime Database counterpart of the Firestore overload; both end in the same private
        // from(parser).
        return from(new FirebaseDataSnapshotParser(snapshot));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPicture(final Picture picture) {
        // Appends at the end, so the first picture added stays at index 0 and keeps supplying
        // getImageName.
        this.pictures.add(picture);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no special objects such as file descriptors.
        return 0;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain CarVO.
        // Fields held in AbstractRemoteVO, such as lastModified, take no part in the comparison.
        if (o == null || getClass() != o.getClass()) return false;

        final CarVO carVO = (CarVO) o;

        if (isTankInitFull != carVO.isTankInitFull) return false;
        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching the
        // doubleToLongBits hashing in hashCode.
        if (Double.compare(carVO.initMileageDb, initMileageDb) != 0) return false;
        if (Double.compare(carVO.purchaseInitMileageDb, purchaseInitMileageDb) != 0) return false;
        if (Double.compare(carVO.tankSizeDb, tankSizeDb) != 0) return false;
        if (Double.compare(carVO.secondaryTankSizeDb, secondaryTankSizeDb) != 0) return false;
        if (useAC != carVO.useAC) return false;
        if (useTrailer != carVO.useTrailer) return false;
        if (displayRank != carVO.displayRank) return false;
        // Each reference field uses this null-safe pattern: two nulls are equal, one null and one
        // non-null are not, otherwise the field's own equals decides.
        if (priceAmount != null ? !priceAmount.equals(carVO.priceAmount) : carVO.priceAmount != null) return false;
        if (salePriceAmount != null ? !salePriceAmount.equals(carVO.salePriceAmount) : carVO.salePriceAmount != null) return false;
        if (initCostAmount != null ? !initCostAmount.equals(carVO.initCostAmount) : carVO.initCostAmount != null) return false;
        if (note != null ? !note.equals(carVO.note) : carVO.note != null) return false;
        if (vin != null ? !vin.equals(carVO.vin) : carVO.vin != null) return false;
        if (licensePlateNumber != null ? !licensePlateNumber.equals(carVO.licensePlateNumber) : carVO.licensePlateNumber != null)
            return false;
        if (purchaseDate != null ? !purchaseDate.equals(carVO.purchaseDate) : carVO.purchaseDate != null) return false;
        if (sellDate != null ? !sellDate.equals(carVO.sellDate) : carVO.sellDate != null) return false;
        if (name != null ? !name.equals(carVO.name) : carVO.name != null) return false;
        if (fuelSubtype != null ? !fuelSubtype.equals(carVO.fuelSubtype) : carVO.fuelSubtype != null) return false;
        if (distanceUnit != carVO.distanceUnit) return false;
        if (fuelType != carVO.fuelType) return false;
        if (make != null ? !make.equals(carVO.make) : carVO.make != null) return false;
        if (model != null ? !model.equals(carVO.model) : carVO.model != null) return false;
        if (insurancePolicy != null ? !insurancePolicy.equals(carVO.insurancePolicy) : carVO.insurancePolicy != null)
            return false;
        if (tireRearSize != null ? !tireRearSize.equals(carVO.tireRearSize) : carVO.tireRearSize != null) return false;
        if (tireRearPressure != null ? !tireRearPressure.equals(carVO.tireRearPressure) : carVO.tireRearPressure != null)
            return false;
        if (tireFrontSize != null ? !tireFrontSize.equals(carVO.tireFrontSize) : carVO.tireFrontSize != null) return false;
        if (tireFrontPressure != null ? !tireFrontPressure.equals(carVO.tireFrontPressure) : carVO.tireFrontPressure != null)
            return false;
        if (year != null ? !year.equals(carVO.year) : carVO.year != null) return false;
        if (drivingStyle != null ? !drivingStyle.equals(carVO.drivingStyle) : carVO.drivingStyle != null) return false;
        if (roadType != null ? !roadType.equals(carVO.roadType) : carVO.roadType != null) return false;
        if (paymentMethod != null ? !paymentMethod.equals(carVO.paymentMethod) : carVO.paymentMethod != null)
            return false;
        // List.equals compares element by element in order, so two cars with the same pictures in
        // a different order are not equal.
        return pictures != null ? pictures.equals(carVO.pictures) : carVO.pictures == null;
    }

    public int getDisplayRank() {
        return this.displayRank;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public DistanceUnitE getDistanceUnit() {
        // Callers of this getter never see null even if setDistanceUnit stored null.
        return this.distanceUnit == null ? DistanceUnitE.DEFAULT : this.distanceUnit;
    }

    public String getDrivingStyle() {
        return drivingStyle;
    }

    public String getFuelSubtype() {
        return fuelSubtype;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CarFuelTypeE getFuelType() {
        return fuelType;
    }

    public String getImageName() {
        // Returns null for a null or empty list; otherwise the name of the picture at index 0, for
        // example the first one passed to addPicture.
        if (this.pictures == null || this.pictures.isEmpty()) {
            return null;
        } else {
            return this.pictures.get(0).getName();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Amount getInitCostAmount() {
        // Creating the Amount on first access means callers, toMap and writeToParcel never receive
        // null; after any of them runs, the field is no longer null.
        if (this.initCostAmount == null) {
            this.initCostAmount = new Amount(null);
        }
        return this.initCostAmount;
    }

    public double getInitMileageDb() {
        return this.initMileageDb;
    }

    public String getInitMileageUser() {
        // Converts the stored db value to the user's unit using the distanceUnit field directly,
        // not getDistanceUnit.
        return ConverterUtils.getFormattedDistance(this.initMileageDb, this.distanceUnit, false);
    }

    public double getInitMileageUserNumber() {
        // Numeric form of the same conversion, for editing rather than display.
        return ConverterUtils.getUserDistance(this.initMileageDb, this.distanceUnit);
    }

    public String getInsurancePolicy() {
        return insurancePolicy;
    }

    public String getLicensePlateNumber() {
        return this.licensePlateNumber;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getName() {
        return this.name;
    }

    public String getNote() {
        return this.note;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public PictureTypeE getPictureTypeE() {
        return PictureTypeE.VEHICLE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Picture> getPictures() {
        return this.pictures;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Amount getPriceAmount() {
        if (this.priceAmount == null) {
            this.priceAmount = new Amount(null);
        }
        return this.priceAmount;
    }

    public String getPurchaseDate() {
        // Formats for display with DATE_TYPE; getPurchaseDateDb below uses the separate database
        // short-date format instead.
        return DateUtils.formatUserDate(this.purchaseDate, DATE_TYPE);
    }

    public String getPurchaseDateDb() {
        return DateUtils.formatDBShortDate(this.purchaseDate);
    }

    public Date getPurchaseDateObject() {
        return this.purchaseDate;
    }

    public double getPurchaseInitMileageDb() {
        return purchaseInitMileageDb;
    }

    public String getPurchaseInitMileageUser() {
        // Same conversion as getInitMileageUser, applied to the mileage recorded at purchase.
        return ConverterUtils.getFormattedDistance(this.purchaseInitMileageDb, this.distanceUnit, false);
    }

    public double getPurchaseInitMileageUserNumber() {
        return ConverterUtils.getUserDistance(this.purchaseInitMileageDb, this.distanceUnit);
    }

    public String getRoadType() {
        return roadType;
    }

    public double getSecondaryTankSizeDb() {
        return secondaryTankSizeDb;
    }

    public String getSecondaryTankSizeUser() {
        // Tank quantities convert without distanceUnit, unlike the mileage getters.
        return ConverterUtils.getFormattedQuantity(this.secondaryTankSizeDb, false);
    }

    public double getSecondaryTankSizeUserNumber() {
        return ConverterUtils.getUserFuelQuantity(this.secondaryTankSizeDb);
    }

    public String getSellDate() {
        // Display form of sellDate using DATE_TYPE, as for the purchase date.
        return DateUtils.formatUserDate(this.sellDate, DATE_TYPE);
    }

    public String getSellDateDb() {
        return DateUtils.formatDBShortDate(this.sellDate);
    }

    public Date getSellDateObject() {
        return this.sellDate;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Amount getSellPriceAmount() {
        // Lazily created like the other amounts; setSellDate and setSellDateDb reach it through
        // this getter, so reset always has an object to act on.
        if (this.salePriceAmount == null) {
            this.salePriceAmount = new Amount(null);
        }
        return this.salePriceAmount;
    }

    public double getTankSizeDb() {
        return this.tankSizeDb;
    }

    public String getTankSizeUser() {
        return ConverterUtils.getFormattedQuantity(this.tankSizeDb, false);
    }

    public double getTankSizeUserNumber() {
        return ConverterUtils.getUserFuelQuantity(this.tankSizeDb);
    }

    public String getTireFrontPressure() {
        return tireFrontPressure;
    }

    public String getTireFrontSize() {
        return tireFrontSize;
    }

    public String getTireRearPressure() {
        return tireRearPressure;
    }

    public String getTireRearSize() {
        return tireRearSize;
    }

    public String getVin() {
        return vin;
    }

    public String getYear() {
        return year;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        // Folds in exactly the fields compared in equals, each multiplied by 31, so objects that
        // are equal produce the same hash.
        result = (isTankInitFull ? 1 : 0);
        result = 31 * result + (priceAmount != null ? priceAmount.hashCode() : 0);
        result = 31 * result + (salePriceAmount != null ? salePriceAmount.hashCode() : 0);
        result = 31 * result + (initCostAmount != null ? initCostAmount.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (vin != null ? vin.hashCode() : 0);
        result = 31 * result + (licensePlateNumber != null ? licensePlateNumber.hashCode() : 0);
        result = 31 * result + (purchaseDate != null ? purchaseDate.hashCode() : 0);
        result = 31 * result + (sellDate != null ? sellDate.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // A double is hashed by XOR-ing the high and low 32 bits of its raw long form, the same
        // scheme Double.hashCode uses.
        temp = Double.doubleToLongBits(initMileageDb);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(purchaseInitMileageDb);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (fuelSubtype != null ? fuelSubtype.hashCode() : 0);
        result = 31 * result + (distanceUnit != null ? distanceUnit.hashCode() : 0);
        temp = Double.doubleToLongBits(tankSizeDb);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(secondaryTankSizeDb);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (fuelType != null ? fuelType.hashCode() : 0);
        result = 31 * result + (make != null ? make.hashCode() : 0);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        result = 31 * result + (insurancePolicy != null ? insurancePolicy.hashCode() : 0);
        result = 31 * result + (tireRearSize != null ? tireRearSize.hashCode() : 0);
        result = 31 * result + (tireRearPressure != null ? tireRearPressure.hashCode() : 0);
        result = 31 * result + (tireFrontSize != null ? tireFrontSize.hashCode() : 0);
        result = 31 * result + (tireFrontPressure != null ? tireFrontPressure.hashCode() : 0);
        result = 31 * result + (year != null ? year.hashCode() : 0);
        result = 31 * result + (drivingStyle != null ? drivingStyle.hashCode() : 0);
        result = 31 * result + (roadType != null ? roadType.hashCode() : 0);
        result = 31 * result + (paymentMethod != null ? paymentMethod.hashCode() : 0);
        result = 31 * result + (useAC ? 1 : 0);
        result = 31 * result + (useTrailer ? 1 : 0);
        result = 31 * result + displayRank;
        result = 31 * result + (pictures != null ? pictures.hashCode() : 0);
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isHoursDistanceUnit() {
        // Goes through getDistanceUnit, so a null field is compared as DEFAULT.
        return DistanceUnitE.HOURS.equals(this.getDistanceUnit());
    }

    public boolean isTankInitFull() {
        return this.isTankInitFull;
    }

    public boolean isUseAC() {
        return useAC;
    }

    public boolean isUseTrailer() {
        return useTrailer;
    }

    public void setDisplayRank(final int rank) {
        this.displayRank = rank;
    }

    public void setDisplayRank(final String rank) {
        // An empty rank maps to 0; otherwise Integer.valueOf parses it, for example "3" gives 3,
        // and text that is not an integer throws NumberFormatException.
        this.displayRank = StringUtils.isEmpty(rank) ? 0 : Integer.valueOf(rank);
    }

    public void setDistanceUnit(DistanceUnitE distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public void setDrivingStyle(String drivingStyle) {
        this.drivingStyle = drivingStyle;
    }

    public void setFuelSubtype(String fuelSubtype) {
        this.fuelSubtype = fuelSubtype;
    }

    public void setFuelType(CarFuelTypeE fuelType) {
        this.fuelType = fuelType;
    }

    public void setInitMileageDb(double initMileageDb) {
        this.initMileageDb = initMileageDb;
    }

    public void setInitMileageUser(double initMileageUser) {
        // Converts from the user's unit into db units with the current distanceUnit, so changing
        // the unit after this call does not re-convert the stored value; set the unit first.
        this.initMileageDb = ConverterUtils.storeDistance(initMileageUser, this.distanceUnit);
    }

    public void setInitMileageUser(String initMileageUser) {
        // String overload; parsing and conversion both happen inside ConverterUtils.storeDistance.
        this.initMileageDb = ConverterUtils.storeDistance(initMileageUser, this.distanceUnit);
    }

    public void setInsurancePolicy(String insurancePolicy) {
        this.insurancePolicy = insurancePolicy;
    }

    public void setLicensePlateNumber(String licensePlateNumber) {
        this.licensePlateNumber = licensePlateNumber;
    }

    public void setMake(String make) {
        this.make = make;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setPurchaseDate(String purchaseDate) {
        // Parses user-entered text with DATE_TYPE; the result is whatever parseUserDate returns,
        // which may be null.
        this.purchaseDate = DateUtils.parseUserDate(purchaseDate, DATE_TYPE);
    }

    /**
     * Sets the purchase date of the car
     *
     * @param purchaseDate purchase date
     */
    public void setPurchaseDate(Date purchaseDate) {
        this.purchaseDate = purchaseDate;
    }

    public void setPurchaseDateDb(String purchaseDateDb) {
        // Parses the database short-date format, the inverse direction of getPurchaseDateDb.
        this.purchaseDate = DateUtils.parseDBShortDate(purchaseDateDb);
    }

    public void setPurchaseInitMileageDb(double purchaseInitMileageDb) {
        this.purchaseInitMileageDb = purchaseInitMileageDb;
    }

    public void setPurchaseInitMileageUser(double purchaseInitMileageUser) {
        // Same unit dependency as setInitMileageUser: the value is converted with the distanceUnit
        // in place at the moment of the call.
        this.purchaseInitMileageDb = ConverterUtils.storeDistance(purchaseInitMileageUser, this.distanceUnit);
    }

    public void setPurchaseInitMileageUser(String purchaseInitMileageUser) {
        this.purchaseInitMileageDb = ConverterUtils.storeDistance(purchaseInitMileageUser, this.distanceUnit);
    }

    public void setRoadType(String roadType) {
        this.roadType = roadType;
    }

    public void setSecondaryTankSizeDb(double secondaryTankSizeDb) {
        this.secondaryTankSizeDb = secondaryTankSizeDb;
    }

    public void setSecondaryTankSizeUser(double secondaryTankSizeUser) {
        // Quantities are stored through storeQuantity, which takes no distance unit.
        this.secondaryTankSizeDb = ConverterUtils.storeQuantity(secondaryTankSizeUser);
    }

    public void setSecondaryTankSizeUser(String secondaryTankSizeUser) {
        this.secondaryTankSizeDb = ConverterUtils.storeQuantity(secondaryTankSizeUser);
    }

    public void setSellDate(String sellDate) {
        // When parsing yields null, the sell price is reset too, so a car without a sell date does
        // not keep a leftover sale price.
        this.sellDate = DateUtils.parseUserDate(sellDate, DATE_TYPE);
        if (this.sellDate == null) {
            this.getSellPriceAmount().reset();
        }
    }

    public void setSellDateDb(String sellDateDb) {
        // Same reset rule as setSellDate, for input in database format.
        this.sellDate = DateUtils.parseDBShortDate(sellDateDb);
        if (this.sellDate == null) {
            this.getSellPriceAmount().reset();
        }
    }

    /**
     * Sets the car sell date
     *
     * @param sellDate sell date
     */
    public void setSellDateObject(Date sellDate) {
        // Unlike the two String setters, this stores the Date as given and leaves the sell price
        // untouched even when sellDate is null.
        this.sellDate = sellDate;
    }

    public void setTankInitFull(boolean isTankInitFull) {
        this.isTankInitFull = isTankInitFull;
    }

    public void setTankSizeDb(double tankSizeDb) {
        this.tankSizeDb = tankSizeDb;
    }

    public void setTankSizeUser(double tankSizeUser) {
        // Converts a user-entered tank size into db units through storeQuantity.
        this.tankSizeDb = ConverterUtils.storeQuantity(tankSizeUser);
    }

    public void setTankSizeUser(String tankSizeUser) {
        this.tankSizeDb = ConverterUtils.storeQuantity(tankSizeUser);
    }

    public void setTireFrontPressure(String tireFrontPressure) {
        this.tireFrontPressure = tireFrontPressure;
    }

    public void setTireFrontSize(String tireFrontSize) {
        this.tireFrontSize = tireFrontSize;
    }

    public void setTireRearPressure(String tireRearPressure) {
        this.tireRearPressure = tireRearPressure;
    }

    public void setTireRearSize(String tireRearSize) {
        this.tireRearSize = tireRearSize;
    }

    public void setUseAC(boolean useAC) {
        this.useAC = useAC;
    }

    public void setUseTrailer(boolean useTrailer) {
        this.useTrailer = useTrailer;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Object> toMap() {
        // Builds the map saved remotely; keys must stay in step with from(parser) so a saved car
        // reads back into the same fields.
        RemoteVoMap voMap = new RemoteVoMap();
        voMap.setString("name", getName()) ;
        // Passes true as the third argument, the same default from(parser) uses when reading this
        // key.
        voMap.setBoolean("isInitTankFull", this.isTankInitFull, true) ;
        voMap.setDate("purchaseDate", this.purchaseDate) ;
        voMap.setDate("sellDate", this.sellDate);
        voMap.setDouble("initMileage", initMileageDb) ;
        voMap.setDouble("purchaseMileage", purchaseInitMileageDb) ;
        // Uses the getters, so a null amount field is replaced with new Amount(null) on this
        // object before being written.
        voMap.setAmount("price", getPriceAmount()) ;
        voMap.setAmount("initCost", getInitCostAmount()) ;
        voMap.setAmount("sellPrice", getSellPriceAmount()) ;
        voMap.setString("fuelSubtype", fuelSubtype) ;
        // Passes the raw field, which may be null, rather than getDistanceUnit.
        voMap.setDistanceUnit("distanceUnit", distanceUnit) ;
        voMap.setDouble("tankSize", tankSizeDb) ;
        voMap.setDouble("secondaryTankSize", secondaryTankSizeDb) ;
        voMap.setCarFuelType("fuelType", fuelType) ;
        voMap.setString("make", make) ;
        voMap.setString("model", model) ;
        voMap.setString("year", year) ;
        voMap.setString("insurancePolicy", insurancePolicy) ;
        voMap.setString("tireRearSize", tireRearSize) ;
        voMap.setString("tireRearPressure", tireRearPressure) ;
        voMap.setString("tireFrontSize", tireFrontSize) ;
        voMap.setString("tireFrontPressure", tireFrontPressure) ;
        voMap.setString("drivingStyle", drivingStyle) ;
        voMap.setString("roadType", roadType) ;
        voMap.setString("paymentMethod", paymentMethod) ;
        voMap.setBoolean("useAC", useAC, false) ;
        voMap.setBoolean("useTrailer", useTrailer, false) ;
        voMap.setInt("displayRank", displayRank) ;
        voMap.setString("note", getNote()) ;
        voMap.setString("vin", getVin()) ;
        voMap.setString("plateNumber", getLicensePlateNumber()) ;
        voMap.setPictures("pics", pictures) ;
        // Only the key is given; the value for lastModified comes from RemoteVoMap, not from this
        // object.
        voMap.setTimeStamp("lastModified");

        return voMap.getMap();
    }

    /**
     * Checks that the initial mileage is not lower than the purchase mileage
     */
    public boolean validate(Context context) {
        // Compares db-unit values, so the result does not depend on the display unit.
        boolean isValid = true;

        // Example: purchase mileage 50000 and initial mileage 45000 fails and shows the toast;
        // equal values pass.
        if (this.initMileageDb < this.purchaseInitMileageDb) {
            Toast.makeText(context, context.getString(R.string.purchase_higher_than_init_mileage), Toast.LENGTH_LONG).show();
            isValid = false;
        }

        return isValid;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {

        // Superclass data goes first; the parcel constructor calls super(in) first for the same
        // reason.
        super.writeToParcel(out, flags);
        boolean[] booleanArray = new boolean[1];
        booleanArray[0] = this.isTankInitFull;
        // Written as a one-element array because the reader expects an array of length 1 at this
        // point.
        out.writeBooleanArray(booleanArray);

        out.writeString(this.note);
        out.writeString(this.vin);
        out.writeString(this.licensePlateNumber);


        // Null is encoded as 0; the reader treats 0 or less as null.
        if (this.purchaseDate == null) {
            out.writeLong(0L);
        } else {
            out.writeLong(this.purchaseDate.getTime());
        }
        if (this.sellDate == null) {
            out.writeLong(0L);
        } else {
            out.writeLong(this.sellDate.getTime());
        }

        out.writeString(this.name);
        // A null list is written as a null array, which the parcel constructor checks for before
        // copying.
        Picture[] pictureArray = this.pictures == null ? null : this.pictures.toArray(new Picture[this.pictures.size()]);
        out.writeParcelableArray(pictureArray, flags);
        out.writeDouble(this.initMileageDb);
        out.writeDouble(this.purchaseInitMileageDb);
        out.writeString(this.fuelSubtype);
        // Writes the enum's int value, which the reader turns back with
        // DistanceUnitE.valueOf(int); fuelType below is written the same way.
        out.writeInt(this.distanceUnit.getValue());
        out.writeDouble(this.tankSizeDb);
        out.writeDouble(this.secondaryTankSizeDb);
        out.writeInt(this.fuelType.getValue());
        out.writeString(this.make);
        out.writeString(this.model);
        out.writeString(this.year);
        out.writeString(this.insurancePolicy);
        out.writeString(this.tireRearSize);
        out.writeString(this.tireRearPressure);
        out.writeString(this.tireFrontSize);
        out.writeString(this.tireFrontPressure);
        out.writeString(this.drivingStyle);
        out.writeString(this.roadType);
        out.writeString(this.paymentMethod);

        // useAC then useTrailer, the same positions the parcel constructor reads them from.
        booleanArray = new boolean[2];
        booleanArray[0] = this.useAC;
        booleanArray[1] = this.useTrailer;
        out.writeBooleanArray(booleanArray);

        out.writeInt(this.displayRank);
        // Written through the getters, so a null amount field is replaced by new Amount(null)
        // before it is written.
        out.writeParcelable(this.getPriceAmount(), flags);
        out.writeParcelable(this.getSellPriceAmount(), flags);
        out.writeParcelable(this.getInitCostAmount(), flags);
    }
}
