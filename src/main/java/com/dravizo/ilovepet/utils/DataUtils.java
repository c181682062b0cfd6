package com.dravizo.ilovepet.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtils {

    private static final int MINUTE = 60;
    private static final int HOUR = 60 * MINUTE;
    private static final int DAY = 24 * HOUR;

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * A time in seconds since the epoch as the feed shows it: how long ago within a week, the
     * date after that.
     */
    public static String getDisplayedTime(Context context, int seconds) {
        int ago = now() - seconds;
        if (ago < MINUTE) {
            return "刚刚";
        } else if (ago < HOUR) {
            return ago / MINUTE + "分钟前";
        } else if (ago < DAY) {
            return ago / HOUR + "小时前";
        } else if (ago < 7 * DAY) {
            return ago / DAY + "天前";
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(seconds * 1000L));
    }

    /**
     * How long it has been since seconds: days in the first month, then months, then years.
     */
    public static String getBornDescriptionText(int seconds) {
        int days = Math.max(0, now() - seconds) / DAY;
        if (days < 30) {
            return days + "天";
        } else if (days < 365) {
            return days / 30 + "个月";
        }
        return days / 365 + "年";
    }

    /**
     * Tints the picture of imageView with colour, if it shows one.
     */
    public static void setFilterColorIfNeed(ImageView imageView, int colour) {
        if (imageView.getDrawable() != null) {
            imageView.setColorFilter(colour, PorterDuff.Mode.SRC_IN);
        }
    }
}
