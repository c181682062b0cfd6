/*
 * Checks DataUtils' two time texts with timestamps made by ago: how long ago something happened,
 * and a pet's age from its birthday. Each text picks its unit by how far back the time lies.
 */
package com.dravizo.ilovepet.utils;

import static org.junit.Assert.assertEquals;

import com.dravizo.ilovepet.AppTest;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DataUtilsTest extends AppTest {

    static int ago(int seconds) {
        // A Unix time in seconds, the given number of seconds before now.
        return (int) (System.currentTimeMillis() / 1000) - seconds;
    }

    @Test
    public void displayedTimeAndBornTextPickTheirUnit() {
        assertEquals("刚刚", DataUtils.getDisplayedTime(app(), ago(5)));
        assertEquals("2分钟前", DataUtils.getDisplayedTime(app(), ago(150)));
        assertEquals("3小时前", DataUtils.getDisplayedTime(app(), ago(3 * 3600 + 10)));
        assertEquals("6天前", DataUtils.getDisplayedTime(app(), ago(6 * 86400 + 10)));
        int old = ago(30 * 86400);
        // old * 1000L multiplies as long, since a seconds count in the billions times 1000
        // overflows int.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(old * 1000L)), DataUtils.getDisplayedTime(app(), old));

        assertEquals("29天", DataUtils.getBornDescriptionText(ago(29 * 86400 + 10)));
        assertEquals("2个月", DataUtils.getBornDescriptionText(ago(65 * 86400)));
        assertEquals("2年", DataUtils.getBornDescriptionText(ago(800 * 86400)));
    }
}
