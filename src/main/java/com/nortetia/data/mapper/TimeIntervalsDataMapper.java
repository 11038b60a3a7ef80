/*
 * Formats the calendar's instant as yyyy-MM-dd-HH-mm-ss in the default time zone; the calendar's
 * own zone is dropped by getTime.
 */
package com.nortetia.data.mapper;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class TimeIntervalsDataMapper {

    //Всегда используем полные даты - формат yyyy-MM-dd-HH-mm-ss

    public static String getStringTimeIntervalFromCalendar(GregorianCalendar calendar){
        return new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(calendar.getTime());
    }
}
