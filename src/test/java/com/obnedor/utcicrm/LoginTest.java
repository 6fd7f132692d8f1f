/*
 * Tests for login, the home screen's load, logout, ended sessions and the GPS prompt against a
 * StandInServer, checking the session values kept in the default SharedPreferences and whether the
 * server still accepts the stored GUID. The home helper builds HomeMenu and waits until Flag
 * becomes False, which marks the end of its load. The started helper walks past other recorded
 * intents, such as the permission request, to find the screen a test expects.
 */
package com.obnedor.utcicrm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.EditText;

import com.obnedor.utcicrm.helper.DatabaseHelper;
import com.obnedor.utcicrm.helper.GPSDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(StandInServer.context());
    }

    /**
     * The server address field is left as it is, so it keeps the value the screen filled in, which
     * is server.url in the login test.
     */
    static void login(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.etUserName)).setText(user);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
    }

    /** HomeMenu as LoginActivity starts it, after its load has ended in SetFlag. */
    static HomeMenu home() throws Exception {
        HomeMenu home = Robolectric.buildActivity(HomeMenu.class).setup().get();
        StandInServer.waitFor(() -> "False".equals(prefs().getString("Flag", "")));
        return home;
    }

    /** The next started activity of that class, past others (e.g. the permission request). */
    static Intent started(Activity activity, Class<?> screen) {
        // Each getNextStartedActivity call removes an intent, so the scan consumes every intent up
        // to and including the match; intents without a component are skipped, and null is
        // returned if none match.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        }
        return null;
    }

    @Test
    public void loginStoresSessionAndOpensHome() throws Exception {
        try (StandInServer server = new StandInServer()) {
            LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                    new Intent(Intent.ACTION_MAIN).putExtra("finishingallact", "yes")).setup().get();
            assertEquals(server.url, ((EditText) activity.findViewById(R.id.etUrl)).getText().toString());
            login(activity, "ravi", "wrong");
            // The login reply is asynchronous, so the test polls for the toast before reading it.
            StandInServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals("Invalid User Name or Password", ShadowToast.getTextOfLatestToast());

            login(activity, "ravi", "ravi123");
            StandInServer.waitFor(activity::isFinishing);
            Intent home = shadowOf(activity).getNextStartedActivity();
            assertEquals(HomeMenu.class.getName(), home.getComponent().getClassName());
            assertEquals("yes", home.getStringExtra("finishingallact"));
            assertEquals("ravi", prefs().getString("Username", ""));
            assertEquals("E001", prefs().getString("EngineerCode", ""));
            // Flag is True right after login; the home load later sets it to False, which home()
            // waits for.
            assertEquals("True", prefs().getString("Flag", ""));
            assertEquals(server.url, prefs().getString("URL_LINK", ""));
            // the stored GUID is a live session
            assertTrue(server.call("SetFlag", "guid", prefs().getString("GUID", ""), "Flag", "x").has("Result"));
        }
    }

    @Test
    public void loginRefusesEmptyFieldAndOffline() {
        // Runs without a server: the empty password is refused before any network check.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(activity, "ravi", "");
        assertEquals("Please Enter User Name, Password and Server Address", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.etUrl)).setText("http://127.0.0.1:9/");
        // With no active network the login is refused before the unreachable address is ever
        // tried, and no screen is started.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login(activity, "ravi", "ravi123");
        assertEquals("Please Check Your Network Connection", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void homeLoadFillsTablesAndSetsFlag() throws Exception {
        try (StandInServer server = new StandInServer()) {
            String guid = server.login("ravi", "ravi123");
            home();
            SQLiteDatabase db = SyncServiceTest.db();
            // The home load stores five PM calls and five site calls for ravi, and every master
            // table gets at least one row.
            assertEquals(5, DatabaseUtils.queryNumEntries(db, DatabaseHelper.TBL_PENDING_PM));
            assertEquals(5, DatabaseUtils.queryNumEntries(db, DatabaseHelper.TBL_PENDING_JOBS));
            for (String table : new String[]{DatabaseHelper.DATABASE_TABLE_SYNC, DatabaseHelper.DATABASE_TABLE_FIELD,
                    DatabaseHelper.TBL_SUB_STATUS, DatabaseHelper.TBL_REJECT_STATUS, DatabaseHelper.TBL_RESPONSE_CATEGORY,
                    DatabaseHelper.TBL_MATERIAL_MASTER, DatabaseHelper.TBL_CLOSURE_SUBSTATUS}) {
                assertNotEquals(table, 0, DatabaseUtils.queryNumEntries(db, table));
            }
            // The stored questionnaire matches what the server returns for an empty SrNo, row for
            // row.
            assertEquals(server.call("PMCompleted_IssuesAvailable", "guid", guid, "SrNo", "").getJSONArray("Result").length(),
                    DatabaseUtils.queryNumEntries(db, DatabaseHelper.TABLE_QUESTIONNARE_LIST));
        }
    }

    @Test
    public void logoutClearsSession() throws Exception {
        try (StandInServer server = new StandInServer()) {
            String guid = server.login("ravi", "ravi123");
            HomeMenu home = home();
            home.findViewById(R.id.clickableLayoutLogout).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // killProcess is shadowed: it only records the pid
            StandInServer.waitFor(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
            // The "x" default tells a value cleared to "" apart from a missing key; URL_LINK is
            // kept so the next login starts from the same server.
            assertEquals("", prefs().getString("GUID", "x"));
            assertEquals("", prefs().getString("Username", "x"));
            assertEquals("", prefs().getString("EngineerCode", "x"));
            assertEquals(server.url, prefs().getString("URL_LINK", ""));
            assertTrue(home.isFinishing());
            // Logout also ends the session on the server.
            assertEquals("Invalid Session", server.call("SetFlag", "guid", guid, "Flag", "x").getString("Exception"));
        }
    }

    @Test
    public void endedSessionRepliesCloseTheWaitDialogs() throws Exception {
        try (StandInServer server = new StandInServer()) {
            String guid = server.login("ravi", "ravi123");
            HomeMenu home = home();
            server.call("Logout", "guid", guid);   // the session ends on the server
            // The flag task runs straight after the server has dropped the session; its reply must
            // still close the wait dialog.
            home.new updateFlag().execute(guid, "false");
            StandInServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            home.findViewById(R.id.clickableLayoutLogout).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // String.valueOf covers the null text before any toast has been shown; the logout's
            // wait dialog must also be closed after its Invalid Session reply.
            StandInServer.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Invalid Session"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void loggedOutSessionGoesToLogin() throws Exception {
        try (StandInServer server = new StandInServer()) {
            server.call("Logout", "guid", server.login("ravi", "ravi123"));
            // The stored GUID belongs to a session the server has already ended, so the home load
            // gets Invalid Session.
            HomeMenu home = Robolectric.buildActivity(HomeMenu.class).setup().get();
            StandInServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && "Invalid Session".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // started is used because other screens may be launched before LoginActivity.
            assertNotNull(started(home, LoginActivity.class));
            assertEquals("", prefs().getString("GUID", "x"));
        }
    }

    @Test
    public void gpsOffOpensGpsDialog() throws Exception {
        try (StandInServer server = new StandInServer()) {
            server.login("priya", "priya123");
            LocationManager locations = (LocationManager) StandInServer.context().getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
            // With GPS disabled, the home screen starts GPSDialog, found among the intents it
            // records.
            Intent dialog = started(home(), GPSDialog.class);
            GPSDialog gps = Robolectric.buildActivity(GPSDialog.class, dialog).setup().get();
            gps.findViewById(R.id.btnSettings).performClick();
            // The settings button opens the system location settings and then closes the dialog
            // screen.
            assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(gps).getNextStartedActivity().getAction());
            assertTrue(gps.isFinishing());
        }
    }
}
