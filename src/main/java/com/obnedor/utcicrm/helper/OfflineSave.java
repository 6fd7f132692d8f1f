package com.obnedor.utcicrm.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;

import com.obnedor.utcicrm.adapter.SyncDBAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * What the offline action screens share: the time as PendingJobs stamps it, the last known
 * location as PendingPM reads it, master-list spinners, the refusal of empty comments, and
 * queuing a save job with its "Saved Successfully" notice.
 */
public class OfflineSave {

    /** Now, shifted by the GMT (minutes) and DATE (milliseconds) preferences. */
    public static String now(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        Date lfMoment = Utilities.addMinutesToDate(preferences.getLong("GMT", 0), Utilities.getGMTDate());
        Date currentDate = new Date(lfMoment.getTime() + preferences.getLong("DATE", 0));
        return new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH).format(currentDate);
    }

    /** Latitude, longitude and "GPS" or "Network"; all "" when no fix or no permission. */
    public static String[] location(Context context) {
        String[] found = {"", "", ""};
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location location = gpsLocation != null ? gpsLocation : networkLocation;
            if (location != null) {
                found = new String[]{Double.toString(location.getLatitude()),
                        Double.toString(location.getLongitude()), gpsLocation != null ? "GPS" : "Network"};
            }
        }
        return found;
    }

    /** Shows the last column of the query's rows in the spinner and returns their first, in step. */
    public static List<String> fill(Spinner spinner, String sql, String... args) {
        List<String> keys = new ArrayList<>();
        List<String> shown = new ArrayList<>();
        DatabaseHelper dbHelper = new DatabaseHelper(spinner.getContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            keys.add(cursor.getString(0));
            shown.add(cursor.getString(cursor.getColumnCount() - 1));
        }
        cursor.close();
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), android.R.layout.simple_spinner_item, shown);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        return keys;
    }

    /** The key of the spinner's selected row, "" when the list is empty. */
    public static String key(Spinner spinner, List<String> keys) {
        int position = spinner.getSelectedItemPosition();
        return position < 0 ? "" : keys.get(position);
    }

    /** True, after telling the user, when the comments are empty. */
    public static boolean noComments(Activity activity, String comments) {
        if (!comments.trim().equals("")) {
            return false;
        }
        refuse(activity, "Please Enter Comments");
        return true;
    }

    /** Tells the user why the input is refused; OK closes the notice. */
    public static void refuse(Activity activity, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setNeutralButton("OK", null);
        builder.show();
    }

    /**
     * Queues a save job of the session's user (columns after the given ones are "") and shows
     * "Saved Successfully", whose OK finishes the screen.
     */
    public static void queue(final Activity activity, String tblName, String... columns) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
        String[] c = Arrays.copyOf(columns, 25);
        Arrays.fill(c, columns.length, 25, "");
        new SyncDBAdapter(activity).insertSaveJobs(preferences.getString("Username", ""),
                preferences.getString("GUID", ""), tblName, 0, c[0], c[1], c[2], c[3], c[4], c[5],
                c[6], c[7], c[8], c[9], c[10], c[11], c[12], c[13], c[14], c[15], c[16], c[17],
                c[18], c[19], c[20], c[21], c[22], c[23], c[24]);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("Saved Successfully");
        builder.setCancelable(false);
        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                activity.finish();
            }
        });
        builder.show();
    }
}
