/*
 * Tests for the call-details and history screens. Each screen is opened with the ticketNo and
 * PreviousJobHistory extras the row menus use, and the test waits until the progress dialog closes
 * before reading the shown rows as "field: value" strings through the adapter. The tests cover a
 * call's fields with a follow-up note and a link row, the earlier calls and PMs at a site
 * including the empty case, and an expired session sent to login.
 */
package com.obnedor.utcicrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JobDetailsTest {

    /** Starts a screen as the row menus do and waits for the server's reply to show. */
    @SuppressWarnings("unchecked")
    static JobDetails open(Intent intent) throws Exception {
        // The class is taken from the intent's component so one helper opens JobDetails and both
        // history screens; because get() is cast to JobDetails, every screen opened here must be
        // JobDetails or a subclass.
        JobDetails activity = Robolectric.buildActivity(
                (Class<JobDetails>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // A closed progress dialog is taken as the sign that the server's reply has been shown.
        StandInServer.waitFor(() -> !activity.progressDialog.isShowing());
        return activity;
    }

    static Intent intent(Class<?> screen, String ticket, String kind) {
        // The kind is null for JobDetails and is "Jobs" or "PM" for the history screens.
        return new Intent(StandInServer.context(), screen).putExtra("ticketNo", ticket)
                .putExtra("PreviousJobHistory", kind);
    }

    /** The rows as shown: "field: value". */
    static List<String> rows(Activity activity) {
        ListView list = activity.findViewById(R.id.detailslistview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row fresh, so every row is read even
            // though the list is never laid out.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.titles)).getText() + ": "
                    + ((TextView) row.findViewById(R.id.artists)).getText());
        }
        return rows;
    }

    static Intent click(Activity activity, String row) {
        ListView list = activity.findViewById(R.id.detailslistview);
        int position = rows(activity).indexOf(row);
        // The row is found by its shown text and clicked with its own view, its position and its
        // position as id; the intent it starts is returned.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void jobDetailsShowsTheCallsFieldsAndOpensItsLink() throws Exception {
        try (StandInServer server = new StandInServer()) {
            String guid = server.login("ravi", "ravi123");
            // A follow-up is saved for SC26201 straight to the server; the details then show its
            // note, col4, with its time, col5, in brackets.
            server.call("BulkOfflineSaveJobs", "guid", guid, "uname", "ravi", "tbl_name", "FollowUpCancel",
                    "col1", "SC26201", "col4", "see https://example.com/kb", "col5", "01/12/2026 10:00");
            Activity details = open(intent(JobDetails.class, "SC26201", null));
            List<String> rows = rows(details);
            assertTrue(rows.toString(), rows.contains("Ticket No: SC26201")
                    && rows.contains("Account: SBI ATM Koramangala") && rows.contains("Problem: Cash dispenser jammed")
                    && rows.contains("Follow-Up Note: see https://example.com/kb (01/12/2026 10:00)"));
            // The Link row shows the link's title, but the click opens its URL with ACTION_VIEW.
            Intent link = click(details, "Link: Dispenser Jam Guide");
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertEquals("https://example.com/kb/dispenser-jam", link.getDataString());
        }
    }

    @Test
    public void previousCallsListEarlierCallsAtTheSiteAndOpenTheirDetails() throws Exception {
        try (StandInServer server = new StandInServer()) {
            server.login("ravi", "ravi123");
            Activity jobs = open(intent(PreviousJobHistory.class, "SC26201", "Jobs"));
            // Each history row reads as "type - time: ticket".
            assertEquals(List.of("Breakdown - 21/11/2026 14:20: SC26101", "Service Request - 02/10/2026 17:00: SC26102"),
                    rows(jobs));
            // A history row opens JobDetails for the picked ticket, which open then builds from
            // that intent.
            Intent docket = click(jobs, rows(jobs).get(0));
            assertEquals(JobDetails.class.getName(), docket.getComponent().getClassName());
            assertTrue(rows(open(docket)).contains("Ticket No: SC26101"));

            List<String> pms = rows(open(intent(PreviousPMHistory.class, "PM26107", "PM")));
            assertEquals(2, pms.size());
            assertTrue(pms.toString(), pms.get(0).endsWith(": PM26001") && pms.get(1).endsWith(": PM26002"));

            // SC26202 has no earlier calls at its site, so the empty-list text is shown.
            TextView none = open(intent(PreviousJobHistory.class, "SC26202", "Jobs")).findViewById(R.id.norecord);
            assertEquals("No Records to Display", none.getText().toString());
        }
    }

    @Test
    public void invalidSessionGoesToLogin() throws Exception {
        try (StandInServer server = new StandInServer()) {
            // An unknown GUID is stored without logging in, so the server refuses the details
            // request.
            PreferenceManager.getDefaultSharedPreferences(StandInServer.context()).edit()
                    .putString("GUID", "expired").commit();
            Activity details = open(intent(JobDetails.class, "SC26201", null));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Invalid Session", shadowOf(dialog).getMessage().toString());
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(LoginActivity.class.getName(),
                    shadowOf(details).getNextStartedActivity().getComponent().getClassName());
            assertTrue(details.isFinishing());
            // The session is cleared to an empty string, not removed, since a null default would
            // be returned for a missing key.
            assertEquals("", PreferenceManager.getDefaultSharedPreferences(details).getString("GUID", null));
        }
    }
}
