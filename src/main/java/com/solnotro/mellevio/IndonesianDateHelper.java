/*
 * Turns Calendar month and weekday constants into Indonesian names, and builds a full date string
 * from the Calendar given at construction.
 */
package com.solnotro.mellevio;

import java.util.Calendar;

public class IndonesianDateHelper {
    /**
     * The caller's Calendar itself, read each time getFullIndonesianDateStr runs, so later changes
     * to it show up.
     */
    private Calendar cal;

    public IndonesianDateHelper(Calendar c) {
        this.cal = c;
    }

    /**
     * Expects a zero-based Calendar.MONTH value, where JANUARY is 0; anything else gives an empty
     * string.
     */
    public String getIndonesianMonthStr(int monthNum) {
        String monthString = "";
        if (monthNum == Calendar.JANUARY) monthString = "Januari";
        else if (monthNum == Calendar.FEBRUARY) monthString = "Februari";
        else if (monthNum == Calendar.MARCH) monthString = "Maret";
        else if (monthNum == Calendar.APRIL) monthString = "April";
        else if (monthNum == Calendar.MAY) monthString = "Mei";
        else if (monthNum == Calendar.JUNE) monthString = "Juni";
        else if (monthNum == Calendar.JULY) monthString = "Juli";
        else if (monthNum == Calendar.AUGUST) monthString = "Agustus";
        else if (monthNum == Calendar.SEPTEMBER) monthString = "September";
        else if (monthNum == Calendar.OCTOBER) monthString = "Oktober";
        else if (monthNum == Calendar.NOVEMBER) monthString = "November";
        else if (monthNum == Calendar.DECEMBER) monthString = "Desember";

        return monthString;
    }

    /**
     * Expects a Calendar.DAY_OF_WEEK value, where SUNDAY is 1; anything else gives an empty
     * string.
     */
    public String getIndonesianDayStr(int dayNum) {
        String dayString = "";
        if (dayNum == Calendar.MONDAY) dayString = "Senin";
        else if (dayNum == Calendar.TUESDAY) dayString = "Selasa";
        else if (dayNum == Calendar.WEDNESDAY) dayString = "Rabu";
        else if (dayNum == Calendar.THURSDAY) dayString = "Kamis";
        else if (dayNum == Calendar.FRIDAY) dayString = "Jumat";
        else if (dayNum == Calendar.SATURDAY) dayString = "Sabtu";
        else if (dayNum == Calendar.SUNDAY) dayString = "Minggu";

        return dayString;
    }

    /**
     * Example: a Monday the 5th in MARCH gives "Senin, 5 Maret " followed by the year; the day of
     * month is not zero-padded.
     */
    public String getFullIndonesianDateStr() {
        String d = getIndonesianDayStr(cal.get(Calendar.DAY_OF_WEEK))
                + ", "
                + cal.get(Calendar.DAY_OF_MONTH)
                + " "
                + getIndonesianMonthStr(cal.get(Calendar.MONTH))
                + " "
                + cal.get(Calendar.YEAR);

        return d;
    }
}
