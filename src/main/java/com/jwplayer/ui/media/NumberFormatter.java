/*
 * Prints whole values without decimals and others with up to two, for example 3.0 gives "3" and
 * 2.456 gives "2.46".
 */
package com.jwplayer.ui.media;

import java.text.DecimalFormat;

public abstract class NumberFormatter {

    public static String formatNumber(double d) {
        int i = (int) d;
        return (d == (double) i) ? String.format("%d", i) : String.format("%s", new DecimalFormat("#.##").format(d));
    }
}
