package com.calvonex.frame.hdplayer.util;

import java.util.Locale;

/**
 * Formatting helpers for the player controls: time texts and seek bar values.
 */
public class ControllerUtil {

    /**
     * "mm:ss", or "h:mm:ss" from one hour on; a negative time shows as "00:00".
     */
    public static String stringForTime(long timeMs) {
        long totalSeconds = Math.max(timeMs, 0) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * The position in thousandths of the duration, for a seek bar of 0..1000; 0 while the
     * duration is not positive.
     */
    public static int progressBarValue(long duration, long position) {
        if (duration <= 0) {
            return 0;
        }
        return (int) (position * 1000 / duration);
    }
}
