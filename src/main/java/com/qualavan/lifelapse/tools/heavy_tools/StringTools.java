/*
 * Formats a millisecond duration as whole seconds, a colon and two-digit hundredths for a timer
 * display.
 */
package com.qualavan.lifelapse.tools.heavy_tools;

public class StringTools {

    public static String buildTimerTimeFromMs(long milliseconds){

        long sec = milliseconds/1000;
        // For 12345 ms, sec is 12 and hundreds is 34, giving "12:34"; for -50 ms, hundreds is -5,
        // so the else branch gives "0:00".
        long hundreds = (milliseconds - sec*1000)/10;

        StringBuilder strBuild = new StringBuilder();

        if(sec > 0){
            strBuild.append(sec);
        } else {
            strBuild.append("0");
        }

        strBuild.append(":");

        if (hundreds >= 0){
            strBuild.append(String.format("%02d", (hundreds)));
        } else {
            strBuild.append("00");
        }

        return strBuild.toString();
    }
}
