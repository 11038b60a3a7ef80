/*
 * Turns a dash-separated timestamp string into a GregorianCalendar.
 */
package presentation.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class CalendarCreator {

    public static GregorianCalendar getCalendar(String dateTime){
        try {
            GregorianCalendar calendar = new GregorianCalendar();
            // The pattern is year-month-day-hour-minute-second joined by dashes, parsed in the
            // default time zone and locale.
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").parse(dateTime));
            return calendar;
        } catch (ParseException e) {
            // Unparseable input yields null, so callers must check the result.
            e.printStackTrace();
            return null;
        }
    }
}
