/*
 * Robolectric tests that drive the re-allocation and spare-use screens against StandInServer. Each
 * test stores a call row locally, opens the screen through PMCallCreate's row menu and taps Save
 * through each refusal to success. A sync pass then uploads the queued save job, and the test
 * checks how the server now sees the call. A separate test checks that an ended session clears the
 * stored GUID.
 */
package com.obnedor.utcicrm;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.utcicrm.adapter.PendingDBAapter;
import com.obnedor.utcicrm.adapter.SyncDBAdapter;
import com.obnedor.utcicrm.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class AllocationTest {

    /** The row the site-call list load stores for SC26201. */
    static void storeCall() {
        // Stores site call SC26201 with last engineer Ravi Kumar and code E001, the row the
        // screens read, so no list call to the server is needed.
        new PendingDBAapter(StandInServer.context()).insertPendingJobs("1", "", "SC26201", "Suresh N",
                "SBI ATM Koramangala", "11/12/2026 08:50", "0", "0", "7", "2", "NCR SelfServ 22", "9845012345",
                "Open", "Work In Progress", "No", "Yes", "ATM", "E001", "Ravi Kumar");
    }

    /**
     * Counts the table's rows that match the where clause, and a null clause counts all; the
     * helper is closed after each count.
     */
    static long rows(String table, String where) {
        try (DatabaseHelper db = new DatabaseHelper(StandInServer.context(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION)) {
            return DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table, where);
        }
    }

    /** SyncService's first tick uploads the queued jobs. */
    static void upload() throws Exception {
        SyncServiceTest.sync();
        // An empty save-job table shows that the sync pass has taken every queued job.
        StandInServer.waitFor(() -> rows("tbl_save_jobs", null) == 0);
    }

    /** Taps Save and returns the dialog's message, dismissing it with OK. */
    static String save(Activity screen) {
        screen.findViewById(R.id.btnSave).performClick();
        // The newest dialog is the notice that this click just raised.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // Idling the main looper runs the OK handler's effects before the test goes on, such as a
        // screen finishing.
        shadowOf(getMainLooper()).idle();
        return message;
    }

    /**
     * CallType chooses the action: "allocate" makes the menu forward to ReAllocation and finish,
     * and "spares" keeps it open with the spare form.
     */
    static Intent rowMenu(String callType) {
        return new Intent(StandInServer.context(), PMCallCreate.class).putExtra("ticketNo", "SC26201")
                .putExtra("pageno", "1").putExtra("CallType", callType);
    }

    @Test
    public void endedSessionIsCleared() throws Exception {
        try (StandInServer server = new StandInServer()) {
            // The test expects this GUID to be refused, so the screen's first server call ends in
            // an "Invalid Session" notice.
            PreferenceManager.getDefaultSharedPreferences(StandInServer.context()).edit().putString("GUID", "ended").commit();
            ReAllocation screen = Robolectric.buildActivity(ReAllocation.class,
                    new Intent(StandInServer.context(), ReAllocation.class).putExtra("ticketNo", "SC26201")).setup().get();
            StandInServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            assertEquals("Invalid Session", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(getMainLooper()).idle();
            // The default here is null, so "" proves that OK blanked the GUID rather than removing
            // the key.
            assertEquals("", PreferenceManager.getDefaultSharedPreferences(screen).getString("GUID", null));
        }
    }

    @Test
    public void reAllocateMovesTheCallToTheChosenEngineer() throws Exception {
        try (StandInServer server = new StandInServer()) {
            server.login("ravi", "ravi123");
            storeCall();
            PMCallCreate menu = Robolectric.buildActivity(PMCallCreate.class, rowMenu("allocate")).setup().get();
            // The menu has already finished, and the intent it started is what opens ReAllocation.
            assertTrue(menu.isFinishing());
            ReAllocation screen = Robolectric.buildActivity(ReAllocation.class,
                    shadowOf(menu).getNextStartedActivity()).setup().get();
            assertEquals("Ravi Kumar", ((TextView) screen.findViewById(R.id.alLastengineername)).getText().toString());
            Spinner engineers = screen.findViewById(R.id.spallEngineer);
            // The engineer list loads in the background; the test expects four entries.
            StandInServer.waitFor(() -> engineers.getCount() == 4);

            EditText description = screen.findViewById(R.id.commentclose_pm);
            description.setText("On leave");
            // The first entry counts as no engineer, so this refusal comes even though a
            // description is present.
            assertEquals("Please Select a Engineer", save(screen));
            engineers.setSelection(3);
            shadowOf(getMainLooper()).idle();
            assertEquals("Arun Das", engineers.getSelectedItem());
            // With an engineer chosen, the empty description is the only refusal left.
            description.setText("");
            assertEquals("Please Enter Description", save(screen));
            description.setText("On leave");
            assertEquals("Saved Successfully", save(screen));
            // Success only queues one local job; nothing reaches the server until the upload.
            assertEquals(1, rows("tbl_save_jobs", null));

            upload();
            // Logging in as the chosen engineer and finding SC26201 in their MyJobs list shows the
            // reallocation reached the server.
            String arun = server.call("Login", "UserName", "arun", "Password", "arun123").getString("GUID");
            assertTrue(server.call("Site_GetPendingCall", "guid", arun, "PageNo", "1", "JobType", "MyJobs")
                    .toString().contains("SC26201"));
        }
    }

    @Test
    public void spareUsedIsListedInTheCallDetails() throws Exception {
        try (StandInServer server = new StandInServer()) {
            String guid = server.login("ravi", "ravi123");
            storeCall();
            new SyncDBAdapter(StandInServer.context()).insertMaterialMaster("Card Reader", "ATM");
            new SyncDBAdapter(StandInServer.context()).insertMaterialMaster("Dome Camera", "CCTV");
            PMCallCreate screen = Robolectric.buildActivity(PMCallCreate.class, rowMenu("spares")).setup().get();
            // Of the two material masters, only one is offered for this call, whose stored type is
            // ATM.
            assertEquals(1, ((Spinner) screen.findViewById(R.id.spMaterialType)).getCount());

            EditText quantity = screen.findViewById(R.id.etQuantity);
            ((EditText) screen.findViewById(R.id.etRemarks)).setText("Replaced");
            // Empty, zero and fractional quantities are each refused with the same message.
            for (String bad : new String[]{"", "0", "1.5"}) {
                quantity.setText(bad);
                assertEquals("Please Enter Valid Quantity", save(screen));
            }
            quantity.setText("2");
            assertEquals("Saved Successfully", save(screen));
            // After OK on the success notice, the screen finishes.
            assertTrue(screen.isFinishing());

            upload();
            // The server's call details list the spare as "name x quantity - remarks".
            assertTrue(server.call("GetCallDetails", "guid", guid, "TicketNo", "SC26201").toString()
                    .contains("Card Reader x 2 - Replaced"));
        }
    }
}
