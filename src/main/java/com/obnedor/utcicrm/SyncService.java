/*
 * Runs as a background poller that, every ten seconds while Wi-Fi or mobile data is connected,
 * uploads locally queued job saves to a SOAP web service and asks it whether the PM call list or
 * the site call list has changed. A runnable posted on a Handler drives each tick: it reloads
 * session values from default shared preferences into fields, starts updateSync when tbl_save_jobs
 * holds rows, then starts ChkUpdatesProcess. UpdateSaveSync uploads one queued row, deletes it on
 * any parsed reply, and starts the next upload while rows remain. ChkUpdatesProcess,
 * LoadingProcess and SiteCallLoading replace pending_calls or pending_site_call_list with the
 * server's first page, send a local broadcast and may post a notification. All of these share the
 * service's mutable fields, so onCreate must finish before the first tick.
 */
package com.obnedor.utcicrm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.utcicrm.adapter.PendingDBAapter;
import com.obnedor.utcicrm.adapter.SyncDBAdapter;
import com.obnedor.utcicrm.helper.Connection;
import com.obnedor.utcicrm.helper.DatabaseHelper;
import com.obnedor.utcicrm.helper.FileCompressing;
import com.obnedor.utcicrm.helper.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * A started service with no binding. Its own polling loop runs until onDestroy removes the pending
 * tick.
 */
public class SyncService extends Service {


    /** Adapters and DB * */
    PendingDBAapter pDB;
    /**
     * Created in onCreate and used for every direct SQLiteDatabase opened here. Each method here
     * closes the database handle it opened before returning.
     */
    DatabaseHelper dbHelper;
    /**
     * Opened in onCreate and closed in onDestroy. updateSync calls deleteSaveJobs on it after
     * queuing an upload.
     */
    SyncDBAdapter syncDBAdapter;
    /**
     * Assigned on each online tick. LoadingProcess and SiteCallLoading read JobList from it on a
     * background thread. They are started only from a tick or from a finished task, so it is
     * already set by then.
     */
    SharedPreferences preferences;
    FileCompressing imageCompression;

    /**
     * Every caller of sendResult passes this constant as the message, so receivers get the value
     * "updateDB" stored under the extra key "updateDB".
     */
    public static final String SERVICE_MESSAGE = "updateDB";

    private static final String TAG = "SyncService";

    /**
     * Each tick reloads guid from preferences, but updateSync then overwrites it with the queued
     * row's GUID. uname comes only from the queued row. chkJobType keeps the last JobList value
     * read by a loading task.
     */
    String guid, User, chkJobType, uname;

    private static final String CHK_UPDATE_METHOD = "ChkUpdate";
    /**
     * Each SOAP action is the same fixed prefix followed by its method name, so this one ends in
     * "/ChkUpdate". Changing a method name also changes its action.
     */
    private static final String CHK_UPDATE_SOAP_ACTION = "Synergy.ICRM/"
            + CHK_UPDATE_METHOD;

    /**
     * NAMESPACE is set once in onCreate from Utilities. URL is reread from URL_LINK on every
     * online tick. Both are static, so background tasks read whatever value was set last.
     */
    private static String NAMESPACE, URL;
    private static String METHOD_NAME_FOLLOW_CANCEL = "FollowUpCancel";
    private static String SOAP_ACTION_FOLLOW_CANCEL = "Synergy.ICRM/"
            + METHOD_NAME_FOLLOW_CANCEL;

    /**
     * Each remaining pair couples a web method name with the SOAP action built from it: site
     * calls, pending calls and bulk job saves.
     */
    private static String METHOD_NAME_SITE_PENDING = "Site_GetPendingCall";
    private static String SOAP_ACTION_SITE_PENDING = "Synergy.ICRM/"
            + METHOD_NAME_SITE_PENDING;

    private static String METHOD_NAME_PENDING = "GetPendingCall";
    private static String SOAP_ACTION_PENDING = "Synergy.ICRM/"
            + METHOD_NAME_PENDING;

    private static String METHOD_NAME_SAVE_JOBS = "BulkOfflineSaveJobs";
    private static String SOAP_ACTION_SAVE_JOBS = "Synergy.ICRM/"
            + METHOD_NAME_SAVE_JOBS;

    private static String METHOD_PM_WITH_ISSUE = "PMCompleted_WithIssue";
    private static String SOAP_PM_WITH_ISSUE = "Synergy.ICRM/"
            + METHOD_PM_WITH_ISSUE;

    /**
     * Local broadcasts stay inside the app process, so only receivers registered through
     * LocalBroadcastManager get SERVICE_RESULT.
     */
    LocalBroadcastManager broadcaster;
    /**
     * Intent action used for every broadcast from sendResult. A screen that shows the pending
     * lists must register for it to reload after a sync.
     */
    static final public String SERVICE_RESULT = "SyncService.REQUEST_PROCESSED";

    /**
     * One polling tick. It runs on the Handler's thread, so the row count and preference reads
     * here run on that thread too, while the SOAP calls run inside AsyncTasks.
     */
    private Runnable sendUpdatesToUI = new Runnable() {

        @Override
        public void run() {
            // request a garbage collection
            System.gc();
            try {
                if (isNetworkAvailable()) {
                    // Clears the per-row and PM/site fields so values from an earlier upload do
                    // not carry into this tick. updateSync refills the row fields from the queue.
                    strPMSrNumber = null;
                    strPMComments = null;
                    strPMNetworkStatus = null;
                    strPMActivityDate = null;
                    strPMLatitude = null;
                    strPMLongitude = null;
                    strPMTraceUsing = null;

                    strSiteComments = null;
                    strSiteSrNumber = null;
                    strQuestionnaireAnswer = null;
                    strQuestionnairevisiteddate = null;
                    strSubStatus = null;
                    strActivityDateTime = null;
                    strFlag = null;
                    strStartDate = null;
                    strEndDate = null;
                    strResponseCategory = null;
                    strLastUpdateTime = null;
                    uniqueId = null;
                    strActivityDate = null;
                    strTimeTaken = null;
                    strType = null;

                    tbl_name = null;
                    rowid = null;
                    sync_count = null;
                    col1 = null;
                    col2 = null;
                    col3 = null;
                    col4 = null;
                    col5 = null;
                    col6 = null;
                    col7 = null;
                    col8 = null;
                    col9 = null;
                    col10 = null;
                    col11 = null;
                    col12 = null;
                    col13 = null;
                    col14 = null;
                    col15 = null;
                    col16 = null;
                    col17 = null;
                    col18 = null;
                    col19 = null;
                    col20 = null;
                    col21 = null;
                    col22 = null;
                    col23 = null;
                    col24 = null;
                    col25 = null;

                    // Reading the session on every tick lets a new login or server address take
                    // effect by the next tick without restarting the service. Missing keys become
                    // empty strings.
                    preferences = PreferenceManager
                            .getDefaultSharedPreferences(SyncService.this);
                    guid = preferences.getString("GUID", "");
                    URL = preferences.getString("URL_LINK", "");
                    User = preferences.getString("Username", "");
                    // This step only counts the queued rows. updateSync queries the table again to
                    // read the first row.
                    SQLiteDatabase readdata = dbHelper.getWritableDatabase();
                    Cursor getSavedData = readdata
                            .rawQuery("Select * from tbl_save_jobs", null);
                    noOfPendingUpdates = getSavedData.getCount();
                    getSavedData.close();
                    readdata.close();
                    // With nothing queued, no upload starts. The server update check below still
                    // runs.
                    if (noOfPendingUpdates > 0) {
                        updateSync();
                    }
                    // Runs on every online tick, even when something was queued, so list changes
                    // on the server are checked every interval.
                    new ChkUpdatesProcess().execute(new String[0]);

                } else {
                    // Offline ticks only log. Queued rows stay in tbl_save_jobs until a later tick
                    // finds a connection.
                    Log.e(TAG, "Network not available = " + isNetworkAvailable());
                }
            } catch (SQLiteDatabaseLockedException e1) {
                e1.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();

            } finally {
                // Every tick reschedules, offline or after an exception, so polling never stops.
                handler.postDelayed(this, interval);
            }
        }

    };

    /**
     * The runnable resets these PM and site fields to null at the start of each online tick.
     */
    String uniqueId, strPMSrNumber, strPMComments, strPMNetworkStatus,
            strPMActivityDate, strPMLatitude, strPMLongitude, strPMTraceUsing,
            strSiteComments, strSiteSrNumber, strQuestionnaireAnswer,
            strQuestionnairevisiteddate, strSubStatus, strActivityDateTime,
            strFlag, strStartDate, strEndDate, strResponseCategory,
            strLastUpdateTime, strActivityDate, strTimeTaken, strType;

    /**
     * Holds one tbl_save_jobs row between updateSync and UpdateSaveSync. The upload task gets
     * these values as execute arguments, so clearing the fields later does not change a request
     * already queued.
     */
    String tbl_name, rowid, sync_count, col1, col2, col3, col4, col5, col6,
            col7, col8, col9, col10, col11, col12, col13, col14, col15, col16,
            col17, col18, col19, col20, col21, col22, col23, col24, col25;

    /**
     * Row count of tbl_save_jobs from the latest check, set by the tick and again after each
     * upload reply.
     */
    int noOfPendingUpdates;
    /**
     * Database handle used by updateSync. The tick declares its own local variable with the same
     * name.
     */
    SQLiteDatabase readdata;

    /**
     * 10,000 ms, used both as the first delay after onStartCommand and as the gap between ticks.
     */
    long interval = 1000 * 10;


    /**
     * Used only to post and remove the tick runnable, and handleMessage ignores messages. The
     * no-argument constructor binds it to the looper of the thread that creates the service.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };


    /**
     * Returning null means clients cannot bind. The service is only driven through onStartCommand.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The database helper and the adapters must exist before any tick, so they are built here,
     * ahead of the first tick that onStartCommand posts. CheckOSversion enters the foreground, and
     * NAMESPACE is read only after utilities exists.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "Service Started OnCreate");
        broadcaster = LocalBroadcastManager.getInstance(this);
        dbHelper = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        pDB = new PendingDBAapter(this);
        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();
        utilities = new Utilities();
        CheckOSversion();
        NAMESPACE = utilities.getNameSpace();
        imageCompression = new FileCompressing(this);

    }


    /**
     * On Android O and above, creates the channel "my_channel_01" and makes the service foreground
     * with an empty-text notification, id 2. Android 13 and above also declares the data-sync
     * foreground type. Below O, nothing happens and the service runs in the background. Sync
     * notifications use id 1, so they never replace this one.
     */
    void CheckOSversion() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            // I created a new channel  for this notification
            NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Channel human readable title",
                    NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
            Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                startForeground(2, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
            } else {
                startForeground(2, notification);
            }
        }
    }

    Utilities utilities;

    /**
     * Sends the SERVICE_RESULT action locally. The extra is added only when message is non-null,
     * so a null message gives a broadcast with no extra.
     */
    public void sendResult(String message) {
        Intent intent = new Intent(SERVICE_RESULT);
        if (message != null)
            intent.putExtra(SERVICE_MESSAGE, message);
        broadcaster.sendBroadcast(intent);
    }

    /**
     * Uploads the first queued row only. It copies the row into the shared fields, raises its
     * SYNC_COUNT in the table, and passes everything to UpdateSaveSync. Example: a row with
     * SYNC_COUNT "2" is stored as '3' and sent with sync_count "3". Any exception, such as a
     * missing column or a non-numeric count, is logged and that row is not sent on this call.
     */
    protected void updateSync() {
        try {
            readdata = dbHelper.getReadableDatabase();
            Cursor cursor = readdata.rawQuery("Select * from tbl_save_jobs",
                    null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                cursor.moveToFirst();
                // getColumnIndex returns -1 for a missing column, and getString then throws. The
                // catch below swallows this, so the upload is skipped.
                rowid = cursor.getString(cursor.getColumnIndex("ROWNO"));
                uname = cursor.getString(cursor.getColumnIndex("USERNAME"));
                guid = cursor.getString(cursor.getColumnIndex("GUID"));
                tbl_name = cursor.getString(cursor.getColumnIndex("TBL_NAME"));
                sync_count = cursor.getString(cursor
                        .getColumnIndex("SYNC_COUNT"));
                col1 = cursor.getString(cursor.getColumnIndex("COL1"));
                col2 = cursor.getString(cursor.getColumnIndex("COL2"));
                col3 = cursor.getString(cursor.getColumnIndex("COL3"));
                col4 = cursor.getString(cursor.getColumnIndex("COL4"));
                col5 = cursor.getString(cursor.getColumnIndex("COL5"));
                col6 = cursor.getString(cursor.getColumnIndex("COL6"));
                col7 = cursor.getString(cursor.getColumnIndex("COL7"));
                col8 = cursor.getString(cursor.getColumnIndex("COL8"));
                col9 = cursor.getString(cursor.getColumnIndex("COL9"));
                col10 = cursor.getString(cursor.getColumnIndex("COL10"));
                col11 = cursor.getString(cursor.getColumnIndex("COL11"));
                col12 = cursor.getString(cursor.getColumnIndex("COL12"));
                col13 = cursor.getString(cursor.getColumnIndex("COL13"));
                col14 = cursor.getString(cursor.getColumnIndex("COL14"));
                col15 = cursor.getString(cursor.getColumnIndex("COL15"));
                col16 = cursor.getString(cursor.getColumnIndex("COL16"));
                col17 = cursor.getString(cursor.getColumnIndex("COL17"));
                col18 = cursor.getString(cursor.getColumnIndex("COL18"));
                col19 = cursor.getString(cursor.getColumnIndex("COL19"));
                col20 = cursor.getString(cursor.getColumnIndex("COL20"));
                col21 = cursor.getString(cursor.getColumnIndex("COL21"));
                col22 = cursor.getString(cursor.getColumnIndex("COL22"));
                col23 = cursor.getString(cursor.getColumnIndex("COL23"));
                col24 = cursor.getString(cursor.getColumnIndex("COL24"));
                col25 = cursor.getString(cursor.getColumnIndex("COL25"));

                // The count is raised before the request is sent, so it counts attempts, including
                // ones whose reply never arrives.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                int SyncCunt = Integer.parseInt(sync_count);
                SyncCunt = SyncCunt + 1;
                System.out.println("SyncCunt=" + SyncCunt);
                System.out.println("DocketNo=" + col1);
                System.out.println("rowid=" + rowid);
                String squary = "UPDATE tbl_save_jobs SET SYNC_COUNT='"
                        + SyncCunt + "' WHERE ROWNO='" + rowid + "';";
                db.execSQL(squary);
                db.close();

                // UpdateSaveSync reads these arguments by position: 0 guid, 1 uname, 2 tbl_name, 3
                // the new count, 4 to 28 col1 to col25, and 29 rowid. For example, col1 is at
                // index 4 and col25 at index 28. Keep the order if a column is added.
                new UpdateSaveSync().execute(guid, uname, tbl_name,
                        String.valueOf(SyncCunt), col1, col2, col3, col4, col5,
                        col6, col7, col8, col9, col10, col11, col12, col13,
                        col14, col15, col16, col17, col18, col19, col20, col21,
                        col22, col23, col24, col25, rowid);
                // Runs as soon as the upload is queued, before its reply arrives.
                syncDBAdapter.deleteSaveJobs();
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any pending tick is removed before a new one is posted, so repeated startService calls
     * restart the ten-second countdown instead of running parallel polling loops.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "Sync Service Started OnStart");
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, interval);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops future ticks only. AsyncTasks already queued still run and call back into this
        // service; the adapter reopens its database if one of them uses it.
        handler.removeCallbacks(sendUpdatesToUI);
        // Queued AsyncTasks can still run after this, as the comment above explains.
        syncDBAdapter.close();
    }


    /**
     * Returns true when any Wi-Fi or mobile network is both connected and available. Other network
     * types, such as Ethernet on its own, give false, and that tick only logs.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager con_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isMobile = false, isWifi = false;

        // A null array from the system leaves both flags false, so the method reports offline.
        NetworkInfo[] networkInfo = con_manager.getAllNetworkInfo();

        if (networkInfo != null) {
            for (NetworkInfo netInfo : networkInfo) {
                if (netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                    if (netInfo.isConnected() && netInfo.isAvailable())
                        isWifi = true;

                if (netInfo.getType() == ConnectivityManager.TYPE_MOBILE)
                    if (netInfo.isConnected() && netInfo.isAvailable())
                        isMobile = true;

            }
        }

        return isMobile || isWifi;

    }

    /**
     * Removes all attached_files rows for one ticket. The ticket number is passed as a bound
     * argument, so quotes in it cannot change the statement.
     */
    public void deleteIsAttached(String docketNumber) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM attached_files WHERE TICKET_NUMBER=?",
                new Object[]{docketNumber});
        db.close();

    }


    /**
     * Notification path for devices below Android O. The builder has no channel there. "PM" opens
     * PendingPM and any other type opens PendingJobs, with the back stack built from that
     * activity's declared parents. A null type throws here. The vibration pattern starts at once,
     * buzzes 100 ms, then pauses 200 ms.
     */
    public void showNotification(String msg1, String type) {
        long[] pattern = {0, 100, 200};
        //using task stack builder
        TaskStackBuilder stackBuilder;
        stackBuilder = TaskStackBuilder.create(this);
        Intent resultIntent;
        if (type.equals("PM")) {
            resultIntent = new Intent(this, PendingPM.class);
            stackBuilder.addParentStack(PendingPM.class);
        } else {
            resultIntent = new Intent(this, PendingJobs.class);
            stackBuilder.addParentStack(PendingJobs.class);
        }
        Log.i("Sync", "Notification ");
        // The target screen gets pageno "1", which matches the first page that the loading tasks
        // fetch.
        resultIntent.putExtra("pageno", "1");
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // each time, so only the newest target is kept.
        PendingIntent pending = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder;
        builder = new NotificationCompat.Builder(this)
                .setContentTitle("IBS")
                .setSound(
                        RingtoneManager
                                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(msg1).setSmallIcon(R.drawable.ic_launcher)
                .setContentIntent(pending).setAutoCancel(true)
                .setVibrate(pattern);
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 1 is shared with showNotification1, so a new sync notice replaces the
        // previous one instead of stacking.
        nm.notify(1, builder.build());

    }


    /**
     * Notification path for Android O and above. On older versions it does nothing, which is why
     * callers check the SDK version before choosing it. The high-importance channel "channel-01"
     * is created on each call, and creating an existing channel again does not change its
     * importance.
     */
    public void showNotification1(Context context, String type, String msg, Intent resultIntent2) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "channel-01";
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "Channel Name",
                    NotificationManager.IMPORTANCE_HIGH);
            manager.createNotificationChannel(channel);

            //using task stack builder
            TaskStackBuilder stackBuilder;
            stackBuilder = TaskStackBuilder.create(this);
            Intent resultIntent;
            if (type.equals("PM")) {
                resultIntent = new Intent(this, PendingPM.class);
                stackBuilder.addParentStack(PendingPM.class);
            } else {
                resultIntent = new Intent(this, PendingJobs.class);
                stackBuilder.addParentStack(PendingJobs.class);
            }
            Log.i("Sync", "Notification ");
            resultIntent.putExtra("pageno", "1");
            resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            stackBuilder.addNextIntent(resultIntent);
            // Android 12 and above require a mutability flag on PendingIntents, so FLAG_IMMUTABLE
            // is added to the update flag.
            int Flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, Flag);
            Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("IBS")
                    .setContentText(msg)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build();
            manager.notify(1, notification);
        }
    }

    /**
     * Asks the server whether either list has changed, sending only the GUID. The reply string
     * decides which loading task starts. doInBackground returns null when the request throws.
     */
    class ChkUpdatesProcess extends AsyncTask<String, String, String> {

        protected String doInBackground(String... params) {
            String jsonPendingReport = null;
            try {

                //call to server fetch data
                SoapObject request = new SoapObject(NAMESPACE,
                        CHK_UPDATE_METHOD);
                request.addProperty("GUID", guid);

                // The reply is expected as JSON text with either a Result or an Exception key. Any
                // failure leaves it null, and onPostExecute then does nothing.
                jsonPendingReport = new Connection().checkprogress(request,
                        CHK_UPDATE_SOAP_ACTION, URL);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // request a garbage collection
                System.gc();
            }
            return jsonPendingReport;
        }

        protected void onPostExecute(String result) {
            // Runs on the main thread, so the loading tasks and notifications below start from
            // there.
            Log.i(TAG, "Result " + result);

            if (result != null) {
                JSONObject sorjsonObject;
                try {
                    sorjsonObject = new JSONObject(result);
                    String str = "";
                    if (sorjsonObject.has("Result")) {
                        str = sorjsonObject.getString("Result");
                        str = str.trim();
                        String strArr[] = str.split("\\^");
                        // Result is read as two ^-separated flags: the first for the PM list, the
                        // second for site calls. "1^0" reloads the PM list silently and shows
                        // "Data Synced Successfully" opening PendingPM. "0^1" reloads site calls
                        // with a notification. "1^1" reloads both lists and shows the dispatched
                        // notice. A value with a single field, such as "1" or "1^"
                        // (split drops trailing empties), makes strArr[1] go out of bounds; that
                        // is caught below and nothing happens.
                        if (strArr[0].equals("1") && strArr[1].equals("1")) {
                            // "Call" on the PM loader and "Dont Call" on the site loader produce
                            // one notification in total, the dispatched notice, instead of two.
                            new LoadingProcess().execute("Call");
                            new SiteCallLoading().execute("Dont Call");
                        } else if (strArr[0].equals("1")) {
                            new LoadingProcess().execute("Dont Call");
                            //pmNotify
                            Intent resultIntent2 = new Intent(getApplicationContext(), PendingPM.class);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                showNotification1(SyncService.this, "PM", "Data Synced Successfully", resultIntent2);
                            } else {
                                showNotification("Data Synced Successfully", "PM");
                            }

                        } else if (strArr[1].equals("1")) {
                            // Reached only when the first flag is not "1". A second flag of "1"
                            // here reloads the site list and shows its notice.
                            Log.i("Sync", "New Open Jobs ");
                            new SiteCallLoading().execute("Call");
                        }


                    } else if (sorjsonObject.has("Exception")) {
                        // A server-side exception is only logged. No list is reloaded and no
                        // broadcast is sent.
                        Log.e("ChkUpdate", "Exception "
                                + sorjsonObject.getString("Exception"));

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Fetches page 1 of the pending call list and replaces pending_calls with it. Its execute
     * argument must be exactly "Call" to post the dispatched notification. Any other value, such
     * as "Dont Call", reloads silently.
     */
    class LoadingProcess extends AsyncTask<String, String, String> {

        String callPendingJobs = "Don't Call";
        @Override
        protected String doInBackground(String... str) {

            String jsonPendingReport = null;
            try {
                // The caller's choice is stored before the request is built, so it stays set even
                // if the request later fails.
                callPendingJobs = str[0];
                // get data from web service

                SoapObject request = new SoapObject(NAMESPACE,
                        METHOD_NAME_PENDING);
                // The empty date, type and search fields ask the server for an unfiltered list.
                // PageNo is always "1", so later pages are never stored.
                request.addProperty("guid", guid);
                request.addProperty("CallDtFrom", "");
                request.addProperty("CallDtTo", "");
                request.addProperty("callType", "");
                request.addProperty("Field", "");
                request.addProperty("WildCard", "");
                request.addProperty("FieldText", "");
                request.addProperty("PageNo", "1");

                // JobType is sent only when JobList is exactly "MyJobs" or "AllJobs". Any other
                // value, including the empty default, leaves the property out of the request.
                chkJobType = preferences.getString("JobList", "");
                if (chkJobType.equals("MyJobs")) {
                    request.addProperty("JobType", "MyJobs");
                } else if (chkJobType.equals("AllJobs")) {
                    request.addProperty("JobType", "AllJobs");
                }
                jsonPendingReport = new Connection().checkprogress(request,
                        SOAP_ACTION_PENDING, URL);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonPendingReport;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // A null result makes parsing throw. The catches below swallow it, so the table is
                // left unchanged and no broadcast or notification is sent.
                JSONObject sorjsonObject = new JSONObject(result);
                if (sorjsonObject.has("MyPendingList")) {
                    JSONArray myJsonPendingList = sorjsonObject
                            .getJSONArray("MyPendingList");

                    String jsonResult = sorjsonObject.getString("Result");
                    String noOfPages = sorjsonObject.getString("NoOfPages");
                    System.out.println("Got Pages " + noOfPages);

                    // The whole table is cleared before the rows are inserted, so the local list
                    // holds only this reply's rows. If an insert fails partway, the rows inserted
                    // so far stay.
                    SQLiteDatabase db1 = dbHelper.getWritableDatabase();
                    String sqlUpdate = "DELETE FROM pending_calls";
                    db1.execSQL(sqlUpdate);
                    db1.close();
                    pDB.open();
                    // get Fresh report data
                    for (int i = 0; i < myJsonPendingList.length(); i++) {

                        JSONObject jObject = myJsonPendingList
                                .getJSONObject(i);
                        String call_ref_no = jObject.getString("TicketNo");
                        String accountName = jObject.getString("Account");
                        String callDate = jObject.getString("CallDate");
                        String Latitude = jObject.getString("Latitude");
                        String Longitude = jObject.getString("Longitude");
                        String callType = jObject.getString("CallType");
                        String productDesc = jObject.getString("ProductDescription");
                        String contactPerson = jObject.getString("ContactPerson");
                        String contactNo = jObject.getString("ContactNo");
                        String lastPMDate = jObject.getString("LastPMDate");
                        String productCat = jObject.getString("ProductCategory");
                        String engineerCode = jObject.getString("EngineerCode");
                        String engineer = jObject.getString("Engineer");

                        // The reply's top-level Result and NoOfPages are written into every row,
                        // and each row gets the same leading "1" and current guid.
                        pDB.insertPMCalls("1", guid, call_ref_no, accountName,
                                callDate, Latitude, Longitude, jsonResult,
                                noOfPages, callType, productDesc, contactPerson, contactNo, lastPMDate, productCat, engineerCode, engineer);

                    }
                    pDB.close();

                    // no records: clear the local list
                } else if (sorjsonObject.getString("Exception").equals(
                        "No Records to Display")) {

                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    String sqllUpdate = "DELETE FROM pending_calls";
                    db.execSQL(sqllUpdate);
                    db.close();
                }

                // notify listeners that the local data changed
                sendResult(SERVICE_MESSAGE);

                // ChkUpdatesProcess passes "Call" only when both flags are "1". The notice then
                // opens PendingJobs even though this task loaded PM calls.
                if (callPendingJobs.equals("Call")) {
                    Intent resultIntent2 = new Intent(getApplicationContext(), PendingJobs.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        showNotification1(SyncService.this, "Jobs", "New Job/PM has been Dispatched", resultIntent2);
                    } else {
                        showNotification("New Job/PM has been Dispatched", "Jobs");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();

            } catch (NullPointerException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    /**
     * Fetches page 1 of pending site calls and replaces pending_site_call_list with it. It follows
     * the same rules as LoadingProcess, and "Call" posts a "Data Synced Successfully" notice that
     * opens PendingJobs.
     */
    class SiteCallLoading extends AsyncTask<String, String, String> {

        String callPendingJobs = "Don't Call";

        @Override
        protected String doInBackground(String... str) {

            String jsonPendingReport = null;
            try {
                // get data from web service

                SoapObject request = new SoapObject(NAMESPACE,
                        METHOD_NAME_SITE_PENDING);
                request.addProperty("guid", guid);
                request.addProperty("CallDtFrom", "");
                request.addProperty("CallDtTo", "");
                // The site request sends SubcallType where the pending-call request sends
                // callType. The remaining filter fields are the same empty values.
                request.addProperty("SubcallType", "");
                request.addProperty("Field", "");
                request.addProperty("WildCard", "");
                request.addProperty("FieldText", "");
                request.addProperty("PageNo", "1");

                chkJobType = preferences.getString("JobList", "");
                if (chkJobType.equals("MyJobs")) {
                    request.addProperty("JobType", "MyJobs");
                } else if (chkJobType.equals("AllJobs")) {
                    request.addProperty("JobType", "AllJobs");
                }
                // Stored only after the request is built. An exception before this line leaves
                // "Don't Call", so no notification is shown.
                callPendingJobs = str[0];
                jsonPendingReport = new Connection().checkprogress(request,
                        SOAP_ACTION_SITE_PENDING, URL);

            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonPendingReport;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // As in LoadingProcess, a null or unparsable result is caught and leaves the site
                // table untouched.
                JSONObject sorjsonObject = new JSONObject(result);
                if (sorjsonObject.has("MyPendingList")) {
                    JSONArray myJsonPendingList = sorjsonObject
                            .getJSONArray("MyPendingList");

                    String jsonResult = sorjsonObject.getString("Result");
                    System.out.println("JSoN Result are " + jsonResult);
                    String noOfPages = sorjsonObject.getString("NoOfPages");
                    System.out.println("Got Pages " + noOfPages);

                    // A full replace: the delete runs before the inserts, so site calls the server
                    // no longer returns disappear locally.
                    SQLiteDatabase db1 = dbHelper.getWritableDatabase();
                    String sqlUpdate = "DELETE FROM pending_site_call_list";
                    db1.execSQL(sqlUpdate);
                    db1.close();
                    pDB.open();
                    // get Fresh report data
                    for (int i = 0; i < myJsonPendingList.length(); i++) {

                        JSONObject jObject = myJsonPendingList
                                .getJSONObject(i);

                        String call_ref_no = jObject.getString("TicketNo");
                        String contactPerson = jObject
                                .getString("ContactPerson");
                        String accountName = jObject.getString("Account");
                        String callDate = jObject.getString("CallDate");
                        String Latitude = jObject.getString("Latitude");
                        String Longitude = jObject.getString("Longitude");
                        String productDesc = jObject
                                .getString("ProductDescription");
                        String contactNo = jObject.getString("ContactNo");
                        String subStatus = jObject.getString("SubStatus");
                        String currentActivity = jObject.getString("CurrentActivity");
                        String lockActivity = jObject.getString("LockActivity");
                        String callAccepted = jObject.getString("CallAccepted");
                        String productCategory = jObject.getString("ProductCategory");
                        String engineerCode = jObject.getString("EngineerCode");
                        String engineer = jObject.getString("Engineer");


                        // Each row also repeats the reply-wide Result and NoOfPages values, like
                        // the pending-call rows.
                        pDB.insertPendingJobs("1", guid, call_ref_no,
                                contactPerson, accountName, callDate, Latitude,
                                Longitude, jsonResult, noOfPages, productDesc,
                                contactNo, subStatus, currentActivity, lockActivity, callAccepted, productCategory, engineerCode, engineer);

                    }
                    pDB.close();

                    // no records: clear the local list
                } else if (sorjsonObject.getString("Exception").equals(
                        "No Records to Display")) {

                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    String sqllUpdate = "DELETE FROM pending_site_call_list";
                    db.execSQL(sqllUpdate);
                    db.close();
                }

                // notify listeners that the local data changed
                sendResult(SERVICE_MESSAGE);

                Log.i("Sync", "CallPendingJobs " + callPendingJobs);
                // "Call" comes from ChkUpdatesProcess when only the second flag is "1". Every
                // other caller passes "Dont Call".
                if (callPendingJobs.equals("Call")) {
                    Intent resultIntent2 = new Intent(getApplicationContext(), PendingJobs.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        showNotification1(SyncService.this, "Jobs", "Data Synced Successfully", resultIntent2);
                    } else {
                        showNotification("Data Synced Successfully", "Jobs");
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();

            } catch (NullPointerException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }


    /**
     * Process for Save Job save to server
     */
    class UpdateSaveSync extends AsyncTask<String, String, String> {
        /**
         * Unique_id is argument 29, the queued row's ROWNO, which the reply handler uses to delete
         * that row. strTbl_name decides which list is reloaded afterwards.
         */
        String Unique_id = null;
        String strTbl_name = null;

        protected String doInBackground(String... params) {
            String jsonPendingReport = null;
            try {
                Unique_id = params[29];
                strTbl_name = params[2];
                Log.i(TAG, "Unique_id " + Unique_id + " Table " + strTbl_name);
                SoapObject request = new SoapObject(NAMESPACE,
                        METHOD_NAME_SAVE_JOBS);

                // guid and uname are read from the fields when the request is sent, not from
                // arguments 0 and 1. Whatever those fields hold at that moment is sent.
                request.addProperty("guid", guid);
                request.addProperty("uname", uname);
                request.addProperty("tbl_name", params[2]);
                request.addProperty("sync_count", params[3]);
                request.addProperty("col1", params[4]);
                request.addProperty("col2", params[5]);
                request.addProperty("col3", params[6]);
                request.addProperty("col4", params[7]);
                request.addProperty("col5", params[8]);
                request.addProperty("col6", params[9]);
                request.addProperty("col7", params[10]);
                request.addProperty("col8", params[11]);
                request.addProperty("col9", params[12]);
                request.addProperty("col10", params[13]);
                request.addProperty("col11", params[14]);
                request.addProperty("col12", params[15]);
                request.addProperty("col13", params[16]);
                request.addProperty("col14", params[17]);
                request.addProperty("col15", params[18]);
                request.addProperty("col16", params[19]);
                request.addProperty("col17", params[20]);
                request.addProperty("col18", params[21]);
                request.addProperty("col19", params[22]);
                request.addProperty("col20", params[23]);
                request.addProperty("col21", params[24]);
                request.addProperty("col22", params[25]);
                request.addProperty("col23", params[26]);
                request.addProperty("col24", params[27]);
                request.addProperty("col25", params[28]);

                // A null return, from an exception or from the connection, makes onPostExecute
                // skip the delete, so the row stays queued with its raised count.
                jsonPendingReport = new Connection().checkprogress(request,
                        SOAP_ACTION_SAVE_JOBS, URL);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // request a garbage collection
                System.gc();
            }

            return jsonPendingReport;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // A parsed reply of either kind removes the row. Only a null reply leaves it queued
            // for a later attempt.
            if (result != null) {
                JSONObject sorjsonObject;
                try {
                    try {
                        sorjsonObject = new JSONObject(result);
                        // The row is deleted whenever Result is present, whatever its value. The
                        // Result text is only logged.
                        if (sorjsonObject.has("Result")) {
                            String response = sorjsonObject.getString("Result");
                            Log.e("Sync Service", "Response: Result " + response);
                            SQLiteDatabase db;
                            db = dbHelper.getWritableDatabase();
                            try {
                                if (Unique_id != null) {

                                    db.delete("tbl_save_jobs", "ROWNO=?",
                                            new String[]{Unique_id});
                                    Log.i(TAG,
                                            "successfully deleted tbl save jobs row");
                                    // Closing a PM call reloads the PM list, and closing a site
                                    // call reloads the site list, both without a notification. Any
                                    // other table name reloads nothing.
                                    if (strTbl_name.equals("PMCallClose")) {
                                        new LoadingProcess().execute("Dont Call");
                                    } else if (strTbl_name.equals("SiteCallClose")) {
                                        new SiteCallLoading().execute("Dont Call");
                                    }


                                }
                                db.close();

                                sendResult(SERVICE_MESSAGE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // This finally block and the two clearing blocks that follow run
                                // on a successful reply, so the same fields are nulled up to three
                                // times. Only the last block runs for a null reply.
                                tbl_name = null;
                                rowid = null;
                                sync_count = null;
                                col1 = null;
                                col2 = null;
                                col3 = null;
                                col4 = null;
                                col5 = null;
                                col6 = null;
                                col7 = null;
                                col8 = null;
                                col9 = null;
                                col10 = null;
                                col11 = null;
                                col12 = null;
                                col13 = null;
                                col14 = null;
                                col15 = null;
                                col16 = null;
                                col17 = null;
                                col18 = null;
                                col19 = null;
                                col20 = null;
                                col21 = null;
                                col22 = null;
                                col23 = null;
                                col24 = null;
                                col25 = null;
                            }

                        } else if (sorjsonObject.has("Exception")) {

                            // A reply carrying Exception also deletes the row, so a row the server
                            // rejects is not retried. Receivers still get the update broadcast.
                            SQLiteDatabase db;
                            db = dbHelper.getWritableDatabase();
                            if (Unique_id != null) {
                                db.delete("tbl_save_jobs", "ROWNO=?",
                                        new String[]{Unique_id});
                            }
                            db.close();
                            sendResult(SERVICE_MESSAGE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } finally {
                    tbl_name = null;
                    rowid = null;
                    sync_count = null;
                    col1 = null;
                    col2 = null;
                    col3 = null;
                    col4 = null;
                    col5 = null;
                    col6 = null;
                    col7 = null;
                    col8 = null;
                    col9 = null;
                    col10 = null;
                    col11 = null;
                    col12 = null;
                    col13 = null;
                    col14 = null;
                    col15 = null;
                    col16 = null;
                    col17 = null;
                    col18 = null;
                    col19 = null;
                    col20 = null;
                    col21 = null;
                    col22 = null;
                    col23 = null;
                    col24 = null;
                    col25 = null;
                }
            }
            // Runs for every reply, including null, so the next updateSync starts from empty row
            // fields.
            tbl_name = null;
            rowid = null;
            sync_count = null;
            col1 = null;
            col2 = null;
            col3 = null;
            col4 = null;
            col5 = null;
            col6 = null;
            col7 = null;
            col8 = null;
            col9 = null;
            col10 = null;
            col11 = null;
            col12 = null;
            col13 = null;
            col14 = null;
            col15 = null;
            col16 = null;
            col17 = null;
            col18 = null;
            col19 = null;
            col20 = null;
            col21 = null;
            col22 = null;
            col23 = null;
            col24 = null;
            col25 = null;

            // Counts the queue again after this reply. While rows remain, the uploads chain: each
            // reply starts the next upload. For example, three queued rows are sent as three
            // uploads in a row.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            Cursor getSavedData = db.rawQuery(
                    "Select * from tbl_save_jobs", null);
            noOfPendingUpdates = getSavedData.getCount();
            getSavedData.close();
            db.close();
            if (noOfPendingUpdates > 0) {
                Log.i(TAG, "Repeat Update Sync called");
                updateSync();
            }
            // An update check follows every upload reply, so any list change the upload causes on
            // the server is picked up without waiting for the next tick.
            new ChkUpdatesProcess().execute(new String[0]);
        }
    }


}
