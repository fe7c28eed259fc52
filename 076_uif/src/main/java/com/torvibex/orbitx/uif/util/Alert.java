package com.torvibex.orbitx.uif.util;

import java.awt.Toolkit;

/**
 * Beeps a number of times and then sleeps.
 */
public class Alert {

    /**
     * Rings 3 times, then sleeps 3 seconds (default)
     */
    public static void alert() {
        // Defaults are 3 beeps followed by a 3000 ms sleep.
        alert(3, 3000);
    }

    /**
     * Rings and then sleeps for some milliseconds
     *
     * @param beeps Number of beeps that will ring the JVM.
     * @param millis Sleep time after the rings.
     */
    public static void alert(int beeps, int millis) {
        try {
            // clear
            if (beeps < 0) {
                // Negative values are clamped to zero, so alert(-1, -1) returns without beeping or
                // waiting.
                beeps = 0;
            }
            if (millis < 0) {
                millis = 0;
            }
            //  beep
            for (int i = 0; i < beeps; i++) {
                Toolkit.getDefaultToolkit().beep();
                // A 100 ms gap between beeps. alert(3, 3000) blocks the calling thread for about
                // 3300 ms.
                Thread.sleep(100);
            }
            // after sleep
            Thread.sleep(millis);
        } catch (Exception e) {
            // ignored
        }
    }
}
