/*
 * Shows a paged list of pending site jobs. SiteCallLoading sends the page, the job type and a
 * search filter to a SOAP service. It replaces the rows of the local pending_site_call_list table
 * with the returned page, reads that table back into parallel per-row lists, and builds a fresh
 * PendingJobsListAdapter from them. onCreate, onResume, reload, the local broadcast receiver and a
 * customer-name text filter repaint from the table without the network. Paging, refresh, the
 * job-type radio buttons and the search screen all start SiteCallLoading again. Tapping a row
 * opens a menu chosen by rights, row ownership and row state.
 */
package com.obnedor.utcicrm;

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
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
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

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.utcicrm.adapter.PendingDBAapter;
import com.obnedor.utcicrm.adapter.PendingJobsListAdapter;
import com.obnedor.utcicrm.adapter.SyncDBAdapter;
import com.obnedor.utcicrm.helper.Connection;
import com.obnedor.utcicrm.helper.ConnectionDetector;
import com.obnedor.utcicrm.helper.DatabaseHelper;
import com.obnedor.utcicrm.helper.FinishAllActivity;
import com.obnedor.utcicrm.helper.GPSDialog;
import com.obnedor.utcicrm.helper.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * All per-page state lives in instance fields. Every listener and both AsyncTask classes read and
 * write these same fields. All of them do so on the UI thread except
 * UpdateDBRecords.doInBackground, which fills the lists on a worker thread.
 */
public class PendingJobs extends Activity
{
	/**
	 * Holds one row per job on the current page. It is hidden, with no_display shown, when a load
	 * or filter yields no rows. A non-empty filter result or a parsed SiteCallLoading response
	 * makes it visible again.
	 */
	ListView siteListview;
	/**
	 * Never updated in place: every refill builds a new PendingJobsListAdapter from freshly built
	 * row maps and sets it on siteListview.
	 */
	PendingJobsListAdapter adapter;
	/**
	 * showOfflineIcon and the no-records branch of SiteCallLoading replace this with a new
	 * DatabaseHelper. Later getReadableDatabase and getWritableDatabase calls go through whichever
	 * helper was created last.
	 */
	DatabaseHelper dbHelper;
    /**
     * Opened in onCreate and closed in onDestroy, so it stays open for the whole life of the
     * activity.
     */
    SyncDBAdapter syncDBAdapter;
	/**
	 * Each action checks the GPS provider first. A disabled provider only leads to
	 * showGPSDisabledAlertToUser; it never stops the refresh, map, search or menu action that
	 * follows.
	 */
	LocationManager mLocationManager;
	/**
	 * These are parallel per-row columns: index i in every list belongs to the same job. Each
	 * refill therefore clears all of them and appends exactly one value to each list per row. Item
	 * clicks and the map button read them by list position, so a list left with a different length
	 * would mismatch rows.
	 */
	ArrayList<String> listDocketNumber = new ArrayList<>();
	ArrayList<String> listContactPerson = new ArrayList<>();
	ArrayList<String> listCustomerName = new ArrayList<>();
	ArrayList<String> listJobDate = new ArrayList<>();
	ArrayList<String> listProductDescription = new ArrayList<>();
	ArrayList<String> listProductCategory = new ArrayList<>();
	ArrayList<String> listContactNumber = new ArrayList<>();
	/**
	 * Coordinates stay strings exactly as received from the service or read from the table, and go
	 * unchanged to MapViewActivity.
	 */
	ArrayList<String> latitudesList = new ArrayList<>();
	ArrayList<String> longitudeList = new ArrayList<>();
	ArrayList<String> listJobSubStatus = new ArrayList<>();
	ArrayList<String> listEngineerCode = new ArrayList<>();
	ArrayList<String> listEngineerName = new ArrayList<>();
	ArrayList<String> listCurrentActivity = new ArrayList<>();
	ArrayList<String> listLockActivity = new ArrayList<>();
    ArrayList<String> listCallAccepted = new ArrayList<>();
	/**
	 * Rights is compared case-insensitively with "true" to decide whether the menus include
	 * Re-Allocate. guid is always sent as the first SOAP parameter. strEngCode is matched against
	 * each row's engineer code to decide whether the row's work actions are offered.
	 */
	String Rights,guid,csTime,subcallType,strEngCode,jobType;
	/**
	 * fromDate through fieldText hold the active search filter. They go positionally into
	 * params[1] to params[6] of SiteCallLoading, so Next and Previous keep the current search.
	 * Radio switches, refresh and the "changed" preference reset them all to empty. gps_option
	 * must equal "Yes" for the GPS dialog to appear.
	 */
	String uname,toDate,fromDate,field,fieldText,gps_option,wildCard,networkStatus;
	/**
	 * Keys of each row map handed to PendingJobsListAdapter. Every rebuild in this class puts
	 * values under these same constants, so renaming one changes what the adapter receives.
	 */
	public static final String JOBS_CUSTOMER_NAME = "customerName";
	public static final String JOBS_JOBDATE = "jobDate";
	public static final String JOBS_DOCKET_NO = "ticketno";
	public static final String PRODUCT_DESCRIPTION = "productDescription";
	public static final String CONTACT_PERSON ="contactPerson";
	public static final String CONTACT_NUMBER ="contactNumber";
	public static final String CALL_ACCEPTED = "mCallAcceptedIcon";
	public static final String ENGINEER_CODE = "mEngineerCode";
	public static final String ENGINEER_NAME = "mEngineerName";
	public static final String LOCK_ACTIVITY = "mLockActivity";
	/**
	 * The values equal the extra names that onResume and onActivityResult read as literal strings.
	 * Changing a value here does not change those reads.
	 */
	static final String KEY_FROM_DATE_SITECALL = "fromDateSiteCall";
	static final String KEY_TO_DATE_SITECALL = "toDateSiteCall";
	static final String KEY_FIELD_SITECALL = "fieldSiteCall";
	static final String KEY_WILD_CARD_SITECALL = "wildCardSiteCall";
	static final String KEY_FIELD_TEXT_SITECALL = "fieldTextSiteCall";
	static final String KEY_CALL_TYPE_SITECALL = "callTypeSiteCall";
	Button btnFilterRecords,sitenext,siteprevious;
	LinearLayout llFilterRecods;
    EditText etFilterRecords;
    TextView totalcallssite,siteviewTotalPage,sitepageNo,no_display;
	private RadioButton radioBtn1,radioBtn2;
	private RadioGroup radioGroup;
    LinearLayout mLayoutPendingForUpdate;
    TextView tvPendingForUpdate;
	/**
	 * Both fields are static, so every instance of this activity shares them. URL is overwritten
	 * only when the "URL_LINK" preference is non-empty; otherwise it keeps whatever value it held
	 * before.
	 */
	private static String NAMESPACE;
	private static String URL;
	/**
	 * The action string goes with each request to Connection.checkprogress, and the method name
	 * names the SoapObject built in SiteCallLoading.doInBackground.
	 */
	private static String SOAP_ACTION_SITE_PENDING = "Synergy.ICRM/Site_GetPendingCall";
	private static String METHOD_NAME_SITE_PENDING = "Site_GetPendingCall";
    private static String SOAP_ACTION_FOLLOW_CANCEL = "Synergy.ICRM/FollowUpCancel";
    private static String METHOD_NAME_FOLLOW_CANCEL = "FollowUpCancel";
	/**
	 * total_Pages and totalCalls are copied from the TOTAL_PAGES and TOTAL_CALLS columns of the
	 * last row read. chkJobType is either "MyJobs" or "AllJobs" when it selects a radio button;
	 * any other value leaves both buttons unchanged.
	 */
	String total_Pages,totalCalls,chkJobType;
	/**
	 * The request code that starts PendingJobsFilteration; onActivityResult acts only on its result.
	 */
	private static final int FILTER_REQUEST_CODE = 111;
	/**
	 * Passed to requestPermissions in MultiplePermissions. onRequestPermissionsResult handles only
	 * this code and hands any other code to the superclass.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	/**
	 * Millisecond offset read from the "DATE" preference, defaulting to 0. It is added to the
	 * GMT-adjusted time when onCreate builds csTime.
	 */
	long gotDateMills;
	/**
	 * page_number is the page last asked for. maintain_pagenumber is the page that SiteCallLoading
	 * stored in preferences after its last successful load; onCreate uses "1" when nothing has
	 * been stored.
	 */
	String page_number,maintain_pagenumber;
	String longis,latis;
	SharedPreferences preferences;
    /**
     * Array snapshots of the activity, lock and accepted lists, rebuilt after every refill. The
     * item click indexes cAct[position], lockActivity[position] and callAccepted[position], so
     * these arrays must be rebuilt together with the lists.
     */
    String[] cAct,lockActivity,callAccepted,arrProdCategory;
	/**
	 * Holds the last answer of isConnectingToInternet. Each network decision overwrites it just
	 * before use, so it is not a live connection state.
	 */
	boolean isInternetPresent;
	// Internet detector
	ConnectionDetector cd;
    /**
     * Tracks whether receiver is registered with LocalBroadcastManager, so onStart can unregister
     * a previous registration before adding a new one.
     */
    private boolean bolBroacastRegistred;
	/**
	 * Created in onCreate, registered in onStart and unregistered in onStop, so broadcast-driven
	 * page reloads only happen while the activity is started.
	 */
	BroadcastReceiver receiver;
	/**
	 * Readable handle opened once in onCreate. SiteCallLoading deletes the stored rows and reads
	 * them back through it, and onDestroy closes it.
	 */
	SQLiteDatabase sqliteDB;
	/**
	 * Parsed from the "OffLineLimit" preference only when that preference is non-empty; otherwise
	 * it stays 0.
	 */
	int offlineLimit;
	private final String TAG = "SiteCallClose";
	Utilities utilities;
	/**
	 * Opened in onCreate. SiteCallLoading writes each downloaded row through insertPendingJobs,
	 * and onDestroy closes it when it is non-null.
	 */
	PendingDBAapter pDB;
	/**
	 * Toggle state of the filter-row button. true means the next press shows the row, and false
	 * means the next press hides it. onCreate sets it to true, so the first press shows the row.
	 */
	Boolean filter =false;
    /**
     * The framework creates activities through this no-argument constructor; all setup happens in
     * onCreate.
     */
    public PendingJobs()
    {

    }
	/**
	 * The order matters here. Preferences are read before the time and the page are worked out,
	 * and the stored table is painted before any network call. Then every listener is wired, and
	 * the services start last, once URL and guid are known.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_jobs_listview);

		FinishAllActivity.finishActivity.add(this);
		// Runtime permission requests exist only from API 23; on older versions permissions are
		// granted at install time.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				MultiplePermissions();
		}
		cd = new ConnectionDetector(getApplicationContext());
		utilities = new Utilities();
		NAMESPACE = utilities.getNameSpace();
		// All database access in this class goes through this helper and the
		// pending_site_call_list table it opens. pDB and syncDBAdapter are opened immediately so
		// they are ready before the first load.
		dbHelper = new DatabaseHelper(getApplicationContext(),DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.DATABASE_VERSION);
        pDB = new PendingDBAapter(PendingJobs.this);
        pDB.open();
		// Kept for the activity's whole life and closed in onDestroy.
		// SiteCallLoading.onPostExecute uses it directly for its delete and re-read.
		sqliteDB = dbHelper.getReadableDatabase();
        syncDBAdapter = new SyncDBAdapter(this);
        syncDBAdapter.open();
		Button back = (Button) findViewById(R.id.btn_navigate_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Log.i("PendingJobs", "Button Click Event Triggered");
				finish();
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			}
		});

		mLayoutPendingForUpdate = (LinearLayout)findViewById(R.id.llPendingForUpdate);
		tvPendingForUpdate = (TextView)findViewById(R.id.tvNoOfPendingUpdate);
        etFilterRecords = (EditText)findViewById(R.id.tvFilterATMID);
        btnFilterRecords = (Button)findViewById(R.id.btnFilter);
        llFilterRecods = (LinearLayout)findViewById(R.id.llFilterATMID);
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The URL only changes when the preference holds text, so an empty "URL_LINK" keeps the
		// static value set by an earlier instance.
		String shareURL = preferences.getString("URL_LINK", "");
		if (!shareURL.equalsIgnoreCase(""))
		{
			URL = shareURL;
		}

		// The session token is trimmed before use. When the preference is empty, guid stays null.
		String shareGUID = preferences.getString("GUID", "");
		if (!shareGUID.equalsIgnoreCase(""))
		{
			guid = shareGUID.trim();
		}

		uname = preferences.getString("Username", "");
        gps_option = preferences.getString("GPS", "");
		// Compared with each row's engineer code in the item menu, and only an exact,
		// case-sensitive match unlocks the work actions.
		strEngCode = preferences.getString("EngineerCode", "");
		System.out.println("EngineerCode"+strEngCode);
		Rights = preferences.getString("Rights", "");
        String _offlineLimit = preferences.getString("OffLineLimit", "");
		// An empty preference leaves offlineLimit at 0; any non-empty value goes through
		// Integer.parseInt.
		if (!_offlineLimit.equalsIgnoreCase(""))
		{
			offlineLimit = Integer.parseInt(_offlineLimit);
		}
		gotDateMills = preferences.getLong("DATE",0);
		// The stored "GMT" preference and Utilities.getGMTDate() are passed to
		// Utilities.addMinutesToDate. The "DATE" millisecond offset is then added to that result
		// to give currentDate.
		Date lfMoment = Utilities.addMinutesToDate(preferences.getLong("GMT",0),Utilities.getGMTDate());
		Date currentDate = new Date(lfMoment.getTime()+ gotDateMills);
		// The English locale fixes the month names and the AM/PM marker whatever the device locale
		// is. The pattern gives the full month name, the day, a four-digit year and a 12-hour time
		// with seconds.
		SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy hh:mm:ss a", Locale.ENGLISH);
		String formattedDate = sdf.format(currentDate.getTime());
		Log.i("Pending Jobs", "Date Format" + formattedDate);
		csTime = formattedDate.toString();
		mLocationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		// Only prompts the user; showGPSDisabledAlertToUser does nothing unless the "GPS"
		// preference is "Yes".
		if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			showGPSDisabledAlertToUser();
		}
		// Set here so that the first press of the filter button shows the filter row.
		filter = true;
        sitenext = (Button) findViewById(R.id.button_Next);
        siteprevious = (Button) findViewById(R.id.button_Previous);
        totalcallssite = (TextView) findViewById(R.id.records);
        siteviewTotalPage = (TextView) findViewById(R.id.textTotalPages);
        sitepageNo = (TextView) findViewById(R.id.text_Pno);
        Button btnRef = (Button)findViewById(R.id.ref);
        siteListview = (ListView) findViewById(R.id.calllistview);
        no_display = (TextView) findViewById(R.id.norecordss);
		radioGroup = (RadioGroup) findViewById(R.id.radioToggle);
		radioBtn1 = (RadioButton) findViewById(R.id.radioButton1);
		radioBtn2 = (RadioButton) findViewById(R.id.radioButton2);

        // Returning true consumes every touch event, so the RadioButton's own click handling never
        // runs. The button is checked only through setChecked. The isChecked guard means only the
        // first event of a touch on an unchecked button starts a load; later move and up events
        // find it already checked.
        radioBtn1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i(TAG, "radioBtn1 is checked");
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent)
                {
                    // Touching the button that is already checked does nothing. Touching the other
                    // button resets to page 1 and clears the search, so switching lists always
                    // drops the active filter.
                    if (!radioBtn1.isChecked()) {
                        radioBtn1.setChecked(true);
                        page_number = "1";
                        sitepageNo.setText(page_number);
                        fromDate = "";
                        toDate = "";
                        subcallType = "";
                        field = "";
                        wildCard = "";
                        fieldText = "";
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            // The order must match the addProperty order in
                            // SiteCallLoading.doInBackground: guid, the dates, the sub-call type,
                            // field, wildCard, field text, the page and the job type.
                            String[] params = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, "MyJobs"};
                            new SiteCallLoading().execute(params);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        // Mirrors radioBtn1 but asks for "AllJobs". Calling setChecked on a button inside the
        // RadioGroup lets the group uncheck the other button.
        radioBtn2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log.i(TAG, "radioBtn2 is checked");
                isInternetPresent = cd.isConnectingToInternet();
                if (isInternetPresent)
                {
                    if (!radioBtn2.isChecked()) {
                        radioBtn2.setChecked(true);
                        page_number = "1";
                        sitepageNo.setText(page_number);
                        fromDate = "";
                        toDate = "";
                        subcallType = "";
                        field = "";
                        wildCard = "";
                        fieldText = "";
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            String[] params = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number, "AllJobs"};
                            new SiteCallLoading().execute(params);
                        } else {
                            Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });
        // Toggles the visibility of llFilterRecods only. Hiding the row does not clear
        // etFilterRecords or restore the unfiltered list.
        btnFilterRecords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!filter)
                {
                    llFilterRecods.setVisibility(View.GONE);
                    filter =true;
                }
                else if(filter)
                {
                    llFilterRecods.setVisibility(View.VISIBLE);
                    filter = false;
                }
            }
        });
		// Restores the page stored by the last successful SiteCallLoading. An empty preference
		// falls back to "1". The label is set from this value only when the table has rows.
		maintain_pagenumber = preferences.getString("maintain_pagenumber", "");
		if(maintain_pagenumber == null || maintain_pagenumber.equals(""))
		{
			maintain_pagenumber = "1";
		}
		// Restores the last job-type choice. Any value other than "MyJobs" or "AllJobs" leaves
		// both radio buttons as the layout defines them.
		chkJobType = preferences.getString("JobList", "");
		if(chkJobType.equals("MyJobs")){
			radioBtn1.setChecked(true);
		}
		else if(chkJobType.equals("AllJobs")){
			radioBtn2.setChecked(true);
		}
		Log.i(TAG, "Oncreate is called = " + chkJobType);
		Cursor cursor = null;
		// Reads the whole table with no PAGE_NUMBER filter. Within this class every successful
		// load deletes all rows before inserting, so the table holds the last page fetched.
		cursor = sqliteDB.rawQuery("Select * from pending_site_call_list", null);
		try
        {
			// Each row inserted by SiteCallLoading carries the same totals from one response, so
			// the labels end up with the last row's TOTAL_CALLS and TOTAL_PAGES.
			if (cursor.getCount() > 0)
			{
				listDocketNumber.clear();
				listContactPerson.clear();
				listCustomerName.clear();
				listJobDate.clear();
				latitudesList.clear();
				longitudeList.clear();
				listProductDescription.clear();
				listContactNumber.clear();
				listJobSubStatus.clear();
				listCurrentActivity.clear();
				listLockActivity.clear();
				listCallAccepted.clear();
				listProductCategory.clear();
				listEngineerCode.clear();
				listEngineerName.clear();
				// The stored rows came from the page that SiteCallLoading saved as
				// maintain_pagenumber, so the label is set to that page.
				sitepageNo.setText(maintain_pagenumber);
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
                    total_Pages = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
                    totalCalls = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
                    totalcallssite.setText(totalCalls);
                    siteviewTotalPage.setText(total_Pages);
					String ticketNumber = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
					String contactPerson = cursor.getString(cursor.getColumnIndex("CONTACT_PERSON"));
					String customerName = cursor.getString(cursor.getColumnIndex("CUSTMER_NAME"));
					String jobDate = cursor.getString(cursor.getColumnIndex("CALL_DATE"));
					String latitude = cursor.getString(cursor.getColumnIndex("LATITUDE"));
					String longitude = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
					String productDescription = cursor.getString(cursor.getColumnIndex("PRODUCT"));
					String contactNumber = cursor.getString(cursor.getColumnIndex("CONTACT_NUMBER"));
					String jobsubStatus = cursor.getString(cursor.getColumnIndex("SUB_STATUS"));
					String currentactivity = cursor.getString(cursor.getColumnIndex("C_ACTIVITY"));
					String calAccept = cursor.getString(cursor.getColumnIndex("CALL_ACCEPTED"));
					String lockactivity = cursor.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
					String prodCategory = cursor.getString(cursor.getColumnIndex("PRODUCT_CATEGORY"));
					String enCode = cursor.getString(cursor.getColumnIndex("ENG_CODE"));
					String enName = cursor.getString(cursor.getColumnIndex("ENGINEER"));
					System.out.println("currentActivity "+currentactivity);
					listDocketNumber.add(ticketNumber);
					listContactPerson.add(contactPerson);
					listCustomerName.add(customerName);
					listJobDate.add(jobDate);
					latitudesList.add(latitude);
					longitudeList.add(longitude);
					listProductDescription.add(productDescription);
					listContactNumber.add(contactNumber);
					listJobSubStatus.add(jobsubStatus);
					listCallAccepted.add(calAccept);
					listLockActivity.add(lockactivity);
					listCurrentActivity.add(currentactivity);
					listProductCategory.add(prodCategory);
					listEngineerCode.add(enCode);
					listEngineerName.add(enName);
					cursor.moveToNext();
				}
                // The arrays are rebuilt only after the loop completes, so the arrays and the
                // lists have the same length when the item click indexes them.
                cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                arrProdCategory = listProductCategory.toArray(new String[listProductCategory.size()]);
                // Only nine of the fifteen columns go into each row map. Columns such as
                // coordinates, sub status and category are read from the parallel lists by
                // position when a row is tapped.
                ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
                for(int i =0 ;i<listDocketNumber.size();i++)
                {
                    HashMap<String, String> hm = new HashMap<String, String>();
                    hm.put(CONTACT_PERSON, listContactPerson.get(i));
                    hm.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
                    hm.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
                    hm.put(JOBS_JOBDATE, listJobDate.get(i));
                    hm.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                    hm.put(CONTACT_NUMBER, listContactNumber.get(i));
					hm.put(CALL_ACCEPTED, listCallAccepted.get(i));
					hm.put(ENGINEER_CODE, listEngineerCode.get(i));
					hm.put(ENGINEER_NAME, listEngineerName.get(i));
                    aList.add(hm);
                }
                adapter = new PendingJobsListAdapter(this, aList);
                siteListview.setAdapter(adapter);
                adapter.notifyDataSetChanged();
			} else
			{
                siteListview.setAdapter(null);
                no_display.setVisibility(View.VISIBLE);
                siteListview.setVisibility(View.GONE);
                totalcallssite.setText("0");
			}
		} catch (Exception e1)
        {
			// the list simply stays as it is
		} finally
        {
			// The cursor is closed whether filling succeeds or throws. sqliteDB itself stays open
			// for later use.
			cursor.close();
		}

        // Filters only the stored rows, on every keystroke, with no network call.
        etFilterRecords.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Opens its own handle for each keystroke and closes both the cursor and the
                // database in the finally block.
                SQLiteDatabase sqLiteDatabase = dbHelper.getReadableDatabase();
                Cursor cursor;
                // Blank or whitespace-only text shows every stored row again.
                if(charSequence.toString().trim().equals(""))
                {
                    cursor = sqLiteDatabase.rawQuery("Select * from pending_site_call_list", null);
                }else {
                    // The text is trimmed and wrapped in percent signs, then bound as an argument,
                    // so quotes typed by the user cannot break the SQL. For example, typing " ab "
                    // searches for "%ab%" and matches any CUSTMER_NAME containing "ab". SQLite
                    // LIKE ignores case for ASCII letters, and a typed % or _ acts as a wildcard.
                    // The true flag asks for distinct rows.
                    cursor = sqLiteDatabase.query(true,"pending_site_call_list",null,"CUSTMER_NAME LIKE ?",new String[]{"%"+charSequence.toString().trim()+"%"},null,null,null,null);
                }
                try {
                    if(cursor.getCount() > 0){

                        no_display.setVisibility(View.GONE);
                        siteListview.setVisibility(View.VISIBLE);
                        listDocketNumber.clear();
                        listContactPerson.clear();
                        listCustomerName.clear();
                        listContactNumber.clear();
                        listJobSubStatus.clear();
                        listJobDate.clear();
                        latitudesList.clear();
                        longitudeList.clear();
                        listProductDescription.clear();
                        listCallAccepted.clear();
                        listLockActivity.clear();
                        listCurrentActivity.clear();
                        listProductCategory.clear();
                        listEngineerCode.clear();
                        listEngineerName.clear();
                        // The page label is reset to the stored page, because the filter works
                        // only within the rows held for that page.
                        sitepageNo.setText(maintain_pagenumber);
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast())
                        {
                            String totalcalls = cursor.getString(cursor.getColumnIndex("TOTAL_CALLS"));
                            String total_pages = cursor.getString(cursor.getColumnIndex("TOTAL_PAGES"));
                            // The count label shows how many rows match, not the stored
                            // TOTAL_CALLS. Three matches show "3", while totalCalls still receives
                            // the column value.
                            totalcallssite.setText(Integer.toString(cursor.getCount()));
                            siteviewTotalPage.setText(total_pages);
                            total_Pages = total_pages;
                            totalCalls = totalcalls;
                            String ticketNumber = cursor.getString(cursor.getColumnIndex("TICKET_NUMBER"));
                            String contactPerson = cursor.getString(cursor.getColumnIndex("CONTACT_PERSON"));
                            String customerName = cursor.getString(cursor.getColumnIndex("CUSTMER_NAME"));
                            String jobDate = cursor.getString(cursor.getColumnIndex("CALL_DATE"));
                            String latitude = cursor.getString(cursor.getColumnIndex("LATITUDE"));
                            String longitude = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
                            String productDescription = cursor.getString(cursor.getColumnIndex("PRODUCT"));
                            String contactNumber = cursor.getString(cursor.getColumnIndex("CONTACT_NUMBER"));
                            String jobsubStatus = cursor.getString(cursor.getColumnIndex("SUB_STATUS"));
                            String currentactivity = cursor.getString(cursor.getColumnIndex("C_ACTIVITY"));
                            String calAccept = cursor.getString(cursor.getColumnIndex("CALL_ACCEPTED"));
                            String lockactivity = cursor.getString(cursor.getColumnIndex("LOCK_ACTIVITY"));
                            String prodCategory = cursor.getString(cursor.getColumnIndex("PRODUCT_CATEGORY"));
							String enCode = cursor.getString(cursor.getColumnIndex("ENG_CODE"));
							String enName = cursor.getString(cursor.getColumnIndex("ENGINEER"));
                            listDocketNumber.add(ticketNumber);
                            listContactPerson.add(contactPerson);
                            listCustomerName.add(customerName);
                            listJobDate.add(jobDate);
                            latitudesList.add(latitude);
                            longitudeList.add(longitude);
                            listProductDescription.add(productDescription);
                            listContactNumber.add(contactNumber);
                            listJobSubStatus.add(jobsubStatus);
                            listCallAccepted.add(calAccept);
                            listLockActivity.add(lockactivity);
                            listCurrentActivity.add(currentactivity);
                            listProductCategory.add(prodCategory);
							listEngineerCode.add(enCode);
							listEngineerName.add(enName);
                            cursor.moveToNext();
                        }
                        cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                        lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                        callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                        arrProdCategory = listProductCategory.toArray(new String[listProductCategory.size()]);
                        ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
                        for(int i =0 ;i<listDocketNumber.size();i++)
                        {
                            HashMap<String, String> hm = new HashMap<String, String>();
                            hm.put(CONTACT_PERSON, listContactPerson.get(i));
                            hm.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
                            hm.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
                            hm.put(JOBS_JOBDATE, listJobDate.get(i));
                            hm.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                            hm.put(CONTACT_NUMBER, listContactNumber.get(i));
							hm.put(CALL_ACCEPTED, listCallAccepted.get(i));
							hm.put(ENGINEER_CODE, listEngineerCode.get(i));
							hm.put(ENGINEER_NAME, listEngineerName.get(i));
                            aList.add(hm);
                        }
                        adapter = new PendingJobsListAdapter(PendingJobs.this, aList);
                        siteListview.setAdapter(adapter);
                        adapter.notifyDataSetChanged();
                    }else {
                        // No match empties the list and shows no_display. The total-page label
                        // keeps its previous text.
                        siteListview.setAdapter(null);
                        no_display.setVisibility(View.VISIBLE);
                        siteListview.setVisibility(View.GONE);
                        totalcallssite.setText("0");
                    }
                }catch (Exception e2)
                {
                    e2.printStackTrace();
                }
                finally {
                    cursor.close();
                    sqLiteDatabase.close();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        showOfflineIcon();
        // Reloads the page currently shown in sitepageNo from the table when a
        // SyncService.REQUEST_PROCESSED broadcast arrives. It reads only local data.
        receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String updateDB = intent.getStringExtra("updateDB");
                Log.e("SiteCallClose", "BroadCast Receiver Called");
                // Only a broadcast whose "updateDB" extra equals "updateDB" triggers the reload;
                // any broadcast refreshes the badge.
                if (updateDB.equals("updateDB")) {
                    chkJobType = preferences.getString("JobList", "");
                    if (chkJobType.equals("MyJobs")) {
                        radioBtn1.setChecked(true);
                    } else if (chkJobType.equals("AllJobs")) {
                        radioBtn2.setChecked(true);
                    }
                    // page_number comes from the Intent that started this activity, not from the
                    // broadcast. The query below uses the label text instead.
                    page_number = getIntent().getStringExtra("pageno");
                    SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
                    // Rows are matched on PAGE_NUMBER against the label text, so the current page
                    // is re-read after a sync.
                    Cursor csr = sqlitedb.rawQuery("Select * from pending_site_call_list where PAGE_NUMBER = ?", new String[]{sitepageNo.getText().toString()});
                    try {
                        if (csr.getCount() > 0) {
                            listDocketNumber.clear();
                            listContactPerson.clear();
                            listCustomerName.clear();
                            listContactNumber.clear();
                            listJobSubStatus.clear();
                            listJobDate.clear();
                            latitudesList.clear();
                            longitudeList.clear();
                            listProductDescription.clear();
                            listCurrentActivity.clear();
                            listLockActivity.clear();
                            listCallAccepted.clear();
                            listProductCategory.clear();
                            listEngineerCode.clear();
                            listEngineerName.clear();
                            sitepageNo.setText(sitepageNo.getText().toString());
                            csr.moveToFirst();
                            while (!csr.isAfterLast())
                            {
                                String totalcalls = csr.getString(csr.getColumnIndex("TOTAL_CALLS"));
                                String total_pages = csr.getString(csr.getColumnIndex("TOTAL_PAGES"));
                                // The totals come from the stored rows, so they reflect the last
                                // server response rather than the number of rows on this page.
                                totalcallssite.setText(totalcalls);
                                siteviewTotalPage.setText(total_pages);

                                total_Pages = total_pages;
                                totalCalls = totalcalls;
                                String ticketNumber = csr.getString(csr.getColumnIndex("TICKET_NUMBER"));
                                String contactPerson = csr.getString(csr.getColumnIndex("CONTACT_PERSON"));
                                String customerName = csr.getString(csr.getColumnIndex("CUSTMER_NAME"));
                                String jobDate = csr.getString(csr.getColumnIndex("CALL_DATE"));
                                String latitude = csr.getString(csr.getColumnIndex("LATITUDE"));
                                String longitude = csr.getString(csr.getColumnIndex("LONGITUDE"));
                                String productDescription = csr.getString(csr.getColumnIndex("PRODUCT"));
                                String contactNumber = csr.getString(csr.getColumnIndex("CONTACT_NUMBER"));
                                String jobsubStatus = csr.getString(csr.getColumnIndex("SUB_STATUS"));
                                String currentactivity = csr.getString(csr.getColumnIndex("C_ACTIVITY"));
                                String CallAccepted = csr.getString(csr.getColumnIndex("CALL_ACCEPTED"));
                                String lockactivity = csr.getString(csr.getColumnIndex("LOCK_ACTIVITY"));
                                String prodCategory = csr.getString(csr.getColumnIndex("PRODUCT_CATEGORY"));
								String enCode = csr.getString(csr.getColumnIndex("ENG_CODE"));
								String enName = csr.getString(csr.getColumnIndex("ENGINEER"));
                                Log.i(TAG, "Call Accepted value" + CallAccepted);
                                listDocketNumber.add(ticketNumber);
                                listContactPerson.add(contactPerson);
                                listCustomerName.add(customerName);
                                listJobDate.add(jobDate);
                                latitudesList.add(latitude);
                                longitudeList.add(longitude);
                                listProductDescription.add(productDescription);
                                listContactNumber.add(contactNumber);
                                listJobSubStatus.add(jobsubStatus);
                                listCallAccepted.add(CallAccepted);
                                listLockActivity.add(lockactivity);
                                listCurrentActivity.add(currentactivity);
                                listProductCategory.add(prodCategory);
                                listEngineerCode.add(enCode);
                                listEngineerName.add(enName);
                                csr.moveToNext();

                            }
                            cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
                            lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
                            callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
                            arrProdCategory = listProductCategory.toArray(new String[listProductCategory.size()]);
                            ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
                            for (int i = 0; i < listDocketNumber.size(); i++)
                            {
                                HashMap<String, String> hm = new HashMap<String, String>();
                                hm.put(CONTACT_PERSON, listContactPerson.get(i));
                                hm.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
                                hm.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
                                hm.put(JOBS_JOBDATE, listJobDate.get(i));
                                hm.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                                hm.put(CONTACT_NUMBER, listContactNumber.get(i));
								hm.put(CALL_ACCEPTED, listCallAccepted.get(i));
								hm.put(ENGINEER_CODE, listEngineerCode.get(i));
								hm.put(ENGINEER_NAME, listEngineerName.get(i));
                                aList.add(hm);
                            }
                            adapter = new PendingJobsListAdapter(PendingJobs.this, aList);
                            siteListview.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            siteListview.setAdapter(null);
                            no_display.setVisibility(View.VISIBLE);
                            siteListview.setVisibility(View.GONE);
                            totalcallssite.setText("0");
                        }
                    } catch (Exception e) {
                        System.out.println("SQLite Db Exception " + e);
                    } finally {
                        csr.close();
                        sqlitedb.close();
                    }
                    showOfflineIcon();
                }

                // Runs for every broadcast whatever its extra. When the reload branch ran, the
                // badge is therefore counted twice.
                showOfflineIcon();
            }
        };
        // Moves one page forward with the current filter and job type. For example, on page 3 of 3
        // it computes 4, which is greater than 3, so it shows the "cannot move further" toast and
        // sends no request.
        sitenext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // A label that is not numeric, such as empty text before any load, throws
                    // NumberFormatException. The catch below only logs it, so nothing happens.
                    int n_pageNo = Integer.parseInt(sitepageNo.getText().toString().trim()) + 1;

                    isInternetPresent = cd.isConnectingToInternet();
                    // The total is parsed before the network check, so a bad total label stops the
                    // action even when the device is offline.
                    int total_pagenumber = Integer.parseInt(siteviewTotalPage.getText().toString());
                    if(isInternetPresent)
                    {
                        if (n_pageNo > total_pagenumber)
                        {
                            Toast.makeText(getApplicationContext(), "Sorry! You cannot move further", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            // With neither radio button checked, nothing is requested. The request
                            // reuses the stored filter fields, so paging stays inside the active
                            // search.
                            if (radioBtn1.isChecked()) {
                                radioBtn1.setChecked(true);
                                String[] params = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, Integer.toString(n_pageNo), "MyJobs"};
                                new SiteCallLoading().execute(params);
                            } else if (radioBtn2.isChecked()) {
                                System.out.println("added n_pageNo All Jobs " + n_pageNo);
                                radioBtn2.setChecked(true);
                                String[] params = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, Integer.toString(n_pageNo), "AllJobs"};
                                new SiteCallLoading().execute(params);
                            }
                        }
                    }
                    else
                    {
                        // Offline paging shows a blocking dialog whose only button closes it; no
                        // request is queued.
                        AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
                        builder.setMessage("Please Check Your Network Connection");
                        builder.setCancelable(false);
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                return;}
                        });
                        builder.show();

                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();

                }
            }
        });

        // Moves one page back. For example, from page 1 it computes 0, which fails the >= 1 check
        // and shows a toast instead of a request.
        siteprevious.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                try {
                    int p_pageNo = Integer.parseInt(sitepageNo.getText().toString().trim()) - 1;
                    if (p_pageNo >= 1) {
                        isInternetPresent = cd.isConnectingToInternet();
                        if (isInternetPresent) {
                            if (radioBtn1.isChecked()) {
                                radioBtn1.setChecked(true);
                                String[] params = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, Integer.toString(p_pageNo), "MyJobs"};
                                new SiteCallLoading().execute(params);
                            } else if (radioBtn2.isChecked()) {
                                System.out.println("added n_pageNo All Jobs " + p_pageNo);
                                radioBtn2.setChecked(true);
                                String[] params = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, Integer.toString(p_pageNo), "AllJobs"};
                                new SiteCallLoading().execute(params);
                            }
                        }
                        else {
                            Toast.makeText(getApplicationContext(), "Check your internet connection", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Sorry! you cannot move further", Toast.LENGTH_LONG).show();
                    }
                }
                catch (NumberFormatException e)
                {
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Refresh always asks for page 1 with no filter, and clears the filter fields so later
        // paging also runs unfiltered.
        btnRef.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                    {
                        showGPSDisabledAlertToUser();
                    }
                    isInternetPresent = cd.isConnectingToInternet();
                    if(isInternetPresent)
                    {
                        if (radioBtn1.isChecked()) {
                            radioBtn1.setChecked(true);
                            String records ="1";
                            // The literals match the fields cleared just below, so the request and
                            // the stored filter state agree.
                            String[] params = {guid, "", "", "", "", "", "", records,"MyJobs"};
                            fromDate = "";
                            toDate = "";
                            subcallType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new SiteCallLoading().execute(params);
                        } else if (radioBtn2.isChecked()) {
                            radioBtn2.setChecked(true);
                            String records ="1";
                            String[] params = {guid, "", "", "", "", "", "",records, "AllJobs"};
                            fromDate = "";
                            toDate = "";
                            subcallType = "";
                            field = "";
                            wildCard = "";
                            fieldText = "";
                            new SiteCallLoading().execute(params);
                        }
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
                        builder.setMessage("Please Check Your Network Connection");
                        builder.setCancelable(false);
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                return;
                            }
                        });
                        builder.show();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                }
            }
        });

        // Opens the map with the rows currently in the lists, which may be a filtered subset. The
        // contact-person and docket lists travel under the extra names "ATMID" and "ATMSite".
        findViewById(R.id.mapbtn).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGPSDisabledAlertToUser();
                }
                Intent intent = new Intent(PendingJobs.this,MapViewActivity.class);
                intent.putStringArrayListExtra("Latitude",latitudesList);
                intent.putStringArrayListExtra("Longitude",longitudeList);
                intent.putStringArrayListExtra("ATMID",listContactPerson);
                intent.putStringArrayListExtra("ATMSite",listDocketNumber);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
            }
        });
		// Opens PendingJobsFilteration for a result. The current page and job type go with it, and
		// onActivityResult takes the chosen filter back when the request code is
		// FILTER_REQUEST_CODE.
		Button searchATMID = (Button)findViewById(R.id.search_ATM);
        searchATMID.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                {
                    showGPSDisabledAlertToUser();
                }
                isInternetPresent = cd.isConnectingToInternet();
                if(isInternetPresent)
                {
                    if (radioBtn1.isChecked()) {
                        radioBtn1.setChecked(true);
                        chkJobType = "MyJobs";
                    } else if (radioBtn2.isChecked()) {
                        radioBtn2.setChecked(true);
                        chkJobType = "AllJobs";
                    }
                    // When neither radio button is checked, chkJobType keeps its previous value
                    // and that value is sent.
                    Intent intent = new Intent(PendingJobs.this, PendingJobsFilteration.class);
                    intent.putExtra("pageno", sitepageNo.getText().toString().trim());
                    intent.putExtra("JobType", chkJobType);
                    startActivityForResult(intent, FILTER_REQUEST_CODE);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
					builder.setMessage("Please Check Your Network Connection");
					builder.setCancelable(false);
					builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							return;
						}
					});
					builder.show();
				}
            }
        });
        /**
         * OnClick Event for CallLog Listview
         * 
         * */
		siteListview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			// The menu depends on four tests in order. First, whether Rights is "true", which adds
			// Re-Allocate. Second, whether the row's engineer code equals strEngCode. Third,
			// whether the ticket is stored as closed or rejected. Fourth, whether the row's
			// current activity is "Call Accepted".
			public void onItemClick(AdapterView<?> arg0, View arg1, final int position, long arg3)
			{
				Log.i(TAG," Current Activity "+cAct[position]);
				try
				{
					if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						showGPSDisabledAlertToUser();
					}
                    if(Rights.equalsIgnoreCase("true"))
                    {
						// Rows assigned to another engineer get only read-only items, plus
						// Re-Allocate when rights allow, and skip the closed check.
						if(listEngineerCode.get(position).equals(strEngCode)) {
							final CharSequence[] listItems = {"Job Completed", "Follow-Up Notes", "Spare Used", "Upload Image", "Acknowledgement", "Jobs Details", "Previous Jobs", "Re-Allocate"};
							//CLOSED
							final SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
							// Checks the local table's STAGE column for this ticket. Any row
							// marked "Call Rejected" or "Call Closed" blocks the menu and shows a
							// notice instead.
							Cursor csr3 = sqliteDatabase.rawQuery("Select * from pending_site_call_list where TICKET_NUMBER=? AND (STAGE='Call Rejected' OR STAGE='Call Closed')", new String[]{String.valueOf(listDocketNumber.get(position))});
							csr3.moveToFirst();
							// getCount does not depend on the cursor's position. The cursor is
							// closed before any dialog opens, and the database handle stays open.
							int closedRows = csr3.getCount();
							csr3.close();
							if (closedRows > 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
								builder.setMessage("This Call already Completed/Rejected");
								builder.setCancelable(false);
								builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										return;
									}
								});
								builder.show();
							} else {
								// An exact, case-sensitive match on "Call Accepted" shows the
								// shorter accept/reject menu instead of the work menu.
								if (cAct[position].equals("Call Accepted")) {
									final CharSequence[] cAccept = {"Call Accepted", "Call Rejected", "Jobs Details", "Previous Jobs", "Re-Allocate"};
									AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
									builder.setItems(cAccept, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											CharSequence dialogActivity = cAccept[which];
											// Each menu item is compared by reference with an
											// element of the same array that which indexes.
											// Because the literals are distinct, this picks
											// exactly one branch, the same as comparing which with
											// the index.
											if (dialogActivity == cAccept[0]) {

												// Accept and Reject open the same CallAccepted
												// screen and differ only in the "CallAccept" extra.
												// Neither checks the network first.
												Intent intent = new Intent(PendingJobs.this, CallAccepted.class);
												intent.putExtra("ticketNo", listDocketNumber.get(position));
												intent.putExtra("pageno", sitepageNo.getText().toString().trim());
												intent.putExtra("CallAccept", "CallAccepted");
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											} else if (dialogActivity == cAccept[1]) {
												Intent intent = new Intent(PendingJobs.this, CallAccepted.class);
												intent.putExtra("ticketNo", listDocketNumber.get(position));
												intent.putExtra("pageno", sitepageNo.getText().toString().trim());
												intent.putExtra("CallAccept", "CallRejected");
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											} else if (dialogActivity == cAccept[2]) {
												// Details, history and re-allocation need the
												// network and show the offline dialog instead when
												// isConnectingToInternet reports false.
												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent) {
													Intent intent = new Intent(PendingJobs.this, JobDetails.class);
													intent.putExtra("ticketNo", listDocketNumber.get(position));
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															return;
														}
													});
													builder.show();
												}
											} else if (dialogActivity == cAccept[3]) {
												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent) {
													Intent intent = new Intent(PendingJobs.this, PreviousJobHistory.class);
													intent.putExtra("ticketNo", listDocketNumber.get(position));
													intent.putExtra("PreviousJobHistory", "Jobs");
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															return;
														}
													});
													builder.show();
												}
											} else if (dialogActivity == cAccept[4]) {
												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent) {
													// Re-allocation and Spare Used both open
													// PMCallCreate; only the "CallType" extra,
													// "allocate" or "spares", tells them apart.
													Intent intent = new Intent(PendingJobs.this, PMCallCreate.class);
													intent.putExtra("ticketNo", listDocketNumber.get(position));
													intent.putExtra("pageno", sitepageNo.getText().toString().trim());
													intent.putExtra("CallType", "allocate");
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															return;
														}
													});
													builder.show();
												}
											}

										}
									});
									builder.show();

								} else {
									// Reads lockActivity and callAccepted at the same position as
									// the lists, so the arrays must have been rebuilt after the
									// last refill. An out-of-range index is caught by the outer
									// handler.
									System.out.println("Lock Activity Status " + lockActivity[position] + "callAccepted[position] " + callAccepted[position]);
									AlertDialog.Builder listBuilder = new AlertDialog.Builder(PendingJobs.this);
									// Items map to screens by index. 0 closes the job, 1 opens
									// follow-up, 2 opens spares, 3 uploads a file, 4 captures a
									// signature, 5 shows details, 6 shows history and 7
									// re-allocates. Separate if statements are used, but only one
									// can match.
									listBuilder.setItems(listItems, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int which) {
											CharSequence dialogActivity = listItems[which];
											// Job Completed, Follow-Up Notes, Upload Image and
											// Acknowledgement open without a network check. The
											// job date and product category come from the parallel
											// lists, not from the row map.
											if (dialogActivity == listItems[0]) {
												Intent intent = new Intent(PendingJobs.this, ClosePendingJob.class);
												intent.putExtra("ticketNo", listDocketNumber.get(position));
												intent.putExtra("pageno", sitepageNo.getText().toString().trim());
												intent.putExtra("atmID", listCustomerName.get(position));
												intent.putExtra("JobDate", listJobDate.get(position));
												intent.putExtra("ProdCategory", listProductCategory.get(position));
												intent.putExtra("Callclose", "ComplaintCallClose");
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											}
											// The sub status is trimmed before it is passed on.
											// The "flag" extra tells CancelPMFollowUpJob which
											// mode to open in.
											if (dialogActivity == listItems[1]) {
												Intent intent = new Intent(PendingJobs.this, CancelPMFollowUpJob.class);
												intent.putExtra("ticketNo", listDocketNumber.get(position));
												intent.putExtra("pageno", sitepageNo.getText().toString().trim());
												intent.putExtra("SubStatus", listJobSubStatus.get(position).trim());
												intent.putExtra("flag", "Followup");
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											}
											if (dialogActivity == listItems[2]) {
												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent) {
													Intent intent = new Intent(PendingJobs.this, PMCallCreate.class);
													intent.putExtra("ticketNo", listDocketNumber.get(position));
													intent.putExtra("pageno", sitepageNo.getText().toString().trim());
													intent.putExtra("CallType", "spares");
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															return;
														}
													});
													builder.show();
												}
											}
											if (dialogActivity == listItems[3]) {
												Intent intent = new Intent(PendingJobs.this, FileAttach.class);
												intent.putExtra("ticketNo", listDocketNumber.get(position));
												intent.putExtra("pageno", sitepageNo.getText().toString().trim());
												intent.putExtra("atmID", listCustomerName.get(position));
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											}
											// The "PagesFrom" extra is "Sitecall" here, and the
											// customer name travels under the "atmID" extra.
											if (dialogActivity == listItems[4]) {
												Intent intent = new Intent(PendingJobs.this, CaptureSignature.class);
												intent.putExtra("ticketNo", listDocketNumber.get(position));
												intent.putExtra("pageno", sitepageNo.getText().toString().trim());
												intent.putExtra("PagesFrom", "Sitecall");
												intent.putExtra("atmID", listCustomerName.get(position));
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											}
											if (dialogActivity == listItems[5]) {
												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent) {
													Intent intent = new Intent(PendingJobs.this, JobDetails.class);
													intent.putExtra("ticketNo", listDocketNumber.get(position));
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															return;
														}
													});
													builder.show();
												}
											}
											if (dialogActivity == listItems[6]) {
												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent) {
													Intent intent = new Intent(PendingJobs.this, PreviousJobHistory.class);
													intent.putExtra("ticketNo", listDocketNumber.get(position));
													intent.putExtra("PreviousJobHistory", "Jobs");
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															return;
														}
													});
													builder.show();
												}
											}
											if (dialogActivity == listItems[7]) {
												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent) {
													Intent intent = new Intent(PendingJobs.this, PMCallCreate.class);
													intent.putExtra("ticketNo", listDocketNumber.get(position));
													intent.putExtra("pageno", sitepageNo.getText().toString().trim());
													intent.putExtra("CallType", "allocate");
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															return;
														}
													});
													builder.show();
												}
											}
										}
									});
									listBuilder.create().show();

								}
							}
						}
							else
						{
							// Another engineer's row with rights set to "true" gets three
							// read-only items, including Re-Allocate. The closed-or-rejected check
							// is not run for it.
							final CharSequence[] listItems = { "Jobs Details", "Previous Jobs","Re-Allocate" };
							AlertDialog.Builder listBuilder = new AlertDialog.Builder(PendingJobs.this);
							listBuilder.setItems(listItems, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which)
								{
									CharSequence dialogActivitys = listItems[which];
									if (dialogActivitys == listItems[0])
									{
										isInternetPresent = cd.isConnectingToInternet();
										if(isInternetPresent)
										{
											Intent intent = new Intent(PendingJobs.this,JobDetails.class);
											intent.putExtra("ticketNo", listDocketNumber.get(position));
											startActivity(intent);
											overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
										}
										else
										{
											AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
											builder.setMessage("Please Check Your Network Connection");
											builder.setCancelable(false);
											builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													return;
												}
											});
											builder.show();
										}
									}
									if (dialogActivitys == listItems[1])
									{
										isInternetPresent = cd.isConnectingToInternet();
										if(isInternetPresent)
										{
											Intent intent = new Intent(PendingJobs.this,PreviousJobHistory.class);
											intent.putExtra("ticketNo", listDocketNumber.get(position));
											intent.putExtra("PreviousJobHistory", "Jobs");
											startActivity(intent);
											overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
										}
										else
										{
											AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
											builder.setMessage("Please Check Your Network Connection");
											builder.setCancelable(false);
											builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													return;
												}
											});
											builder.show();
										}
									}
									if (dialogActivitys == listItems[2])
									{
										isInternetPresent = cd.isConnectingToInternet();
										if(isInternetPresent)
										{
											Intent intent = new Intent(PendingJobs.this,PMCallCreate.class);
											intent.putExtra("ticketNo", listDocketNumber.get(position));
											intent.putExtra("pageno", sitepageNo.getText().toString().trim());
											intent.putExtra("CallType", "allocate");
											startActivity(intent);
											overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
										}
										else
										{
											AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
											builder.setMessage("Please Check Your Network Connection");
											builder.setCancelable(false);
											builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													return;
												}
											});
											builder.show();
										}
									}
								}
							});
							listBuilder.create().show();

						}
                    }
					else {
						// Without rights, the same ownership and closed checks run, but every menu
						// omits Re-Allocate, so item indexes end at 6.
						if (listEngineerCode.get(position).equals(strEngCode)) {
							final CharSequence[] listItems = {"Job Completed", "Follow-Up Notes", "Spare Used", "Upload Image", "Acknowledgement", "Jobs Details", "Previous Jobs"};
							//CLOSED
							final SQLiteDatabase sqliteDatabase = dbHelper.getReadableDatabase();
							Cursor csr3 = sqliteDatabase.rawQuery("Select * from pending_site_call_list where TICKET_NUMBER=? AND (STAGE='Call Rejected' OR STAGE='Call Closed')", new String[]{String.valueOf(listDocketNumber.get(position))});
							csr3.moveToFirst();
							int closedRows = csr3.getCount();
							csr3.close();
							if (closedRows > 0) {
								AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
								builder.setMessage("This Call already Completed/Rejected");
								builder.setCancelable(false);
								builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										return;
									}
								});
								builder.show();
							} else {
								if (cAct[position].equals("Call Accepted")) {
									// Four items, without the Re-Allocate entry of the rights
									// menu, so indexes 0 to 3 map to accept, reject, details and
									// history.
									final CharSequence[] cAccept = {"Call Accepted", "Call Rejected", "Jobs Details", "Previous Jobs"};
									AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
									builder.setItems(cAccept, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											CharSequence dialogActivity = cAccept[which];
											if (dialogActivity == cAccept[0]) {

												Intent intent = new Intent(PendingJobs.this, CallAccepted.class);
												intent.putExtra("ticketNo", listDocketNumber.get(position));
												intent.putExtra("pageno", sitepageNo.getText().toString().trim());
												intent.putExtra("CallAccept", "CallAccepted");
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											} else if (dialogActivity == cAccept[1]) {
												Intent intent = new Intent(PendingJobs.this, CallAccepted.class);
												intent.putExtra("ticketNo", listDocketNumber.get(position));
												intent.putExtra("pageno", sitepageNo.getText().toString().trim());
												intent.putExtra("CallAccept", "CallRejected");
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											} else if (dialogActivity == cAccept[2]) {
												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent) {
													Intent intent = new Intent(PendingJobs.this, JobDetails.class);
													intent.putExtra("ticketNo", listDocketNumber.get(position));
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															return;
														}
													});
													builder.show();
												}
											} else if (dialogActivity == cAccept[3]) {
												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent) {
													Intent intent = new Intent(PendingJobs.this, PreviousJobHistory.class);
													intent.putExtra("ticketNo", listDocketNumber.get(position));
													intent.putExtra("PreviousJobHistory", "Jobs");
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															return;
														}
													});
													builder.show();
												}
											}

										}
									});
									builder.show();

								} else {
									System.out.println("Lock Activity Status " + lockActivity[position] + "callAccepted[position] " + callAccepted[position]);
									AlertDialog.Builder listBuilder = new AlertDialog.Builder(PendingJobs.this);
									listBuilder.setItems(listItems, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											CharSequence dialogActivity = listItems[id];
											if (dialogActivity == listItems[0]) {
												Intent intent = new Intent(PendingJobs.this, ClosePendingJob.class);
												intent.putExtra("ticketNo", listDocketNumber.get(position));
												intent.putExtra("pageno", sitepageNo.getText().toString().trim());
												intent.putExtra("atmID", listCustomerName.get(position));
												intent.putExtra("JobDate", listJobDate.get(position));
												intent.putExtra("ProdCategory", listProductCategory.get(position));
												intent.putExtra("Callclose", "ComplaintCallClose");
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											}
											if (dialogActivity == listItems[1]) {
												Intent intent = new Intent(PendingJobs.this, CancelPMFollowUpJob.class);
												intent.putExtra("ticketNo", listDocketNumber.get(position));
												intent.putExtra("pageno", sitepageNo.getText().toString().trim());
												intent.putExtra("SubStatus", listJobSubStatus.get(position).trim());
												intent.putExtra("flag", "Followup");
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											}
											if (dialogActivity == listItems[2]) {
												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent) {
													Intent intent = new Intent(PendingJobs.this, PMCallCreate.class);
													intent.putExtra("ticketNo", listDocketNumber.get(position));
													intent.putExtra("pageno", sitepageNo.getText().toString().trim());
													intent.putExtra("CallType", "spares");
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															return;
														}
													});
													builder.show();
												}
											}
											if (dialogActivity == listItems[3]) {
												Intent intent = new Intent(PendingJobs.this, FileAttach.class);
												intent.putExtra("ticketNo", listDocketNumber.get(position));
												intent.putExtra("pageno", sitepageNo.getText().toString().trim());
												intent.putExtra("atmID", listCustomerName.get(position));
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											}
											if (dialogActivity == listItems[4]) {
												Intent intent = new Intent(PendingJobs.this, CaptureSignature.class);
												intent.putExtra("ticketNo", listDocketNumber.get(position));
												intent.putExtra("pageno", sitepageNo.getText().toString().trim());
												intent.putExtra("PagesFrom", "Sitecall");
												intent.putExtra("atmID", listCustomerName.get(position));
												startActivity(intent);
												overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
											}
											if (dialogActivity == listItems[5]) {
												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent) {
													Intent intent = new Intent(PendingJobs.this, JobDetails.class);
													intent.putExtra("ticketNo", listDocketNumber.get(position));
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															return;
														}
													});
													builder.show();
												}
											}
											if (dialogActivity == listItems[6]) {
												isInternetPresent = cd.isConnectingToInternet();
												if (isInternetPresent) {
													Intent intent = new Intent(PendingJobs.this, PreviousJobHistory.class);
													intent.putExtra("ticketNo", listDocketNumber.get(position));
													intent.putExtra("PreviousJobHistory", "Jobs");
													startActivity(intent);
													overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
												} else {
													AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
													builder.setMessage("Please Check Your Network Connection");
													builder.setCancelable(false);
													builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
														public void onClick(DialogInterface dialog, int whichButton) {
															return;
														}
													});
													builder.show();
												}
											}
										}
									});
									listBuilder.create().show();

								}
							}
						}
						else
						{
							// The most limited menu, for another engineer's row without rights:
							// details and history only, and both need the network.
							final CharSequence[] listItems = { "Jobs Details", "Previous Jobs" };
							AlertDialog.Builder listBuilder = new AlertDialog.Builder(PendingJobs.this);
							listBuilder.setItems(listItems, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									CharSequence dialogActivitys = listItems[which];
									if (dialogActivitys == listItems[0]) {
										isInternetPresent = cd.isConnectingToInternet();
										if (isInternetPresent) {
											Intent intent = new Intent(PendingJobs.this, JobDetails.class);
											intent.putExtra("ticketNo", listDocketNumber.get(position));
											startActivity(intent);
											overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
										} else {
											AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
											builder.setMessage("Please Check Your Network Connection");
											builder.setCancelable(false);
											builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													return;
												}
											});
											builder.show();
										}
									}
									if (dialogActivitys == listItems[1]) {
										isInternetPresent = cd.isConnectingToInternet();
										if (isInternetPresent) {
											Intent intent = new Intent(PendingJobs.this, PreviousJobHistory.class);
											intent.putExtra("ticketNo", listDocketNumber.get(position));
											intent.putExtra("PreviousJobHistory", "Jobs");
											startActivity(intent);
											overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
										} else {
											AlertDialog.Builder builder = new AlertDialog.Builder(PendingJobs.this);
											builder.setMessage("Please Check Your Network Connection");
											builder.setCancelable(false);
											builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int whichButton) {
													return;
												}
											});
											builder.show();
										}
									}
								}
							});
							listBuilder.create().show();

						}
					}


				}catch (ArrayIndexOutOfBoundsException arrayEx)
				{
					arrayEx.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});

		// From API 26 a background-startable service must be started with startForegroundService,
		// which requires the service to call startForeground soon after it starts.
		System.out.println("OnCreate SyncService called");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
			startForegroundService(new Intent(PendingJobs.this, SyncService.class));
		}else{
			startService(new Intent(PendingJobs.this, SyncService.class));
		}
		// broadReceiver stays registered from here until onDestroy. Both actions make it start
		// SyncService again.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(broadReceiver,intentFilter);
		// The location service receives the current URL and guid as extras, so it uses the values
		// read above rather than reading preferences itself.
		Intent intent = new Intent(PendingJobs.this,UpdateEngineerLocation.class);
		intent.putExtra("URLService",URL);
		intent.putExtra("service_guid",guid);
		startService(intent);
	}
	//Register Broadcast Receiver once activity get started
	@Override
    protected void onStart() {
        // Unregistering first ensures at most one registration of receiver, even if onStart runs
        // again without a matching onStop.
        super.onStart();
        if(bolBroacastRegistred)
        {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
            bolBroacastRegistred = false;
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("SyncService.REQUEST_PROCESSED"));
        bolBroacastRegistred = true;

    }


    @Override
    public void onBackPressed()
    {
    	// super.onBackPressed already finishes the activity, and overridePendingTransition then
    	// applies the same slide as the back button in the title bar.
    	super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    //Unregister Broadcast Receiver once activity get stopped
	@Override
	protected void onStop()
	{
		super.onStop();
		// After this, sync broadcasts no longer reload the page until onStart registers the
		// receiver again.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
	}
	
	//Gps Enable Alert
	private void showGPSDisabledAlertToUser()
	{
		// Opens GPSDialog only when the "GPS" preference equals "Yes". FLAG_ACTIVITY_NEW_TASK is
		// added to the intent.
		if(gps_option.equals("Yes"))
		{
			Intent gpsOptionsIntent = new Intent(PendingJobs.this, GPSDialog.class);
			gpsOptionsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(gpsOptionsIntent);
		}
		
	}
	
	private void MultiplePermissions()
	{
	        List<String> permissionsNeeded = new ArrayList<String>();
	        List<String> permissionsList = new ArrayList<String>();
	        // Only fine location is checked. permissionsList gains the permission whenever it is
	        // not granted, and that alone triggers the request below.
	        if(!addPermission(permissionsList, android.Manifest.permission.ACCESS_FINE_LOCATION))
	            permissionsNeeded.add("GPS");
	        if(permissionsList.size() > 0)
	        {
	            if(permissionsNeeded.size() > 0)
	            {
	                // Need Rationale
	                String message = "You need to grant access to " + permissionsNeeded.get(0);
	                for(int i = 1; i < permissionsNeeded.size(); i++)
	                    message = message + ", " + permissionsNeeded.get(i);
	            }
				// The request is made whether or not a rationale would be shown. The answer
				// arrives in onRequestPermissionsResult with
				// REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
				requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
	            return;
	        }
	    }
	 
	/**
	 * Adds a missing permission to the list. It returns false only when the permission is missing
	 * and shouldShowRequestPermissionRationale is false. A granted permission returns true and is
	 * not added.
	 */
	private boolean addPermission(List<String> permissionsList, String permission)
	{
	        if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
	            permissionsList.add(permission);
	            // Check for Rationale Option
	            if (!shouldShowRequestPermissionRationale(permission))
	                return false;
	        }
	        return true;
	    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
	        switch(requestCode)
	        {
	            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
	            {
	                // Starts as GRANTED, so an interrupted request that returns empty arrays
	                // leaves the activity open. Only an explicit denial in grantResults finishes
	                // it.
	                Map<String, Integer> perms = new HashMap<String, Integer>();
	                // Initial
	                perms.put(android.Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

	                // Fill with results
	                for(int i = 0; i < permissions.length; i++)
						{
						perms.put(permissions[i], grantResults[i]);
					}
	                // Check for ACCESS_FINE_LOCATION
	                if(perms.get(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
	                {
	                	// Without fine location the activity shows a toast and closes itself.
	                	Toast.makeText(PendingJobs.this, "Some Permission is Denied", Toast.LENGTH_SHORT).show();
	                    finish();
	                }
	            }
	            break;
	            default:
	            	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	        }

	    }
	
	/**
     * Called when activity get visible to user
     */
	@Override
    protected void onResume() {
        // Runs after onCreate and on every return. It checks GPS, re-reads URL and guid, and
        // repaints the current page from the table. It then fetches page 1 when "changed" is set,
        // re-runs a search when the launching intent asks for one, and refreshes the badge.
        super.onResume();
        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGPSDisabledAlertToUser();
        }
		System.out.println("OnResume Called");
				// A local variable that hides the preferences field. Both refer to the default
				// shared preferences.
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
				String shareURL1 = preferences.getString("URL_LINK", "");
				if (!shareURL1.equalsIgnoreCase(""))
				{
						URL = shareURL1;
				}
				String shareguid = preferences.getString("GUID", "");
				if (!shareguid.equalsIgnoreCase(""))
				{
					// Unlike onCreate, this assignment does not trim the stored value.
					guid = shareguid;
				}
				
				chkJobType = preferences.getString("JobList", "");
				System.out.println("OnResume JobList="+chkJobType);
				// Repaints from the stored rows before any network result arrives, so the list
				// shows data even when offline.
				reload();
				// When "changed" is set, the filters are reset and page 1 is fetched. The flag is
				// cleared only once a load has started, so an offline resume keeps it set for the
				// next resume.
				if(preferences.getBoolean("changed", false))
				{
					page_number = "1";
					sitepageNo.setText("1");
					fromDate = "";
					toDate = "";
					subcallType = "";
					field = "";
					wildCard = "";
					fieldText = "";
					String[] params = {guid, "", "", "", "", "","", page_number,chkJobType};
					isInternetPresent = cd.isConnectingToInternet();
                    if(isInternetPresent)
                    {
                        new SiteCallLoading().execute(params);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("changed", false);
                        editor.commit();
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
                    }
				}
                // getIntent keeps returning the launching intent, so an activity started with
                // "fromPendingSearch" repeats this search on every resume. The label takes the
                // "pageno" extra, while the request always asks for page "1".
                if(getIntent().hasExtra("fromPendingSearch")){
                    System.out.println("Search Page From Pending Calls");
					chkJobType = preferences.getString("JobList", "");
					System.out.println("Job Type On Resume="+chkJobType);
                    page_number = getIntent().getStringExtra("pageno");
                    sitepageNo.setText(page_number);
                    fromDate = getIntent().getStringExtra("fromDateSiteCall");
                    toDate = getIntent().getStringExtra("toDateSiteCall");
                    subcallType = getIntent().getStringExtra("callTypeSiteCall");
                    field = getIntent().getStringExtra("fieldSiteCall");
                    wildCard = getIntent().getStringExtra("wildCardSiteCall");
                    fieldText = getIntent().getStringExtra("fieldTextSiteCall");
                    String[] params = {guid, fromDate, toDate, subcallType, field, wildCard, fieldText, "1",chkJobType};
					isInternetPresent=cd.isConnectingToInternet();
                    if(isInternetPresent)
                    {
                        new SiteCallLoading().execute(params);
                    }
                    else
                    {
                        Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
				showOfflineIcon();
    }

    @Override
    protected void onDestroy() {
        System.out.println("onDestroy BroadcastReceiver called");
        // Pairs with the registerReceiver call at the end of onCreate. It must run exactly once
        // per instance, because unregistering a receiver that is not registered throws.
        unregisterReceiver(broadReceiver);
        super.onDestroy();
        // pDB and sqliteDB are closed together when pDB exists. syncDBAdapter is closed
        // unconditionally.
        if(pDB != null){
            pDB.close();
            sqliteDB.close();
        }
        syncDBAdapter.close();
    }


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String[] params;
		// Acts only on the search screen's RESULT_OK. A cancelled search leaves the current filter
		// and page untouched, though the badge is still refreshed.
		if (requestCode == FILTER_REQUEST_CODE && resultCode == Activity.RESULT_OK)
		{
				System.out.println("Search Page From Pending Calls");
				page_number = data.getStringExtra("pageno");
				sitepageNo.setText(page_number);
				fromDate = data.getStringExtra("fromDateSiteCall");
				toDate = data.getStringExtra("toDateSiteCall");
				subcallType = data.getStringExtra("callTypeSiteCall");
				field = data.getStringExtra("fieldSiteCall");
				wildCard = data.getStringExtra("wildCardSiteCall");
				fieldText = data.getStringExtra("fieldTextSiteCall");
				// The job type comes back from the search screen, so that screen can switch
				// between the two lists.
				chkJobType = data.getStringExtra("JobType");
				System.out.println("Job Type On ActivtyResult="+chkJobType);
				isInternetPresent = cd.isConnectingToInternet();
                if(isInternetPresent)
                {
                    params = new String[]{guid, fromDate, toDate, subcallType, field, wildCard, fieldText, page_number,chkJobType};

                    new SiteCallLoading().execute(params);
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection", Toast.LENGTH_LONG).show();
                }
		}
		showOfflineIcon();
	}

    /**
     * Counts the rows in tbl_save_jobs and shows that number in the pending-update badge. For
     * example, 2 saved rows show "2", and 0 hides the badge. SQLite errors are only logged.
     */
    private void showOfflineIcon()
    {
        System.gc();
        Log.i(TAG, "showOfflineIcon() called");
        try 
        {
			// Replaces the shared dbHelper field each time, so later database calls in this class
			// use the newest helper.
			dbHelper = new DatabaseHelper(getApplicationContext(),DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.DATABASE_VERSION);
		    SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();
            Cursor cursor = sqLiteDatabase.rawQuery("SELECT Count(*) FROM tbl_save_jobs",null);
            cursor.moveToFirst();
            int iCount = cursor.getInt(0);
            if(iCount > 0)
            {
				mLayoutPendingForUpdate.setVisibility(View.VISIBLE);
				tvPendingForUpdate.setText(Integer.toString(iCount));
            }
            else {
				mLayoutPendingForUpdate.setVisibility(View.GONE);
            }
            cursor.close();
            sqLiteDatabase.close();
        }catch (SQLiteException e)
        {
			e.printStackTrace();
		}
		catch (Exception e)
        {
			e.printStackTrace();
		}
    }

	/**
	 * Repaints the list from the stored rows of the page in sitepageNo, then re-selects the radio
	 * button from the "JobList" preference.
	 */
	public void reload()
    {
        System.out.println("Offline mode page no = " + sitepageNo.getText().toString().trim());
        try {

            SQLiteDatabase sqliteDb = dbHelper.getReadableDatabase();
            Cursor csr = sqliteDb.rawQuery("Select * from pending_site_call_list where PAGE_NUMBER = ?", new String[]{sitepageNo.getText().toString().trim()});
            System.out.println("Offline mode");
            // When no stored row has this page number, the lists are not cleared, and the adapter
            // below is rebuilt from whatever they held before.
            if (csr.getCount() > 0) {
				listDocketNumber.clear();
				listContactPerson.clear();
				listCustomerName.clear();
				listJobDate.clear();
				latitudesList.clear();
				longitudeList.clear();
				listProductDescription.clear();
				listContactNumber.clear();
				listJobSubStatus.clear();
				listCurrentActivity.clear();
				listLockActivity.clear();
				listCallAccepted.clear();
				listProductCategory.clear();
				listEngineerCode.clear();
				listEngineerName.clear();
                csr.moveToFirst();
                while (!csr.isAfterLast()) {
                    totalCalls = csr.getString(csr.getColumnIndex("TOTAL_CALLS"));
                    total_Pages = csr.getString(csr.getColumnIndex("TOTAL_PAGES"));
                    String ticketNumber = csr.getString(csr.getColumnIndex("TICKET_NUMBER"));
                    String contactPerson = csr.getString(csr.getColumnIndex("CONTACT_PERSON"));
                    String customerName = csr.getString(csr.getColumnIndex("CUSTMER_NAME"));
                    String jobDate = csr.getString(csr.getColumnIndex("CALL_DATE"));
                    String latitude = csr.getString(csr.getColumnIndex("LATITUDE"));
                    String longitude = csr.getString(csr.getColumnIndex("LONGITUDE"));
                    String productDescription = csr.getString(csr.getColumnIndex("PRODUCT"));
                    String contactNumber = csr.getString(csr.getColumnIndex("CONTACT_NUMBER"));
                    String jobsubStatus = csr.getString(csr.getColumnIndex("SUB_STATUS"));
                    String currentactivity = csr.getString(csr.getColumnIndex("C_ACTIVITY"));
                    String calAccept = csr.getString(csr.getColumnIndex("CALL_ACCEPTED"));
                    String lockactivity = csr.getString(csr.getColumnIndex("LOCK_ACTIVITY"));
                    String prodCategory = csr.getString(csr.getColumnIndex("PRODUCT_CATEGORY"));
					String enCode = csr.getString(csr.getColumnIndex("ENG_CODE"));
					String enName = csr.getString(csr.getColumnIndex("ENGINEER"));
					System.out.println("currentActivity " + currentactivity);
                    listDocketNumber.add(ticketNumber);
                    listContactPerson.add(contactPerson);
                    listCustomerName.add(customerName);
                    listJobDate.add(jobDate);
                    latitudesList.add(latitude);
                    longitudeList.add(longitude);
                    listProductDescription.add(productDescription);
                    listContactNumber.add(contactNumber);
                    listJobSubStatus.add(jobsubStatus);
                    listCallAccepted.add(calAccept);
                    listLockActivity.add(lockactivity);
                    listCurrentActivity.add(currentactivity);
                    listProductCategory.add(prodCategory);
					listEngineerCode.add(enCode);
					listEngineerName.add(enName);
                    csr.moveToNext();
                }
            }
            // The snapshot and adapter rebuild runs whether or not rows matched, so the arrays
            // always match the current lists.
            csr.close();
            cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
            lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
            callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
            arrProdCategory = listProductCategory.toArray(new String[listProductCategory.size()]);
            ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
            for (int i = 0; i < listDocketNumber.size(); i++) {
                HashMap<String, String> hm = new HashMap<String, String>();
                hm.put(CONTACT_PERSON, listContactPerson.get(i));
                hm.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
                hm.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
                hm.put(JOBS_JOBDATE, listJobDate.get(i));
                hm.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
                hm.put(CONTACT_NUMBER, listContactNumber.get(i));
                hm.put(CALL_ACCEPTED, listCallAccepted.get(i));
				hm.put(ENGINEER_CODE, listEngineerCode.get(i));
				hm.put(ENGINEER_NAME, listEngineerName.get(i));
                aList.add(hm);
            }
            adapter = new PendingJobsListAdapter(this, aList);
            siteListview.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            chkJobType = preferences.getString("JobList", "");
            if (chkJobType.equals("MyJobs")) {
                Log.i(TAG, "radioBtn1 is checked");
                radioBtn1.setChecked(true);
            } else if (chkJobType.equals("AllJobs")) {
                Log.i(TAG, "radioBtn2 is checked");
                radioBtn2.setChecked(true);
            }
            sqliteDb.close();
        }catch (Exception e2)
        {
            System.out.println("SQLite Db Exception " + e2);
        }
    }



    /**
     * Reads one stored page, given as params[0], into the shared lists on a worker thread.
     * onPostExecute then rebuilds the adapter on the UI thread behind a non-cancelable progress
     * dialog.
     */
    public class UpdateDBRecords extends AsyncTask<String,String,String>
    {
    	/**
    	 * The number of rows found for the page. onPostExecute rebuilds the list only when it is
    	 * greater than 0.
    	 */
    	int columnCount = 0;
    	String pnumber;
		ProgressDialog progressDialogs;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try
			{
	                progressDialogs = new ProgressDialog(PendingJobs.this);
	                progressDialogs.setMessage("Please wait...");
	                progressDialogs.setCancelable(false);
	                progressDialogs.setIndeterminate(true);
	                progressDialogs.show(); 
	        }catch(WindowManager.BadTokenException e)
	        {
	            e.printStackTrace();
	        }catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				SQLiteDatabase sqliteDb = dbHelper.getReadableDatabase();
				Cursor csr = sqliteDb.rawQuery("Select * from pending_site_call_list where PAGE_NUMBER = ?", new String[]{String.valueOf(params[0])});
				// getCount is taken before the loop, so columnCount equals the number of rows that
				// will be appended.
				columnCount = csr.getCount();
				System.out.println("Offline mode");
				if (csr.getCount() > 0) {
					listDocketNumber.clear();
					listContactPerson.clear();
					listCustomerName.clear();
					listJobDate.clear();
					latitudesList.clear();
					longitudeList.clear();
					listProductDescription.clear();
					listContactNumber.clear();
					listJobSubStatus.clear();
					listCurrentActivity.clear();
					listLockActivity.clear();
					listCallAccepted.clear();
					listProductCategory.clear();
					listEngineerCode.clear();
					listEngineerName.clear();
					csr.moveToFirst();
					while (!csr.isAfterLast()) {
						String totalcalls = csr.getString(csr.getColumnIndex("TOTAL_CALLS"));
						total_Pages = csr.getString(csr.getColumnIndex("TOTAL_PAGES"));
						totalCalls = totalcalls;
						String ticketNumber = csr.getString(csr.getColumnIndex("TICKET_NUMBER"));
						String contactPerson = csr.getString(csr.getColumnIndex("CONTACT_PERSON"));
						String customerName = csr.getString(csr.getColumnIndex("CUSTMER_NAME"));
						String jobDate = csr.getString(csr.getColumnIndex("CALL_DATE"));
						String latitude = csr.getString(csr.getColumnIndex("LATITUDE"));
						String longitude = csr.getString(csr.getColumnIndex("LONGITUDE"));
						String productDescription = csr.getString(csr.getColumnIndex("PRODUCT"));
						String contactNumber = csr.getString(csr.getColumnIndex("CONTACT_NUMBER"));
						String jobsubStatus = csr.getString(csr.getColumnIndex("SUB_STATUS"));
						String currentactivity = csr.getString(csr.getColumnIndex("C_ACTIVITY"));
						String calAccept = csr.getString(csr.getColumnIndex("CALL_ACCEPTED"));
						String lockactivity = csr.getString(csr.getColumnIndex("LOCK_ACTIVITY"));
						String prodCategory = csr.getString(csr.getColumnIndex("PRODUCT_CATEGORY"));
						String enCode = csr.getString(csr.getColumnIndex("ENG_CODE"));
					    String enName = csr.getString(csr.getColumnIndex("ENGINEER"));
						System.out.println("currentActivity " + currentactivity);
						listDocketNumber.add(ticketNumber);
						listContactPerson.add(contactPerson);
						listCustomerName.add(customerName);
						listJobDate.add(jobDate);
						latitudesList.add(latitude);
						longitudeList.add(longitude);
						listProductDescription.add(productDescription);
						listContactNumber.add(contactNumber);
						listJobSubStatus.add(jobsubStatus);
						listCallAccepted.add(calAccept);
						listLockActivity.add(lockactivity);
						listCurrentActivity.add(currentactivity);
						listProductCategory.add(prodCategory);
						listEngineerCode.add(enCode);
						listEngineerName.add(enName);
						csr.moveToNext();
					}
				}
				csr.close();
				sqliteDb.close();
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
				// The labels are set from the fields filled in doInBackground. When no row
				// matched, they keep the values from the previous load.
				siteviewTotalPage.setText(total_Pages);
				totalcallssite.setText(totalCalls);
	            sitepageNo.setText(pnumber);
				if(columnCount >0){
					cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
					lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
					callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
					ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
					for(int i =0 ;i<listDocketNumber.size();i++)
					{
						HashMap<String, String> hm = new HashMap<String, String>();
						hm.put(CONTACT_PERSON, listContactPerson.get(i));
						hm.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
						hm.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
						hm.put(JOBS_JOBDATE, listJobDate.get(i));
						hm.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
						hm.put(CONTACT_NUMBER, listContactNumber.get(i));
						hm.put(CALL_ACCEPTED, listCallAccepted.get(i));
						aList.add(hm);
					}
					adapter = new PendingJobsListAdapter(PendingJobs.this, aList);
					siteListview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				showOfflineIcon();
				progressDialogs.dismiss();
		}
    }
	
	
	/**
	 * Fetches one page from the service. onPreExecute shows a non-cancelable dialog,
	 * doInBackground sends the SOAP request, and onPostExecute parses the JSON reply, rewrites the
	 * stored page and repaints. Every path ends by dismissing the dialog.
	 */
	class SiteCallLoading extends AsyncTask<String, String, String>
	{
		ProgressDialog progressDialogs;
		/**
		 * requestedPage becomes the page label and the stored PAGE_NUMBER on success. job_type
		 * restores the radio button and the "JobList" preference.
		 */
		String requestedPage;
		String job_type = "";
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			try
			{
	                progressDialogs = new ProgressDialog(PendingJobs.this);
	                progressDialogs.setMessage("Please wait...");
	                progressDialogs.setCancelable(false);
	                progressDialogs.setIndeterminate(true);
	                progressDialogs.show(); 
	        }catch(WindowManager.BadTokenException e)
	        {
	            e.printStackTrace();
	        }catch (Exception e) 
	        {
	            e.printStackTrace();
	        }
	           

		}
		
		@Override
		protected String doInBackground(String... params)
		{
			String result = null;
			try
			{
				// Property names map one to one onto params[0]..params[8]. requestedPage and job_type keep
				// the page and job type for onPostExecute, which stores the page and restores the
				// radio choice from them.
				SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME_SITE_PENDING);
				request.addProperty("guid", params[0]);
				request.addProperty("CallDtFrom", params[1]);
				request.addProperty("CallDtTo", params[2]);
				request.addProperty("SubcallType", params[3]);
				request.addProperty("Field", params[4]);
				request.addProperty("WildCard", params[5]);
				request.addProperty("FieldText", params[6]);
				request.addProperty("PageNo", params[7]);
				request.addProperty("JobType", params[8]);
				requestedPage = params[7];
                job_type = params[8];
				Log.i("Pending Jobs refersh", "Job list type = "+job_type);
				Connection client = new Connection();
				// Returns the reply text from Connection.checkprogress. If building or sending the
				// request throws, the exception is logged and result stays null.
				result = client.checkprogress(request, SOAP_ACTION_SITE_PENDING, URL);
				Log.i("Pending Jobs refersh", "Job list "+result);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
		
			return result;
		}
		
		
		@Override
		protected void onPostExecute(String result)
		{
			try 
			{
					// A null or non-JSON result fails in this constructor and ends in one of the
					// catch blocks below.
					String jsonresdeails = result;
					JSONObject jsonobj = new JSONObject(jsonresdeails);
					System.out.println("Result "+jsonobj);
                    no_display.setVisibility(View.GONE);
					siteListview.setVisibility(View.VISIBLE);
					// The reply's keys choose the path. "MyPendingList" means success and
					// "Exception" means a server-reported error. Any other JSON only refreshes the
					// badge.
					if(jsonobj.has("MyPendingList"))
					{
							// The page is saved as maintain_pagenumber only on success, so
							// onCreate reopens on the last page that actually loaded.
							sitepageNo.setText(requestedPage);
							SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PendingJobs.this);
							SharedPreferences.Editor editor = pref.edit();
							editor.putString("maintain_pagenumber", sitepageNo.getText().toString()
                                    .trim());
							editor.commit();
							siteprevious.setEnabled(true);
							sitenext.setEnabled(true);
							listProductDescription.clear();
							listDocketNumber.clear();
							listContactPerson.clear();
							listCustomerName.clear();
							listContactNumber.clear();
							listJobSubStatus.clear();
							listJobDate.clear();
							latitudesList.clear();
							longitudeList.clear();
							listCurrentActivity.clear();
                            listCallAccepted.clear();
                            listLockActivity.clear();
							listProductCategory.clear();
							listEngineerCode.clear();
							listEngineerName.clear();
							// "Result" is shown as the total call count and "NoOfPages" as the
							// total pages. Both are stored on every inserted row.
							JSONArray jsonarr = jsonobj.getJSONArray("MyPendingList");
							String result2 = jsonobj.getString("Result");
							String NoOfPages = jsonobj.getString("NoOfPages");
					        totalcallssite.setText(result2);
					        siteviewTotalPage.setText(NoOfPages);
							// getString throws JSONException for a missing field before the DELETE
							// below runs, so a malformed item leaves the stored page as it was.
							for (int i = 0; i < jsonarr.length(); i++)
							{
								JSONObject jsonobj2 = jsonarr.getJSONObject(i);
						        listDocketNumber.add(jsonobj2.getString("TicketNo"));
						        listContactPerson.add(jsonobj2.getString("ContactPerson"));
						        listProductDescription.add(jsonobj2.getString("ProductDescription"));
						        listCustomerName.add(jsonobj2.getString("Account"));
						        listJobDate.add(jsonobj2.getString("CallDate"));
						        latitudesList.add(jsonobj2.getString("Latitude"));
						        longitudeList.add(jsonobj2.getString("Longitude"));
						        listContactNumber.add(jsonobj2.getString("ContactNo"));
						        listJobSubStatus.add(jsonobj2.getString("SubStatus"));
						        listCurrentActivity.add(jsonobj2.getString("CurrentActivity"));
						        listLockActivity.add(jsonobj2.getString("LockActivity"));
						        listCallAccepted.add(jsonobj2.getString("CallAccepted"));
								listProductCategory.add(jsonobj2.getString("ProductCategory"));
								listEngineerCode.add(jsonobj2.getString("EngineerCode"));
								listEngineerName.add(jsonobj2.getString("Engineer"));
						    }
							// Empties the whole table, not just this page, so afterwards it holds
							// only the page being inserted.
							sqliteDB.execSQL("DELETE FROM pending_site_call_list");
	    					// Store the downloaded page in the local table
	    					for(int i =0 ;i<listDocketNumber.size();i++)
							{
	    						// requestedPage is the first value given to insertPendingJobs, and
	    						// the same totals go into every row. The read-back below matches
	    						// PAGE_NUMBER against requestedPage.
	    						pDB.insertPendingJobs(requestedPage,guid, listDocketNumber.get(i), listContactPerson.get(i), listCustomerName.get(i),listJobDate.get(i), latitudesList.get(i), longitudeList.get(i), result2, NoOfPages, listProductDescription.get(i),listContactNumber.get(i), listJobSubStatus.get(i), listCurrentActivity.get(i),listLockActivity.get(i),listCallAccepted.get(i),
										listProductCategory.get(i),listEngineerCode.get(i),listEngineerName.get(i));
							}
					        // The lists are emptied and then refilled from the table, so the
					        // screen shows the rows as stored. onCreate and reload will later read
					        // the same rows.
					        listProductDescription.clear();
					        listDocketNumber.clear();
					        listContactPerson.clear();
					        listCustomerName.clear();
					        listContactNumber.clear();
					        listJobSubStatus.clear();
					        listJobDate.clear();
					        latitudesList.clear();
					        longitudeList.clear();
					        listCurrentActivity.clear();
					        listCallAccepted.clear();
						    listLockActivity.clear();
							listProductCategory.clear();
							listEngineerCode.clear();
							listEngineerName.clear();
				        	Cursor csr = sqliteDB.rawQuery("Select * from pending_site_call_list where PAGE_NUMBER = ?", new String[]{String.valueOf(requestedPage)});
							csr.moveToFirst();
							while (!csr.isAfterLast())
							{
								String totalcalls = csr.getString(csr.getColumnIndex("TOTAL_CALLS"));
								String total_pages = csr.getString(csr.getColumnIndex("TOTAL_PAGES"));
								totalcallssite.setText(totalcalls);
								siteviewTotalPage.setText(total_pages);
								total_Pages = total_pages;
								totalCalls = totalcalls;
				        		String ticketNumber = csr.getString(csr.getColumnIndex("TICKET_NUMBER"));
								String contactPerson = csr.getString(csr.getColumnIndex("CONTACT_PERSON"));
								String customerName = csr.getString(csr.getColumnIndex("CUSTMER_NAME"));
								String jobDate = csr.getString(csr.getColumnIndex("CALL_DATE"));
								String latitude = csr.getString(csr.getColumnIndex("LATITUDE"));
								String longitude = csr.getString(csr.getColumnIndex("LONGITUDE"));
								String productDescription = csr.getString(csr.getColumnIndex("PRODUCT"));
								String contactNumber = csr.getString(csr.getColumnIndex("CONTACT_NUMBER"));
								String jobsubStatus = csr.getString(csr.getColumnIndex("SUB_STATUS"));
								String currentactivity = csr.getString(csr.getColumnIndex("C_ACTIVITY"));
								String calAccept = csr.getString(csr.getColumnIndex("CALL_ACCEPTED"));
								String lockactivity = csr.getString(csr.getColumnIndex("LOCK_ACTIVITY"));
								String prodCategory = csr.getString(csr.getColumnIndex("PRODUCT_CATEGORY"));
								String enCode = csr.getString(csr.getColumnIndex("ENG_CODE"));
								String enName = csr.getString(csr.getColumnIndex("ENGINEER"));
								listDocketNumber.add(ticketNumber);
								listContactPerson.add(contactPerson);
								listCustomerName.add(customerName);
								listJobDate.add(jobDate);
								latitudesList.add(latitude);
								longitudeList.add(longitude);
								listProductDescription.add(productDescription);
								listContactNumber.add(contactNumber);
								listJobSubStatus.add(jobsubStatus);
								listCallAccepted.add(calAccept);
								listLockActivity.add(lockactivity);
								listCurrentActivity.add(currentactivity);
								listProductCategory.add(prodCategory);
								listEngineerCode.add(enCode);
								listEngineerName.add(enName);
								csr.moveToNext();
							}
				            csr.close();
				            // The arrays are rebuilt from the refilled lists so that item-click
				            // indexes line up with the new rows.
				            cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
				            lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
				            callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
							arrProdCategory = listProductCategory.toArray(new String[listProductCategory.size()]);
					        ArrayList<HashMap<String, String>> aList = new ArrayList<HashMap<String, String>>();
					        for(int i =0 ;i<listDocketNumber.size();i++)
					        {
					            HashMap<String, String> hm = new HashMap<String, String>();
					            hm.put(CONTACT_PERSON, listContactPerson.get(i));
					            hm.put(JOBS_DOCKET_NO, listDocketNumber.get(i));
					            hm.put(JOBS_CUSTOMER_NAME, listCustomerName.get(i));
					            hm.put(JOBS_JOBDATE, listJobDate.get(i));
					            hm.put(PRODUCT_DESCRIPTION, listProductDescription.get(i));
					            hm.put(CONTACT_NUMBER, listContactNumber.get(i));
								hm.put(CALL_ACCEPTED, listCallAccepted.get(i));
								hm.put(ENGINEER_CODE, listEngineerCode.get(i));
								hm.put(ENGINEER_NAME, listEngineerName.get(i));
					            aList.add(hm);
					        }	
					        adapter = new PendingJobsListAdapter(PendingJobs.this, aList);
					        siteListview.setAdapter(adapter);
					        adapter.notifyDataSetChanged();

                            // The job type of this request becomes the checked radio button and
                            // the "JobList" preference, so a later onCreate or reload restores the
                            // same list.
                            chkJobType=job_type;
                            if (chkJobType.equals("MyJobs")) {
                                Log.i(TAG, "radioBtn1 is checked");
                                radioBtn1.setChecked(true);
                                SharedPreferences.Editor editor1 = pref.edit();
                                editor1.putString("JobList", "MyJobs");
                                editor1.commit();
                            } else if (chkJobType.equals("AllJobs")) {
                                Log.i(TAG, "radioBtn2 is checked");
                                radioBtn2.setChecked(true);
                                SharedPreferences.Editor editor1 = pref.edit();
                                editor1.putString("JobList", "AllJobs");
                                editor1.commit();
                            }
				}
				else if(jsonobj.has("Exception"))
				{
					String exception = jsonobj.getString("Exception");
					// An "Invalid Session" reply leads to the login screen when OK is pressed. The
					// intent uses CLEAR_TOP and a "finishingallact" extra, the location service is
					// stopped, this activity finishes, and the stored GUID is emptied.
					if(exception.equals("Invalid Session"))
					{
						AlertDialog.Builder	builder = new AlertDialog.Builder(PendingJobs.this);
						builder.setMessage(exception);
						builder.setCancelable(false);
						builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{
								Intent i = new Intent(PendingJobs.this.getApplicationContext(),LoginActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				                i.putExtra("finishingallact", "yes");
				                startActivity(i);
								stopService(new Intent(PendingJobs.this, UpdateEngineerLocation.class));
								finish();
						        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PendingJobs.this);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("GUID", "");
								editor.commit();
							}
						});
						
						builder.show(); 	
					}
					else if(exception.equals("No Records to Display"))
					{
						   // "No Records to Display" blanks the list and also empties the stored
						   // table, so a later onCreate or reload shows nothing rather than the
						   // old page.
						   siteListview.setAdapter(null);
	                       no_display.setVisibility(View.VISIBLE);
	                       siteListview.setVisibility(View.GONE);
	                       totalcallssite.setText("0");
					       dbHelper = new DatabaseHelper(getApplicationContext(),DatabaseHelper.DATABASE_NAME,null,DatabaseHelper.DATABASE_VERSION);
	                       SQLiteDatabase sqlitedb = dbHelper.getWritableDatabase();
	                       sqlitedb.execSQL("DELETE FROM pending_site_call_list");
	                       sqlitedb.close();

                            // The radio button and "JobList" are updated even when the list is
                            // empty, so the chosen job type survives.
                            chkJobType=job_type;
                            if (chkJobType.equals("MyJobs")) {
                                Log.i(TAG, "radioBtn1 is checked");
                                radioBtn1.setChecked(true);
                                SharedPreferences.Editor editor1 = preferences.edit();
                                editor1.putString("JobList", "MyJobs");
                                editor1.commit();
                            } else if (chkJobType.equals("AllJobs")) {
                                Log.i(TAG, "radioBtn2 is checked");
                                radioBtn2.setChecked(true);
                                SharedPreferences.Editor editor1 = preferences.edit();
                                editor1.putString("JobList", "AllJobs");
                                editor1.commit();
                            }

					}
					else
					{
						// Any other server message is shown as it is. Its OK button dismisses the
						// progress dialog, which the final line below also dismisses.
						AlertDialog.Builder	builder = new AlertDialog.Builder(PendingJobs.this);
						builder.setMessage(exception);
						builder.setCancelable(false);
						builder.setNeutralButton("OK", new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int whichButton)
							{	
								progressDialogs.dismiss();
							}
						});
						
						builder.show();
					}
				}
		        showOfflineIcon();
			 }
			 catch (JSONException e) 
			 {
				e.printStackTrace();
				// Of all parse failures, only a "Timeout" reply produces a message; other parse
				// failures are only logged.
				if(result.equals("Timeout"))
				{
					Toast.makeText(PendingJobs.this, "Timeout, Please Retry", Toast.LENGTH_SHORT).show();
				}
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
				// Covers the null result left by a failed request, shown as a connection error.
				Toast.makeText(PendingJobs.this, "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			// Runs after every branch and catch, so the dialog from onPreExecute is closed
			// whatever the outcome.
			progressDialogs.dismiss();
		}

	}

	/**
	 * Started again for every broadcast it receives, using the same API 26 split as onCreate. It
	 * is registered at the end of onCreate and unregistered in onDestroy.
	 */
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
					context.startForegroundService(new Intent(context, SyncService.class));
				}else{
					context.startService(new Intent(context, SyncService.class));
				}

		}
	};
}
