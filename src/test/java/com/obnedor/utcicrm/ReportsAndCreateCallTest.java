/*
 * Checks two screens. DynamicReportListActivity must list the report titles the server returns for
 * a call type, and a call saved on CreateCalls must reach the server and come back in
 * pending_site_call_list. Both tests log in first so a session is stored before the screens are
 * built. The save, upload and row-count steps reuse helpers from AllocationTest.
 */
package com.obnedor.utcicrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obnedor.utcicrm.adapter.SyncDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportsAndCreateCallTest {

    /**
     * Builds the report screen with the "Call" type and a fixed "BtnId"; "QC" has reports on the
     * server and "XX" has none.
     */
    static DynamicReportListActivity reports(String call) {
        Intent intent = new Intent(StandInServer.context(), DynamicReportListActivity.class)
                .putExtra("Call", call).putExtra("BtnId", "Create QC");
        return Robolectric.buildActivity(DynamicReportListActivity.class, intent).setup().get();
    }

    @Test
    public void reportsListsTheServersTitles() throws Exception {
        try (StandInServer server = new StandInServer()) {
            server.login("ravi", "ravi123");
            ListView list = reports("QC").findViewById(R.id.lvReports);
            // The adapter is set only once the fetch returns, so the test waits for it before
            // counting.
            StandInServer.waitFor(() -> list.getAdapter() != null);
            assertEquals(3, list.getAdapter().getCount());
            // The first row's view, made with no convertView, is itself a TextView that holds the
            // title.
            assertEquals("Daily Call Summary", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

            TextView none = reports("XX").findViewById(R.id.tvNoRecords);
            StandInServer.waitFor(() -> none.getVisibility() == View.VISIBLE);
            assertEquals("No Records to Display", none.getText().toString());
        }
    }

    @Test
    public void createdCallAppearsInTheSiteCallList() throws Exception {
        try (StandInServer server = new StandInServer()) {
            server.login("ravi", "ravi123");
            // Both master rows go in before CreateCalls is built, so they are in the database
            // while the screen sets up.
            new SyncDBAdapter(StandInServer.context()).insertRecords("SubCallType", "Breakdown", "1");
            new SyncDBAdapter(StandInServer.context()).insertResponseCategory("Hardware Fault", "ATM");
            CreateCalls screen = Robolectric.buildActivity(CreateCalls.class,
                    new Intent(StandInServer.context(), CreateCalls.class).putExtra("pageno", "1")).setup().get();
            ((EditText) screen.findViewById(R.id.etAccount)).setText("SBI ATM Koramangala");
            ((EditText) screen.findViewById(R.id.etContactNumber)).setText("9845012345");
            // A save without a problem description returns this message instead of saving; the
            // second save below succeeds and finishes the screen.
            assertEquals("Please Enter Problem Description", AllocationTest.save(screen));
            ((EditText) screen.findViewById(R.id.etProblem)).setText("Screen blank");
            assertEquals("Saved Successfully", AllocationTest.save(screen));
            assertTrue(screen.isFinishing());

            AllocationTest.upload();
            // SC26213 is the ticket number the server assigns to the new call, and exactly one
            // such row must arrive.
            StandInServer.waitFor(() -> AllocationTest.rows("pending_site_call_list", "TICKET_NUMBER='SC26213'") == 1);
        }
    }
}
