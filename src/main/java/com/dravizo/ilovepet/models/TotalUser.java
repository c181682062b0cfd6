/*
 * User with pet details, where born is a birth time in seconds since the epoch and the date
 * getters format it in the default locale and time zone. Unlike Article, the year, month and day
 * getters read born, not created_at.
 */
package com.dravizo.ilovepet.models;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TotalUser extends User {
    public int born;

    public String breed;

    public String species;

    public int created_at;

    public String getBornDateText() {
        Calendar calendar_then = Calendar.getInstance();
        // The product is computed as a long to avoid int overflow; born 86400 gives 86,400,000 ms,
        // formatted as 1970-01-02 in UTC.
        long then_time = born * 1000L;
        calendar_then.setTimeInMillis(then_time);

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

        String current_time_str = formatter.format(calendar_then.getTime());

        return current_time_str;
    }
    public String getYearText() {
        Calendar calendar_then = Calendar.getInstance();
        long then_time = born * 1000L;
        calendar_then.setTimeInMillis(then_time);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy");
        String current_time_str = formatter.format(calendar_then.getTime());

        return current_time_str;
    }

    public String getMonthText() {
        Calendar calendar_then = Calendar.getInstance();
        long then_time = born * 1000L;
        calendar_then.setTimeInMillis(then_time);

        // MMMM yields the full month name rather than a number.
        SimpleDateFormat formatter = new SimpleDateFormat("MMMM");
        String current_time_str = formatter.format(calendar_then.getTime());
        return current_time_str;
    }

    public String getDayText() {

        Calendar calendar_then = Calendar.getInstance();
        long then_time = born * 1000L;
        calendar_then.setTimeInMillis(then_time);

        SimpleDateFormat formatter = new SimpleDateFormat("dd");
        String current_time_str = formatter.format(calendar_then.getTime());

        return current_time_str;
    }
}
