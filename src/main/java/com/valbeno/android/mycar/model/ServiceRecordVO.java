/*
 * Holds one service done on a car: its date, odometer reading, cost, the service categories as
 * local ids, payment method, garage, note and pictures. The static from methods wrap a Firebase
 * snapshot or a Firestore document change in a parser, read the fields, and turn the car name and
 * category names into local ids. toMap writes the same data back with names in place of ids.
 * Display and input of the odometer depend on carDistanceUnit, so it must be set before the User
 * getters and setters are used.
 */
package com.valbeno.android.mycar.model;

import android.util.Log;

import com.valbeno.android.mycar.activity.app.MyCarsApplication;
import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.db.dao.ServicesDao;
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
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ServiceRecordVO extends AbstractRemoteVO implements PictureHolder {

    private static final String TAG = "ServiceRecordVO";

    private long carId;

    /**
     * Neither stored remotely nor compared in equals; used only to convert odometerDb to and from
     * the user's unit.
     */
    private DistanceUnitE carDistanceUnit = DistanceUnitE.DEFAULT;

    private Date date;

    /**
     * Odometer in stored units, written raw under the remote odometer key.
     */
    private double odometerDb;

    private Amount costAmount;

    /**
     * Local category ids in order; null when no categories were read, which equals and hashCode
     * treat differently from an empty list.
     */
    private List<Long> serviceIds;

    private String paymentMethod;

    private String garage;

    private String note;

    /**
     * Starts as an empty list so addPicture works on a new record; from replaces it with whatever
     * the parser returns.
     */
    private List<Picture> pictures = new ArrayList<>();

    /**
     * Reads the plain fields first and opens a database adapter only when category names are
     * present, to turn them into ids.
     */
    public static RemoteVO from(RemoteDocumentParser documentParser) {
        final ServiceRecordVO s = new ServiceRecordVO();

        // Resolves the car by name through the CarDao singleton; see setCarName.
        s.setCarName(documentParser.getString("carName"));
        s.odometerDb = documentParser.getDouble("odometer");
        s.date = documentParser.getDate("date");
        s.costAmount = documentParser.getAmount("costAmount");
        s.paymentMethod = documentParser.getString("paymentMethod");
        s.garage = documentParser.getString("garage");
        s.note = documentParser.getString("note");
        s.pictures = documentParser.getPictures("pics");
        s.lastModified = documentParser.getTimeStamp("lastModified");

        // With no categories, or an empty list, serviceIds stays null.
        List<String> categoryName = documentParser.getStringList("categories");
        if (categoryName != null && !categoryName.isEmpty()) {
            s.serviceIds = new ArrayList<>();
            final MyCarDbAdapter dbAdapter = MyCarsApplication.getNewCarDbAdapter();
            try {
                dbAdapter.open();
                for (String name : categoryName) {
                    // Names with no local category are skipped rather than created as
                    // getCreateServiceCategory would, so two names can yield a single id.
                    ServiceCategoryVO cat = ServicesDao.getServiceCategoryByName(dbAdapter, name);
                    if (cat != null) {
                        s.serviceIds.add(cat.getId());
                    }
                }
            } finally {
                dbAdapter.close();
            }
        }
        return s;
    }

    public static RemoteVO from(DataSnapshot dataSnapshot) {
        return from(new FirebaseDataSnapshotParser(dataSnapshot));
    }

    public static RemoteVO from(DocumentChange document) {
        return from(new FirestoreDocumentParser(document.getDocument()));
    }

    /**
     * Returns the category found by name, or a new one handed to ServicesDao.createServiceCategory
     * when the lookup gives null or a category with id 0. The adapter must already be open and is
     * not closed here.
     */
    public static ServiceCategoryVO getCreateServiceCategory(MyCarDbAdapter dbAdapter, String categoryName) {
        ServiceCategoryVO cat = ServicesDao.getServiceCategoryByName(dbAdapter, categoryName);
        if (cat == null || cat.getId() == 0) {
            //If null or un-persisted, create the category
            cat = new ServiceCategoryVO();
            cat.setName(categoryName);
            ServicesDao.createServiceCategory(dbAdapter, cat);
        }
        return cat;
    }

    @Override
    public void addPicture(Picture picture) {
        pictures.add(picture);
    }

    /**
     * Compares the fields declared here except carDistanceUnit and superclass fields; lists
     * compare in order, so serviceIds [1, 2] and [2, 1] differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        ServiceRecordVO other = (ServiceRecordVO) obj;
        if (carId != other.carId) {
            return false;
        }
        if (costAmount == null) {
            if (other.costAmount != null) {
                return false;
            }
        } else if (!costAmount.equals(other.costAmount)) {
            return false;
        }
        if (date == null) {
            if (other.date != null) {
                return false;
            }
        } else if (!date.equals(other.date)) {
            return false;
        }
        if (Double.doubleToLongBits(odometerDb) != Double.doubleToLongBits(other.odometerDb)) {
            return false;
        }
        // For garage, note and paymentMethod, any two values that StringUtils.isEmpty accepts
        // count as the same, even when one is null and the other is not.
        if (StringUtils.isEmpty(garage)) {
            if (!StringUtils.isEmpty(other.garage)) {
                return false;
            }
        } else if (!garage.equals(other.garage)) {
            return false;
        }
        if (StringUtils.isEmpty(note)) {
            if (!StringUtils.isEmpty(other.note)) {
                return false;
            }
        } else if (!note.equals(other.note)) {
            return false;
        }
        if (StringUtils.isEmpty(paymentMethod)) {
            if (!StringUtils.isEmpty(other.paymentMethod)) {
                return false;
            }
        } else if (!paymentMethod.equals(other.paymentMethod)) {
            return false;
        }
        if (serviceIds == null) {
            if (other.serviceIds != null) {
                return false;
            }
        } else if (!serviceIds.equals(other.serviceIds)) {
            return false;
        }
        if (pictures != null ? !pictures.equals(other.pictures) : other.pictures != null) {
            return false;
        }
        return true;
    }

    public long getCarId() {
        return carId;
    }

    /**
     * Looks the name up through the CarDao singleton on every call; nothing is cached.
     */
    public String getCarName() {
        return CarDao.getInstance().getCarName(carId);
    }

    /**
     * Variant for callers holding an open adapter; logs and returns null when carId matches no
     * car.
     */
    public String getCarName(MyCarDbAdapter dbAdapter) {
        CarVO car = CarDao.getCar(dbAdapter, carId);
        if (car != null) {
            return car.getName();
        } else {
            Log.e(TAG, "Service with no car assigned");
            return null;
        }
    }

    /**
     * Creates an empty Amount on first access so callers never get null; toMap reads the field
     * directly and may still send null.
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

    public String getDateUser() {
        return DateUtils.formatUserDate(date, DateType.DATETIME);
    }

    public String getGarage() {
        return garage;
    }

    public String getNote() {
        return note;
    }

    public double getOdometerDb() {
        return odometerDb;
    }

    /**
     * Converts with carDistanceUnit, which stays DEFAULT until setCarDistanceUnit is called.
     */
    public String getOdometerUser() {
        return ConverterUtils.getFormattedDistance(odometerDb, carDistanceUnit, false);
    }

    /**
     * Same conversion as getOdometerUser, returned as a number instead of formatted text.
     */
    public double getOdometerUserNumber() {
        return ConverterUtils.getUserDistance(odometerDb, carDistanceUnit);
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    @Override
    public PictureTypeE getPictureTypeE() {
        return PictureTypeE.SERVICE;
    }

    @Override
    public List<Picture> getPictures() {
        return pictures;
    }

    public List<Long> getServiceIds() {
        return serviceIds;
    }

    /**
     * Return the names of the service categories whose ids are contained in serviceIds.
     *
     * @param dbAdapter The database adapter.
     * @return List of service name strings, may be empty, never null
     */
    public List<String> getServiceNames(MyCarDbAdapter dbAdapter) {
        final List<String> categories = new ArrayList<>();
        if (serviceIds != null) {
            for (Long id : serviceIds) {
               // One entry per id, in serviceIds order, so positions line up with the ids.
               categories.add(ServicesDao.getServiceCategoryName(dbAdapter, id));
            }
        }
        return categories;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (carId ^ (carId >>> 32));
        result = prime * result + ((costAmount == null) ? 0 : costAmount.hashCode());
        result = prime * result + ((date == null) ? 0 : date.hashCode());
        long temp;
        temp = Double.doubleToLongBits(odometerDb);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        result = prime * result + ((garage == null) ? 0 : garage.hashCode());
        result = prime * result + ((note == null) ? 0 : note.hashCode());
        result = prime * result + ((serviceIds == null) ? 0 : serviceIds.hashCode());
        result = prime * result + ((paymentMethod == null) ? 0 : paymentMethod.hashCode());
        result = prime * result + ((pictures == null) ? 0 : pictures.hashCode());
        return result;
    }

    public void setCarDistanceUnit(DistanceUnitE carDistanceUnit) {
        this.carDistanceUnit = carDistanceUnit;
    }

    public void setCarId(long id) {
        this.carId = id;
    }

    /**
     * Always overwrites carId with the result of the singleton lookup, unlike the adapter variant
     * below, which leaves carId unchanged when no car matches.
     */
    public void setCarName(String carName) {
        this.carId = CarDao.getInstance().getCarIdByName(carName);
    }

    /**
     * @param carName   The carName.
     * @param dbAdapter The database adapter.
     */
    public void setCarName(String carName, MyCarDbAdapter dbAdapter) {
        CarVO car = CarDao.getCarByName(dbAdapter, carName);
        if (car != null) {
            this.carId = car.getId();
        }
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setGarage(String garage) {
        this.garage = garage;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setOdometerDb(double odometerDb) {
        this.odometerDb = odometerDb;
    }

    /**
     * Parses with the current carDistanceUnit, so set the unit first or the text is read in the
     * default unit.
     */
    public void setOdometerUser(String odometer) {
        this.odometerDb = ConverterUtils.storeDistance(odometer, carDistanceUnit);
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    /**
     * @param serviceIds List of service ids, may be null.
     */
    public void setServiceIds(List<Long> serviceIds) {
        this.serviceIds = serviceIds;
    }

    /**
     * Parses with the same DATETIME type that getDateUser uses to format.
     */
    public void setUserDate(String date) {
        this.date = DateUtils.parseUserDate(date, DateType.DATETIME);
    }

    /**
     * Writes the record with the car and categories as names; a fresh adapter is opened only for
     * the category lookup and closed in finally.
     */
    @Override
    public Map<String, Object> toMap() {
        final RemoteVoMap vo = new RemoteVoMap();

        vo.setString("carName", getCarName());
        vo.setDouble("odometer", odometerDb);
        vo.setDate("date", getDate());
        // Uses the field, not getCostAmount, so an unset cost is passed as null.
        vo.setAmount("costAmount", costAmount);
        vo.setString("paymentMethod", paymentMethod);
        vo.setString("garage", garage);
        vo.setString("note", note);
        vo.setPictures("pics", pictures);
        vo.setTimeStamp("lastModified");

        final MyCarDbAdapter dbAdapter = MyCarsApplication.getNewCarDbAdapter();
        try {
            dbAdapter.open();
            final List<String> categoryNames = getServiceNames(dbAdapter);
            vo.setList("categories", categoryNames);
        } finally {
            dbAdapter.close();
        }

        return vo.getMap();
    }
}
