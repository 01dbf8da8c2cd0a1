/*
 * TripImpl holds one trip record: its car, start and end locations, dates, odometer readings,
 * cost, rate, trip-computer readings, reimbursement flag and pictures. A trip is built in one of
 * three ways: the empty constructor followed by setters, a Firestore DocumentChange or Realtime
 * Database DataSnapshot passed through one shared parser routine, or a Parcel. Numeric values are
 * kept in their stored "Db" form, and the "User" getters and setters convert through
 * ConverterUtils using carDistanceUnit. The car is held by id locally but exchanged remotely by
 * name, resolved through CarDao. writeToParcel and the Parcel constructor must handle fields in
 * the same order.
 */
package com.valbeno.android.mycar.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.remote.RemoteDocumentParser;
import com.valbeno.android.mycar.db.remote.RemoteVoMap;
import com.valbeno.android.mycar.db.remote.firebase.FirebaseDataSnapshotParser;
import com.valbeno.android.mycar.db.remote.firestore.FirestoreDocumentParser;
import com.valbeno.android.mycar.rate.Amount;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentChange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class TripImpl extends AbstractRemoteVO implements Trip {

	/**
	 * Required by Parcelable; rebuilds a trip through the private Parcel constructor, and newArray
	 * only allocates an empty array of the requested size.
	 */
	public static final Parcelable.Creator<TripImpl> CREATOR
			= new Parcelable.Creator<TripImpl>() {
		public TripImpl createFromParcel(Parcel in) {
			return new TripImpl(in);
		}

		public TripImpl[] newArray(int size) {
			return new TripImpl[size];
		}
	};

	private Location startLocation;
	private Location endLocation;
	private long carId;
	private String note;
	private String tripType;
    private String tagType;
	private Date startDate;
	private Date endDate;
	/**
	 * Odometer values are held in stored units; getStartOdometerUser, setStartOdometerUser and the
	 * matching end methods convert them to and from the car's unit.
	 */
	private double startOdometerDb;
	private double endOdometerDb;
	/**
	 * Starts at DEFAULT so a new trip already has a unit for the conversions and for the getValue
	 * call in writeToParcel.
	 */
	private DistanceUnitE carDistanceUnit = DistanceUnitE.DEFAULT;
    private String client;
    /**
     * May be null until getCostAmount or writeToParcel runs, because both replace null with a new
     * Amount.
     */
    private Amount costAmount;
    private double rateDb;
    private Date accountingDate;
    private double computerFuelEfficiencyDb;
    private double computerAverageSpeedDb;
    private boolean isReimbursed;
    /**
     * Starts as an empty mutable list; from() replaces it with whatever list the parser returns.
     */
    private List<Picture> pictures = new ArrayList<>();

    public TripImpl() {
        // Empty constructor
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base class has read
     * its own fields; moving or adding one read without the matching write shifts every later
     * value.
     */
    private TripImpl(Parcel in) {
        super(in);

		startLocation = in.readParcelable(Location.class.getClassLoader());
		endLocation = in.readParcelable(Location.class.getClassLoader());
		carId = in.readLong();
		note = in.readString();
		startDate = readDate(in);
		endDate = readDate(in);
		tripType = in.readString();
		tagType = in.readString();
		startOdometerDb = in.readDouble();
		endOdometerDb = in.readDouble();
		// The int written from getValue is mapped back to the enum here.
		int ordinal = in.readInt();
		carDistanceUnit = DistanceUnitE.valueOf(ordinal);
		client = in.readString();
		costAmount = in.readParcelable(Amount.class.getClassLoader());
		rateDb = in.readDouble();
		// The flag was written as a one-element boolean array, so a one-element array is read back
		// and its only entry is taken.
		boolean[] reimbursedArray = new boolean[1];
		in.readBooleanArray(reimbursedArray);
		isReimbursed = reimbursedArray[0];
		accountingDate = readDate(in);
		computerFuelEfficiencyDb = in.readDouble();
		computerAverageSpeedDb = in.readDouble();
		// Elements come back as PictureImpl through its CREATOR; wrapping in ArrayList matters
		// because Arrays.asList alone is fixed-size and would make addPicture throw.
		pictures = new ArrayList<>(Arrays.asList(in.createTypedArray(PictureImpl.CREATOR)));
	}

	/**
	 * A stored time of 0 stands for null, matching writeToParcel, so any Date at 0 milliseconds
	 * also reads back as null.
	 */
	private static Date readDate(Parcel in) {
		long time = in.readLong();
		return time != 0 ? new Date(time) : null;
	}

	/**
	 * Wraps the changed Firestore document in a parser and hands it to the shared from() routine.
	 */
	public static RemoteVO from(DocumentChange documentSnapshot) {
		FirestoreDocumentParser firestoreDocumentParser = new FirestoreDocumentParser(documentSnapshot.getDocument());
		return from(firestoreDocumentParser);
	}

	/**
	 * Fills a new trip key by key from either parser. The car name is turned into carId through
	 * CarDao in setCarName, the cost and picture list are assigned directly, and lastModified goes
	 * into the base-class field.
	 */
	private static TripImpl from(RemoteDocumentParser remoteDocumentParser) {
		final TripImpl trip = new TripImpl();

		trip.setCarName(remoteDocumentParser.getString("carName"));
		trip.setCarDistanceUnit(remoteDocumentParser.getDistanceUnit("carDistanceUnit"));
		trip.setStartLocation(remoteDocumentParser.getLocation("startLocation"));
		trip.setEndLocation(remoteDocumentParser.getLocation("endLocation"));
		trip.setStartDate(remoteDocumentParser.getDate("startDate"));
		trip.setEndDate(remoteDocumentParser.getDate("endDate"));
		trip.setAccountingDate(remoteDocumentParser.getDate("accountingDate"));
		trip.setStartOdometerDb(remoteDocumentParser.getDouble("startOdometer"));
		trip.setEndOdometerDb(remoteDocumentParser.getDouble("endOdometer"));
		trip.costAmount = remoteDocumentParser.getAmount("cost");
		trip.setRateDb(remoteDocumentParser.getDouble("rate"));
		trip.setComputerAvgSpeedDb(remoteDocumentParser.getDouble("computerAverageSpeed"));
		trip.setComputerFuelEfficiencyDb(remoteDocumentParser.getDouble("computerFuelEfficiency"));
		trip.setNote(remoteDocumentParser.getString("note"));
		trip.setTripType(remoteDocumentParser.getString("tripType"));
		trip.setTagType(remoteDocumentParser.getString("tagType"));
		trip.setClient(remoteDocumentParser.getString("client"));
		// A document without this key yields false.
		trip.setReimbursed(remoteDocumentParser.getBoolean("isReimbursed", false));
		trip.pictures = remoteDocumentParser.getPictures("pics");
		trip.lastModified = remoteDocumentParser.getTimeStamp("lastModified");

		return trip;
	}

	/**
	 * Realtime Database counterpart of the DocumentChange factory; both end in the same
	 * parser-based routine.
	 */
	public static TripImpl from(DataSnapshot dataSnapshot) {
		FirebaseDataSnapshotParser firebaseDataSnapshotParser = new FirebaseDataSnapshotParser(dataSnapshot);
		return from(firebaseDataSnapshotParser);
	}

	@Override
	public void addPicture(Picture picture) {
		pictures.add(picture);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
    public Date getAccountingDate() {
        return accountingDate;
    }

    @Override
    public String getAccountingDateDB() {
        // Formats only the year and month, matching setAccountingDateDB and the YEAR_MONTH parsing
        // in setAccountingDateUser.
        return DateUtils.formatYearMonthDBDate(accountingDate);
    }

	@Override
	public long getCarId() {
		return carId;
	}

	/**
	 * Resolves the name through the CarDao singleton; toMap relies on this because the remote form
	 * stores the name instead of the id.
	 */
	public String getCarName() {
		return CarDao.getInstance().getCarName(carId);
	}

	/**
	 * Looks the car up in the given adapter and returns null when no car has this carId.
	 */
	@Override
	public String getCarName(MyCarDbAdapter dbAdapter) {
		String carName = null;

		CarVO car = CarDao.getCar(dbAdapter, carId);
		if (car != null) {
			carName = car.getName();
		}

		return carName;
	}

    @Override
    public String getClient() {
        return client;
    }

	@Override
	public double getComputerAvgSpeedDb() {
		return computerAverageSpeedDb;
	}

	@Override
	public String getComputerAvgSpeedUser() {
		return ConverterUtils.getFormattedSpeed(computerAverageSpeedDb, false);
	}

	@Override
	public double getComputerFuelEfficiencyDb() {
		return computerFuelEfficiencyDb;
	}

	@Override
	public String getComputerFuelEfficiencyUser() {
		// The stored efficiency is formatted for display in the car's distance unit.
		return ConverterUtils.getFormattedFuelConsumption(
				computerFuelEfficiencyDb,
				false,
				carDistanceUnit);
	}

    /**
     * Lazily creates an empty Amount so callers never receive null; this changes the field, so a
     * trip's equals and hashCode can differ before and after the first call.
     */
    @Override
    public Amount getCostAmount() {
		if (costAmount == null) {
			costAmount = new Amount();
		}
		return costAmount;
    }

	@Override
	public Date getEndDate() {
		return endDate;
	}

	@Override
	public String getEndDateDB() {
		return DateUtils.formatDBDate(endDate);
	}

	@Override
	public Location getEndLocation() {
		// Same lazy creation as for the start location. toMap reads the fields directly, so it can
		// still pass null locations if these getters were never called.
		if (endLocation == null) {
			endLocation = new LocationImpl();
		}
		return endLocation;
	}

	@Override
	public double getEndOdometerDb() {
		return endOdometerDb;
	}

	@Override
	public String getEndOdometerUser() {
		return ConverterUtils.getFormattedDistance(endOdometerDb, carDistanceUnit, false);
	}

	/**
	 * Returns the end reading converted to the car's unit as a number, while getEndOdometerUser
	 * returns a formatted string.
	 */
	public double getEndOdometerUserNumber() {
	    return ConverterUtils.getUserDistance(endOdometerDb, carDistanceUnit);
    }

	@Override
	public String getNote() {
		return note;
	}

	@Override
	public PictureTypeE getPictureTypeE() {
		return PictureTypeE.TRIP;
	}

	@Override
	public List<Picture> getPictures() {
		// Returns the live list, so changes made by the caller change this trip.
		return pictures;
	}

	@Override
	public double getRateDb() {
		return rateDb;
	}

	@Override
	public String getRateUser() {
		return ConverterUtils.getUserReimbursmentRate(rateDb, carDistanceUnit, false);
	}

	@Override
	public Date getStartDate() {
		return startDate;
	}

	@Override
	public String getStartDateDB() {
		return DateUtils.formatDBDate(startDate);
	}

	@Override
	public String getStartDateUser() {
		return DateUtils.formatUserDate(startDate, DateType.DATETIME);
	}

	@Override
	public Location getStartLocation() {
		if (startLocation == null) {
			startLocation = new LocationImpl();
		}
		return startLocation;
	}

	@Override
	public double getStartOdometerDb() {
		return startOdometerDb;
	}

	@Override
	public String getStartOdometerUser() {
		return ConverterUtils.getFormattedDistance(startOdometerDb, carDistanceUnit, false);
	}

    public double getStartOdometerUserNumber() {
	    return ConverterUtils.getUserDistance(startOdometerDb, carDistanceUnit);
    }

    @Override
    public String getTagType() {
        return tagType;
    }

    @Override
	public String getTripType() {
		return tripType;
	}

    @Override
    public boolean isReimbursed() {
        return isReimbursed;
    }

    public void setAccountingDate(Date accountingDate) {
        this.accountingDate = accountingDate;
    }

    /**
     * Parses the year-month database form, the inverse of getAccountingDateDB.
     */
    public void setAccountingDateDB(String dbDate) {
        this.accountingDate = DateUtils.parseYearMonthDBDate(dbDate);
    }

    public void setAccountingDateUser(String userDate) {
        this.accountingDate = DateUtils.parseUserDate(userDate, DateType.YEAR_MONTH);
    }

	/**
	 * Set this before any User setter; those convert input using the unit current at the time of
	 * the call, and changing it later does not re-convert values already stored.
	 */
	public void setCarDistanceUnit(DistanceUnitE carDistanceUnit) {
		this.carDistanceUnit = carDistanceUnit;
	}

	public void setCarId(long carId) {
		this.carId = carId;
	}

	/**
	 * Nothing stores the name itself: it is mapped to an id through CarDao, and getCarName maps it
	 * back.
	 */
	public void setCarName(String carName) {
		carId = CarDao.getInstance().getCarIdByName(carName);
	}

    public void setClient(String client) {
        this.client = client;
    }

	public void setComputerAvgSpeedDb(double avgSpeedDb) {
		computerAverageSpeedDb = avgSpeedDb;
	}

	/**
	 * Both overloads store the speed through ConverterUtils.storeSpeed; unlike the distance and
	 * efficiency setters, no car unit is passed.
	 */
	public void setComputerAvgSpeedUser(double avgSpeedUser) {
		computerAverageSpeedDb = ConverterUtils.storeSpeed(avgSpeedUser);
	}

	public void setComputerAvgSpeedUser(String avgSpeedUser) {
		computerAverageSpeedDb = ConverterUtils.storeSpeed(avgSpeedUser);
	}

	public void setComputerFuelEfficiencyDb(double fuelEfficiencyDb) {
		computerFuelEfficiencyDb = fuelEfficiencyDb;
	}

	/**
	 * The stored value depends on carDistanceUnit, so the same user number gives different stored
	 * values for different units.
	 */
	public void setComputerFuelEfficiencyUser(double fuelEfficiencyUser) {
		computerFuelEfficiencyDb = ConverterUtils.storeUserFuelEfficiency(
				fuelEfficiencyUser,
				carDistanceUnit);
	}

	public void setComputerFuelEfficiencyUser(String fuelEfficiencyUser) {
		computerFuelEfficiencyDb = ConverterUtils.storeUserFuelEfficiency(
				fuelEfficiencyUser,
				carDistanceUnit);
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setEndDateDB(String endDate) {
		this.endDate = DateUtils.parseDBDate(endDate);
	}

	public void setEndDateUser(String endDate) {
		this.endDate = DateUtils.parseUserDate(endDate, DateType.DATETIME);
	}

	public void setEndLocation(Location endLocation) {
		this.endLocation = endLocation;
	}

	public void setEndOdometerDb(double endOdometerDb) {
		this.endOdometerDb = endOdometerDb;
	}

	/**
	 * Parses the user's text in the car's unit into the stored distance.
	 */
	public void setEndOdometerUser(String endOdometerUser) {
		this.endOdometerDb = ConverterUtils.storeDistance(endOdometerUser, carDistanceUnit);
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setRateDb(double rateDb) {
		this.rateDb = rateDb;
	}

	/**
	 * The rate typed in the user's terms is converted to stored form against the car's unit, the
	 * reverse of getRateUser.
	 */
	public void setRateUser(String rateUser) {
		this.rateDb = ConverterUtils.storeReimbursmentRate(
		        rateUser,
                carDistanceUnit);
	}

	public void setReimbursed(boolean isReimbursed) {
		this.isReimbursed = isReimbursed;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	/**
	 * Parses the full database date form, the inverse of getStartDateDB.
	 */
	public void setStartDateDB(String startDate) {
		this.startDate = DateUtils.parseDBDate(startDate);
	}

	public void setStartDateUser(String startDate) {
		this.startDate = DateUtils.parseUserDate(startDate, DateType.DATETIME);
	}

	public void setStartLocation(Location startLocation) {
		this.startLocation = startLocation;
	}

	public void setStartOdometerDb(double startOdometerDb) {
		this.startOdometerDb = startOdometerDb;
	}

	public void setStartOdometerUser(String startOdometerUser) {
		this.startOdometerDb = ConverterUtils.storeDistance(startOdometerUser, carDistanceUnit);
	}

    public void setTagType(String tagType) {
        this.tagType = tagType;
    }

    public void setTripType(String tripType) {
		this.tripType = tripType;
	}

    /**
     * Compares every field of this class and nothing from the base class. Doubles go through
     * Double.compare, so two NaN values count as equal while 0.0 and -0.0 do not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TripImpl trip = (TripImpl) o;

        if (carId != trip.carId) return false;
        if (Double.compare(trip.endOdometerDb, endOdometerDb) != 0) return false;
        if (isReimbursed != trip.isReimbursed) return false;
        if (Double.compare(trip.rateDb, rateDb) != 0) return false;
        if (Double.compare(trip.startOdometerDb, startOdometerDb) != 0) return false;
        if (carDistanceUnit != trip.carDistanceUnit) return false;
        if (client != null ? !client.equals(trip.client) : trip.client != null) return false;
        if (costAmount != null ? !costAmount.equals(trip.costAmount) : trip.costAmount != null)
            return false;
        if (endDate != null ? !endDate.equals(trip.endDate) : trip.endDate != null) return false;
        if (endLocation != null ? !endLocation.equals(trip.endLocation) : trip.endLocation != null)
            return false;
        if (note != null ? !note.equals(trip.note) : trip.note != null) return false;
        if (startDate != null ? !startDate.equals(trip.startDate) : trip.startDate != null)
            return false;
        if (startLocation != null ? !startLocation.equals(trip.startLocation) : trip.startLocation != null)
            return false;
        if (tagType != null ? !tagType.equals(trip.tagType) : trip.tagType != null) return false;
        if (tripType != null ? !tripType.equals(trip.tripType) : trip.tripType != null) return false;
        if (accountingDate != null ? !accountingDate.equals(trip.accountingDate) : trip.accountingDate != null) return false;
        if (Double.compare(trip.computerAverageSpeedDb, computerAverageSpeedDb) != 0) return false;
        if (Double.compare(trip.computerFuelEfficiencyDb, computerFuelEfficiencyDb) != 0) return false;
        return pictures != null ? pictures.equals(trip.pictures) : trip.pictures == null;

    }

    /**
     * Mixes the same fields as equals with the usual multiply-by-31 chain, so trips that are equal
     * always produce the same hash.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = carDistanceUnit != null ? carDistanceUnit.hashCode() : 0;
        result = 31 * result + (startLocation != null ? startLocation.hashCode() : 0);
        result = 31 * result + (endLocation != null ? endLocation.hashCode() : 0);
        // Folds the 64-bit id into 32 bits by XOR-ing its upper half into its lower half; the
        // doubles below use the same folding on their doubleToLongBits form, which agrees with
        // Double.compare in equals.
        result = 31 * result + (int) (carId ^ (carId >>> 32));
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (endDate != null ? endDate.hashCode() : 0);
        result = 31 * result + (tripType != null ? tripType.hashCode() : 0);
        result = 31 * result + (tagType != null ? tagType.hashCode() : 0);
        temp = Double.doubleToLongBits(startOdometerDb);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(endOdometerDb);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (client != null ? client.hashCode() : 0);
        result = 31 * result + (costAmount != null ? costAmount.hashCode() : 0);
        temp = Double.doubleToLongBits(rateDb);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (isReimbursed ? 1 : 0);
        result = 31 * result + (accountingDate != null ? accountingDate.hashCode() : 0);
        temp = Double.doubleToLongBits(computerAverageSpeedDb);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(computerFuelEfficiencyDb);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        result = 31 * result + (pictures != null ? pictures.hashCode() : 0);
        return result;
    }

    @Override
    public Map<String, Object> toMap() {
	    RemoteVoMap remoteVoMap = new RemoteVoMap();

		remoteVoMap.setString("carName", getCarName());
		remoteVoMap.setLocation("startLocation", startLocation);
		remoteVoMap.setLocation("endLocation", endLocation);
		remoteVoMap.setDate("startDate", startDate);
		remoteVoMap.setDate("endDate", endDate);
		remoteVoMap.setDate("accountingDate", accountingDate);
		remoteVoMap.setDouble("startOdometer", startOdometerDb);
		remoteVoMap.setDouble("endOdometer", endOdometerDb);
		remoteVoMap.setAmount("cost", costAmount);
		remoteVoMap.setDouble("rate", rateDb);
		remoteVoMap.setDouble("computerAverageSpeed", computerAverageSpeedDb);
		remoteVoMap.setDouble("computerFuelEfficiency", computerFuelEfficiencyDb);
		remoteVoMap.setString("note", note);
		remoteVoMap.setString("tripType", tripType);
		remoteVoMap.setString("tagType", tagType);
		remoteVoMap.setString("client", client);
		// The extra false is handed along with the flag, just as the parser is given a default of
		// false for a missing key.
		remoteVoMap.setBoolean("isReimbursed", isReimbursed, false);
		remoteVoMap.setPictures("pics", pictures);
		remoteVoMap.setTimeStamp("lastModified");

		return remoteVoMap.getMap();
    }

    @Override
	public void writeToParcel(Parcel parcel, int flags) {
		super.writeToParcel(parcel, flags);

		parcel.writeParcelable(startLocation, flags);
		parcel.writeParcelable(endLocation, flags);
		parcel.writeLong(carId);
		parcel.writeString(note);
		parcel.writeLong(startDate != null ? startDate.getTime() : 0);
		parcel.writeLong(endDate != null ? endDate.getTime() : 0);
		parcel.writeString(tripType);
		parcel.writeString(tagType);
		parcel.writeDouble(startOdometerDb);
		parcel.writeDouble(endOdometerDb);
		parcel.writeInt(carDistanceUnit.getValue());
		parcel.writeString(client);
		// Uses the getter so a null cost is replaced by an empty Amount before writing.
		parcel.writeParcelable(getCostAmount(), flags);
		parcel.writeDouble(rateDb);
		// A one-element array mirrors the array read in the Parcel constructor.
		parcel.writeBooleanArray(new boolean[]{ isReimbursed });
		parcel.writeLong(accountingDate != null ? accountingDate.getTime() : 0);
		parcel.writeDouble(computerFuelEfficiencyDb);
		parcel.writeDouble(computerAverageSpeedDb);
		// Pictures are written as a typed array, which the constructor reads back with
		// PictureImpl.CREATOR.
		parcel.writeTypedArray(
				pictures != null ?
						pictures.toArray(new Picture[pictures.size()]) : null,
				flags);
	}

}
