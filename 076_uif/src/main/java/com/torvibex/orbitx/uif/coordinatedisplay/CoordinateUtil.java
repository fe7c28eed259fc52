/*
 * Turns signed decimal degrees into degrees, minutes and seconds text with a hemisphere letter.
 */
package com.torvibex.orbitx.uif.coordinatedisplay;

import com.torvibex.tool.Numbers;

public class CoordinateUtil {


    /**
     * The sign is dropped and shown instead as the negative or positive suffix. Degrees and
     * minutes are floored, and only the seconds keep a fraction. For example, -12.5 as a longitude
     * gives 12° 30', seconds 0, and suffix W.
     */
    public static String formatDecimalDegrees(double degrees, int secondDecimals, String negative, String positive){

        boolean neg = false;
        if(degrees < 0){
            degrees=-degrees;
            neg = true;
        }

        double d1;
        double deg = Math.floor(degrees);
        d1 = degrees - deg;
        double min = Math.floor(d1 * 60);
        d1 = d1*60 - min;
        double sec = d1 * 60;

        StringBuilder sb = new StringBuilder();
        sb.append(((int)deg)+"° ");
        sb.append(((int)min)+"' ");
        sb.append(Numbers.doubleToString(sec, secondDecimals)+"\" ");

        if(neg){
            sb.append(negative);
        } else {
            sb.append(positive);
        }

        return sb.toString();
    }


    public static String formatDecimalLongitude(double degrees, int secondDecimals){
        return formatDecimalDegrees(degrees, secondDecimals, "W","E");
    }

    public static String formatDecimalLatitude(double degrees, int secondDecimals){
        return formatDecimalDegrees(degrees, secondDecimals, "S","N");
    }
}
