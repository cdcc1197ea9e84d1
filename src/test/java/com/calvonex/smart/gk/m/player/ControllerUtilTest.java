/*
 * Checks ControllerUtil's time text and progress value at boundary and negative inputs.
 */
package com.calvonex.smart.gk.m.player;

import static org.junit.Assert.assertEquals;

import com.calvonex.frame.hdplayer.util.ControllerUtil;
import org.junit.Test;

public class ControllerUtilTest {
    @Test
    public void timesAreMinutesAndSecondsWithHoursFromOneHourOn() {
        // 999 ms is truncated to whole seconds and shows 00:00.
        assertEquals("00:00", ControllerUtil.stringForTime(999));
        assertEquals("01:05", ControllerUtil.stringForTime(65_000));
        assertEquals("59:59", ControllerUtil.stringForTime(3_599_999));
        // An hour field appears from 3,600,000 ms on, without a leading zero.
        assertEquals("1:00:00", ControllerUtil.stringForTime(3_600_000));
        assertEquals("10:02:03", ControllerUtil.stringForTime(36_123_000));
        assertEquals("00:00", ControllerUtil.stringForTime(-5_000));
    }

    @Test
    public void progressIsThousandthsOfAPositiveDuration() {
        // The first argument is the duration and the second the position: 100,000 × 1000 / 200,000
        // = 500.
        assertEquals(500, ControllerUtil.progressBarValue(200_000, 100_000));
        // 1,000 × 1000 / 3,000 = 333.3, truncated to 333.
        assertEquals(333, ControllerUtil.progressBarValue(3_000, 1_000));
        assertEquals(1000, ControllerUtil.progressBarValue(4_000, 4_000));
        // A 40-hour duration exceeds the int range, so this checks long arithmetic: 36,000,000,000
        // × 1000 / 144,000,000,000 = 250.
        assertEquals(250, ControllerUtil.progressBarValue(40L * 3_600_000_000L, 10L * 3_600_000_000L));
        assertEquals(0, ControllerUtil.progressBarValue(0, 1_000));
        assertEquals(0, ControllerUtil.progressBarValue(-1, 1_000));
    }
}
