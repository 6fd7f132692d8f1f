/*
 * Runs a repeating loop on the Handler of the thread that created the service. sendLocation reads
 * the last known fix, starts UpdateLocationProcess to send it over SOAP with the session guid, and
 * posts itself again after interval. onStartCommand takes the address and session from the intent
 * and restarts the loop; onDestroy removes the pending run, which ends it.
 */
package com.obnedor.utcicrm;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;

import com.obnedor.utcicrm.helper.Connection;
import com.obnedor.utcicrm.helper.Utilities;

import org.ksoap2.serialization.SoapObject;

/**
 * Sends the engineer's last known location to the server every interval while it runs; started
 * with the server address ("URLService") and the session ("service_guid").
 */
public class UpdateEngineerLocation extends Service {

    private static final String METHOD_NAME = "UpdateLocation";

    String URL, guid;
    /** The server's reply to the last send. */
    String result;
    /**
     * One minute in milliseconds: 1000 * 60 = 60000.
     */
    long interval = 1000 * 60;

    private final Handler handler = new Handler();

    private final Runnable sendLocation = new Runnable() {
        @Override
        public void run() {
            Location location = lastKnownLocation();
            if (location != null) {
                new UpdateLocationProcess().execute(String.valueOf(location.getLatitude()),
                        String.valueOf(location.getLongitude()));
            }
            // Rescheduled even without a fix, so a missing location or permission only skips one
            // round.
            handler.postDelayed(this, interval);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        URL = intent.getStringExtra("URLService");
        guid = intent.getStringExtra("service_guid");
        // Removing first keeps repeated start commands from stacking loops; the first send comes
        // one interval after start.
        handler.removeCallbacks(sendLocation);
        handler.postDelayed(sendLocation, interval);
        // Not restarted by the system: a restart would come without the session extras.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(sendLocation);
    }

    /** GPS fix, else the network one; null without a location permission. */
    Location lastKnownLocation() {
        boolean fine = checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        if (!fine && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // GPS is only asked for with fine permission; with coarse permission alone the network fix
        // is used, and null from both is returned as null.
        Location location = fine ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
        return location != null ? location
                : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    class UpdateLocationProcess extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME);
            // guid and URL are read when the task runs, so they reflect the latest start command.
            request.addProperty("guid", guid);
            request.addProperty("Latitude", params[0]);
            request.addProperty("Longitude", params[1]);
            try {
                // The SOAP action is the namespace followed by the method name.
                return new Connection().checkprogress(request, Utilities.NAMESPACE + METHOD_NAME, URL);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String reply) {
            // Overwritten on each send; null when the call threw.
            result = reply;
        }
    }
}
