/*
 * Runs the app's background services under Robolectric against a server from StandInServer. Their
 * effects are checked through the app's SQLite tables, notifications, local broadcasts and the
 * server's upload folder. db opens the app database through DatabaseHelper on every call, and
 * column reads the first column of any query. queueAllocation puts one Allocation job in
 * tbl_save_jobs, and sync starts SyncService and runs its main looper. Every test but the
 * failing-upload one keeps its server running and logs in, so a session and the server's address
 * are stored before the services start.
 */
package com.obnedor.utcicrm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.utcicrm.adapter.SyncDBAdapter;
import com.obnedor.utcicrm.helper.DatabaseHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** J23-J25: the background services against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SyncServiceTest {

    static SQLiteDatabase db() {
        return new DatabaseHelper(StandInServer.context(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION).getWritableDatabase();
    }

    /** The first column of a query's rows. */
    static List<String> column(String sql) {
        // getString(0) gives null for a NULL value; with SELECT * the list serves only to count
        // rows.
        List<String> values = new ArrayList<>();
        try (Cursor cursor = db().rawQuery(sql, null)) {
            while (cursor.moveToNext()) values.add(cursor.getString(0));
        }
        return values;
    }

    static void queueAllocation(String guid) {
        // Queues an Allocation job for PM26107 under whatever GUID the caller passes; the failing
        // test passes "g" because no server answers there.
        new SyncDBAdapter(StandInServer.context()).insertSaveJobs("ravi", guid, "Allocation", 0, "PM26107",
                "Call Allocated", "moved", "01/12/2026 10:00", "E002", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "");
    }

    /** Starts SyncService and runs its first tick, which uploads the queued jobs. */
    static void sync() {
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        // Advances the paused main looper's clock by ten seconds and runs every task that falls
        // due in that span.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
    }

    @Test
    public void queuedSaveJobIsUploadedAndListsReloaded() throws Exception {
        Context context = StandInServer.context();
        try (StandInServer server = new StandInServer()) {
            queueAllocation(server.login("ravi", "ravi123"));
            List<Intent> broadcasts = new ArrayList<>();
            // Registered before sync, so the broadcast sent after the upload cannot be missed.
            LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    broadcasts.add(intent);
                }
            }, new IntentFilter(SyncService.SERVICE_RESULT));
            sync();
            // PM26106 appearing in pending_calls marks the reload after the upload. The checks
            // below then expect an empty queue, PM26107 gone, notification 1 with the success
            // text, and "updateDB" as the first broadcast's message.
            StandInServer.waitFor(() -> column("SELECT TICKET_NUMBER FROM pending_calls").contains("PM26106"));

            assertTrue(column("SELECT * FROM tbl_save_jobs").isEmpty());
            assertFalse(column("SELECT TICKET_NUMBER FROM pending_calls").contains("PM26107"));
            Notification notice = shadowOf(context.getSystemService(NotificationManager.class)).getNotification(1);
            assertEquals("Data Synced Successfully", notice.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("updateDB", broadcasts.get(0).getStringExtra(SyncService.SERVICE_MESSAGE));
        }
    }

    @Test
    public void bothChangedListsAreReloaded() throws Exception {
        try (StandInServer server = new StandInServer()) {
            String guid = server.login("ravi", "ravi123");
            for (String ticket : new String[]{"PM26107", "SC26207"}) {   // ChkUpdate then answers 1^1
                // Sent straight to the server rather than queued, so one PM ticket and one
                // site-call ticket change before the sync starts.
                server.call("BulkOfflineSaveJobs", "guid", guid, "uname", "ravi", "tbl_name", "Allocation",
                        "col1", ticket, "col5", "E002");
            }
            sync();
            // The site-call list reload is awaited first; by then the pending-calls reload is
            // expected to have happened as well.
            StandInServer.waitFor(() -> column("SELECT TICKET_NUMBER FROM pending_site_call_list").contains("SC26206"));
            assertTrue(column("SELECT TICKET_NUMBER FROM pending_calls").contains("PM26106"));
        }
    }

    @Test
    public void failingUploadStaysQueuedUntilRetryCeiling() throws Exception {
        StandInServer server = new StandInServer();   // its address, then no server there
        server.close();
        // Waiting for the process to exit makes sure its port no longer answers when the service
        // connects.
        server.process.waitFor();
        queueAllocation("g");
        Robolectric.buildService(SyncService.class).create().startCommand(0, 1);
        shadowOf(getMainLooper()).runOneTask();   // the tick alone, so no reply runs before the check
        // the first failed reply keeps the row and sends it again; at the ceiling it is dropped
        while (shadowOf(getMainLooper()).isIdle()) Thread.sleep(10);
        shadowOf(getMainLooper()).runOneTask();
        // After exactly one failed reply the row is still queued, and its SYNC_COUNT reads 2.
        assertEquals(List.of("2"), column("SELECT SYNC_COUNT FROM tbl_save_jobs"));
        // Further idling lets the retries run until the row is gone.
        StandInServer.waitFor(() -> column("SELECT * FROM tbl_save_jobs").isEmpty());
    }

    @Test
    public void attachmentsAreUploadedAndRemoved() throws Exception {
        try (StandInServer server = new StandInServer()) {
            server.login("ravi", "ravi123");
            File dir = Files.createTempDirectory("images").toFile();
            // All three files are 20 by 20 PNG data, even the ones named .jpg; the test checks
            // only that each upload is not empty.
            for (String name : new String[]{"photo.jpg", "q1.jpg", "sign.png"}) {
                try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                    Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
            new SyncDBAdapter(StandInServer.context()).insertFileAttachments("SC26201", dir + "/photo.jpg", "photo.jpg", "panel", "Yes", "ATM1");
            ContentValues question = new ContentValues();
            question.put("TICKET_NO", "PM26101");
            question.put("QUESTION_CODE", "Q1");
            question.put("IMAGE_PATH", dir + "/q1.jpg");
            question.put("IMAGE_NAME", "q1.jpg");
            question.put("COMMENTS", "");
            question.put("IS_CAMERA_IMAGE", "No");
            // The questionnaire and signature rows are written with plain inserts; a signature row
            // keeps its folder in SIGN_LOCATION and its name in FILE_NAME.
            db().insert("fileattachment_for_questionnaire", null, question);
            ContentValues sign = new ContentValues();
            sign.put("TICKET_NUMBER", "SC26202");
            sign.put("SIGN_LOCATION", dir.getPath());
            sign.put("FILE_NAME", "sign.png");
            sign.put("PERSON_NAME", "Asha");
            db().insert("sign_attachments", null, sign);

            Robolectric.buildService(AttachmentSendingService.class).create().startCommand(0, 1);
            // The service counts as done when all three attachment tables are empty, read together
            // through UNION ALL.
            StandInServer.waitFor(() -> column("SELECT TICKET_NO FROM file_attachments UNION ALL SELECT TICKET_NUMBER"
                    + " FROM sign_attachments UNION ALL SELECT TICKET_NO FROM fileattachment_for_questionnaire").isEmpty());
            // Uploads land under server.files as ticket folder plus file name; the signature is
            // saved as Acknowledgement_ followed by the PERSON_NAME value and .png.
            for (String image : new String[]{"SC26201/photo.jpg", "PM26101/q1.jpg", "SC26202/Acknowledgement_Asha.png"}) {
                assertTrue(image, new File(server.files, image).length() > 0);
            }
        }
    }

    @Test
    public void locationIsSentWhileRunning() throws Exception {
        Context context = StandInServer.context();
        try (StandInServer server = new StandInServer()) {
            Intent intent = new Intent(context, UpdateEngineerLocation.class)
                    .putExtra("URLService", server.url).putExtra("service_guid", server.login("priya", "priya123"));
            ServiceController<UpdateEngineerLocation> service =
                    Robolectric.buildService(UpdateEngineerLocation.class, intent).create().startCommand(0, 1);
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(12.97);
            location.setLongitude(77.59);
            // A last known GPS fix at 12.97, 77.59 is set before any permission is granted.
            shadowOf(context.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
            assertNull(service.get().lastKnownLocation());   // no permission yet
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

            // Moves the main looper ahead by the service's own interval, so its first send falls
            // due.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(service.get().interval));
            // result is set by the background call, so the test waits for it instead of reading it
            // at once.
            StandInServer.waitFor(() -> service.get().result != null);
            assertEquals("Location Updated", new JSONObject(service.get().result).getString("Result"));
            service.destroy();
            // getNextScheduledTaskTime gives Duration.ZERO when the main looper holds no scheduled
            // task, so destroy must leave no repeat pending.
            assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
        }
    }
}
