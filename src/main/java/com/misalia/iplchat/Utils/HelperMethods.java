/*
 * Turns pairs of live-score snapshots into celebration codes and maps team short names to drawable
 * logo ids. detectCelebrationEvent compares differences only when all six strings parse and none
 * equals -1. getTeamImage is a plain switch, and neither method keeps state between calls.
 */
package com.misalia.iplchat.Utils;

import android.util.Log;

import com.misalia.iplchat.R;

public class HelperMethods {
    /**
     * Compares two score snapshots as y minus x and returns 4, 6 or 15 for a celebration,
     * otherwise 0. A string that fails to parse leaves its value at -1, which rules out a
     * celebration; a null string makes parseDouble throw NullPointerException, which is not caught.
     */
    public static int detectCelebrationEvent(String _xRun, String _yRun, String _xWicket, String _yWicket, String _xOver, String _yOver) {
        Log.d("Ravi", "xRun " + _xRun);
        Log.d("Ravi", "yRun " + _yRun);
        Log.d("Ravi", "xWicket " + _xWicket);
        Log.d("Ravi", "yWicket " + _yWicket);
        Log.d("Ravi", "xOver " + _xOver);
        Log.d("Ravi", "yOver " + _yOver);

        //Convert to double
        double xRun = -1, yRun = -1, xWicket = -1, yWicket = -1, xOver = -1, yOver = -1;
        try {
            xRun = Double.parseDouble(_xRun);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            yRun = Double.parseDouble(_yRun);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            xWicket = Double.parseDouble(_xWicket);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            yWicket = Double.parseDouble(_yWicket);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        try {
            xOver = Double.parseDouble(_xOver);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            yOver = Double.parseDouble(_yOver);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }


        // A -1 in any value (unparsed, or a side with no innings) would give a false difference.
        if (xOver != -1 && yOver != -1 && xRun != -1 && yRun != -1 && xWicket != -1 && yWicket != -1) {
            double rawOverDiff = yOver - xOver;
            Log.d("Ravi", "Difference in over1: " + rawOverDiff);
            // Rounds to one decimal so that floating-point error cannot break the exact equality
            // tests below. For example, 12.1 - 12.0 gives 0.09999999999999964, and rounding turns
            // it into 0.1.
            double overDiff = Math.round(rawOverDiff * 10.0) / 10.0;
            int runDiff = (int) Math.round(yRun - xRun);
            int wicketDiff = (int) Math.round(yWicket - xWicket);

            Log.d("Ravi", "Difference in over2: " + overDiff);
            Log.d("Ravi", "Difference in run: " + runDiff);

            // 0.1 matches a one-ball step inside an over. 0.5 matches the step from the last ball
            // of an over to the next one, as in 12.5 to 13.0.
            if (overDiff == 0.1 || overDiff == 0.5) {
                // A run change of 5 is treated as 4, and 7 as 6. Runs are checked before wickets,
                // so a 6-run ball that also changes wickets returns 6. For example, runs 120 to
                // 124 with overs 15.3 to 15.4 returns 4.
                if (runDiff == 4 || runDiff == 5) {
                    //Run 4 celebration
                    return 4;
                } else if (runDiff == 6 || runDiff == 7) {
                    //Run 6 celebration
                    return 6;
                } else if (wicketDiff != 0) {
                    //Wicket celebration
                    return 15;
                }
            }
        }

        // 0 is also returned when overs moved by any other step, such as 0.2 after a skipped
        // snapshot, or when a value failed to parse.
        return 0;
    }


    public static int getTeamImage(String name) {
        int imageId = 0;

        // Matching is case-sensitive, and any name not listed falls to default and returns 0. A
        // null name makes the string switch throw NullPointerException.
        switch (name) {
            case "CSK":
                imageId = R.drawable.csk_logo;
                break;
            case "KKR":
                imageId = R.drawable.kkr_logo;
                break;
            case "RCB":
                imageId = R.drawable.rcb_logo;
                break;
            case "KXIP":
                imageId = R.drawable.kp_logo;
                break;
            case "SRH":
                imageId = R.drawable.sh_logo;
                break;
            case "DD":
                imageId = R.drawable.dd_logo;
                break;
            case "MI":
                imageId = R.drawable.mi_logo;
                break;
            case "RR":
                imageId = R.drawable.rr_logo;
                break;
            default:
                break;
        }

        return imageId;
    }
}
