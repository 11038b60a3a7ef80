package com.nortetia.data.tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class ToolsDateTime {

    /**
     * Convert Raw offset from Time Zone object to UTC Time Zone ID format
     *
     * Returned ID consists from:
     * UTC +h:mm - positive time offset from UTC
     * UTC - offset is zero from UTC
     * UTC -h:mm - negative time offset from UTC
     *
     * Example: UTC +13:00, UTC, UTC -9:30
     *
     * @param rawOffset, Time Zone Raw offset in milliseconds
     */
    public static String rawOffsetToTimeZoneID(int rawOffset) throws Exception {

        // Calculate hh:mm
        Date date = new Date(Math.abs(rawOffset));

        // A UTC calendar reads the absolute offset as a plain hour and minute, with no local zone
        // shift. For example, -34200000 ms becomes 9 h 30 min.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(date);
        System.out.println(calendar.get(Calendar.HOUR_OF_DAY));

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");

        // A zero offset gives just "UTC". Otherwise the sign comes from rawOffset and the hours
        // are not zero-padded. For example, -34200000 gives "UTC -9:30".
        return rawOffset != 0
                        ? String.format("UTC %s%d:%02d", rawOffset > 0 ? "+" : "-", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE))
                        : String.format("UTC");
    }
}
