/*
 * Covers small utilities with plain JUnit: time formatting limited to a count of units, value
 * equality of Point inside a libGDX Array, random strings drawn from an alphabet together with the
 * isEmpty rule, and Debug passing messages to a custom logger.
 */
package com.belnotix.commons.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.utils.Array;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robovm.pods.Log;

public class UtilRulesTest {
    @Test
    public void formatsTimeInAtMostTheGivenUnits() {
        // ((2*60+5)*60+30)*1000 is 7,530,000 ms. The unit limit cuts from the smallest unit, so 2
        // units give "2h 5m". A whole day still prints zero hours and minutes, while 45 s prints
        // only seconds: leading zero units are dropped and trailing ones are kept.
        long time = ((2 * 60 + 5) * 60 + 30) * 1000L;
        assertEquals("2h 5m 30s", TimeFormatUtils.formatTime(time, 3));
        assertEquals("2h 5m", TimeFormatUtils.formatTime(time, 2));
        assertEquals("1d 0h 0m", TimeFormatUtils.formatTime(24 * 60 * 60 * 1000L, 3));
        assertEquals("45s", TimeFormatUtils.formatTime(45 * 1000L, 3));
    }

    @Test
    public void pointsAreEqualByValue() {
        Array<Point> path = new Array<>();
        path.add(new Point(2, 3));
        // contains with identity false compares by equals, so a new Point(2, 3) matches, while the
        // swapped coordinates do not.
        assertTrue(path.contains(new Point(2, 3), false));
        assertFalse(path.contains(new Point(3, 2), false));
    }

    @Test
    public void randomStringsUseTheAlphabet() {
        String value = StringUtils.generateRandomString("ab", 32);
        assertEquals(32, value.length());
        assertTrue(value.matches("[ab]+"));
        assertTrue(StringUtils.isEmpty(null));
        assertTrue(StringUtils.isEmpty(""));
    }

    @Test
    public void debugHandsEveryLineToTheCustomLoggerWithoutItsTag() {
        List<String> lines = new ArrayList<>();
        Debug.setCustomAlwaysLogger(new Log.Logger() {
            @Override
            public void log(String message) {
                lines.add("log " + message);
            }

            @Override
            public void err(String message) {
                lines.add("err " + message);
            }
        });
        // Debug mode is off, yet both lines reach the logger, formatted through %d and without the
        // Shop tag.
        Debug.setDebugMode(false);
        Debug.log("Shop", "bought %d", 3);
        Debug.err("Shop", "failed");
        // The logger is reset to null so that later tests do not keep adding to this list.
        Debug.setCustomAlwaysLogger(null);
        assertEquals(List.of("log bought 3", "err failed"), lines);
    }
}
