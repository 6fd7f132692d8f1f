/*
 * Robolectric tests of the attachment path. FileAttach stores a gallery pick in file_attachments,
 * or in fileattachment_for_questionnaire when a question code is given. CaptureSignature saves a
 * drawn signature to a file and queues it in sign_attachments. AttachmentSendingService then sends
 * the queued rows to StandInServer. Other tests check that a failed upload keeps its row until the
 * next start, and that unreadable images leave the queue one per start. Helpers read the first row
 * of a query, open screens with extras, and wait for background upload tasks.
 */
package com.obnedor.utcicrm;

import static com.obnedor.utcicrm.StandInServer.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obnedor.utcicrm.adapter.SyncDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AttachTest {

    /**
     * Joins every column of the first row, each followed by "|"; no rows gives "", and a null
     * column prints as "null".
     */
    static String row(String sql) {
        try (SQLiteDatabase db = SyncServiceTest.db();
                Cursor c = db.rawQuery(sql, null)) {
            String row = "";
            if (c.moveToFirst()) {
                for (int i = 0; i < c.getColumnCount(); i++) row += c.getString(i) + "|";
            }
            return row;
        }
    }

    /** Opens FileAttach as its caller does, types a comment and takes Gallery; returns the pick. */
    static Intent gallery(FileAttach screen) {
        ((EditText) screen.findViewById(R.id.etComments)).setText("front view");
        // Capture opens a chooser dialog whose item 1 is Gallery, and the pick intent it launches
        // is returned so a result can be delivered to it.
        screen.findViewById(R.id.btnCapture).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return shadowOf(screen).getNextStartedActivityForResult().intent;
    }

    static FileAttach open(String... extras) {
        Intent intent = new Intent(context(), FileAttach.class);
        // Extras arrive as name, value pairs.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(FileAttach.class, intent).setup().get();
    }

    static Intent image(String name) {
        // Test images come from the project's drawable folder through an absolute file URI.
        return new Intent().setData(Uri.fromFile(new File("src/main/res/drawable/" + name).getAbsoluteFile()));
    }

    static void upload(String table) throws InterruptedException {
        // One start command, then a wait until the named queue table is empty.
        Robolectric.buildService(AttachmentSendingService.class).create().startCommand(0, 1);
        StandInServer.waitFor(() -> row("SELECT * FROM " + table).isEmpty());
    }

    /** Waits until the upload tasks started so far have finished in the background. */
    static void background() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in order, so the latch trips only after every task queued
        // before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
    }

    @Test
    public void failedUploadWaitsForTheNextStart() throws Exception {
        // The server is started, closed and its process awaited, so nothing is listening at its
        // address when the upload is tried.
        StandInServer down = new StandInServer();   // its address, then no server there
        down.close();
        down.process.waitFor();
        new SyncDBAdapter(context()).insertFileAttachments("SC26201",
                new File("src/main/res/drawable/ic_launcher.png").getAbsolutePath(), "photo.jpg", "", "Yes", "ATM1");
        ServiceController<AttachmentSendingService> service =
                Robolectric.buildService(AttachmentSendingService.class).create().startCommand(0, 1);
        // The first wait lets the upload fail, the idle delivers the failure, and the second wait
        // plus an idle looper shows that the failure started no new attempt.
        background();
        shadowOf(Looper.getMainLooper()).idle();   // the failed reply
        background();
        assertTrue("sent again at once", shadowOf(Looper.getMainLooper()).isIdle());
        try (StandInServer server = new StandInServer()) {
            server.login("ravi", "ravi123");
            // With a live server, a second start command sends the row that stayed queued.
            service.startCommand(0, 2);
            StandInServer.waitFor(() -> row("SELECT * FROM file_attachments").isEmpty());
            assertEquals(1, new File(server.files, "SC26201").list().length);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // decodes files as a device does: a missing one gives null
    public void unreadableImagesAreDroppedOnePerStart() {
        SyncDBAdapter queue = new SyncDBAdapter(context());
        queue.insertFileAttachments("SC26201", "/missing/a.jpg", "a.jpg", "", "No", "ATM1");
        queue.insertFileAttachments("SC26201", "/missing/b.jpg", "b.jpg", "", "Yes", "ATM1");
        queue.insertQuestionnaireFileAttachments("PM26101", "Q1", "/missing/c.jpg", "c.jpg", "", "Yes", "ATM1");
        queue.insertQuestionnaireFileAttachments("PM26101", "Q2", "/missing/d.jpg", "d.jpg", "", "No", "ATM1");
        ServiceController<AttachmentSendingService> service =
                Robolectric.buildService(AttachmentSendingService.class).create();
        // The expected order removes b, a, c, then d. Within each table the "Yes" camera row goes
        // first, and file_attachments empties before the questionnaire table. group_concat over no
        // rows gives NULL, printed as "null|".
        String[] left = {"a.jpg,c.jpg,d.jpg|", "c.jpg,d.jpg|", "d.jpg|", "null|"};
        for (int start = 0; start < left.length; start++) {
            service.startCommand(0, start + 1);
            assertEquals(left[start], row("SELECT group_concat(IMAGE_NAME) FROM (SELECT IMAGE_NAME FROM"
                    + " file_attachments UNION ALL SELECT IMAGE_NAME FROM fileattachment_for_questionnaire)"));
        }
    }

    @Test
    public void uploadImageFromPendingPMAndPendingJobs() throws Exception {
        try (StandInServer server = new StandInServer()) {
            server.login("ravi", "ravi123");
            FileAttach pm = open("ticketNo", "PM26101", "atmID", "SBI ATM Koramangala", "pageno", "1",
                    "PagesFrom", "Pending");
            // The result stores the pick with the typed comment and marks it "No" as a camera
            // image, and attached_files records the ticket.
            shadowOf(pm).receiveResult(gallery(pm), Activity.RESULT_OK, image("ic_launcher.png"));
            assertEquals("PM26101|" + new File("src/main/res/drawable/ic_launcher.png").getAbsolutePath()
                    + "|front view|No|SBI ATM Koramangala|",
                    row("SELECT TICKET_NO,IMAGE_PATH,COMMENTS,IS_CAMERA_IMAGE,ATM_ID FROM file_attachments"));
            assertEquals("PM26101|Yes|", row("SELECT * FROM attached_files"));
            // Saving also starts the upload service.
            assertEquals(AttachmentSendingService.class.getName(),
                    shadowOf(pm).getNextStartedService().getComponent().getClassName());
            AlertDialog saved = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Saved Successfully", shadowOf(saved).getTitle());
            // The notice's negative button closes the screen.
            saved.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(pm.isFinishing());
            upload("file_attachments");
            // Exactly one file arrives in the server's folder for the ticket.
            assertEquals(1, new File(server.files, "PM26101").list().length);

            // From PendingJobs: a cancelled pick stores nothing; "Yes" offers the next image.
            FileAttach site = open("ticketNo", "SC26201", "pageno", "1", "atmID", "Canara ATM");
            shadowOf(site).receiveResult(gallery(site), Activity.RESULT_CANCELED, null);
            assertEquals("", row("SELECT * FROM file_attachments"));
            assertEquals(null, shadowOf(site).getNextStartedService());
            shadowOf(site).receiveResult(gallery(site), Activity.RESULT_OK, image("question.png"));
            // The stored image is still uploaded after the positive button reopens the chooser.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Upload Options", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
            upload("file_attachments");
            assertEquals(1, new File(server.files, "SC26201").list().length);
        }
    }

    @Test
    public void questionPhotoUploadedThroughUploadImageQuestionnaires() throws Exception {
        try (StandInServer server = new StandInServer()) {
            String guid = server.login("ravi", "ravi123");
            // QuestionCode sends the pick to the questionnaire table, not to file_attachments.
            FileAttach screen = open("ticketNo", "PM26102", "atmID", "HDFC ATM Indiranagar", "QuestionCode", "Q2");
            shadowOf(screen).receiveResult(gallery(screen), Activity.RESULT_OK, image("subtle_shadow_both_side.png"));
            assertEquals("PM26102|Q2|front view|", row("SELECT TICKET_NO,QUESTION_CODE,COMMENTS FROM fileattachment_for_questionnaire"));
            assertEquals("", row("SELECT * FROM file_attachments"));
            upload("fileattachment_for_questionnaire");
            assertEquals(1, new File(server.files, "PM26102").list().length);
            // The call details then show an entry for question Q2.
            assertTrue(server.call("GetCallDetails", "guid", guid, "TicketNo", "PM26102")
                    .toString().contains("Q2: "));
        }
    }

    @Test
    public void acknowledgementSignature() throws Exception {
        try (StandInServer server = new StandInServer()) {
            server.login("ravi", "ravi123");
            Intent intent = new Intent(context(), CaptureSignature.class).putExtra("ticketNo", "SC26201")
                    .putExtra("pageno", "1").putExtra("PagesFrom", "Sitecall").putExtra("atmID", "Canara ATM");
            CaptureSignature screen = Robolectric.buildActivity(CaptureSignature.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            CaptureSignature.SignPad pad = screen.findViewById(R.id.signPad);
            EditText name = screen.findViewById(R.id.etPersonName);
            draw(pad);
            screen.findViewById(R.id.btnSave).performClick();
            // With a drawing but no name, the name check is the one that fails.
            assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
            name.setText("Suresh N");
            // Clear wipes the drawing, so with a name now present the sign check fails, and
            // nothing is queued.
            screen.findViewById(R.id.btnClear).performClick();
            screen.findViewById(R.id.btnSave).performClick();
            assertEquals("Please Sign", ShadowToast.getTextOfLatestToast());
            assertEquals("", row("SELECT * FROM sign_attachments"));

            draw(pad);
            screen.findViewById(R.id.btnSave).performClick();
            // Save writes the ticket's PNG under the app's Signatures folder and queues its row.
            File folder = new File(screen.getFilesDir(), "Signatures");
            assertEquals("SC26201|" + folder.getPath() + "|SC26201.png|Suresh N|",
                    row("SELECT TICKET_NUMBER,SIGN_LOCATION,FILE_NAME,PERSON_NAME FROM sign_attachments"));
            assertTrue(new File(folder, "SC26201.png").exists());
            upload("sign_attachments");
            // The upload deletes the local file, and the server stores it under the ticket with
            // the person's name joined by underscores.
            assertFalse(new File(folder, "SC26201.png").exists());
            assertTrue(new File(server.files, "SC26201/Acknowledgement_Suresh_N.png").exists());
        }
    }

    /**
     * Down, move and up events at rising times draw one stroke on the pad.
     */
    static void draw(CaptureSignature.SignPad pad) {
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
    }
}
