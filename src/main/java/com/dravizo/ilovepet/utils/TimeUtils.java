package com.dravizo.ilovepet.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * seconds since the epoch, shown as date and time in the device's time zone.
     */
    public static String parseTime(int seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000L));
    }
}
