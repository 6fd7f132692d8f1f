package com.obnedor.utcicrm.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obnedor.utcicrm.adapter.SyncDBAdapter;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * What the save screens share: the time they stamp a record with, the dialogs they show, and
 * queueing a save job for SyncService.
 */
public class SaveJob {

    /** The GMT time plus the GMT (minutes) and DATE (milliseconds) offsets, as PendingJobs shows it. */
    public static String time(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Date moment = Utilities.addMinutesToDate(preferences.getLong("GMT", 0), Utilities.getGMTDate());
        return new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH)
                .format(new Date(moment.getTime() + preferences.getLong("DATE", 0)));
    }

    public static AlertDialog.Builder dialog(Activity activity, String message) {
        return new AlertDialog.Builder(activity).setMessage(message).setCancelable(false);
    }

    /** Queues the job for the logged-in user (unused columns ""), then "Saved Successfully" closes the screen. */
    public static void queue(final Activity activity, String tblName, String... cols) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String[] c = Arrays.copyOf(cols, 25);
        Arrays.fill(c, cols.length, 25, "");
        new SyncDBAdapter(activity).insertSaveJobs(preferences.getString("Username", ""),
                preferences.getString("GUID", ""), tblName, 0, c[0], c[1], c[2], c[3], c[4], c[5],
                c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13], c[14], c[15], c[16], c[17],
                c[18], c[19], c[20], c[21], c[22], c[23], c[24]);
        dialog(activity, "Saved Successfully").setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        }).show();
    }
}
