/*
 * Checked exception that can carry a list of integer day values, set only by the list constructor
 * and read back through getDays.
 */
package com.nortetia.domain.exception.settings;

import java.util.ArrayList;

public class ScheduleExcessLimitIntervalsException extends Exception {
    // === поля ====================================================================================================== //
    private ArrayList<Integer> days;

    // === конструкторы ============================================================================================== //
    public ScheduleExcessLimitIntervalsException(ArrayList<Integer> days) {
        // This constructor leaves the message null, while the other three leave days null, so
        // callers of getDays must handle null.
        this.days = days;
    }

    public ScheduleExcessLimitIntervalsException(String message) {
        super(message);
    }

    public ScheduleExcessLimitIntervalsException(String message, Throwable cause) {
        super(message, cause);
    }

    public ScheduleExcessLimitIntervalsException(Throwable cause) {
        super(cause);
    }

    // === публичные методы ========================================================================================== //

    public ArrayList<Integer> getDays() {
        // Hands back the stored list itself, not a copy.
        return days;
    }
}
