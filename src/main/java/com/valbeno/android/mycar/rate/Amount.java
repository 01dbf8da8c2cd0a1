/*
 * Holds one money value in a position currency, together with its conversion rate and the value in
 * the default currency, and moves it between the Firebase Realtime Database, Firestore, Android
 * parcels and plain maps. Zero (or null for the currency) means "not set" throughout. The getters
 * fill such gaps lazily: a missing currency comes from preferences, a missing rate becomes 1.0, a
 * missing position value is asked of an attached ValueCalculator, and a missing default-currency
 * value is derived as position value times rate. Because those getters write back into the fields,
 * reading an instance can change what isEmpty, equals, hashCode and toMap later see.
 */
package com.valbeno.android.mycar.rate;

import android.os.Parcel;
import android.os.Parcelable;

import com.valbeno.android.mycar.application.PreferencesHelper;
import com.valbeno.android.mycar.db.remote.RemoteVoMap;
import com.valbeno.android.mycar.db.remote.firebase.FirebaseDataSnapshotParser;
import com.valbeno.android.utils.ConverterUtils;
import com.valbeno.android.utils.FieldType;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.PropertyName;

import java.util.Map;

public class Amount implements Parcelable {

    private String currency;
    private double rateDefault;
    private double valueDefCurrency;
    private double valuePosCurrency;

    /**
     * Supplies the position value on demand while valuePosCurrency is zero; it is not parcelled,
     * mapped, compared or hashed, so instances rebuilt from a parcel or snapshot have none.
     */
    private ValueCalculator valueCalculator;

    public static final double DEFAULT_FX_RATE = 1.0d;

    public Amount() {
    }

    public Amount(ValueCalculator calculator) {
        this.valueCalculator = calculator;
    }

    /**
     * Reads the four fields from the child node named key and, unlike the Firestore variant,
     * returns an instance even when that child is absent.
     */
    public static Amount from(DataSnapshot data, String key) {
        FirebaseDataSnapshotParser parser = new FirebaseDataSnapshotParser(data.child(key));
        Amount amount = new Amount();
        amount.currency = parser.getString("currency");
        amount.valuePosCurrency = parser.getDouble("valuePosCurrency");
        amount.valueDefCurrency = parser.getDouble("valueDefCurrency");
        amount.rateDefault = parser.getDouble("rateDefault");
        return amount;
    }

    public static Amount from(DocumentSnapshot data, String key) {
        // Firestore hands nested objects back as maps; a missing key gives null here and so a null
        // Amount.
        Map<String, Object> amountMap = (Map<String, Object>) data.get(key);
        if (amountMap == null) {
            return null;
        }
        Amount amount = new Amount();
        amount.currency = (String) amountMap.get("currency");
        // Each numeric entry must be present and hold a Double, because the cast result is unboxed
        // straight into a primitive field.
        amount.valuePosCurrency = (Double) amountMap.get("valuePosCurrency");
        amount.valueDefCurrency = (Double) amountMap.get("valueDefCurrency");
        amount.rateDefault = (Double) amountMap.get("rateDefault");
        return amount;
    }

    /**
     * Reads in exactly the order writeToParcel writes (currency, position value, default value,
     * rate); changing one side alone would scramble the values.
     */
    private Amount(Parcel in) {
        this.currency = in.readString();
        this.valuePosCurrency = in.readDouble();
        this.valueDefCurrency = in.readDouble();
        this.rateDefault = in.readDouble();
    }

    public static final Parcelable.Creator<Amount> CREATOR = new Parcelable.Creator<Amount>() {
        @Override
        public Amount createFromParcel(Parcel in) {
            return new Amount(in);
        }

        @Override
        public Amount[] newArray(int size) {
            return new Amount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(currency);
        dest.writeDouble(valuePosCurrency);
        dest.writeDouble(valueDefCurrency);
        dest.writeDouble(rateDefault);
    }

    public String getCurrency() {
        // The preference default is stored in the field, so afterwards isEmpty is false and toMap
        // carries this currency.
        if (currency == null) {
            currency = PreferencesHelper.getInstance().getHolder().getDefaultCurrency();
        }
        return currency;
    }

    @Exclude
    public boolean isAmountSet() {
        return 0.0d != valuePosCurrency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getRateDefault() {
        // Reading an unset rate pins the field to 1.0, which later equals, hashCode and toMap also
        // see.
        if (0.0d == rateDefault) {
            rateDefault = DEFAULT_FX_RATE;
        }
        return rateDefault;
    }

    @Exclude
    public void setRateDefault(String text) {
        rateDefault = ConverterUtils.parseFieldType(text, FieldType.POSITION_CURRENCY_RATE);
    }

    public void setRateDefault(double rate) {
        this.rateDefault = rate;
    }

    @PropertyName("valueDefCurrency")
    public double getValueDefCurrencyNumber() {
        if (0.0d == valueDefCurrency) {
            // Uses rateDefault directly, so 1.0 is applied without being stored. Example: position
            // value 50 with rate 0 gives 50 * 1.0 = 50, and with rate 1.2 gives 60. The result is
            // cached, so a later rate change has no effect until this field is zero again.
            valueDefCurrency = getValuePosCurrencyNumber() * (0.0d == rateDefault ? DEFAULT_FX_RATE : rateDefault);
        }
        return valueDefCurrency;
    }

    @Exclude
    public void setValueDefCurrency(String text) {
        valueDefCurrency = ConverterUtils.parseFieldType(text, FieldType.COST_DEFAULT_CURRENCY);
    }

    @PropertyName("valueDefCurrency")
    public void setValueDefCurrency(double amount) {
        this.valueDefCurrency = amount;
    }

    @PropertyName("valuePosCurrency")
    public double getValuePosCurrencyNumber() {
        // if not set, then use the linked valueCalculator
        if (0.0d == valuePosCurrency) {
            if (valueCalculator != null) {
                // A nonzero result is stored, so the calculator is asked once; a zero result
                // leaves the field unset and it is asked again on the next read.
                valuePosCurrency = valueCalculator.getCalculatedAmount();
            }
        }

        return valuePosCurrency;
    }

    @Exclude
    public String getValuePosCurrencyUser() {
        return ConverterUtils.formatFieldType(getValuePosCurrencyNumber(), FieldType.COST_DEFAULT_CURRENCY);
    }

    @PropertyName("valuePosCurrency")
    public void setValuePosCurrency(double amount) {
        this.valuePosCurrency = amount;
    }

    @Exclude
    public void setValuePosCurrency(String text) {
        valuePosCurrency = ConverterUtils.parseFieldType(text, FieldType.COST_POSITION_CURRENCY);
    }

    @Exclude
    public boolean isEmpty() {
        // True only for a new or reset instance; calling the defaulting getters first makes it
        // false.
        return 0.0d == valuePosCurrency &&
                valueDefCurrency == 0.0d &&
                rateDefault == 0.0d &&
                currency == null;
    }

    /**
     * Leaves valueCalculator attached, so the next position-value read recalculates from it.
     */
    public void reset() {
        this.currency = null;
        this.valuePosCurrency = 0.0d;
        this.rateDefault = 0.0d;
        this.valueDefCurrency = 0.0d;
    }

    /**
     * Lets an owner supply the position value when none has been stored or loaded.
     */
    public interface ValueCalculator {
        double getCalculatedAmount();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes the raw fields rather than the defaulting getters, matching the fields equals
        // compares.
        result = prime * result + ((currency == null) ? 0 : currency.hashCode());
        long temp;
        temp = Double.doubleToLongBits(rateDefault);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(valueDefCurrency);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(valuePosCurrency);
        result = prime * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return 0.0d == valuePosCurrency;
        if (getClass() != obj.getClass())
            return false;
        Amount other = (Amount) obj;
        if (currency == null) {
            if (other.currency != null)
                return false;
        } else if (!currency.equals(other.currency))
            return false;
        // Comparing bit patterns makes NaN equal to NaN but 0.0 unequal to -0.0, in line with the
        // hash.
        if (Double.doubleToLongBits(rateDefault) != Double.doubleToLongBits(other.rateDefault))
            return false;
        if (Double.doubleToLongBits(valueDefCurrency) != Double.doubleToLongBits(other.valueDefCurrency))
            return false;
        if (Double.doubleToLongBits(valuePosCurrency) != Double.doubleToLongBits(other.valuePosCurrency))
            return false;
        return true;
    }

    public Map<String, Object> toMap() {
        // Writes the raw fields under the same keys both from methods read, so defaults appear
        // only if a getter has already stored them.
        RemoteVoMap data = new RemoteVoMap();
        data.setString("currency", currency);
        data.setDouble("valuePosCurrency", valuePosCurrency);
        data.setDouble("valueDefCurrency", valueDefCurrency);
        data.setDouble("rateDefault", rateDefault);
        return data.getMap();
    }
}
