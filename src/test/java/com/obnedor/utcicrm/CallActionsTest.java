/*
 * Robolectric tests that drive the call actions (accept, reject, close, follow-up and the PM close
 * with its questionnaire) from the pending lists against a StandInServer. Each test then checks
 * what the save queued in tbl_save_jobs and, after sync, what the lists and the server show. The
 * helpers chain together: session logs in and sets the job-list preference and a GPS fix,
 * pendingJobs or closePM loads a list, choose opens a ticket's action screen, save fills the
 * comments and clicks save, and saved confirms the notice and the finish. The static guid is set
 * by session, so a test must call session before it queries the server with that guid.
 */
package com.obnedor.utcicrm;

import static com.obnedor.utcicrm.StandInServer.context;
import static com.obnedor.utcicrm.StandInServer.waitFor;
import static com.obnedor.utcicrm.SyncServiceTest.db;
import static com.obnedor.utcicrm.SyncServiceTest.sync;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CallActionsTest {

    /**
     * Overwritten by every session call; tests read it only after their own session has run, to
     * query the server directly.
     */
    static String guid;
    /**
     * Kept in a field so the waitFor lambda in the PM close test can read the PM list after
     * closePM returns.
     */
    PendingPM pm;

    /** Logged in as ravi, with a GPS fix. */
    static void session(StandInServer server) throws Exception {
        guid = server.login("ravi", "ravi123");
        // Stored before any screen is built, so screens that read JobList find MyJobs; the close
        // test sends the same value as JobType when it asks the server for pending calls.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putString("JobList", "MyJobs").commit();
        // Without the fine-location grant and the enabled provider, no fix would be available;
        // 12.97 and 77.59 come back as the latitude and longitude columns, followed by GPS, in the
        // expected queued rows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
        Location fix = new Location("gps");
        fix.setLatitude(12.97);
        fix.setLongitude(77.59);
        lm.setProviderEnabled("gps", true);
        lm.setLastKnownLocation("gps", fix);
    }

    /** PendingJobs after the home load, which stores the site calls and the master lists. */
    static PendingJobs pendingJobs(StandInServer server) throws Exception {
        session(server);
        // HomeMenu is built only for its load and then dropped.
        Robolectric.buildActivity(HomeMenu.class).setup();
        // Polls until tbl_closure_substatus has rows, which the home load fills, so PendingJobs
        // reads the stored calls and master lists.
        waitFor(() -> DatabaseUtils.queryNumEntries(db(), "tbl_closure_substatus") > 0);
        return Robolectric.buildActivity(PendingJobs.class).setup().get();
    }

    /** Clicks the ticket's row, picks the menu item and starts the screen it opens. */
    static <T extends Activity> T choose(Activity list, AdapterView<?> rows, int row, String item, Class<T> screen) {
        // A null view with id 0 is enough to fire the list's item listener, which is expected to
        // show the row's action menu.
        rows.performItemClick(null, row, 0);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Compares each menu entry's text with item and clicks every match; if nothing matches, no
        // item is clicked and no screen is started.
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (item.equals(menu.getListView().getItemAtPosition(i).toString())) shadowOf(menu).clickOnItem(i);
        }
        // Robolectric only records the started intent, so the target screen is built from that
        // recorded intent to receive its extras, and setup runs it through create, start and
        // resume.
        return Robolectric.buildActivity(screen, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    static <T extends Activity> T choose(PendingJobs jobs, String ticket, String item, Class<T> screen) {
        // The row position is the ticket's index in listDocketNumber, so the list must still be in
        // the order the screen loaded it.
        return choose(jobs, jobs.siteListview, jobs.listDocketNumber.indexOf(ticket), item, screen);
    }

    static String message() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Checks the "Saved Successfully" notice; its OK finishes the screen. */
    static void saved(Activity screen) {
        assertEquals("Saved Successfully", message());
        // The neutral click posts its work to the main looper; idling runs it so that isFinishing
        // reflects the OK.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    /**
     * The text is set before the click so that the screen's check sees it; the screen is returned
     * so calls nest as saved(save(...)).
     */
    static <T extends Activity> T save(T screen, String comments) {
        ((EditText) screen.findViewById(R.id.etComments)).setText(comments);
        screen.findViewById(R.id.btnSave).performClick();
        return screen;
    }

    /** COL1..COL9 of the queued save jobs of that name, ";"-joined, a stamped time as "T". */
    static String job(String tblName) {
        // Cursor columns 5 to 13 are read as COL1..COL9; rows are appended with no separator
        // between them, so an empty result means nothing of that name is queued.
        Cursor c = db().rawQuery("Select * from tbl_save_jobs where TBL_NAME=?", new String[]{tblName});
        String rows = "";
        while (c.moveToNext()) {
            for (int i = 0; i < 9; i++) rows += (i > 0 ? ";" : "") + c.getString(5 + i);
        }
        c.close();
        // Only stamps in the month-name, day, year, 12-hour AM/PM form become T; slash-form times
        // such as the one in the expected close row are left as they are.
        return rows.replaceAll("[A-Z][a-z]+ \\d{1,2}, \\d{4} \\d\\d:\\d\\d:\\d\\d [AP]M", "T");
    }

    @Test
    public void acceptAndRejectQueueTheirRowsAndRejectedCallIsBlocked() throws Exception {
        try (StandInServer server = new StandInServer()) {
            PendingJobs jobs = pendingJobs(server);
            // Accepting takes an empty comment, unlike reject, close and follow-up in the
            // empty-comment test, and leaves COL2 and COL3 empty.
            saved(save(choose(jobs, "SC26206", "Call Accepted", CallAccepted.class), ""));
            assertEquals("SC26206;;;T;12.97;77.59;GPS;;", job("CallAccepted"));

            // Rejecting opens the same CallAccepted screen; spinner position 1 becomes reason code
            // CR2 in COL2 and the comment goes to COL3.
            CallAccepted reject = choose(jobs, "SC26204", "Call Rejected", CallAccepted.class);
            reject.spReason.setSelection(1);
            saved(save(reject, "on leave"));
            assertEquals("SC26204;CR2;on leave;T;12.97;77.59;GPS;;", job("CallRejected"));
            // A second click on the rejected row shows a notice instead of the action menu.
            jobs.siteListview.performItemClick(null, jobs.listDocketNumber.indexOf("SC26204"), 0);
            assertEquals("This Call already Completed/Rejected", message());
        }
    }

    @Test
    public void closingUploadsAndTheCallLeavesTheLists() throws Exception {
        try (StandInServer server = new StandInServer()) {
            PendingJobs jobs = pendingJobs(server);
            ClosePendingJob close = choose(jobs, "SC26207", "Job Completed", ClosePendingJob.class);
            // Position 1 of the response category spinner is queued as Recorder Fault in COL3,
            // after the comment in COL2.
            close.spResponseCategory.setSelection(1);
            saved(save(close, "recorder replaced"));
            assertEquals("SC26207;recorder replaced;Recorder Fault;CS1;17/12/2026 09:15;T;12.97;77.59;GPS", job("SiteCallClose"));

            sync();
            // Both conditions must hold: the upload has emptied the queue and the refreshed list
            // no longer holds the closed call.
            waitFor(() -> job("SiteCallClose").isEmpty() && !jobs.listDocketNumber.contains("SC26207"));
            // The server no longer reports the call as pending for MyJobs.
            assertFalse(server.call("Site_GetPendingCall", "guid", guid, "PageNo", "1", "JobType", "MyJobs").toString().contains("SC26207"));
        }
    }

    @Test
    public void followUpUploadsTheNewSubStatus() throws Exception {
        try (StandInServer server = new StandInServer()) {
            PendingJobs jobs = pendingJobs(server);
            CancelPMFollowUpJob followUp = choose(jobs, "SC26203", "Follow-Up Notes", CancelPMFollowUpJob.class);
            // The spinner starts on the call's current sub-status.
            assertEquals("Awaiting Spares", followUp.spSubStatus.getSelectedItem());
            followUp.spSubStatus.setSelection(2);
            saved(save(followUp, "customer away"));
            // Position 2 is queued as code SS3; unlike the other saves, this row leaves the
            // location columns empty.
            assertEquals("SC26203;Followup;SS3;customer away;T;;;;", job("FollowUpCancel"));

            sync();
            // After sync the list shows the name of the new sub-status for that ticket, not the
            // code that was queued.
            waitFor(() -> "Customer Not Available".equals(jobs.listJobSubStatus.get(jobs.listDocketNumber.indexOf("SC26203"))));
        }
    }

    @Test
    public void rejectCloseAndFollowUpRefuseEmptyComments() throws Exception {
        try (StandInServer server = new StandInServer()) {
            PendingJobs jobs = pendingJobs(server);
            // A single space is refused like an empty comment, so blank text counts as empty.
            save(choose(jobs, "SC26204", "Call Rejected", CallAccepted.class), " ");
            assertEquals("Please Enter Comments", message());
            save(choose(jobs, "SC26207", "Job Completed", ClosePendingJob.class), "");
            assertEquals("Please Enter Comments", message());
            save(choose(jobs, "SC26207", "Follow-Up Notes", CancelPMFollowUpJob.class), "");
            assertEquals("Please Enter Comments", message());
            // None of the three refused saves queued anything.
            assertEquals("", job("CallRejected") + job("SiteCallClose") + job("FollowUpCancel"));
        }
    }

    /** "PM Completed" on PM26107 after PendingPM's load, which also stores the PM questions. */
    ClosePendingJob closePM(StandInServer server) throws Exception {
        session(server);
        pm = Robolectric.buildActivity(PendingPM.class).setup().get();
        // The refresh button starts the PM list load; the wait for five dockets marks its end.
        pm.findViewById(R.id.ref).performClick();
        waitFor(() -> pm.listDocketNumber.size() == 5);
        return choose(pm, pm.mListView, pm.listDocketNumber.indexOf("PM26107"), "PM Completed", ClosePendingJob.class);
    }

    static OfflineQuestionnairePhase2 next(ClosePendingJob close) {
        // On a PM close, save starts the questionnaire's comment screen instead of showing the
        // saved notice, and that screen is built from the recorded intent.
        close.findViewById(R.id.btnSave).performClick();
        return Robolectric.buildActivity(OfflineQuestionnairePhase2.class, shadowOf(close).getNextStartedActivity()).setup().get();
    }

    @Test
    public void answerNeedingACommentIsAskedForAndTheCloseUploaded() throws Exception {
        try (StandInServer server = new StandInServer()) {
            ClosePendingJob close = closePM(server);
            // Answer index 3 is question 4; position 2 is Poor, the answer that needs a comment,
            // so the next screen shows exactly one comment field.
            close.answers.get(3).setSelection(2);
            OfflineQuestionnairePhase2 phase2 = next(close);
            waitFor(() -> phase2.listComments.size() == 1);
            phase2.submitButton.performClick();
            // Submitting without the comment names the question by its number.
            assertEquals("Please Enter Comments for the Question: 4", message());
            phase2.listComments.get(0).setText("battery weak");
            // Marks PM26107 as having attachments; without this row submit refuses, as the
            // attachment test shows.
            db().execSQL("INSERT OR REPLACE INTO attached_files(TICKET_NUMBER,IS_ATTACHED) VALUES(?,'Yes')", new Object[]{"PM26107"});
            phase2.submitButton.performClick();
            saved(phase2);
            // Answers are joined with ^, each as number|question|answer|comment, so the comment
            // appears only after question 4's Poor.
            assertEquals("PM26107;SBI ATM Koramangala;PM;Online;T;1|Q1|Yes|^2|Q2|Yes|^3|Q3|Yes|^4|Q4|Poor|battery weak^5|Q5|Yes|;12.97;77.59;GPS",
                    job("PMCallClose"));

            sync();
            waitFor(() -> job("PMCallClose").isEmpty() && !pm.listDocketNumber.contains("PM26107"));
            // After upload the server reports the PM call as closed.
            assertTrue(server.call("GetCallDetails", "guid", guid, "TicketNo", "PM26107").toString()
                    .contains("{\"Field\":\"Status\",\"Value\":\"Closed\"}"));
        }
    }

    @Test
    public void commentScreenKeepsItsQuestionsWhenRecreated() throws Exception {
        try (StandInServer server = new StandInServer()) {
            ClosePendingJob close = closePM(server);
            close.answers.get(3).setSelection(2);
            close.findViewById(R.id.btnSave).performClick();
            ActivityController<OfflineQuestionnairePhase2> phase2 = Robolectric.buildActivity(
                    OfflineQuestionnairePhase2.class, shadowOf(close).getNextStartedActivity()).setup();
            waitFor(() -> phase2.get().listComments.size() == 1);
            // Recreating destroys and rebuilds the screen; the second wait checks that the comment
            // field comes back.
            phase2.recreate();   // as when the camera app is in front
            waitFor(() -> phase2.get().listComments.size() == 1);
        }
    }

    @Test
    public void answersNeedingNoCommentGoStraightToSubmitWhichWantsAnAttachment() throws Exception {
        try (StandInServer server = new StandInServer()) {
            OfflineQuestionnairePhase2 phase2 = next(closePM(server));
            // With the default answers nothing needs a comment, so each entry ends with an empty
            // comment after the last bar.
            assertEquals("1|Q1|Yes|^2|Q2|Yes|^3|Q3|Yes|^4|Q4|Good|^5|Q5|Yes|", phase2.getIntent().getStringExtra("ans_values"));
            phase2.submitButton.performClick();
            // With no attached_files row, submit stops and nothing is queued.
            assertEquals("No Attachment(s) against this call.", message());
            assertEquals("", job("PMCallClose"));
        }
    }

    @Test
    public void cancelledPickAfterAGoodOneRecordsNothing() {
        // Runs without a StandInServer: the screen is started directly with only the extras it
        // needs.
        Intent start = new Intent(context(), OfflineQuestionnairePhase2.class).putExtra("DocketNo", "PM26107").putExtra("ans_values", "1|Q1|Yes|");
        OfflineQuestionnairePhase2 phase2 = Robolectric.buildActivity(OfflineQuestionnairePhase2.class, start).setup().get();
        pick(phase2, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/sdcard/site.jpg"))));
        pick(phase2, Activity.RESULT_CANCELED, null);
        // Only the accepted pick adds a file_attachments row; the cancelled one, with null data,
        // adds none.
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "file_attachments"));
    }

    static void pick(OfflineQuestionnairePhase2 phase2, int result, Intent data) {
        // Clears earlier recorded intents so that the next started activity is the one this pick
        // launches.
        shadowOf(phase2).clearNextStartedActivities();
        phase2.Capture.performClick();
        // Capture shows a chooser, and item 1 is clicked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Delivers the result for the launched intent back to the screen, as if the other app had
        // returned.
        shadowOf(phase2).receiveResult(shadowOf(phase2).getNextStartedActivity(), result, data);
    }
}
