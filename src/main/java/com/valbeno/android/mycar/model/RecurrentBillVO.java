/*
 * Implements a recurring bill. The schedule is a start date, a last-issued date and a frequency
 * made of a unit (`eventFreqType`) and a count (`eventFreqValue`). `getNextBillDate` derives the
 * due date from these, and `createBill` stamps that date onto a new `BillVO` carrying the
 * template's car, type, cost, note and payment method. It can be seeded from an existing bill, and
 * dates convert to and from database and user strings through `DateUtils`.
 */
package com.valbeno.android.mycar.model;

import com.valbeno.android.mycar.db.MyCarDbAdapter;
import com.valbeno.android.mycar.db.dao.CarDao;
import com.valbeno.android.mycar.rate.Amount;
import com.valbeno.android.utils.DateType;
import com.valbeno.android.utils.DateUtils;

import java.util.Date;

public class RecurrentBillVO implements RecurrentBill {

    /**
     * The user-format date type used when formatting and parsing the start date.
     */
    public static final DateType BILL_ITEM_DATE_TYPE = DateType.DATETIME;

    private long id;
    private String eventCode;
    private String note;
    /**
     * Defaults to months; `eventFreqValue` defaults to 0, which would schedule the next bill on
     * the last date itself.
     */
    private TimeFrequencyType eventFreqType = TimeFrequencyType.MONTHS;
    private int eventFreqValue;
    /**
     * New templates start enabled; `equals` and `hashCode` include this flag.
     */
    private boolean isEnabled = true;
    private long billTypeId;
    private long carId;
    private Date startDate;
    private Date lastDate;
    private Amount costAmount;
    private String paymentMethod;

    public RecurrentBillVO() {}

    /**
     * Start and last date are both the bill's date, so the first `getNextBillDate` is one period
     * after it. `eventCode` is not copied and stays null until set or initialised.
     */
    public RecurrentBillVO(BillVO bill) {
        this.note = bill.getNote();
        this.billTypeId = bill.getBillTypeId();
        this.carId = bill.getCarId();
        this.startDate = bill.getDate();
        this.lastDate = bill.getDate();
        this.costAmount = bill.getCostAmount();
        this.paymentMethod = bill.getPaymentMethod();
        this.eventFreqType = bill.getEventFreqType();
        this.eventFreqValue = bill.getEventFreqValue();
    }

    @Override
    public BillVO createBill() {
        final BillVO billVO = new BillVO();
        billVO.setEventCode(this.eventCode);
        billVO.setNote(this.note);
        billVO.setBillTypeId(this.billTypeId);
        billVO.setCarId(this.carId);
        billVO.setCostAmount(this.costAmount);
        billVO.setPaymentMethod(this.paymentMethod);
        billVO.setDate(getNextBillDate());
        billVO.setRecurrent(true);
        billVO.setEventFreqType(this.eventFreqType);
        billVO.setEventFreqValue(this.eventFreqValue);

        return billVO;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecurrentBillVO that = (RecurrentBillVO) o;

        // Compares every field except `id`, so two stored templates with equal content are equal.
        if (isEnabled != that.isEnabled) return false;
        if (billTypeId != that.billTypeId) return false;
        if (carId != that.carId) return false;
        if (eventFreqValue != that.eventFreqValue) return false;
        if (eventCode != null ? !eventCode.equals(that.eventCode) : that.eventCode != null)
            return false;
        if (note != null ? !note.equals(that.note) : that.note != null) return false;
        if (startDate != null ? !startDate.equals(that.startDate) : that.startDate != null)
            return false;
        if (lastDate != null ? !lastDate.equals(that.lastDate) : that.lastDate != null)
            return false;
        if (costAmount != null ? !costAmount.equals(that.costAmount) : that.costAmount != null)
            return false;
        if (paymentMethod != null ? !paymentMethod.equals(that.paymentMethod) : that.paymentMethod != null)
            return false;
        return eventFreqType == that.eventFreqType;

    }

    @Override
    public long getBillTypeId() {
        return billTypeId;
    }

    @Override
    public long getCarId() {
        return carId;
    }

    public String getCarName(MyCarDbAdapter dbAdapter) {
        CarVO car = CarDao.getCar(dbAdapter, carId);
        if (car != null) {
            return car.getName();
        }
        return null;
    }

    @Override
    public Amount getCostAmount() {
        if (costAmount == null) {
            costAmount = new Amount();
        }
        return costAmount;
    }

    @Override
    public String getEventCode() {
        return eventCode;
    }

    @Override
    public TimeFrequencyType getEventFreqType() {
        return eventFreqType;
    }

    @Override
    public int getEventFreqValue() {
        return eventFreqValue;
    }

    @Override
    public long getId() {
        return id;
    }

    public Date getLastDate() {
        return lastDate;
    }

    @Override
    public String getLastDateDb() {
        return DateUtils.formatDBDate(lastDate);
    }

    @Override
    public Date getNextBillDate() {
        // Without a last date, the start date is returned unchanged, possibly null. Otherwise
        // `eventFreqValue` is added to `lastDate` by the `DateUtils` helper for the unit; for
        // example, MONTHS with value 3 calls `addMonths(lastDate, 3)`.
        Date date = startDate;
        if (lastDate != null) {
            if (TimeFrequencyType.DAYS.equals(eventFreqType)) {
                date = DateUtils.addDays(lastDate, eventFreqValue);
            } else if (TimeFrequencyType.MONTHS.equals(eventFreqType)) {
                date = DateUtils.addMonths(lastDate, eventFreqValue);
            } else if (TimeFrequencyType.YEARS.equals(eventFreqType)) {
                date = DateUtils.addYears(lastDate, eventFreqValue);
            } else {
                date = lastDate;
            }
        }
        return date;
    }

    @Override
    public String getNote() {
        return note;
    }

    @Override
    public String getPaymentMethod() {
        return paymentMethod;
    }

    public Date getStartDate() {
        return startDate;
    }

    @Override
    public String getStartDateDb() {
        return DateUtils.formatDBDate(startDate);
    }

    public String getStartDateUser() {
        return DateUtils.formatUserDate(startDate, BILL_ITEM_DATE_TYPE);
    }

    @Override
    public int hashCode() {
        // Covers the same fields as `equals`; longs are folded by xoring their high and low
        // halves.
        int result = (isEnabled ? 1 : 0);
        result = 31 * result + (eventCode != null ? eventCode.hashCode() : 0);
        result = 31 * result + (note != null ? note.hashCode() : 0);
        result = 31 * result + (int) (billTypeId ^ (billTypeId >>> 32));
        result = 31 * result + (int) (carId ^ (carId >>> 32));
        result = 31 * result + (startDate != null ? startDate.hashCode() : 0);
        result = 31 * result + (lastDate != null ? lastDate.hashCode() : 0);
        result = 31 * result + (costAmount != null ? costAmount.hashCode() : 0);
        result = 31 * result + (paymentMethod != null ? paymentMethod.hashCode() : 0);
        result = 31 * result + (eventFreqType != null ? eventFreqType.hashCode() : 0);
        result = 31 * result + eventFreqValue;
        return result;
    }

    @Override
    public void initEventCode() {
        // The long from `Math.round` is cast to int, which keeps only its low 32 bits and may turn
        // negative. The remainder then lies between -99999999 and 99999999, so the string can
        // start with a minus sign.
        eventCode = Long.toString((int) Math.round(System.nanoTime() * Math.random() * 10) % 100000000);
    }

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    public void setBillTypeId(long billTypeId) {
        this.billTypeId = billTypeId;
    }

    public void setCarId(long carId) {
        this.carId = carId;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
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

    public void setId(long id) {
        this.id = id;
    }

    @Override
    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public void setStartDateDb(String startDate) {
        this.startDate = DateUtils.parseDBDate(startDate);
    }

    public void setStartDateUser(String startDate) {
        this.startDate = DateUtils.parseUserDate(startDate, BILL_ITEM_DATE_TYPE);
    }

}
