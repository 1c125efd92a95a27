package com.fentevo.rremsapp.base.supportclasses;

import android.util.Log;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CommonFunction {

    /**
     * The match ignores case and the last match wins. Returns 0 when nothing matches, which looks
     * the same as a match at position 0.
     */
    public static int getIndex(Spinner spinner, String myString) {

        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equalsIgnoreCase(myString)) {
                index = i;
            }
        }
        return index;
    }

    /**
     * True only when fromDate is strictly before today. A parse failure returns false.
     */
    public static boolean getFromDateDifference(String fromDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        try {
            Date fDate = sdf.parse(fromDate);
            // Today is formatted and parsed again to drop the time of day, so the comparison is by
            // calendar day.
            Date cDate = sdf.parse(sdf.format(new Date()));

            if (fDate.before(cDate)) {
                return true;
            }

        } catch (Exception e) {
            Log.d("", "");
        }

        return false;
    }

    public static long getDateDifference(String fromDate, String toDate) {
        SimpleDateFormat sdfFromDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
        SimpleDateFormat sdfToDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

        try {
            Date parseFromdate = sdfFromDate.parse(fromDate);
            Date parseTodate = sdfToDate.parse(toDate);
            // Both dates are midnights, so the gap is whole days give or take a daylight-saving
            // hour, and rounding gives the calendar difference. The result is negative when toDate
            // is earlier, and 0 on a parse failure.
            return Math.round((parseTodate.getTime() - parseFromdate.getTime()) / (24 * 60 * 60 * 1000.0));

        } catch (Exception e) {
            Log.d("", "");
        }

        return 0;
    }

}
