/*
 * Tests for the pending site-call list, reusing PendingPMTest's helpers to load the home data,
 * click buttons, wait for loads, run searches and check paging and filters. They cover the lock
 * icon for unaccepted calls, a reload on the sync service's updateDB broadcast, a search by
 * sub-call type, the map screen's links to a map app, and dialling a contact number on both
 * pending screens.
 */
package com.obnedor.utcicrm;

import static com.obnedor.utcicrm.PendingPMTest.click;
import static com.obnedor.utcicrm.PendingPMTest.homeLoad;
import static com.obnedor.utcicrm.PendingPMTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PendingJobsTest {

    static PendingJobs open(StandInServer server) throws Exception {
        // The home load stores the calls before the list is built, so the list reads them on
        // create.
        homeLoad(server);
        return Robolectric.buildActivity(PendingJobs.class).setup().get();
    }

    @Test
    public void listIconSyncBroadcastPagesJobsAndFilter() throws Exception {
        try (StandInServer server = new StandInServer()) {
            PendingJobs jobs = open(server);
            ListView list = jobs.findViewById(R.id.calllistview);
            // At least one unaccepted call is needed so the loop checks both the shown and the
            // hidden icon.
            assertTrue(jobs.listCallAccepted.contains("No"));
            for (int i = 0; i < 5; i++) {
                // The icon is visible only where listCallAccepted is "No", and gone otherwise.
                View icon = list.getAdapter().getView(i, null, list).findViewById(R.id.lockImg);
                assertEquals(jobs.listCallAccepted.get(i).equals("No") ? View.VISIBLE : View.GONE, icon.getVisibility());
            }

            // The table is changed behind the screen's back, so the new name can appear only if
            // the broadcast makes the screen reload from the database.
            SyncServiceTest.db()
                    .execSQL("UPDATE pending_site_call_list SET CUSTMER_NAME = 'Synced'");
            LocalBroadcastManager.getInstance(jobs).sendBroadcast(
                    new Intent(SyncService.SERVICE_RESULT).putExtra(SyncService.SERVICE_MESSAGE, "updateDB"));
            // The local broadcast is delivered on the main looper, so the looper is idled before
            // the list is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Synced", jobs.listCustomerName.get(0));

            PendingPMTest.pagesJobsAndFilter(jobs);
        }
    }

    @Test
    public void searchBySubCallType() throws Exception {
        try (StandInServer server = new StandInServer()) {
            PendingJobs jobs = open(server);
            click(jobs, R.id.search_ATM);
            Intent start = shadowOf(jobs).getNextStartedActivity();
            // Only the sub-call type is set; the other fields stay Select or empty, and the result
            // goes back to the list as if the filter screen had returned.
            Intent result = PendingPMTest.search(start, PendingJobsFilteration.class, "Service Request", "Select", "Select", "");
            shadowOf(jobs).receiveResult(start, Activity.RESULT_OK, result);
            loaded();
            // The search keeps only the two service-request calls, in this order.
            assertEquals(Arrays.asList("SC26206", "SC26202"), jobs.listDocketNumber);
        }
    }

    @Test
    public void mapOpensTheSiteInTheMapApp() throws Exception {
        try (StandInServer server = new StandInServer()) {
            PendingJobs jobs = open(server);
            click(jobs, R.id.mapbtn);
            Intent start = shadowOf(jobs).getNextStartedActivity();
            MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, start).setup().get();
            ListView list = map.findViewById(R.id.mapCallList);
            assertEquals(5, list.getCount());
            // The link for row 1 is built as geo:lat,long?q=lat,long(ticket) from that call's
            // stored coordinates.
            list.performItemClick(null, 1, 1);
            String at = jobs.latitudesList.get(1) + "," + jobs.longitudeList.get(1);
            Intent geo = shadowOf(map).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, geo.getAction());
            assertEquals("geo:" + at + "?q=" + at + "(" + jobs.listDocketNumber.get(1) + ")", geo.getDataString());

            // A copy of the latitudes with row 1 blanked is passed as the Latitude extra to check
            // a call with no location.
            ArrayList<String> none = new ArrayList<>(jobs.latitudesList);
            none.set(1, "");
            map = Robolectric.buildActivity(MapViewActivity.class, new Intent(start).putStringArrayListExtra("Latitude", none)).setup().get();
            // Clears intents recorded on create so the null check below sees only what the click
            // started.
            shadowOf(map).clearNextStartedActivities();
            ((ListView) map.findViewById(R.id.mapCallList)).performItemClick(null, 1, 1);
            assertEquals("Location not available for this call", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(map).getNextStartedActivity());
        }
    }

    @Test
    public void contactNumberDialsOrSaysNoSim() throws Exception {
        try (StandInServer server = new StandInServer()) {
            Activity jobs = open(server);
            // PendingPM is built after the home load so that both screens have rows; they share
            // the list id but use different ids for the number view.
            Activity pm = Robolectric.buildActivity(PendingPM.class).setup().get();
            TelephonyManager phone = (TelephonyManager) jobs.getSystemService(Context.TELEPHONY_SERVICE);
            for (Activity screen : new Activity[]{pm, jobs}) {
                ListView list = screen.findViewById(R.id.calllistview);
                TextView number = list.getAdapter().getView(0, null, list)
                        .findViewById(screen == pm ? R.id.tvPMContactNumber : R.id.tvContactNumber);
                // With the SIM ready the click dials the shown number; with no SIM it shows an
                // alert and does not dial.
                shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_READY);
                number.performClick();
                Intent dial = shadowOf(screen).getNextStartedActivity();
                assertEquals(Intent.ACTION_DIAL, dial.getAction());
                assertEquals("tel:" + number.getText(), dial.getDataString());
                shadowOf(phone).setSimState(TelephonyManager.SIM_STATE_ABSENT);
                number.performClick();
                assertEquals("SIM card not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
            }
        }
    }
}
