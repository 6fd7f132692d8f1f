/*
 * Drives the PendingPM list screen and its PendingPMFilteration search form under Robolectric
 * against the server that StandInServer launches. Each test runs homeLoad first, so a session is
 * stored and the app's tables are filled before PendingPM is built. The static helpers find views
 * by id and act on them at once. loaded is the one helper that waits, and it must follow an action
 * that opens a progress dialog, since it watches whichever dialog was shown last.
 * pagesJobsAndFilter expects the record counts of the server's data file and leaves the list on
 * page 1 with a name filter typed in.
 */
package com.obnedor.utcicrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnedor.utcicrm.adapter.SyncDBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PendingPMTest {

    /** ravi logs in and HomeMenu loads both lists and the master tables. */
    static void homeLoad(StandInServer server) throws Exception {
        // The login runs first so the session preferences are already stored when HomeMenu is set
        // up.
        server.login("ravi", "ravi123");
        Robolectric.buildActivity(HomeMenu.class).setup();
        SQLiteDatabase db = SyncServiceTest.db();
        // Polls every 20 ms for up to 20 seconds, idling the main looper each time; the first row
        // in sync_table is taken as the end of the home load.
        StandInServer.waitFor(() -> DatabaseUtils.queryNumEntries(db, "sync_table") > 0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void touch(Activity a, int id) {
        // Sends only a touch-down at (0,0) and no up event, so touch listeners see it but no click
        // is produced.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    static int rows(Activity a) {
        // Counts the items of the list's current adapter, and throws a NullPointerException if no
        // adapter has been set yet.
        return ((ListView) a.findViewById(R.id.calllistview)).getAdapter().getCount();
    }

    /** Waits for the load a click started: its dialog closes. */
    static void loaded() throws InterruptedException {
        // The dialog is taken when loaded is called, so an action that opens no dialog makes this
        // wait on an older one; if no dialog was ever shown it is null and the wait throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StandInServer.waitFor(() -> !dialog.isShowing());
    }

    /** Fills and submits a search form; spinners are chosen by their shown text. */
    static Intent search(Intent start, Class<? extends PendingPMFilteration> screen, String callType,
                         String field, String wildCard, String text) {
        // Built from the intent the list screen started, so the form gets the same extras.
        PendingPMFilteration form = Robolectric.buildActivity(screen, start).setup().get();
        ((EditText) form.findViewById(R.id.etFromDate)).setText("1/12/2026");
        // A one-digit day must be refused with this toast while the form stays open, before the
        // padded date is tried.
        click(form, R.id.btnSearch);
        assertEquals("Please enter dates as dd/MM/yyyy", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        ((EditText) form.findViewById(R.id.etFromDate)).setText("01/12/2026");
        // choose leaves a spinner unchanged when the label is missing, so a wrong label shows up
        // only in the search results.
        choose(form, R.id.spCallType, callType);
        choose(form, R.id.spField, field);
        choose(form, R.id.spWildCard, wildCard);
        ((EditText) form.findViewById(R.id.etFieldText)).setText(text);
        click(form, R.id.btnSearch);
        // Only an OK result passes; its intent is handed back for the caller to give to
        // receiveResult.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        return shadowOf(form).getResultIntent();
    }

    static void choose(Activity a, int id, String label) {
        Spinner spinner = a.findViewById(id);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Matches by equals on the item itself, so the items must be the label strings; if a
            // label repeats, the last match wins.
            if (spinner.getItemAtPosition(i).equals(label)) spinner.setSelection(i);
        }
    }

    /** Either list screen (same view ids): cached page, paging, All Jobs, name filter. */
    static void pagesJobsAndFilter(Activity a) throws InterruptedException {
        // Worked from the server's data: 7 records at 5 a page give 2 pages, with 5 rows on page 1
        // and the remaining 2 on page 2.
        assertEquals("1 2 7 5", text(a, R.id.text_Pno) + " " + text(a, R.id.textTotalPages) + " "
                + text(a, R.id.records) + " " + rows(a));
        click(a, R.id.button_Previous);
        // The first-page and last-page messages differ in the case of "You", and each check
        // matches its own text exactly.
        assertEquals("Sorry! you cannot move further", ShadowToast.getTextOfLatestToast());
        click(a, R.id.button_Next);
        loaded();
        assertEquals("2 2", text(a, R.id.text_Pno) + " " + rows(a));
        click(a, R.id.button_Next);
        // Next on the last page only shows a toast and starts no load, so no loaded call follows.
        assertEquals("Sorry! You cannot move further", ShadowToast.getTextOfLatestToast());
        click(a, R.id.button_Previous);
        loaded();
        assertEquals("1 5", text(a, R.id.text_Pno) + " " + rows(a));
        // After the load that touching radioButton2 starts, the record count reads 12.
        touch(a, R.id.radioButton2);
        loaded();
        assertEquals("12", text(a, R.id.records));
        ((EditText) a.findViewById(R.id.tvFilterATMID)).setText("hebbal");
        // Checked straight after setText with no wait, so the typed filter must narrow the rows at
        // once.
        assertEquals(2, rows(a));
    }

    @Test
    public void listPagesJobsFilterBadgeAndServerDown() throws Exception {
        try (StandInServer server = new StandInServer()) {
            homeLoad(server);
            // One queued save job for PM26101, written before PendingPM is built, so its
            // pending-update count reads 1.
            new SyncDBAdapter(StandInServer.context()).insertSaveJobs("ravi", "g", "SpareUsed", 0, "PM26101",
                    "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
            PendingPM pm = Robolectric.buildActivity(PendingPM.class).setup().get();
            assertEquals("1", text(pm, R.id.tvNoOfPendingUpdate));
            assertEquals(View.VISIBLE, pm.findViewById(R.id.llPendingForUpdate).getVisibility());
            pagesJobsAndFilter(pm);

            // Closing kills the server process, so the refresh below reaches no server; the test
            // only needs its dialog to close within the wait.
            server.close();
            click(pm, R.id.ref);
            loaded();
        }
    }

    @Test
    public void searchByFieldText() throws Exception {
        try (StandInServer server = new StandInServer()) {
            homeLoad(server);
            PendingPM pm = Robolectric.buildActivity(PendingPM.class).setup().get();
            click(pm, R.id.search_ATM);
            Intent start = shadowOf(pm).getNextStartedActivity();
            Intent result = search(start, PendingPMFilteration.class, "Select", "Account", "Contains", "sbi");
            shadowOf(pm).receiveResult(start, Activity.RESULT_OK, result);
            loaded();
            // A lowercase "sbi" yields three accounts, each starting with "SBI", so the Contains
            // match must ignore case.
            assertEquals("3", text(pm, R.id.records));
            for (String account : pm.listCustomerName) assertTrue(account.startsWith("SBI"));
        }
    }
}
