/*
 * Builds a new ReminderVO with defaults: a first frequency of 6 months starting at the start of
 * today, a second-frequency distance given as the string "10000", and reminder type SERVICE.
 */
package com.valbeno.android.mycar.model.factory;

import com.valbeno.android.mycar.model.ReminderType;
import com.valbeno.android.mycar.model.ReminderVO;
import com.valbeno.android.mycar.model.TimeFrequencyType;
import com.valbeno.android.utils.DateUtils;

public class ReminderVOFactory {

    public static ReminderVO create() {
        ReminderVO vo = new ReminderVO();
        vo.setFreq1StartDate(DateUtils.getTodayStartOfDay());
        vo.setFreq1Value(6);
        vo.setFreq1Type(TimeFrequencyType.MONTHS);
        vo.setFreq2DistanceUser("10000");
        vo.setReminderType(ReminderType.SERVICE);
        return vo;
    }

}
