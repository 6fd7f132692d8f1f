/*
 * Shows one page of pending PM calls from a SOAP service, keeps that page in the SQLite table
 * pending_calls, and lets the user act on each call through a menu. LoadingProcess sends the
 * session guid, the filters, the page number and the job type in the background. Its onPostExecute
 * empties pending_calls, stores the returned rows and reads them back for display, so the table
 * holds only the last page fetched. onCreate, reload, the text filter and the broadcast receiver
 * all rebuild the list from that cache through the same parallel ArrayLists, which keeps a clicked
 * row's position aligned with its data.
 */
package com.obnedor.utcicrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.utcicrm.adapter.PendingDBAapter;
import com.obnedor.utcicrm.adapter.PendingPMAdapter;
import com.obnedor.utcicrm.adapter.SyncDBAdapter;
import com.obnedor.utcicrm.helper.Connection;
import com.obnedor.utcicrm.helper.ConnectionDetector;
import com.obnedor.utcicrm.helper.DatabaseHelper;
import com.obnedor.utcicrm.helper.FinishAllActivity;
import com.obnedor.utcicrm.helper.GPSDialog;
import com.obnedor.utcicrm.helper.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class PendingPM extends Activity {

    ListView mListView;

    Button next;
    Button previous;
    /**
     * Shows the TOTAL_CALLS value of the cached rows. While the text filter is active it shows the
     * number of matching rows instead, and it shows "0" whenever a query or the server returns
     * nothing.
     */
    TextView rec;
    /**
     * Holds the current page and is the only place it lives. Next and Previous parse its text to
     * find the neighbouring page, reload and the broadcast receiver look up PAGE_NUMBER with its
     * trimmed text, and onPostExecute sets it to the requested page after a successful fetch.
     */
    TextView pageNo;

    Button btnFilterRecords, btnNewCall;
    EditText etFilterRecords;

    /**
     * Static, so the value set in onCreate from Utilities is visible to LoadingProcess. Every
     * SoapObject built in doInBackground uses it as its namespace.
     */
    private static String NAMESPACE = null;

    /**
     * Static endpoint for every Connection call and for UpdateEngineerLocation. It is only
     * replaced when the URL_LINK preference is non-empty, so an empty preference keeps whatever
     * value was assigned before.
     */
    private static String URL;
    /**
     * guid is the session token sent as the first element of every request array and as the "guid"
     * property of the questions request. It stays null when the GUID preference is empty.
     * strEngCode is compared with each row's engineer code to decide which menu a click shows.
     */
    String guid, strEngCode;
    /**
     * Read from the Rights preference. A case-insensitive "true" gives the menus that include
     * Re-Allocate; any other value, including empty, gives the shorter menus.
     */
    String Rights;

    protected String TAG = "PendingPM";

    /**
     * Set on every menu selection for the user's own calls: the device time plus the DATE offset,
     * formatted as "MMMM d, yyyy hh:mm:ss a".
     */
    String csTime;

    /**
     * Keys under which each row's values are put into the maps handed to PendingPMAdapter. Every
     * rebuild of the list uses exactly these keys.
     */
    public static final String KEY_JOBDATE = "Job_date";
    public static final String KEY_CUSTOMER_NAME = "customer_Name";
    public static final String KEY_DOCKET_NUMBER = "docket_number";

    /**
     * More map keys for the adapter rows. Latitude, longitude, call type, product category and
     * engineer code are kept in their lists but never put into these maps.
     */
    public static final String LAST_PM_DATE = "lastPMDate";
    public static final String CONTACT_PERSON = "contactPerson";
    public static final String PRODUCT_DESCRIPTION = "productDescription";
    public static final String CONTACT_NUMBER = "contactNumber";
    public static final String ENGINEER_NAME = "mEngineerName";

    // Creating object of database
    DatabaseHelper dbHelper;
    /**
     * Readable database opened once in onCreate and closed in onDestroy. It serves the
     * completed-call check, both field_table checks, and the DELETE and read-back in
     * onPostExecute.
     */
    SQLiteDatabase sqliteDB;
    /**
     * Opened in onCreate and closed in onDestroy. Its insertPMCalls writes one pending_calls row
     * per call after a successful fetch.
     */
    PendingDBAapter pDB;
    /**
     * Opened in onCreate and closed in onDestroy. It receives the SubMaster, FieldMaster and
     * question records the first time field_table is found empty.
     */
    SyncDBAdapter syncDBAdapter;

    /**
     * total_Pages and totalCalls are overwritten for every cached row read, so they end up holding
     * the last row's values.
     */
    String page_number, flag, total_Pages, totalCalls;

    /**
     * The filter last sent to the server. Next and Previous send these values again, so paging
     * stays inside the same filtered result. The radio buttons, refresh and the "changed" path
     * clear them to "". They start as null and are sent that way until something assigns them.
     */
    String toDate, fromDate, callType, field, fieldText, wildCard;

    String first_stage, first_stage_date;

    /**
     * Job type string, "MyJobs" or "AllJobs". It comes from the JobList preference, from the
     * search screen's result, or from the job_type of the last finished LoadingProcess.
     */
    String chkJobType;
    /**
     * Parsed from the OffLineLimit preference and left at 0 when that preference is empty.
     */
    int offlineLimit;

    /**
     * Millisecond offset read from the DATE preference and added to the device clock when csTime
     * is built. With the default of 0 the device time is used unchanged.
     */
    long gotDateMills;
    /**
     * Last known position captured on a menu selection for the user's own calls. Both values keep
     * their previous contents when no provider has a location or both location permissions are
     * denied.
     */
    String sLatitude, sLongitude;
    LocationManager locationManager;
    /**
     * Only the value "Yes" makes showGPSDisabledAlertToUser open GPSDialog when the GPS provider
     * is off.
     */
    String gps_option;
    /**
     * These strings match the extra keys that onResume and onActivityResult read, although those
     * methods spell the keys out literally instead of using the constants.
     */
    final static String KEY_FROM_DATE_PENDING_CALLS = "fromDatePendingCalls";
    final static String KEY_TO_DATE_PENDING_CALLS = "toDatePendingCalls";
    final static String KEY_CALL_TYPE_PENDING_CALLS = "callTypePendingCalls";
    final static String KEY_FIELD_PENDING_CALLS = "fieldPendingCalls";
    final static String KEY_WILD_CARD_PENDING_CALLS = "wildCardPendingCalls";
    final static String KEY_FIELD_TEXT_PENDING_CALLS = "fieldTextPendingCalls";

    /**
     * Shared by every LoadingProcess. Each onPreExecute replaces it, onPostExecute dismisses it,
     * and onPause dismisses whichever dialog it currently holds.
     */
    ProgressDialog globalProgressDialog = null;

    SharedPreferences preferences;
    /**
     * Page number restored from the maintain_pagenumber1 preference, which onPostExecute writes
     * after each successful fetch. It defaults to "1" and is shown by onCreate and by the text
     * filter.
     */
    String maintain_pagenumber;

    /**
     * Made visible, with the list hidden, whenever a query or the server reports no rows.
     */
    TextView nodisplay; // if no record found

    /**
     * Method and SOAP action pairs for the pending list, the list-value sync and the question
     * fetch. Each action string ends with its own method name.
     */
    private static String METHOD_NAME_PENDING = "GetPendingCall"; // GetPendingCall
    private static String SOAP_ACTION_PENDING = "Synergy.ICRM/GetPendingCall";
    private static String METHOD_NAME_SYNC = "FnListValuesSync";// FnListValuesSync
    private static String SOAP_ACTION_SYNC = "Synergy.ICRM/FnListValuesSync";
    private static String SOAP_QUESTIONS = "Synergy.ICRM/PMCompleted_IssuesAvailable";
    private static String METHOD_QUESTIONS = "PMCompleted_IssuesAvailable";
    /**
     * TAG_RESULT names both the top-level count field of the list response and the array in the
     * questions response. The other keys are read from each entry of that question array.
     */
    private static final String TAG_RESULT = "Result";
    private static final String TAG_COMPONENTS = "Component";
    private static final String TAG_QUESTION = "Question";
    private static final String TAG_QUESTION_CODE = "QuestionCode";
    private static final String TAG_ANSWER_TYPE = "AnswerType";
    private static final String TAG_MANDATORY_VALUES = "Mandatory";
    private static final String TAG_SRNO = "SrNo";
    private static final String TAG_DEFAULT_VALUE = "DefaultValue";
    private static final String TAG_QUESTION_TYPE = "QuestionType";
    /**
     * Raw responses filled in by doInBackground's finally block only when field_table has no rows.
     * onPostExecute parses them only under the same condition.
     */
    String results;
    String Questionresults;
    private RadioGroup radioGroup;
    private RadioButton radioBtn1, radioBtn2;

    /**
     * Banner showing how many rows tbl_save_jobs holds. showOfflineIcon shows or hides it.
     */
    LinearLayout mLayoutPendingForUpdate;
    TextView tvPendingForUpdate, viewTotalPage;

    Utilities utilities;

    /**
     * Parallel lists: index i in every list describes the same call. Every rebuild clears all of
     * them and then appends one value per row in cursor or JSON order. A click position can index
     * them directly only because the adapter maps are built from these lists in the same order.
     */
    ArrayList<String> listDocketNumber = new ArrayList<String>();
    ArrayList<String> listCustomerName = new ArrayList<String>();
    ArrayList<String> listJobDate = new ArrayList<String>();

    /**
     * Filled and cleared together with the other lists to stay aligned. Nothing shown reads them,
     * but insertPMCalls stores them.
     */
    ArrayList<String> listLatitude = new ArrayList<String>();
    ArrayList<String> listLongitude = new ArrayList<String>();
    ArrayList<String> listCallType = new ArrayList<String>();
    ArrayList<String> listContactPerson = new ArrayList<String>();

    ArrayList<String> listProductDescription = new ArrayList<String>();
    ArrayList<String> listContactNumber = new ArrayList<String>();
    ArrayList<String> listLastPMDate = new ArrayList<String>();
    ArrayList<String> listProductCategory = new ArrayList<String>();
    // for engineer code
    ArrayList<String> listEngineerCode = new ArrayList<String>();
    /**
     * listEngineerCode, declared just above, is matched against strEngCode on a click to tell the
     * user's own calls from others; this list holds the engineer name shown in each row.
     */
    ArrayList<String> listEngineerName = new ArrayList<String>();

    /**
     * Recreated on every rebuild from a fresh list of maps and never updated in place.
     */
    PendingPMAdapter adapter;

    ConnectionDetector cd;
    /**
     * Overwritten by each cd.isConnectingToInternet call. Every network action checks it right
     * before it runs.
     */
    Boolean isInternetPresent = false;

    /**
     * Visibility toggle for the filter panel. onCreate sets it to true, so the first click on
     * btnFilterRecords shows the panel and sets it to false.
     */
    Boolean filter = false;

    /**
     * Created in onCreate, registered in onStart for two actions and unregistered in onStop. It
     * only reloads the current page from the cache.
     */
    BroadcastReceiver receiver;
    LinearLayout llFilterRecods;
    /**
     * Request codes matched in onRequestPermissionsResult and onActivityResult. They only need to
     * differ from any other request code this activity uses.
     */
    private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
    private static final int FILTER_REQUEST_CODE = 111;

    /**
     * Builds the first screen from whatever pending_calls holds and wires up every listener. It
     * fetches nothing itself; only the listeners start LoadingProcess. onResume runs right after
     * it and calls reload, which lists the rows again for the page shown in pageNo.
     */
    @SuppressWarnings("static-access")
    @Override
    public void onCreate(Bundle savedInstanceState) {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_pending_pm_listview);

            FinishAllActivity.finishActivity.add(this);

            // Runtime permission requests exist from API 23, and MultiplePermissions calls the
            // Activity permission methods that were added at that level.
            if (Build.VERSION.SDK_INT >= 23) {
                MultiplePermissions();
            }

            cd = new ConnectionDetector(getApplicationContext());
            mListView = (ListView) findViewById(R.id.calllistview);// listView

            utilities = new Utilities();
            NAMESPACE = utilities.getNameSpace();

            // Creating database and table
            dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME,
                    null, DatabaseHelper.DATABASE_VERSION);
            pDB = new PendingDBAapter(this);
            pDB.open();

            // Readable handle kept for the life of the activity. The text filter and the receiver
            // open their own handles through dbHelper and close them afterwards.
            sqliteDB = dbHelper.getReadableDatabase();

            first_stage_date = "";
            first_stage = "";

            previous = (Button) findViewById(R.id.button_Previous);
            rec = (TextView) findViewById(R.id.records);
            viewTotalPage = (TextView) findViewById(R.id.textTotalPages);
            next = (Button) findViewById(R.id.button_Next);
            pageNo = (TextView) findViewById(R.id.text_Pno);
            nodisplay = (TextView) findViewById(R.id.norecord);

            Button back = (Button) findViewById(R.id.btn_navigate_back);
            Button ref = (Button) findViewById(R.id.ref);

            radioGroup = (RadioGroup) findViewById(R.id.radioToggle);
            radioBtn1 = (RadioButton) findViewById(R.id.radioButton1);
            radioBtn2 = (RadioButton) findViewById(R.id.radioButton2);

            mLayoutPendingForUpdate = (LinearLayout) findViewById(R.id.llPendingForUpdate);
            tvPendingForUpdate = (TextView) findViewById(R.id.tvNoOfPendingUpdate);

            syncDBAdapter = new SyncDBAdapter(this);
            syncDBAdapter.open();

            etFilterRecords = (EditText) findViewById(R.id.tvFilterATMID);
            btnFilterRecords = (Button) findViewById(R.id.btnFilter);
            llFilterRecods = (LinearLayout) findViewById(R.id.llFilterATMID);

            back.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PendingPM.this.finish();
                    overridePendingTransition(R.anim.slide_in_left,
                            R.anim.slide_out_right);
                }
            });

            // The same default preferences hold the session data and the job type, page number and
            // "changed" values that other handlers write.
            preferences = PreferenceManager
                    .getDefaultSharedPreferences(PendingPM.this);
            // URL and guid are replaced only by non-empty values. guid and flag are trimmed before
            // being stored.
            String url = preferences.getString("URL_LINK", "");
            if (!url.equalsIgnoreCase("")) {
                URL = url;
            }
            String guidValue = preferences.getString("GUID", "");
            if (!guidValue.equalsIgnoreCase("")) {
                guid = guidValue.trim();
            }
            String flagValue = preferences.getString("Flag", "");
            if (!flagValue.equalsIgnoreCase("")) {
                flag = flagValue.trim();
            }
            // OffLineLimit must be a decimal integer when it is set. Integer.parseInt throws
            // otherwise, and nothing in onCreate catches it.
            String offline = preferences.getString("OffLineLimit", "");
            if (!offline.equalsIgnoreCase("")) {
                offlineLimit = Integer.parseInt(offline);
            }
            // gps_option, strEngCode and Rights default to "" when missing, so the comparisons
            // made with them later never see null.
            gps_option = preferences.getString("GPS", "");
            strEngCode = preferences.getString("EngineerCode", "");
            Rights = preferences.getString("Rights", "");

            filter = true;
            // Written by onPostExecute after every successful fetch, so reopening the screen shows
            // the page number of the last page that was loaded.
            maintain_pagenumber = preferences.getString("maintain_pagenumber1",
                    "");
            if (maintain_pagenumber == null || maintain_pagenumber.equals(""))
                maintain_pagenumber = "1";

            // Checked here and again on every onResume, so GPSDialog can reappear each time the
            // user comes back while GPS is off.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                showGPSDisabledAlertToUser();
            }

            // Because onPostExecute empties pending_calls before inserting, this selects only the
            // rows of the last page fetched, without filtering on PAGE_NUMBER.
            String query = "Select * from pending_calls";

            Cursor cr = sqliteDB.rawQuery(query, null);
            try {
                if (cr.getCount() > 0) {
                    listDocketNumber.clear();
                    listProductDescription.clear();
                    listContactPerson.clear();
                    listContactNumber.clear();
                    listLastPMDate.clear();

                    listCustomerName.clear();
                    listJobDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listCallType.clear();
                    listProductCategory.clear();

                    listEngineerCode.clear();
                    listEngineerName.clear();

                    cr.moveToFirst();

                    // The page number comes from the stored preference, not from the PAGE_NUMBER
                    // column of the rows being shown.
                    pageNo.setText(maintain_pagenumber);

                    while (!(cr.isAfterLast())) {

                        // TOTAL_CALLS and TOTAL_PAGES are repeated on every cached row. Reading
                        // them inside the loop means the last row's values are the ones shown.
                        String totalCallsA = cr.getString(cr
                                .getColumnIndex("TOTAL_CALLS"));
                        String totalPage = cr.getString(cr
                                .getColumnIndex("TOTAL_PAGES"));

                        rec.setText(totalCallsA);
                        viewTotalPage.setText(totalPage);

                        total_Pages = totalPage;
                        totalCalls = totalCallsA;

                        String docNo = cr.getString(cr
                                .getColumnIndex("TICKET_NUMBER"));

                        String custName = cr.getString(cr
                                .getColumnIndex("BANK_NAME"));
                        String jobDate = cr.getString(cr
                                .getColumnIndex("CALL_DATE"));
                        String latitude = cr.getString(cr
                                .getColumnIndex("LATITUDE"));
                        String longitude = cr.getString(cr
                                .getColumnIndex("LONGITUDE"));

                        String callType = cr.getString(cr
                                .getColumnIndex("CALL_TYPE"));

                        String productDesc = cr.getString(cr
                                .getColumnIndex("PRODUCT"));
                        String contactPerson = cr.getString(cr
                                .getColumnIndex("CONTACT_PERSON"));
                        String contactNo = cr.getString(cr
                                .getColumnIndex("CONTACT_NUMBER"));
                        String lastPmDate = cr.getString(cr
                                .getColumnIndex("LAST_PM_DATE"));
                        String productCategory = cr.getString(cr
                                .getColumnIndex("PRODUCT_CATEGORY"));

                        String engCod = cr
                                .getString(cr.getColumnIndex("ENG_CODE"));
                        String engineerName = cr.getString(cr
                                .getColumnIndex("ENGINEER"));

                        listCallType.add(callType);

                        listProductDescription.add(productDesc);

                        listContactPerson.add(contactPerson);

                        listContactNumber.add(contactNo);

                        listLastPMDate.add(lastPmDate);

                        // The docket number is what every menu action passes on as "ticketNo" and
                        // what the completed-call check looks up.
                        listDocketNumber.add(docNo);// used for passing value
                        // into the next activity
                        listCustomerName.add(custName);
                        listJobDate.add(jobDate);
                        listLatitude.add(latitude);
                        listLongitude.add(longitude);
                        listProductCategory.add(productCategory);

                        listEngineerCode.add(engCod);
                        listEngineerName.add(engineerName);

                        cr.moveToNext();
                    }

                    // One map per row, built in list order so that adapter position i matches
                    // index i of every parallel list.
                    ArrayList<HashMap<String, String>> mylist1 = new ArrayList<HashMap<String, String>>();

                    for (int i = 0; i < listDocketNumber.size(); i++) {

                        HashMap<String, String> map1 = new HashMap<String, String>();

                        map1.put(KEY_JOBDATE, listJobDate.get(i));
                        map1.put(KEY_CUSTOMER_NAME, listCustomerName.get(i));
                        map1.put(KEY_DOCKET_NUMBER, listDocketNumber.get(i));
                        map1.put(LAST_PM_DATE, listLastPMDate.get(i));
                        map1.put(CONTACT_PERSON, listContactPerson.get(i));

                        map1.put(CONTACT_NUMBER, listContactNumber.get(i));
                        map1.put(PRODUCT_DESCRIPTION,
                                listProductDescription.get(i));
                        map1.put(ENGINEER_NAME, listEngineerName.get(i));

                        mylist1.add(map1);

                    }

                    adapter = new PendingPMAdapter(PendingPM.this, mylist1);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                } else {

                    // An empty table clears the adapter, hides the list, shows the no-record text
                    // and shows "0" as the total.
                    mListView.setAdapter(null);
                    nodisplay.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                    rec.setText("0");

                }
            } catch (Exception ex) {
                // A cursor or column lookup failure is only printed. The lists may then be partly
                // filled while the adapter stays as it was.
                ex.printStackTrace();
            } finally {
                // Runs on every path, including after an exception, so the cursor is always
                // closed.
                cr.close();
            }
            // Shows the tbl_save_jobs count banner as soon as the screen is built.
            showOfflineIcon();

            /** checks onTouch listener on my jobs */
            radioBtn1.setOnTouchListener(new View.OnTouchListener() {

                // Runs for every motion event of the touch, not once per tap. Returning true
                // consumes the event, so the radio button never toggles itself; it is checked
                // below by code only when the device is online.
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    Log.i(TAG, "radioBtn1 is checked");

                    // returns true if network is available
                    isInternetPresent = cd.isConnectingToInternet();

                    // check for Internet status
                    if (isInternetPresent) {
                        // The first event of a touch checks the button and starts the load. Later
                        // events of the same gesture find it already checked and do nothing, so
                        // each tap on an unchecked button causes one fetch.
                        if (!radioBtn1.isChecked()) {

                            radioBtn1.setChecked(true);
                            // Switching lists drops every filter and returns to page 1. Later Next
                            // and Previous clicks therefore page through the unfiltered list.
                            page_number = "1";
                            pageNo.setText(page_number);
                            fromDate = "";
                            toDate = "";
                            callType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";

                            isInternetPresent = cd.isConnectingToInternet();
                            // check for Internet status
                            if (isInternetPresent) {
                                // The array order is fixed by doInBackground: guid, fromDate,
                                // toDate, callType, field, wildCard, fieldText, page and job type
                                // at indexes 0 to 8.
                                String chk = "MyJobs";
                                String[] str1 = {guid, fromDate, toDate,
                                        callType, field, wildCard,
                                        fieldText, page_number, chk};
                                new LoadingProcess().execute(str1);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Please Check Your Network Connection",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Internet connection is not present
                        // Ask user to connect to Internet
                        Toast.makeText(getApplicationContext(),
                                "Please Check Your Network Connection",
                                Toast.LENGTH_LONG).show();
                    }
                    // Consumes the event whether or not anything was loaded, so an offline touch
                    // leaves the previous selection checked.
                    return true;
                }
            });

            /** checks onTouch listener on all jobs */
            radioBtn2.setOnTouchListener(new View.OnTouchListener() {

                // Same flow as radioBtn1, but it checks radioBtn2 and requests "AllJobs" for page
                // 1 with empty filters.
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    Log.i(TAG, "radioBtn2 is checked");

                    // returns true if network is available
                    isInternetPresent = cd.isConnectingToInternet();

                    // check for Internet status
                    if (isInternetPresent) {
                        if (!radioBtn2.isChecked()) {
                            radioBtn2.setChecked(true);

                            page_number = "1";
                            pageNo.setText(page_number);
                            fromDate = "";
                            toDate = "";
                            callType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";

                            isInternetPresent = cd.isConnectingToInternet();
                            // check for Internet status
                            if (isInternetPresent) {
                                String chk = "AllJobs";
                                String[] str1 = {guid, fromDate, toDate,
                                        callType, field, wildCard,
                                        fieldText, page_number, chk};
                                new LoadingProcess().execute(str1);
                            } else {
                                Toast.makeText(getApplicationContext(),
                                        "Please Check Your Network Connection",
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        // Internet connection is not present
                        // Ask user to connect to Internet
                        Toast.makeText(getApplicationContext(),
                                "Please Check Your Network Connection",
                                Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });

            /** clicking on button for filter records */
            btnFilterRecords.setOnClickListener(new View.OnClickListener() {

                // Shows or hides the filter panel and flips the flag. Example: filter is true, so
                // the click shows the panel and the next click hides it again.
                @Override
                public void onClick(View v) {
                    if (filter == false) {
                        llFilterRecods.setVisibility(View.GONE);
                        filter = true;
                    } else if (filter == true) {
                        llFilterRecods.setVisibility(View.VISIBLE);
                        filter = false;
                    }
                }
            });

            /** text changed listener for filterting records */
            etFilterRecords.addTextChangedListener(new TextWatcher() {

                // Filters the cached page on every keystroke without any network call. It rebuilds
                // the parallel lists and the adapter from the matching rows, so a click afterwards
                // indexes the filtered rows.
                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                    SQLiteDatabase sql = null; // Open database
                    // Opens a separate handle through dbHelper, which the finally block below
                    // closes once the cursor has been read.
                    sql = dbHelper.getReadableDatabase();
                    Cursor cursor;
                    // Blank or whitespace-only text brings back every cached row.
                    if (s.toString().trim().equals("")) {
                        cursor = sql.rawQuery(
                                "Select * from pending_calls", null);
                    } else {
                        String str = s.toString();
                        // The typed text, trimmed, is bound between "%" signs, so "abc" matches
                        // any BANK_NAME containing "abc". A "%" or "_" typed by the user still
                        // acts as a LIKE wildcard. The true first argument removes duplicate rows.
                        cursor = sql.query(true, "pending_calls", null,
                                "BANK_NAME LIKE ?",
                                new String[]{"%" + str.trim() + "%"}, null,
                                null, null, null);
                    }
                    try {
                        if (cursor.getCount() > 0) {
                            nodisplay.setVisibility(View.GONE);
                            mListView.setVisibility(View.VISIBLE);
                            listDocketNumber.clear();
                            listProductDescription.clear();
                            listContactPerson.clear();
                            listContactNumber.clear();
                            listLastPMDate.clear();

                            listCustomerName.clear();
                            listJobDate.clear();
                            listLatitude.clear();
                            listLongitude.clear();
                            listCallType.clear();
                            listProductCategory.clear();

                            listEngineerCode.clear();
                            listEngineerName.clear();

                            cursor.moveToFirst();

                            // Shows maintain_pagenumber, the value read from preferences in
                            // onCreate, instead of the rows' PAGE_NUMBER.
                            pageNo.setText(maintain_pagenumber);

                            while (!(cursor.isAfterLast())) {

                                String totalCallsA = cursor.getString(cursor
                                        .getColumnIndex("TOTAL_CALLS"));
                                String totalPage = cursor.getString(cursor
                                        .getColumnIndex("TOTAL_PAGES"));

                                // Shows the number of matching rows rather than TOTAL_CALLS.
                                // Example: typing "abc" with two matching rows shows "2".
                                rec.setText(Integer.toString(cursor.getCount()));
                                viewTotalPage.setText(totalPage);

                                total_Pages = totalPage;
                                totalCalls = totalCallsA;

                                String docNo = cursor.getString(cursor
                                        .getColumnIndex("TICKET_NUMBER"));

                                String custName = cursor.getString(cursor
                                        .getColumnIndex("BANK_NAME"));
                                String jobDate = cursor.getString(cursor
                                        .getColumnIndex("CALL_DATE"));
                                String latitude = cursor.getString(cursor
                                        .getColumnIndex("LATITUDE"));
                                String longitude = cursor.getString(cursor
                                        .getColumnIndex("LONGITUDE"));

                                String callType = cursor.getString(cursor
                                        .getColumnIndex("CALL_TYPE"));

                                String productDesc = cursor.getString(cursor
                                        .getColumnIndex("PRODUCT"));
                                String contactPerson = cursor.getString(cursor
                                        .getColumnIndex("CONTACT_PERSON"));
                                String contactNo = cursor.getString(cursor
                                        .getColumnIndex("CONTACT_NUMBER"));
                                String lastPmDate = cursor.getString(cursor
                                        .getColumnIndex("LAST_PM_DATE"));
                                String productCategory = cursor
                                        .getString(cursor
                                                .getColumnIndex("PRODUCT_CATEGORY"));

                                String engCod = cursor.getString(cursor
                                        .getColumnIndex("ENG_CODE"));
                                String engineerName = cursor.getString(cursor
                                        .getColumnIndex("ENGINEER"));

                                listCallType.add(callType);
                                listProductDescription.add(productDesc);
                                listContactPerson.add(contactPerson);
                                listContactNumber.add(contactNo);
                                listLastPMDate.add(lastPmDate);

                                listDocketNumber.add(docNo);// used for passing
                                // value into the
                                // next activity
                                listCustomerName.add(custName);
                                listJobDate.add(jobDate);
                                listLatitude.add(latitude);
                                listLongitude.add(longitude);
                                listProductCategory.add(productCategory);

                                listEngineerCode.add(engCod);
                                listEngineerName.add(engineerName);

                                cursor.moveToNext();
                            }

                            ArrayList<HashMap<String, String>> mylist1 = new ArrayList<HashMap<String, String>>();

                            for (int i = 0; i < listDocketNumber.size(); i++) {

                                HashMap<String, String> map1 = new HashMap<String, String>();

                                map1.put(KEY_JOBDATE, listJobDate.get(i));
                                map1.put(KEY_CUSTOMER_NAME,
                                        listCustomerName.get(i));
                                map1.put(KEY_DOCKET_NUMBER,
                                        listDocketNumber.get(i));
                                map1.put(LAST_PM_DATE, listLastPMDate.get(i));
                                map1.put(CONTACT_PERSON,
                                        listContactPerson.get(i));

                                map1.put(CONTACT_NUMBER,
                                        listContactNumber.get(i));
                                map1.put(PRODUCT_DESCRIPTION,
                                        listProductDescription.get(i));
                                map1.put(ENGINEER_NAME,
                                        listEngineerName.get(i));

                                mylist1.add(map1);

                            }

                            adapter = new PendingPMAdapter(PendingPM.this,
                                    mylist1);
                            mListView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            // No match hides the list, clears the adapter and shows the no-record
                            // text with a count of "0".
                            mListView.setAdapter(null);
                            nodisplay.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.GONE);
                            rec.setText("0");

                        }

                    } catch (SQLiteException sqlExcep) {
                        sqlExcep.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Closes both the cursor and the handle opened above on every path.
                        cursor.close();
                        sql.close();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            /* BroadcastReceiver starts */
            receiver = new BroadcastReceiver() {

                // Rebuilds the list from the cached rows of the page shown, with no network call,
                // when a broadcast carries updateDB equal to "updateDB". Other broadcasts only
                // refresh the pending-upload count.
                @Override
                public void onReceive(Context context, Intent intent) {

                    String updateDB = intent.getStringExtra("updateDB");

                    Log.e(TAG, "BroadCast Receiver Called");

                    if (updateDB.equals("updateDB")) {
                        // Restores the radio selection from the JobList preference before the rows
                        // are listed. Any other value leaves the radio buttons as they are.
                        chkJobType = preferences.getString("JobList", "");

                        if (chkJobType.equals("MyJobs")) {
                            radioBtn1.setChecked(true);
                        } else if (chkJobType.equals("AllJobs")) {
                            radioBtn2.setChecked(true);
                        }

                        SQLiteDatabase sql = null; // Open database
                        sql = dbHelper.getReadableDatabase();

                        // Only rows whose PAGE_NUMBER equals the trimmed pageNo text are read, for
                        // example "2" when page 2 is on screen.
                        String query = "Select * from pending_calls where PAGE_NUMBER = ?";
                        Cursor cursor = sql.rawQuery(query,
                                new String[]{pageNo.getText().toString().trim()});
                        try {

                            if (cursor.getCount() > 0) {
                                listDocketNumber.clear();
                                listProductDescription.clear();
                                listContactPerson.clear();
                                listContactNumber.clear();
                                listLastPMDate.clear();

                                listCustomerName.clear();
                                listJobDate.clear();
                                listLatitude.clear();
                                listLongitude.clear();
                                listCallType.clear();
                                listProductCategory.clear();

                                listEngineerCode.clear();
                                listEngineerName.clear();

                                cursor.moveToFirst();

                                // Writes back the trimmed text, removing any spaces around the
                                // page number.
                                pageNo.setText(pageNo.getText().toString()
                                        .trim());

                                while (!(cursor.isAfterLast())) {

                                    // These locals hide the fields of the same name, which is why
                                    // the field totalCalls is assigned through PendingPM.this.
                                    String totalCalls = cursor.getString(cursor
                                            .getColumnIndex("TOTAL_CALLS"));
                                    String totalPages = cursor.getString(cursor
                                            .getColumnIndex("TOTAL_PAGES"));

                                    rec.setText(totalCalls);
                                    viewTotalPage.setText(totalPages);

                                    total_Pages = totalPages;
                                    PendingPM.this.totalCalls = totalCalls;

                                    String docNo = cursor.getString(cursor
                                            .getColumnIndex("TICKET_NUMBER"));

                                    String custName = cursor.getString(cursor
                                            .getColumnIndex("BANK_NAME"));
                                    String jobDate = cursor.getString(cursor
                                            .getColumnIndex("CALL_DATE"));
                                    String latitude = cursor.getString(cursor
                                            .getColumnIndex("LATITUDE"));
                                    String longitude = cursor.getString(cursor
                                            .getColumnIndex("LONGITUDE"));

                                    String callType = cursor.getString(cursor
                                            .getColumnIndex("CALL_TYPE"));

                                    String productDesc = cursor.getString(cursor
                                            .getColumnIndex("PRODUCT"));
                                    String contactPerson = cursor
                                            .getString(cursor
                                                    .getColumnIndex("CONTACT_PERSON"));
                                    String contactNo = cursor.getString(cursor
                                            .getColumnIndex("CONTACT_NUMBER"));
                                    String lastPmDate = cursor.getString(cursor
                                            .getColumnIndex("LAST_PM_DATE"));
                                    String productCategory = cursor
                                            .getString(cursor
                                                    .getColumnIndex("PRODUCT_CATEGORY"));

                                    String engCod = cursor.getString(cursor
                                            .getColumnIndex("ENG_CODE"));
                                    String engineerName = cursor
                                            .getString(cursor
                                                    .getColumnIndex("ENGINEER"));

                                    listCallType.add(callType);
                                    listProductDescription.add(productDesc);
                                    listContactPerson.add(contactPerson);
                                    listContactNumber.add(contactNo);
                                    listLastPMDate.add(lastPmDate);

                                    listDocketNumber.add(docNo);// used for
                                    // passing
                                    // value into
                                    // the next
                                    // activity
                                    listCustomerName.add(custName);
                                    listJobDate.add(jobDate);
                                    listLatitude.add(latitude);
                                    listLongitude.add(longitude);
                                    listProductCategory.add(productCategory);

                                    listEngineerCode.add(engCod);
                                    listEngineerName.add(engineerName);

                                    cursor.moveToNext();
                                }

                                ArrayList<HashMap<String, String>> mylist1 = new ArrayList<HashMap<String, String>>();

                                for (int i = 0; i < listDocketNumber.size(); i++) {

                                    HashMap<String, String> map1 = new HashMap<String, String>();

                                    map1.put(KEY_JOBDATE, listJobDate.get(i));
                                    map1.put(KEY_CUSTOMER_NAME,
                                            listCustomerName.get(i));
                                    map1.put(KEY_DOCKET_NUMBER,
                                            listDocketNumber.get(i));
                                    map1.put(LAST_PM_DATE,
                                            listLastPMDate.get(i));
                                    map1.put(CONTACT_PERSON,
                                            listContactPerson.get(i));

                                    map1.put(CONTACT_NUMBER,
                                            listContactNumber.get(i));
                                    map1.put(PRODUCT_DESCRIPTION,
                                            listProductDescription.get(i));
                                    map1.put(ENGINEER_NAME,
                                            listEngineerName.get(i));

                                    mylist1.add(map1);

                                }

                                adapter = new PendingPMAdapter(PendingPM.this,
                                        mylist1);
                                mListView.setAdapter(adapter);
                                // When no cached row matches the page, there is no else branch, so
                                // the lists and the adapter keep what they showed before.
                                adapter.notifyDataSetChanged();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        } finally {
                            // Closes the cursor and the handle opened above on every path, then
                            // refreshes the count banner.
                            cursor.close();
                            sql.close();
                            System.out
                                    .println("---------------------- Reciver Called ---------------------");
                            showOfflineIcon();
                        }
                    }
                    // Runs for every broadcast, so the pending-upload count is refreshed even when
                    // the extra is not "updateDB".
                    showOfflineIcon();
                }
            };
            /* BroadcastReceiver ends */

            /********************** Next Button On Click Code ********************/

            next.setOnClickListener(new View.OnClickListener() {

                // Asks the server for the page after the one shown, keeping the current filters
                // and the checked job type. pageNo changes only when onPostExecute gets a
                // successful response.
                @Override
                public void onClick(View v) {
                    try {
                        // Example: pageNo "3" gives 4. Empty or non-numeric text throws
                        // NumberFormatException, which the handler at the end catches, so the
                        // click does nothing.
                        int nextPageNumber = Integer.parseInt(pageNo.getText()
                                .toString().trim()) + 1;

                        isInternetPresent = cd.isConnectingToInternet();

                        // The limit is the TOTAL_PAGES value last shown in viewTotalPage.
                        int totalPages = Integer.parseInt(viewTotalPage
                                .getText().toString());
                        // check for Internet status
                        if (isInternetPresent) {

                            // Example: on page 3 of 3, 4 is greater than 3, so a toast is shown
                            // and nothing is requested.
                            if (nextPageNumber > totalPages) {
                                Toast.makeText(getApplicationContext(),
                                        "Sorry! You cannot move further",
                                        Toast.LENGTH_SHORT).show();
                            } else if (radioBtn1.isChecked()) {

                                radioBtn1.setChecked(true);

                                String chk = "MyJobs";
                                // Sends the stored filter fields with the new page number, so
                                // paging stays within the filtered result.
                                String[] str1 = {guid, fromDate, toDate,
                                        callType, field, wildCard, fieldText,
                                        Integer.toString(nextPageNumber), chk};
                                new LoadingProcess().execute(str1);
                            } else if (radioBtn2.isChecked()) {
                                radioBtn2.setChecked(true);

                                String chk = "AllJobs";
                                String[] str1 = {guid, fromDate, toDate,
                                        callType, field, wildCard, fieldText,
                                        Integer.toString(nextPageNumber), chk};
                                new LoadingProcess().execute(str1);
                            }
                        } else {
                            // Internet connection is not present
                            // Ask user to connect to Internet
                            AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(
                                    PendingPM.this);
                            // Offline, a non-cancelable alert whose OK button only closes it
                            // replaces the request.
                            alertDialogBuilder1
                                    .setMessage("Please Check Your Network Connection");
                            alertDialogBuilder1.setCancelable(false);
                            alertDialogBuilder1.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {

                                        }
                                    });
                            AlertDialog alertDialog1 = alertDialogBuilder1
                                    .create();
                            alertDialog1.show();
                        }

                    } catch (NumberFormatException nfexe) {
                        // Reached when pageNo or viewTotalPage does not hold an integer. The click
                        // then has no effect.
                        nfexe.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            /********************** Previous Button On Click Code ********************/

            previous.setOnClickListener(new View.OnClickListener() {

                // Asks the server for the page before the one shown, with the same filters and job
                // type as Next.
                @Override
                public void onClick(View v) {

                    try {
                        int previousPage = Integer.parseInt(pageNo.getText()
                                .toString().trim()) - 1;
                        // Example: on page 1 previousPage is 0, so the toast is shown and nothing
                        // is requested, whether or not the device is online.
                        if (previousPage >= 1) {

                            isInternetPresent = cd.isConnectingToInternet();

                            // check for Internet status
                            if (isInternetPresent) {
                                // Internet Connection is Present
                                if (radioBtn1.isChecked()) {

                                    radioBtn1.setChecked(true);

                                    String chk = "MyJobs";
                                    String[] str1 = {guid, fromDate, toDate,
                                            callType, field, wildCard,
                                            fieldText,
                                            Integer.toString(previousPage), chk};
                                    new LoadingProcess().execute(str1);
                                } else if (radioBtn2.isChecked()) {

                                    radioBtn2.setChecked(true);

                                    String chk = "AllJobs";
                                    String[] str1 = {guid, fromDate, toDate,
                                            callType, field, wildCard,
                                            fieldText,
                                            Integer.toString(previousPage), chk};
                                    new LoadingProcess().execute(str1);
                                }
                            } else {
                                // Internet connection is not present
                                // Ask user to connect to Internet
                                AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(
                                        PendingPM.this);
                                alertDialogBuilder1
                                        .setMessage("Please Check Your Network Connection");
                                alertDialogBuilder1.setCancelable(false);
                                alertDialogBuilder1.setNeutralButton("OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog, int id) {

                                            }
                                        });
                                AlertDialog alertDialog1 = alertDialogBuilder1
                                        .create();
                                alertDialog1.show();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    "Sorry! you cannot move further",
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (NumberFormatException nfexe) {
                        nfexe.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            /********************** Refresh Button On Click Code ********************/

            ref.setOnClickListener(new View.OnClickListener() {

                // Reloads page 1 without any filter for the checked job type and clears the stored
                // filter fields.
                @Override
                public void onClick(View v) {

                    try {
                        isInternetPresent = cd.isConnectingToInternet();

                        // check for Internet status
                        if (isInternetPresent) {

                            if (radioBtn1.isChecked()) {
                                radioBtn1.setChecked(true);

                                String chk = "MyJobs";
                                // Literal empty filters and page "1" are sent, so the request does
                                // not depend on the fields cleared below.
                                String[] str1 = {guid, "", "", "", "", "", "",
                                        "1", chk};

                                // Clearing the fields keeps later Next and Previous clicks from
                                // sending the old filter again.
                                fromDate = "";
                                toDate = "";
                                callType = "";
                                field = "";
                                wildCard = "";
                                fieldText = "";

                                new LoadingProcess().execute(str1);

                                // The toast appears as soon as the task starts, before the server
                                // has answered.
                                Toast.makeText(getApplicationContext(),
                                        "List Updated", Toast.LENGTH_SHORT)
                                        .show();
                            } else if (radioBtn2.isChecked()) {
                                radioBtn2.setChecked(true);

                                String chk = "AllJobs";
                                String[] str1 = {guid, "", "", "", "", "", "",
                                        "1", chk};

                                fromDate = "";
                                toDate = "";
                                callType = "";
                                field = "";
                                wildCard = "";
                                fieldText = "";

                                new LoadingProcess().execute(str1);

                                Toast.makeText(getApplicationContext(),
                                        "List Updated", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        } else {
                            // Internet connection is not present
                            // Ask user to connect to Internet
                            AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(
                                    PendingPM.this);
                            alertDialogBuilder1
                                    .setMessage("Please Check Your Network Connection");
                            alertDialogBuilder1.setCancelable(false);
                            alertDialogBuilder1.setNeutralButton("OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {

                                        }
                                    });
                            AlertDialog alertDialog1 = alertDialogBuilder1
                                    .create();
                            alertDialog1.show();
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });

            /********************* Call Process Start with Job Card*************************/

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Fields of the listener, set on each selection for the user's own calls. They are
                // only printed to standard output.
                String networkStatus;
                String sTraceUsing;


                // The menu depends on two things: whether Rights is "true" and whether the row's
                // engineer code equals strEngCode. Rights true gives six or three options,
                // otherwise five or two. position indexes the parallel lists, which hold the rows
                // currently shown.
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        final int position, long id) {

                    try {

                        if (Rights.equalsIgnoreCase("true")) {

                            // A row assigned to the logged-in engineer gets the action menu. Other
                            // rows get only the look-up options.
                            if (listEngineerCode.get(position).equals(strEngCode)) {
                                // The option order matters, because each handler below tests the
                                // choice by position in this array.
                                final CharSequence[] items = { // Charsequence
                                        // of options

                                        "PM Completed", "Upload Image",
                                        "Acknowledgement", "Job Details","Previous PM","Re-Allocate"};

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        PendingPM.this);

                                builder.setItems(items,
                                        new DialogInterface.OnClickListener() {

                                            // which is the index of the tapped option in items.
                                            // Before acting, the handler records location, time
                                            // and network status and blocks calls already closed
                                            // or rejected.
                                            public void onClick(DialogInterface dialog, int which) {

                                                final CharSequence[] items1; // Charsequence of options

                                                // code to get the gps locations of the jobs
                                                if (ActivityCompat.checkSelfPermission(PendingPM.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PendingPM.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                } else {

                                                    // Reached when at least one of the fine or coarse
                                                    // location permissions is granted. Either provider
                                                    // may return null when it has no cached fix.
                                                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                                    Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                                    // A GPS fix is preferred over a network fix. With
                                                    // neither, sLatitude and sLongitude keep their
                                                    // earlier values.
                                                    if (gpsLocation != null) {
                                                        sTraceUsing = "GPS";
                                                        System.out.println("Trace Using " + sTraceUsing);
                                                        sLatitude = Double.toString(gpsLocation.getLatitude());
                                                        sLongitude = Double.toString(gpsLocation.getLongitude());
                                                    } else if (networkLocation != null) {
                                                        sTraceUsing = "Network";
                                                        System.out.println("Trace Using " + sTraceUsing);
                                                        sLatitude = Double.toString(networkLocation.getLatitude());
                                                        sLongitude = Double.toString(networkLocation.getLongitude());
                                                    }
                                                }

                                                /* getting current date and time in milliseconds */
                                                Date d = new Date();

                                                SharedPreferences sharedPreferences = PreferenceManager
                                                        .getDefaultSharedPreferences(PendingPM.this);
                                                // The DATE preference holds an offset in
                                                // milliseconds and defaults to 0 when missing.
                                                gotDateMills = sharedPreferences.getLong(
                                                        "DATE", 0);

                                                // Example: with DATE at 60000 the formatted time is
                                                // one minute ahead of the device clock; with 0 it is
                                                // the device time.
                                                CharSequence s = DateFormat
                                                        .format("MMMM d, yyyy hh:mm:ss a",
                                                                new Date(d.getTime()
                                                                        + gotDateMills)
                                                                        .getTime());

                                                csTime = s.toString(); // stores timer

                                                // Only decides the text printed below; no action
                                                // here depends on it.
                                                isInternetPresent = cd.isConnectingToInternet();
                                                if (isInternetPresent) {
                                                    networkStatus = "Online";
                                                    System.out.println("Network Statussss " + networkStatus);
                                                }
                                                else {
                                                    networkStatus = "Offline";
                                                    System.out.println("Network Statussss " + networkStatus);
                                                }

                                                /**
                                                 * Checking weather selected docket no
                                                 * already completed and saved in db
                                                 */
                                                Cursor cr = null;
                                                // The ticket number is bound as a parameter. A row
                                                // for it with STAGE "Call Rejected" or "Call Closed"
                                                // means the call is already finished.
                                                String query = "Select * from pending_calls where TICKET_NUMBER=?"
                                                        + " AND (STAGE='Call Rejected' OR STAGE='Call Closed')";
                                                cr = sqliteDB.rawQuery(query,
                                                        new String[]{String.valueOf(listDocketNumber.get(position))});

                                                // The count is taken and the cursor closed before
                                                // any dialog opens, so the cursor is never left
                                                // open.
                                                int rowCount = cr.getCount();
                                                cr.close();
                                                // A finished call only gets an alert; none of the
                                                // menu actions run for it.
                                                if (rowCount > 0) {

                                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                                            PendingPM.this);
                                                    alertDialogBuilder
                                                            .setMessage("This Call already Completed!");
                                                    alertDialogBuilder.setCancelable(false);
                                                    alertDialogBuilder.setNeutralButton("OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int id) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                                    alertDialog.show();

                                                } else {

                                                    // Comparing selectedItem with ==, that is by
                                                    // reference, works because items1 is the same array
                                                    // as items and selectedItem is taken from it.
                                                    // Example: which 3 picks items[3], the same object
                                                    // as items1[3], so the Job Details branch runs.
                                                    items1 = items; // assigns items object
                                                    CharSequence selectedItem = items[which];

                                                    // checks the selected item
                                                    if (selectedItem == items1[0]) {

                                                        // PM Completed opens ClosePendingJob with the
                                                        // ticket, page, customer, job date and product
                                                        // category of the row, and marks the close as a PM
                                                        // close.
                                                        Intent intent = new Intent(
                                                                PendingPM.this,
                                                                ClosePendingJob.class);
                                                        intent.putExtra("ticketNo",
                                                                listDocketNumber.get(position));
                                                        intent.putExtra("pageno", pageNo
                                                                .getText().toString().trim());
                                                        intent.putExtra("atmID",
                                                                listCustomerName.get(position));
                                                        intent.putExtra("JobDate",
                                                                listJobDate.get(position));
                                                        intent.putExtra("ProdCategory",
                                                                listProductCategory.get(position));
                                                        // For Closing Call
                                                        intent.putExtra("Callclose",
                                                                "PMCallClose");

                                                        startActivity(intent);
                                                        overridePendingTransition(
                                                                R.anim.slide_in_right,
                                                                R.anim.slide_out_left);

                                                        // Cancels the menu dialog after the next screen is
                                                        // started.
                                                        dialog.cancel();
                                                    } else if (selectedItem == items1[1]) {

                                                        // Upload Image opens FileAttach for the row's ticket
                                                        // and customer. It runs offline too and tags the
                                                        // source as "Pending".
                                                        Intent intent = new Intent(
                                                                PendingPM.this, FileAttach.class);
                                                        intent.putExtra("ticketNo",
                                                                listDocketNumber.get(position));
                                                        intent.putExtra("atmID",
                                                                listCustomerName.get(position));

                                                        intent.putExtra("pageno", pageNo
                                                                .getText().toString().trim());
                                                        intent.putExtra("PagesFrom", "Pending");
                                                        startActivity(intent);
                                                        overridePendingTransition(
                                                                R.anim.slide_in_right,
                                                                R.anim.slide_out_left);
                                                    } else if (selectedItem == items1[2]) {

                                                        // The connectivity result is only stored.
                                                        // CaptureSignature opens whether or not the device
                                                        // is online.
                                                        isInternetPresent = cd
                                                                .isConnectingToInternet();

                                                        Intent intent = new Intent(
                                                                PendingPM.this,
                                                                CaptureSignature.class);
                                                        intent.putExtra("ticketNo",
                                                                listDocketNumber.get(position));
                                                        intent.putExtra("pageno", pageNo.getText()
                                                                .toString().trim());
                                                        intent.putExtra("PagesFrom", "Pending");
                                                        startActivity(intent);

                                                        overridePendingTransition(
                                                                R.anim.slide_in_right,
                                                                R.anim.slide_out_left);

                                                    } else if (selectedItem == items1[3]) {

                                                        // Job Details needs a connection. Offline, an alert
                                                        // is shown instead.
                                                        isInternetPresent = cd
                                                                .isConnectingToInternet();
                                                        // check for Internet status
                                                        if (isInternetPresent) {

                                                            /**
                                                             * Passing the selected docket no to next activity
                                                             */
                                                            Intent intent = new Intent(
                                                                    PendingPM.this,
                                                                    JobDetails.class);

                                                            intent.putExtra("ticketNo",
                                                                    listDocketNumber.get(position));

                                                            startActivity(intent);
                                                            overridePendingTransition(
                                                                    R.anim.slide_in_right,
                                                                    R.anim.slide_out_left);

                                                        } else {
                                                            // Internet connection is not present
                                                            // Ask user to connect to Internet
                                                            AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(
                                                                    PendingPM.this);
                                                            alertDialogBuilder1
                                                                    .setMessage("Please Check Your Network Connection");
                                                            alertDialogBuilder1.setCancelable(false);
                                                            alertDialogBuilder1.setNeutralButton("OK",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int id) {

                                                                        }
                                                                    });
                                                            AlertDialog alertDialog1 = alertDialogBuilder1
                                                                    .create();
                                                            alertDialog1.show();
                                                        }
                                                    }

                                                    else if (selectedItem == items1[4]) {

                                                        // Previous PM opens PreviousPMHistory with the
                                                        // history type "PM" and needs a connection.
                                                        isInternetPresent = cd.isConnectingToInternet();


                                                        // check for Internet status
                                                        if (isInternetPresent) {

                                                            Intent intent = new Intent(PendingPM.this,
                                                                    PreviousPMHistory.class);
                                                            intent.putExtra("ticketNo",
                                                                    listDocketNumber.get(position));
                                                            intent.putExtra("PreviousJobHistory", "PM");

                                                            startActivity(intent);
                                                            overridePendingTransition(R.anim.slide_in_right,
                                                                    R.anim.slide_out_left);

                                                        } else {
                                                            // Internet connection is not present
                                                            // Ask user to connect to Internet
                                                            AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(
                                                                    PendingPM.this);
                                                            alertDialogBuilder1
                                                                    .setMessage("Please Check Your Network Connection");
                                                            alertDialogBuilder1.setCancelable(false);
                                                            alertDialogBuilder1.setNeutralButton("OK",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog, int id) {

                                                                        }
                                                                    });
                                                            AlertDialog alertDialog1 = alertDialogBuilder1.create();
                                                            alertDialog1.show();
                                                        }
                                                    }


                                                    else if (selectedItem == items1[5]) {

                                                        // Re-Allocate opens PMCallCreate in "allocate" mode
                                                        // for the row's ticket and needs a connection.
                                                        isInternetPresent = cd.isConnectingToInternet();

                                                        // check for Internet status
                                                        if (isInternetPresent) {

                                                            Intent intent = new Intent(PendingPM.this, PMCallCreate.class);
                                                            intent.putExtra("ticketNo",
                                                                    listDocketNumber.get(position));
                                                            intent.putExtra("CallType", "allocate");
                                                            startActivity(intent);
                                                            overridePendingTransition(R.anim.slide_in_right,
                                                                    R.anim.slide_out_left);

                                                        } else {
                                                            // Internet connection is not present
                                                            // Ask user to connect to Internet
                                                            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingPM.this);
                                                            alertDialogBuilder
                                                                    .setMessage("Please Check Your Network Connection");
                                                            alertDialogBuilder.setCancelable(false);
                                                            alertDialogBuilder.setNeutralButton("OK",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog, int id) {

                                                                        }
                                                                    });
                                                            AlertDialog alertDialog = alertDialogBuilder.create();
                                                            alertDialog.show();

                                                        }

                                                    }
                                                }
                                            }
                                        });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }

                            else {

                                // Other engineers' rows get only look-up options and
                                // re-allocation. No location, time or completed-call check is done
                                // for them.
                                final CharSequence[] items = { // Charsequence

                                        "Jobs Details", "Previous PM","Re-Allocate"};

                                AlertDialog.Builder builder = new AlertDialog.Builder(
                                        PendingPM.this);

                                builder.setItems(items,
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                final CharSequence[] items1; // Charsequence

                                                items1 = items; // assigns

                                                // The same reference comparison as above:
                                                // selectedItem and items1 both come from this items
                                                // array.
                                                CharSequence selectedItem = items[which];

                                                // checks the selected i
                                                if (selectedItem == items1[0]) {

                                                    // check for Internet status
                                                    isInternetPresent = cd
                                                            .isConnectingToInternet();
                                                    // Job Details for another engineer's row also needs
                                                    // a connection.
                                                    if (isInternetPresent) {
                                                        // Internet Connection is Present
                                                        /**
                                                         * Passing the selected docket no to next activity
                                                         */
                                                        Intent intent = new Intent(
                                                                PendingPM.this,
                                                                JobDetails.class);

                                                        intent.putExtra("ticketNo",
                                                                listDocketNumber.get(position));
                                                        startActivity(intent);
                                                        overridePendingTransition(
                                                                R.anim.slide_in_right,
                                                                R.anim.slide_out_left);

                                                    } else {
                                                        // Internet connection is not present
                                                        // Ask user to connect to Internet
                                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                                                PendingPM.this);
                                                        alertDialogBuilder
                                                                .setMessage("Please Check Your Network Connection");
                                                        alertDialogBuilder.setCancelable(false);
                                                        alertDialogBuilder.setNeutralButton("OK",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int id) {

                                                                    }
                                                                });
                                                        AlertDialog alertDialog = alertDialogBuilder
                                                                .create();
                                                        alertDialog.show();
                                                    }
                                                }

                                                else if (selectedItem == items1[1]) {
                                                    // Previous PM is at index 1 in this shorter menu. It
                                                    // opens the same history screen.
                                                    isInternetPresent = cd.isConnectingToInternet();

                                                    // check for Internet status
                                                    if (isInternetPresent) {

                                                        Intent intent = new Intent(PendingPM.this, PreviousPMHistory.class);
                                                        intent.putExtra("ticketNo",
                                                                listDocketNumber.get(position));
                                                        intent.putExtra("PreviousJobHistory", "PM");

                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.slide_in_right,
                                                                R.anim.slide_out_left);

                                                    } else {
                                                        // Internet connection is not present
                                                        // Ask user to connect to Internet
                                                        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(
                                                                PendingPM.this);
                                                        alertDialogBuilder1
                                                                .setMessage("Please Check Your Network Connection");
                                                        alertDialogBuilder1.setCancelable(false);
                                                        alertDialogBuilder1.setNeutralButton("OK",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface dialog,
                                                                            int id) {

                                                                    }
                                                                });
                                                        AlertDialog alertDialog1 = alertDialogBuilder1
                                                                .create();
                                                        alertDialog1.show();
                                                    }

                                                }
                                                else if (selectedItem == items1[2]) {

                                                    // Re-Allocate is at index 2 here and opens
                                                    // PMCallCreate in "allocate" mode.
                                                    isInternetPresent = cd.isConnectingToInternet();

                                                    // check for Internet status
                                                    if (isInternetPresent) {

                                                        Intent intent = new Intent(PendingPM.this, PMCallCreate.class);
                                                        intent.putExtra("ticketNo",
                                                                listDocketNumber.get(position));
                                                        intent.putExtra("CallType", "allocate");
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.slide_in_right,
                                                                R.anim.slide_out_left);

                                                    } else {
                                                        // Internet connection is not present
                                                        // Ask user to connect to Internet
                                                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingPM.this);
                                                        alertDialogBuilder
                                                                .setMessage("Please Check Your Network Connection");
                                                        alertDialogBuilder.setCancelable(false);
                                                        alertDialogBuilder.setNeutralButton("OK",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(
                                                                            DialogInterface dialog, int id) {

                                                                    }
                                                                });
                                                        AlertDialog alertDialog = alertDialogBuilder.create();
                                                        alertDialog.show();

                                                    }

                                                }
                                            }
                                        });
                                AlertDialog alertDialog = builder.create(); // create
                                // alert
                                // dialog
                                alertDialog.show();
                            }

                        }
                        else
                        {

                            // Without Rights "true" the menus are the same but lack Re-Allocate:
                            // five options for own rows and two for others.
                            if (listEngineerCode.get(position).equals(strEngCode)) {
                                // Same order as the full menu minus its last option, so indexes 0
                                // to 4 lead to the same screens.
                                final CharSequence[] items = { // Charsequence of options

                                        "PM Completed", "Upload Image", "Acknowledgement",
                                        "Job Details", "Previous PM"};

                                AlertDialog.Builder builder = new AlertDialog.Builder(PendingPM.this);

                                builder.setItems(items,
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {

                                                final CharSequence[] items1; // Charsequence of options

                                                // code to get the gps locations of the jobs
                                                if (ActivityCompat.checkSelfPermission(PendingPM.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(PendingPM.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                } else {

                                                    // Same capture as in the full menu: GPS first, then
                                                    // network, and the earlier values are kept when both
                                                    // are null.
                                                    Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                                                    Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                                                    if (gpsLocation != null) {
                                                        sTraceUsing = "GPS";
                                                        System.out.println("Trace Using " + sTraceUsing);
                                                        sLatitude = Double.toString(gpsLocation.getLatitude());
                                                        sLongitude = Double.toString(gpsLocation.getLongitude());
                                                    } else if (networkLocation != null) {
                                                        sTraceUsing = "Network";
                                                        System.out.println("Trace Using " + sTraceUsing);
                                                        sLatitude = Double.toString(networkLocation.getLatitude());
                                                        sLongitude = Double.toString(networkLocation.getLongitude());
                                                    }
                                                }

                                                /***getting current date and time in milliseconds***/
                                                Date d = new Date();

                                                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PendingPM.this);
                                                // The same DATE offset is applied as in the full
                                                // menu.
                                                gotDateMills = sharedPreferences.getLong("DATE", 0);

                                                CharSequence s = DateFormat.format("MMMM d, yyyy hh:mm:ss a", new Date(d.getTime() + gotDateMills).getTime());

                                                csTime = s.toString(); // returns date and time

                                                isInternetPresent = cd.isConnectingToInternet();
                                                if (isInternetPresent) {
                                                    networkStatus = "Online";
                                                    System.out.println("Network Statussss " + networkStatus);
                                                }
                                                else {
                                                    networkStatus = "Offline";
                                                    System.out.println("Network Statussss " + networkStatus);
                                                }

                                                /**** Checking weather selected docket no already completed and saved in db ****/
                                                Cursor cr = null;
                                                // Also blocks every action on rows already closed or
                                                // rejected.
                                                String query = "Select * from pending_calls where TICKET_NUMBER=?"
                                                        + " AND (STAGE='Call Rejected' OR STAGE='Call Closed')";
                                                cr = sqliteDB.rawQuery(query,
                                                        new String[]{String.valueOf(listDocketNumber.get(position))});

                                                int rowCount = cr.getCount();
                                                cr.close();
                                                if (rowCount > 0) {

                                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PendingPM.this);
                                                    alertDialogBuilder.setMessage("This Call already Completed!");
                                                    alertDialogBuilder.setCancelable(false);
                                                    alertDialogBuilder.setNeutralButton("OK",
                                                            new DialogInterface.OnClickListener() {
                                                                public void onClick(
                                                                        DialogInterface dialog,
                                                                        int id) {
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                                    alertDialog.show();


                                                } else {

                                                    // items1 and items are the same array here too, so
                                                    // == picks the branch by position.
                                                    items1 = items; // assigns items object

                                                    CharSequence selectedItem = items[which];

                                                    // checks the selected item
                                                    if (selectedItem == items1[0]) {

                                                        // Same ClosePendingJob extras as in the full menu,
                                                        // including the PM close marker.
                                                        Intent intent = new Intent(PendingPM.this, ClosePendingJob.class);
                                                        intent.putExtra("ticketNo", listDocketNumber.get(position));
                                                        intent.putExtra("pageno", pageNo.getText().toString().trim());
                                                        intent.putExtra("atmID", listCustomerName.get(position));
                                                        intent.putExtra("JobDate", listJobDate.get(position));
                                                        intent.putExtra("ProdCategory", listProductCategory.get(position));

                                                        intent.putExtra("Callclose", "PMCallClose");

                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                                        dialog.cancel();
                                                    } else if (selectedItem == items1[1]) {

                                                        Intent intent = new Intent(PendingPM.this, FileAttach.class);
                                                        intent.putExtra("ticketNo", listDocketNumber.get(position));
                                                        intent.putExtra("atmID", listCustomerName.get(position));

                                                        intent.putExtra("pageno", pageNo.getText().toString().trim());
                                                        intent.putExtra("PagesFrom", "Pending");
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                                                    } else if (selectedItem == items1[2]) {

                                                        // Acknowledgement opens CaptureSignature online or
                                                        // offline.
                                                        isInternetPresent = cd
                                                                .isConnectingToInternet();

                                                        Intent intent = new Intent(PendingPM.this, CaptureSignature.class);
                                                        intent.putExtra("ticketNo", listDocketNumber.get(position));
                                                        intent.putExtra("pageno", pageNo.getText().toString().trim());
                                                        intent.putExtra("PagesFrom", "Pending");
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                                    } else if (selectedItem == items1[3]) {

                                                        // Job Details needs a connection; offline shows an
                                                        // alert.
                                                        isInternetPresent = cd.isConnectingToInternet();
                                                        // check for Internet status
                                                        if (isInternetPresent) {


                                                            Intent intent = new Intent(PendingPM.this, JobDetails.class);
                                                            intent.putExtra("ticketNo", listDocketNumber.get(position));
                                                            startActivity(intent);
                                                            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                                                        } else {

                                                            AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(PendingPM.this);
                                                            alertDialogBuilder1.setMessage("Please Check Your Network Connection");
                                                            alertDialogBuilder1.setCancelable(false);
                                                            alertDialogBuilder1.setNeutralButton("OK",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int id) {

                                                                        }
                                                                    });
                                                            AlertDialog alertDialog1 = alertDialogBuilder1
                                                                    .create();
                                                            alertDialog1.show();
                                                        }
                                                    } else if (selectedItem == items1[4]) {

                                                        // Previous PM needs a connection; offline shows an
                                                        // alert.
                                                        isInternetPresent = cd.isConnectingToInternet();

                                                        // check for Internet status
                                                        if (isInternetPresent) {


                                                            Intent intent = new Intent(PendingPM.this, PreviousPMHistory.class);
                                                            intent.putExtra("ticketNo", listDocketNumber.get(position));
                                                            intent.putExtra("PreviousJobHistory", "PM");
                                                            startActivity(intent);
                                                            overridePendingTransition(R.anim.slide_in_right,
                                                                    R.anim.slide_out_left);

                                                        } else {

                                                            AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(PendingPM.this);
                                                            alertDialogBuilder1
                                                                    .setMessage("Please Check Your Network Connection");
                                                            alertDialogBuilder1.setCancelable(false);
                                                            alertDialogBuilder1.setNeutralButton("OK",
                                                                    new DialogInterface.OnClickListener() {
                                                                        public void onClick(
                                                                                DialogInterface dialog,
                                                                                int id) {

                                                                        }
                                                                    });
                                                            AlertDialog alertDialog1 = alertDialogBuilder1.create();
                                                            alertDialog1.show();
                                                        }
                                                    }

                                                }
                                            }
                                        });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }

                            else {

                                // Two options: index 0 opens job details and index 1 opens the
                                // previous PM history.
                                final CharSequence[] items = { // Charsequence

                                        "Jobs Details", "Previous PM"};

                                AlertDialog.Builder builder = new AlertDialog.Builder(PendingPM.this);

                                builder.setItems(items,
                                        new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                final CharSequence[] items1; // Charsequence

                                                items1 = items; // assigns

                                                CharSequence selectedItem = items[which];

                                                // checks the selected i
                                                if (selectedItem == items1[0]) {

                                                    // check for Internet status
                                                    isInternetPresent = cd.isConnectingToInternet();
                                                    if (isInternetPresent) {
                                                        // Internet Connection is Present
                                                        /**
                                                         * Passing the selected docket no to next activity
                                                         */
                                                        Intent intent = new Intent(
                                                                PendingPM.this,
                                                                JobDetails.class);

                                                        intent.putExtra("ticketNo",
                                                                listDocketNumber.get(position));
                                                        startActivity(intent);
                                                        overridePendingTransition(
                                                                R.anim.slide_in_right,
                                                                R.anim.slide_out_left);

                                                    } else {
                                                        // Internet connection is not present
                                                        // Ask user to connect to Internet
                                                        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(PendingPM.this);
                                                        alertDialogBuilder1.setMessage("Please Check Your Network Connection");
                                                        alertDialogBuilder1.setCancelable(false);
                                                        alertDialogBuilder1.setNeutralButton("OK",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {

                                                                    }
                                                                });
                                                        AlertDialog alertDialog1 = alertDialogBuilder1.create();
                                                        alertDialog1.show();
                                                    }
                                                }


                                                else if (selectedItem == items1[1]) {

                                                    isInternetPresent = cd.isConnectingToInternet();


                                                    // check for Internet status
                                                    if (isInternetPresent) {

                                                        Intent intent = new Intent(PendingPM.this, PreviousPMHistory.class);
                                                        intent.putExtra("ticketNo", listDocketNumber.get(position));
                                                        intent.putExtra("PreviousJobHistory", "PM");

                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.slide_in_right,
                                                                R.anim.slide_out_left);

                                                    } else {

                                                        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(PendingPM.this);
                                                        alertDialogBuilder1.setMessage("Please Check Your Network Connection");
                                                        alertDialogBuilder1.setCancelable(false);
                                                        alertDialogBuilder1.setNeutralButton("OK",
                                                                new DialogInterface.OnClickListener() {
                                                                    public void onClick(DialogInterface dialog, int id) {

                                                                    }
                                                                });
                                                        AlertDialog alertDialog1 = alertDialogBuilder1.create();
                                                        alertDialog1.show();
                                                    }
                                                }
                                            }
                                        });
                                AlertDialog alertDialog = builder.create(); // create alert dialog
                                alertDialog.show();
                            }

                        }

                    } catch (ArrayIndexOutOfBoundsException ar) {
                        // Index and dialog errors while the menu is built are only printed, and
                        // the click then does nothing.
                        ar.printStackTrace();
                    } catch (Exception ex) {
                        // Any other failure during the click is printed, and the click has no
                        // effect.
                        ex.printStackTrace();
                    }

                }
            });

            // Opens the search screen, which answers through onActivityResult with the filter to
            // apply.
            Button searchATM = (Button) findViewById(R.id.search_ATM);

            /************* On Click of search button code *****************/

            searchATM.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    isInternetPresent = cd.isConnectingToInternet();

                    // check for Internet status
                    if (isInternetPresent) {

                        // The job type passed on follows the checked radio button. If neither is
                        // checked, chkJobType keeps its earlier value.
                        if (radioBtn1.isChecked()) {
                            radioBtn1.setChecked(true);
                            chkJobType = "MyJobs";
                        } else if (radioBtn2.isChecked()) {
                            radioBtn2.setChecked(true);
                            chkJobType = "AllJobs";
                        }

                        Intent intent = new Intent(PendingPM.this,
                                PendingPMFilteration.class);

                        intent.putExtra("pageno", pageNo.getText().toString()
                                .trim());
                        intent.putExtra("JobType", chkJobType);

                        // FILTER_REQUEST_CODE ties the search screen's answer to the branch in
                        // onActivityResult.
                        startActivityForResult(intent, FILTER_REQUEST_CODE);
                        overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_left);
                    } else {

                        // Internet connection is not present
                        // Ask user to connect to Internet
                        AlertDialog.Builder alertDialogBuilder1 = new AlertDialog.Builder(
                                PendingPM.this);
                        alertDialogBuilder1
                                .setMessage("Please Check Your Network Connection");
                        alertDialogBuilder1.setCancelable(false);
                        alertDialogBuilder1.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alertDialog1 = alertDialogBuilder1.create();
                        alertDialog1.show();
                    }
                }
            });

            // Starts UpdateEngineerLocation with the current endpoint and session guid, on every
            // onCreate.
            Intent intent = new Intent(PendingPM.this, UpdateEngineerLocation.class);
            intent.putExtra("URLService", URL);
            intent.putExtra("service_guid", guid);
            startService(intent);

    }

    /**
     * Closes the handles opened in onCreate. sqliteDB is closed only when pDB was created, while
     * syncDBAdapter is closed unconditionally.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDB != null) {
            pDB.close();
            sqliteDB.close();
        }
        syncDBAdapter.close();
    }

    @Override
    public void onBackPressed() {
        // Uses the reverse slide animation of the forward transitions used elsewhere on this
        // screen.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Dismisses the shared progress dialog when the activity leaves the foreground. onPostExecute
     * checks isShowing before dismissing it again.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (globalProgressDialog != null) {
            globalProgressDialog.dismiss();
        }
    }

    /**
     * function to check whether gps location is to be prompted for the user or
     * not.
     */
    private void showGPSDisabledAlertToUser() {
        // Only the GPS preference "Yes" opens GPSDialog. FLAG_ACTIVITY_NEW_TASK is set on that
        // intent.
        if (gps_option.equals("Yes")) {
            Intent gpsOptionsIntent = new Intent(this, GPSDialog.class);
            gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(gpsOptionsIntent);
        }
    }

    /**
     * for dynamic permissions
     */

    private void MultiplePermissions() {

        // Only fine location is requested here. The coarse permission tested in the click handlers
        // is never requested by this activity.
        String permission1 = Manifest.permission.ACCESS_FINE_LOCATION;

        List<String> permissionsNeeded = new ArrayList<String>();

        List<String> permissionsList = new ArrayList<String>();

        // addPermission returns false only when the permission is missing and no rationale is to
        // be shown, which adds "GPS" to permissionsNeeded.
        if (!addPermission(permissionsList, permission1))
            permissionsNeeded.add("GPS");

        // The request is made whenever the permission is missing, whatever permissionsNeeded
        // holds.
        if (permissionsList.size() > 0) {
            if (permissionsNeeded.size() > 0) {
                // Need Rationale
                String message = "You need to grant access to " + permissionsNeeded.get(0);
                for (int i = 1; i < permissionsNeeded.size(); i++)
                    message = message + ", " + permissionsNeeded.get(i);
            }
            requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Adds the permission to permissionsList when it is not granted. It returns false only in that
     * case and only when shouldShowRequestPermissionRationale is false; a granted permission
     * returns true.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {

        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);
            // Check for Rationale Option
            if (!shouldShowRequestPermissionRationale(permission))
                return false;
        }
        return true;
    }


    /**
     * Closes the activity when fine location is denied. Results for any other request code go to
     * the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // The map starts with fine location marked granted, so an empty result array, as
                // when the request is interrupted, counts as granted and keeps the activity open.
                Map<String, Integer> perms = new HashMap<String, Integer>();
                // Initialize the map with the location permission
                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // Fill with actual results from user
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);
                // Check the location permission
                if (perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                } else {
                    // Denial shows a toast and closes the screen.
                    Toast.makeText(this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Reads the session values again, rebuilds the list from the cache, and then may fetch from
     * the server. That happens for the "changed" flag or for an intent that came from the search
     * screen, and in both cases only when online. The banner is refreshed last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(PendingPM.this);
        String url = preferences.getString("URL_LINK", "");
        if (!url.equalsIgnoreCase("")) {
            URL = url;
        }
        String guidValue = preferences.getString("GUID", "");
        if (!guidValue.equalsIgnoreCase("")) {
            guid = guidValue;
        }

        // The preference job type is read before reload, and reload restores the radio buttons
        // from it.
        chkJobType = preferences.getString("JobList", "");
        reload();

        // The "changed" preference forces a fresh page 1 with no filters for the stored job type.
        boolean changed = preferences.getBoolean("changed", false);
        if (changed) {
            page_number = "1";
            pageNo.setText(page_number);
            fromDate = "";
            toDate = "";
            callType = "";
            field = "";
            wildCard = "";
            fieldText = "";
            String[] str1 = {guid, fromDate, toDate, callType, field, wildCard, fieldText, page_number, chkJobType};
            isInternetPresent = cd.isConnectingToInternet();
            // check for Internet status
            if (isInternetPresent) {
                // Internet Connection is Present
                // make HTTP requests
                new LoadingProcess().execute(str1);
                // The flag is cleared only after the fetch is started online. Offline it stays
                // true, so the next onResume tries again.
                SharedPreferences.Editor ed = preferences.edit();
                ed.putBoolean("changed", false);
                ed.commit();
            } else {
                // Internet connection is not present
                // Ask user to connect to Internet
                Toast.makeText(
                        getApplicationContext(),
                        "Sorry, we couldn't connect to server, please check your internet connection",
                        Toast.LENGTH_LONG).show();
            }

        }

        // An intent from the search screen carries filter values that are applied on every
        // onResume while the intent stays the same.
        if (getIntent().hasExtra("fromPendingSearch")) {
            System.out.println("Search Page From Pending Calls");

            page_number = getIntent().getStringExtra("pageno");

            chkJobType = preferences.getString("JobList", "");
            pageNo.setText(page_number);
            fromDate = getIntent().getStringExtra("fromDatePendingCalls");
            toDate = getIntent().getStringExtra("toDatePendingCalls");
            callType = getIntent().getStringExtra("callTypePendingCalls");
            field = getIntent().getStringExtra("fieldPendingCalls");
            wildCard = getIntent().getStringExtra("wildCardPendingCalls");
            fieldText = getIntent().getStringExtra("fieldTextPendingCalls");
            // Page "1" is requested even though pageNo briefly shows the passed page. A successful
            // response then sets pageNo to 1.
            String[] str1 = {guid, fromDate, toDate, callType, field, wildCard, fieldText, "1", chkJobType};
            isInternetPresent = cd.isConnectingToInternet();

            if (isInternetPresent) {
                // make HTTP requests
                new LoadingProcess().execute(str1);

            } else {
                // Internet connection is not present
                // Ask user to connect to Internet
                Toast.makeText(
                        getApplicationContext(),
                        "Sorry, we couldn't connect to server, please check your internet connection",
                        Toast.LENGTH_LONG).show();
            }
        }

        showOfflineIcon();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the search screen started with FILTER_REQUEST_CODE applies a
        // filter. The job type then comes from the result, not from preferences, and page 1 of the
        // filtered list is requested.
        if (requestCode == FILTER_REQUEST_CODE && resultCode == RESULT_OK) {
            System.out.println("Search Page From Pending Calls");

            page_number = data.getStringExtra("pageno");
            pageNo.setText(page_number);
            fromDate = data.getStringExtra("fromDatePendingCalls");
            toDate = data.getStringExtra("toDatePendingCalls");
            callType = data.getStringExtra("callTypePendingCalls");
            field = data.getStringExtra("fieldPendingCalls");
            wildCard = data.getStringExtra("wildCardPendingCalls");
            fieldText = data.getStringExtra("fieldTextPendingCalls");
            // JobType from the result replaces chkJobType, so a search made under "AllJobs"
            // fetches that list even if the radio buttons show otherwise.
            chkJobType = data.getStringExtra("JobType");

            String[] str1 = {guid, fromDate, toDate, callType, field, wildCard, fieldText, "1", chkJobType};
            isInternetPresent = cd.isConnectingToInternet();

            if (isInternetPresent) {
                // make HTTP requests
                new LoadingProcess().execute(str1);

            } else {
                // Internet connection is not present
                // Ask user to connect to Internet
                Toast.makeText(
                        getApplicationContext(),
                        "Sorry, we couldn't connect to server, please check your internet connection",
                        Toast.LENGTH_LONG).show();
            }

        }
        // Runs for every result code, including a cancelled search.
        showOfflineIcon();
    }

    /**
     * Registers the same receiver for both the sync and the attachment-sending actions, so either
     * service's broadcast triggers a cache reload.
     */
    @Override
    protected void onStart() {

        super.onStart();

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("SyncService.REQUEST_PROCESSED"));

        LocalBroadcastManager.getInstance(this).registerReceiver(receiver,
                new IntentFilter("AttachmentSendingService.REQUEST_PROCESSED"));

        Log.e(TAG, "Receiver Registered Successfully!");
    }

    @Override
    protected void onStop() {

        super.onStop();

        // A single unregister removes the receiver from both actions registered in onStart.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);

        Log.e(TAG, "Receiver Unregistered Successfully!");
    }

    /**
     * Shows how many rows tbl_save_jobs holds in the pending-update banner, or hides the banner
     * when the count is 0. Any database error is only printed.
     */
    @SuppressWarnings("deprecation")
    private void showOfflineIcon() {
        System.gc();
        Log.i(TAG, "showOfflineIcon() called");
        try {

            // Replaces the dbHelper field with a new helper on every call. Later code that reads
            // dbHelper uses this instance.
            dbHelper = new DatabaseHelper(this.getApplicationContext(),
                    DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
            SQLiteDatabase database = dbHelper.getWritableDatabase();
            int count = 0;
            // COUNT(*) always returns exactly one row, so moveToFirst and getInt(0) read the
            // total. Example: three queued rows show "3" in the banner.
            Cursor cursor = database.rawQuery(
                    "SELECT Count(*) FROM tbl_save_jobs", null);
            cursor.moveToFirst();
            count = cursor.getInt(0);
            if (count > 0) {
                mLayoutPendingForUpdate.setVisibility(View.VISIBLE);
                tvPendingForUpdate.setText(Integer.toString(count));
            } else {
                mLayoutPendingForUpdate.setVisibility(View.GONE);
            }
            cursor.close();
            database.close();
        } catch (SQLiteException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reloads the list from the cached rows of the current page
     */

    public void reload() {

        // Lists the cached rows for the page shown in pageNo and then restores the radio buttons
        // from the JobList preference. onResume calls it on every return to the screen.
        String query = "";
        Cursor cr = null;

        System.out.println("Offline mode page no = " + pageNo.getText().toString().trim());
        try {
            SQLiteDatabase sql = dbHelper.getReadableDatabase();
            query = "Select * from pending_calls where "
                    + " PAGE_NUMBER = ?";
            // Example: pageNo showing "2" selects only the rows stored with PAGE_NUMBER "2".
            cr = sql.rawQuery(query, new String[]{pageNo.getText().toString().trim()});
            cr.moveToFirst();
            System.out.println("Offline mode");
            // When the page has no cached rows, the lists are not cleared, and the adapter below
            // is rebuilt from whatever they already hold.
            if (cr.getCount() > 0) {

                listDocketNumber.clear();
                listProductDescription.clear();
                listContactPerson.clear();
                listContactNumber.clear();
                listLastPMDate.clear();

                listCustomerName.clear();

                listJobDate.clear();
                listLatitude.clear();
                listLongitude.clear();
                listCallType.clear();
                listProductCategory.clear();

                listEngineerCode.clear();
                listEngineerName.clear();

                while (!(cr.isAfterLast())) {

                    String callType = cr.getString(cr
                            .getColumnIndex("CALL_TYPE"));

                    String productDesc = cr.getString(cr
                            .getColumnIndex("PRODUCT"));
                    String contactPerson = cr.getString(cr
                            .getColumnIndex("CONTACT_PERSON"));
                    String contactNo = cr.getString(cr
                            .getColumnIndex("CONTACT_NUMBER"));
                    String lastPmDate = cr.getString(cr
                            .getColumnIndex("LAST_PM_DATE"));

                    // The totals come from the cached columns. The last row's values end up in
                    // rec, viewTotalPage and the two fields.
                    String totalCalls = cr.getString(cr.getColumnIndex("TOTAL_CALLS"));
                    String totalPages = cr.getString(cr.getColumnIndex("TOTAL_PAGES"));

                    rec.setText(totalCalls);
                    viewTotalPage.setText(totalPages);

                    total_Pages = totalPages;
                    PendingPM.this.totalCalls = totalCalls;

                    String docNo = cr.getString(cr
                            .getColumnIndex("TICKET_NUMBER"));

                    String custName = cr.getString(cr
                            .getColumnIndex("BANK_NAME"));
                    String jobDate = cr.getString(cr
                            .getColumnIndex("CALL_DATE"));
                    String latitude = cr.getString(cr
                            .getColumnIndex("LATITUDE"));

                    String longitude = cr.getString(cr
                            .getColumnIndex("LONGITUDE"));

                    String productCategory = cr
                            .getString(cr
                                    .getColumnIndex("PRODUCT_CATEGORY"));

                    String engCode = cr.getString(cr
                            .getColumnIndex("ENG_CODE"));
                    String engineerName = cr.getString(cr
                            .getColumnIndex("ENGINEER"));

                    listCallType.add(callType);
                    listProductDescription.add(productDesc);
                    listContactPerson.add(contactPerson);
                    listContactNumber.add(contactNo);
                    listLastPMDate.add(lastPmDate);

                    listDocketNumber.add(docNo);// used for passing value
                    // into the next activity

                    listCustomerName.add(custName);

                    listJobDate.add(jobDate);
                    listLatitude.add(latitude);
                    listLongitude.add(longitude);
                    listProductCategory.add(productCategory);

                    listEngineerCode.add(engCode);
                    listEngineerName.add(engineerName);

                    cr.moveToNext();

                }
            }

            if (cr != null) {
                cr.close();
            }

            // The adapter is rebuilt even when no rows were read, using the lists as they are.
            ArrayList<HashMap<String, String>> mylist1 = new ArrayList<HashMap<String, String>>();

            for (int i = 0; i < listDocketNumber.size(); i++) {

                HashMap<String, String> map1 = new HashMap<String, String>();

                map1.put(KEY_JOBDATE, listJobDate.get(i));
                map1.put(KEY_CUSTOMER_NAME, listCustomerName.get(i));
                map1.put(KEY_DOCKET_NUMBER, listDocketNumber.get(i));
                map1.put(LAST_PM_DATE, listLastPMDate.get(i));
                map1.put(CONTACT_PERSON, listContactPerson.get(i));

                map1.put(CONTACT_NUMBER, listContactNumber.get(i));
                map1.put(PRODUCT_DESCRIPTION,
                        listProductDescription.get(i));
                map1.put(ENGINEER_NAME, listEngineerName.get(i));

                mylist1.add(map1);

            }

            adapter = new PendingPMAdapter(PendingPM.this, mylist1);
            mListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // Writes the same JobList value back after checking the matching button. Any other
            // value changes neither the radio buttons nor the preference.
            chkJobType = preferences.getString("JobList", "");


            if(chkJobType.equals("MyJobs"))
            {
                Log.i(TAG, "radioBtn1 is checked");

                radioBtn1.setChecked(true);

                SharedPreferences.Editor editor = preferences.edit();

                editor.putString("JobList", "MyJobs");

                editor.commit();

            }
            else if(chkJobType.equals("AllJobs"))
            {
                Log.i(TAG, "radioBtn2 is checked");

                radioBtn2.setChecked(true);

                SharedPreferences.Editor editor = preferences.edit();

                editor.putString("JobList", "AllJobs");

                editor.commit();
            }

            // Closes the handle opened at the top. The cursor was already closed above.
            sql.close();
        } catch (Exception ex) {
            // Any failure is printed and the list stays as it was built before the failure.
            System.out.println("SQLite Db Exception " + ex);
        }
    }

    /**
     * Fetches one page of pending calls in the background and, when needed, the sync lists and
     * questions too. onPostExecute then updates the cache and the screen. Its single parameter
     * array follows the fixed order used by every caller.
     */
    class LoadingProcess extends
            AsyncTask<String, String, String> {

        /**
         * Copies of indexes 7 and 8 of the parameter array. onPostExecute uses them to label the
         * stored rows and to choose the radio button.
         */
        String requestedPage, job_type = "";

        /**
         * Shows a blocking, indeterminate progress dialog before the request starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {

                // The dialog is stored on the activity so onPostExecute can dismiss it, and each
                // new task replaces the reference. It is not cancelable; onPostExecute and onPause
                // dismiss it.
                globalProgressDialog = new ProgressDialog(PendingPM.this);
                globalProgressDialog.setMessage("Please wait...");
                globalProgressDialog.setCancelable(false);
                globalProgressDialog.setIndeterminate(true);
                globalProgressDialog.show();
                globalProgressDialog.setMax(100);
            } catch (WindowManager.BadTokenException expbte) {
                // If showing the dialog fails, it is dismissed and the task still runs.
                expbte.printStackTrace();
                globalProgressDialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
                globalProgressDialog.dismiss();
            }
        }

        /**
         * Sends the page request and then, in finally, checks field_table. When that table has no
         * rows it also fetches the list-value sync data and all questions. Returns the raw page
         * response, or null when the request threw.
         */
        @Override
        protected String doInBackground(String... str) {

            String xml = null;
            try {

                // Index 0 to 8 of str become guid, CallDtFrom, CallDtTo, callType, Field,
                // WildCard, FieldText, PageNo and JobType, in that order.
                SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME_PENDING);

                request.addProperty("guid", str[0]);
                request.addProperty("CallDtFrom", str[1]);
                request.addProperty("CallDtTo", str[2]);
                request.addProperty("callType", str[3]);
                request.addProperty("Field", str[4]);
                request.addProperty("WildCard", str[5]);
                request.addProperty("FieldText", str[6]);
                request.addProperty("PageNo", str[7]);
                request.addProperty("JobType", str[8]);

                // Recorded before the call, so onPostExecute knows which page and job type it
                // asked for even if the request fails.
                requestedPage = str[7];
                job_type = str[8];

                Log.i("Pending Jobs refersh", "Job list type = " + job_type);

                // The response string is parsed as JSON in onPostExecute. The value "Timeout" is
                // handled there by a toast.
                xml = new Connection().checkprogress(request, SOAP_ACTION_PENDING, URL);

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {

                // The finally block runs even when the page request failed, so the sync data can
                // still be fetched on the first run.
                try {
                    String query = "Select * from field_table";

                    Cursor cr = sqliteDB.rawQuery(query, null);
                    int fieldRows = cr.getCount();
                    cr.close();

                    // An empty field_table means no reference data is stored yet. Both extra
                    // responses are kept in the activity fields for onPostExecute.
                    if (fieldRows <= 0) {

                        SoapObject request1 = new SoapObject(NAMESPACE,
                                METHOD_NAME_SYNC);
                        results = new Connection().checkprogress(request1, SOAP_ACTION_SYNC,
                                URL);

                        SoapObject requestQuestions = new SoapObject(NAMESPACE,
                                METHOD_QUESTIONS);
                        // The questions request sends the current guid field with an empty SrNo.
                        requestQuestions.addProperty("guid", guid);
                        requestQuestions.addProperty(TAG_SRNO, "");

                        Questionresults = new Connection().checkprogress(requestQuestions,
                                SOAP_QUESTIONS, URL);
                    }
                } catch (TimeoutException timeoutEx) {
                    timeoutEx.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // xml is still null when the page request threw before assigning it.
            return xml;
        }

        /**
         * Parses the page response and takes one of three paths. MyPendingList replaces the cache,
         * shows the page and may store sync data. Exception "Invalid Session" leads to login, "No
         * Records to Display" empties the screen and the cache, and any other exception text is
         * shown in an alert. A response that cannot be parsed ends in the catch blocks.
         */
        @SuppressWarnings("deprecation")
        @Override
        protected void onPostExecute(String xml1) {
            JSONObject json;
            try {
                // A response that is not a JSON object throws JSONException, which the catch at
                // the end handles, so nothing on screen changes except the dialog.
                json = new JSONObject(xml1);

                nodisplay.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);

                if (json.has("MyPendingList")) {

                    // The page number is updated only on this success path, so a failed Next or
                    // Previous leaves pageNo on the old page.
                    pageNo.setText(requestedPage);

                    SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(PendingPM.this);
                    SharedPreferences.Editor editor1 = preferences1.edit();
                    // Saves the page for the next onCreate, which shows it through
                    // maintain_pagenumber.
                    editor1.putString("maintain_pagenumber1", pageNo.getText().toString().trim());
                    editor1.commit();

                    previous.setEnabled(true);
                    next.setEnabled(true);

                    // Every list is cleared before the JSON rows are appended, keeping the lists
                    // aligned.
                    listDocketNumber.clear();
                    listProductDescription.clear();
                    listContactPerson.clear();
                    listContactNumber.clear();
                    listLastPMDate.clear();

                    listCustomerName.clear();
                    listJobDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listCallType.clear();
                    listProductCategory.clear();
                    //for engineer code
                    listEngineerCode.clear();
                    listEngineerName.clear();

                    JSONArray jsonArray = json.getJSONArray("MyPendingList");

                    // Both values are stored on every inserted row. The read-back below takes
                    // TOTAL_CALLS and TOTAL_PAGES from the stored rows.
                    String result = json.getString(TAG_RESULT);
                    String noOfPage = json.getString("NoOfPages");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject c = jsonArray.getJSONObject(i);

                        // Every key must be present in each entry. A missing key throws
                        // JSONException before the DELETE below runs, so the cached page stays as
                        // it was.
                        String ticketNo = c.getString("TicketNo");
                        listDocketNumber.add(ticketNo);

                        String account = c.getString("Account");

                        listCustomerName.add(account);

                        String callDate = c.getString("CallDate");
                        listJobDate.add(callDate);

                        String latitude = c.getString("Latitude");
                        listLatitude.add(latitude);

                        String longitude = c.getString("Longitude");
                        listLongitude.add(longitude);

                        String calltype = c.getString("CallType");
                        listCallType.add(calltype);

                        String contactPerson = c.getString("ContactPerson");
                        listContactPerson.add(contactPerson);

                        String productDesc = c
                                .getString("ProductDescription");
                        listProductDescription.add(productDesc);

                        String contactNo = c.getString("ContactNo");
                        listContactNumber.add(contactNo);

                        String lastPMate = c.getString("LastPMDate");
                        listLastPMDate.add(lastPMate);

                        String prodCat = c.getString("ProductCategory");
                        listProductCategory.add(prodCat);

                        String engcode = c.getString("EngineerCode");
                        listEngineerCode.add(engcode);

                        String engName = c.getString("Engineer");
                        listEngineerName.add(engName);

                    }

                    // Empties the whole table before inserting, so pending_calls only ever holds
                    // the page just fetched.
                    sqliteDB.execSQL("DELETE FROM pending_calls");

                    for (int i = 0; i < listDocketNumber.size(); i++) {
                        // Each row is stored with requestedPage as its page, which the PAGE_NUMBER
                        // queries in reload and the receiver later match.
                        pDB.insertPMCalls(requestedPage, guid,
                                listDocketNumber.get(i),
                                listCustomerName.get(i),
                                listJobDate.get(i), listLatitude.get(i),
                                listLongitude.get(i), result, noOfPage,
                                listCallType.get(i),
                                listProductDescription.get(i),
                                listContactPerson.get(i),
                                listContactNumber.get(i),
                                listLastPMDate.get(i),
                                listProductCategory.get(i),
                                listEngineerCode.get(i),
                                listEngineerName.get(i));
                    }
                    // The lists are cleared again and refilled from the table, so the screen shows
                    // exactly the rows the cache holds.
                    listDocketNumber.clear();
                    listProductDescription.clear();
                    listContactPerson.clear();
                    listContactNumber.clear();
                    listLastPMDate.clear();

                    listCustomerName.clear();
                    listJobDate.clear();
                    listLatitude.clear();
                    listLongitude.clear();
                    listCallType.clear();
                    listProductCategory.clear();

                    listEngineerCode.clear();
                    listEngineerName.clear();

                    String query = "Select * from pending_calls where"
                            + " PAGE_NUMBER = ?";

                    Cursor cr = null;

                    // requestedPage is the page string as it was sent. It must match the PAGE_NUMBER written
                    // by insertPMCalls above; for example "2" finds the rows just stored for page
                    // 2.
                    cr = sqliteDB.rawQuery(query, new String[]{String.valueOf(requestedPage)});

                    // Reads back only the rows just stored for requestedPage, in the table's
                    // order.
                    cr.moveToFirst();

                    while (!(cr.isAfterLast())) {

                        String totalCalls = cr.getString(cr
                                .getColumnIndex("TOTAL_CALLS"));
                        String totalPage = cr.getString(cr
                                .getColumnIndex("TOTAL_PAGES"));

                        rec.setText(totalCalls);
                        viewTotalPage.setText(totalPage);

                        total_Pages = totalPage;
                        PendingPM.this.totalCalls = totalCalls;

                        String docNo = cr.getString(cr
                                .getColumnIndex("TICKET_NUMBER"));

                        String custName = cr.getString(cr
                                .getColumnIndex("BANK_NAME"));
                        String jobDate = cr.getString(cr
                                .getColumnIndex("CALL_DATE"));
                        String latitude = cr.getString(cr
                                .getColumnIndex("LATITUDE"));
                        String longitude = cr.getString(cr
                                .getColumnIndex("LONGITUDE"));

                        String callType = cr.getString(cr
                                .getColumnIndex("CALL_TYPE"));

                        String productDesc = cr.getString(cr
                                .getColumnIndex("PRODUCT"));
                        String contactPerson = cr.getString(cr
                                .getColumnIndex("CONTACT_PERSON"));
                        String contactNo = cr.getString(cr
                                .getColumnIndex("CONTACT_NUMBER"));
                        String lastPmDate = cr.getString(cr
                                .getColumnIndex("LAST_PM_DATE"));
                        String productCategory = cr.getString(cr
                                .getColumnIndex("PRODUCT_CATEGORY"));

                        String engCod = cr.getString(cr
                                .getColumnIndex("ENG_CODE"));
                        String engineerName = cr.getString(cr
                                .getColumnIndex("ENGINEER"));

                        listCallType.add(callType);
                        listProductDescription.add(productDesc);
                        listContactPerson.add(contactPerson);
                        listContactNumber.add(contactNo);
                        listLastPMDate.add(lastPmDate);
                        listDocketNumber.add(docNo);// used for passing value
                        // into the next activity
                        listCustomerName.add(custName);
                        listJobDate.add(jobDate);
                        listLatitude.add(latitude);
                        listLongitude.add(longitude);
                        listProductCategory.add(productCategory);

                        listEngineerCode.add(engCod);
                        listEngineerName.add(engineerName);

                        cr.moveToNext();
                    }

                    // Closed before the adapter is built. The lists already hold every value
                    // needed.
                    cr.close();

                    ArrayList<HashMap<String, String>> mylist1 = new ArrayList<HashMap<String, String>>();

                    for (int i = 0; i < listDocketNumber.size(); i++) {

                        HashMap<String, String> map1 = new HashMap<String, String>();

                        map1.put(KEY_JOBDATE, listJobDate.get(i));
                        map1.put(KEY_CUSTOMER_NAME, listCustomerName.get(i));
                        map1.put(KEY_DOCKET_NUMBER, listDocketNumber.get(i));
                        map1.put(LAST_PM_DATE, listLastPMDate.get(i));
                        map1.put(CONTACT_PERSON, listContactPerson.get(i));

                        map1.put(CONTACT_NUMBER, listContactNumber.get(i));
                        map1.put(PRODUCT_DESCRIPTION,
                                listProductDescription.get(i));
                        map1.put(ENGINEER_NAME, listEngineerName.get(i));

                        mylist1.add(map1);
                    }

                    adapter = new PendingPMAdapter(PendingPM.this,
                            mylist1);
                    mListView.setAdapter(adapter);
                    adapter.notifyDataSetChanged();

                    // The job type that was requested decides the radio button and the stored
                    // JobList, so the screen matches the data shown.
                    chkJobType = job_type;

                    if (chkJobType.equals("MyJobs")) {
                        Log.i(TAG, "radioBtn1 is checked");

                        radioBtn1.setChecked(true);

                        SharedPreferences.Editor editor = preferences1.edit();

                        editor.putString("JobList", "MyJobs");

                        editor.commit();

                    } else if (chkJobType.equals("AllJobs")) {
                        Log.i(TAG, "radioBtn2 is checked");

                        radioBtn2.setChecked(true);

                        SharedPreferences.Editor editor = preferences1.edit();

                        editor.putString("JobList", "AllJobs");

                        editor.commit();
                    }

                    // With reference data already stored, the dialog is simply dismissed. An empty
                    // table means results and Questionresults were fetched in doInBackground and
                    // are parsed now.
                    String query1 = "Select * from field_table";
                    Cursor cursor = sqliteDB.rawQuery(query1, null);
                    if (cursor.getCount() > 0) {
                        if (globalProgressDialog.isShowing()) {
                            globalProgressDialog.dismiss();
                        }
                    } else {
                        try {

                            // Both responses must be JSON objects with the arrays read here. Any
                            // other text throws JSONException, which shows results in a toast.
                            JSONObject json1 = new JSONObject(results);
                            JSONArray subMaster = json1.getJSONArray("SubMaster");
                            JSONArray fieldMaster = json1.getJSONArray("FieldMaster");

                            JSONObject json2 = new JSONObject(Questionresults);
                            JSONArray Qustionjson = json2.getJSONArray(TAG_RESULT);

                            // The sync and question tables are emptied before the inserts, so a
                            // repeated run does not create duplicate records.
                            if (json1.has("SubMaster")) {
                                syncDBAdapter.deleteSyncTable();
                                syncDBAdapter.deleteAllQuestions();
                                for (int i = 0; i < subMaster.length(); i++) {
                                    JSONObject json3 = subMaster
                                            .getJSONObject(i);
                                    String key = json3.getString("Key");
                                    String subVal = json3.getString("Subval");
                                    String def = json3.getString("Def");
                                    // Each SubMaster entry becomes one sync record from its Key,
                                    // Subval and Def values.
                                    syncDBAdapter.insertRecords(key, subVal,
                                            def);
                                }

                                for (int i = 0; i < fieldMaster.length(); i++) {
                                    JSONObject json3 = fieldMaster
                                            .getJSONObject(i);
                                    String key = json3.getString("FieldID");
                                    String subVal = json3.getString("Value");
                                    String def = json3.getString("Def");
                                    // Each FieldMaster entry is stored from its FieldID, Value and
                                    // Def values.
                                    syncDBAdapter.insertFields(key, subVal, def);
                                }

                                for (int i = 0; i < Qustionjson.length(); i++) {
                                    // Storing each json item in variable
                                    JSONObject c1 = Qustionjson
                                            .getJSONObject(i);
                                    Log.i("TAG_MANDATORY_VALUES", "TAG_MANDATORY_VALUES "
                                            + c1.getString(TAG_MANDATORY_VALUES));

                                    // Each question is stored with its serial number, code, text,
                                    // answer type, mandatory flag, default value and question
                                    // type, read with the TAG_ keys.
                                    syncDBAdapter.insertIntoAllQuestions(
                                            c1.getString(TAG_SRNO),
                                            c1.getString(TAG_QUESTION_CODE),
                                            c1.getString(TAG_QUESTION),
                                            c1.getString(TAG_ANSWER_TYPE),
                                            c1.getString(TAG_MANDATORY_VALUES),
                                            c1.getString(TAG_DEFAULT_VALUE),
                                            c1.getString(TAG_QUESTION_TYPE));

                                }
                            }
                            if (globalProgressDialog.isShowing()) {
                                globalProgressDialog.dismiss();
                            }
                        } catch (org.json.JSONException jsonExecption) {
                            if (globalProgressDialog.isShowing()) {
                                globalProgressDialog.dismiss();
                            }
                            // Shows the raw sync response text, whatever message it carries, when
                            // it could not be parsed.
                            Toast.makeText(getApplicationContext(), results,
                                    Toast.LENGTH_SHORT).show();
                            jsonExecption.printStackTrace();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            if (globalProgressDialog.isShowing()) {
                                globalProgressDialog.dismiss();
                            }
                        }
                    }
                    cursor.close();
                }

                else if (json.has("Exception")) {
                    // Every exception path closes the dialog first.
                    if (globalProgressDialog.isShowing()) {
                        globalProgressDialog.dismiss();
                    }
                    String exception = json.getString("Exception");
                    Log.i("PM", "Exception " + exception);

                    // An invalid session lets the user only press OK. That opens the login screen,
                    // stops the sync, attachment and location services, closes this screen and
                    // clears the stored GUID.
                    if (exception.equals("Invalid Session")) {

                        AlertDialog.Builder alertDialog2 = new AlertDialog.Builder(
                                PendingPM.this);
                        alertDialog2.setMessage(exception);
                        alertDialog2.setCancelable(false);
                        alertDialog2.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an
                                        // existing login screen. The "finishingallact" extra is
                                        // passed to the login screen.
                                        Intent intent = new Intent(PendingPM.this
                                                .getApplicationContext(), LoginActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        intent.putExtra("finishingallact", "yes");

                                        startActivity(intent);
                                        stopService(new Intent(PendingPM.this, SyncService.class));

                                        stopService(new Intent(PendingPM.this, AttachmentSendingService.class));

                                        stopService(new Intent(PendingPM.this, UpdateEngineerLocation.class));

                                        finish();

                                        SharedPreferences preferences1 = PreferenceManager.getDefaultSharedPreferences(PendingPM.this);
                                        SharedPreferences.Editor edit = preferences1.edit();
                                        // Clearing GUID means later onCreate and onResume calls
                                        // keep the earlier guid value, because empty preferences
                                        // are ignored.
                                        edit.putString("GUID", "");
                                        edit.commit();
                                    }
                                });
                        alertDialog2.show();
                    }

                    else if (exception.equals("No Records to Display")) {
                        if (globalProgressDialog.isShowing()) {
                            globalProgressDialog.dismiss();
                        }
                        // No records hides the list, shows "0", and deletes every cached row so
                        // that reload also finds nothing.
                        mListView.setAdapter(null);
                        nodisplay.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                        rec.setText("0");
                        dbHelper = new DatabaseHelper(getApplicationContext(),
                                DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
                        SQLiteDatabase sql1 = dbHelper.getWritableDatabase();

                        // Uses a new writable helper and closes its handle right away. sqliteDB
                        // stays open.
                        sql1.execSQL("DELETE FROM pending_calls");
                        sql1.close();

                        // Restores the radio button and the JobList preference from the requested
                        // job type, as on success.
                        chkJobType = job_type;

                        if (chkJobType.equals("MyJobs")) {
                            Log.i(TAG, "radioBtn1 is checked");

                            radioBtn1.setChecked(true);

                            SharedPreferences.Editor editor = preferences.edit();

                            editor.putString("JobList", "MyJobs");

                            editor.commit();

                        } else if (chkJobType.equals("AllJobs")) {
                            Log.i(TAG, "radioBtn2 is checked");

                            radioBtn2.setChecked(true);

                            SharedPreferences.Editor editor = preferences.edit();

                            editor.putString("JobList", "AllJobs");

                            editor.commit();
                        }
                    } else {
                        // Any other server message is shown in an alert whose OK button only
                        // closes it.
                        if (globalProgressDialog.isShowing()) {
                            globalProgressDialog.dismiss();
                        }
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                                PendingPM.this);
                        alertDialogBuilder
                                .setMessage(exception);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {

                                    }
                                });
                        AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();
                    }
                }
                // Refreshes the pending-upload banner after every successfully parsed response.
                showOfflineIcon();

            } catch (org.json.JSONException jsonExecption) {
                // A response that is not JSON, including the literal "Timeout", closes the dialog
                // here.
                if (globalProgressDialog.isShowing()) {
                    globalProgressDialog.dismiss();
                }
                jsonExecption.printStackTrace();

                // Only the exact text "Timeout" shows the retry toast. Other unparsable text is
                // only printed.
                if (xml1.equals("Timeout")) {
                    Toast.makeText(PendingPM.this, "Timeout, Please Retry",
                            Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException nexp) {
                // Null-pointer failures, for example from a missing view or cursor value, close
                // the dialog and print the error.
                nexp.printStackTrace();
                globalProgressDialog.dismiss();

            } catch (Exception ex) {
                // Other failures, such as a database error during insert, are only printed.
                ex.printStackTrace();
            }
        }
    }
}
