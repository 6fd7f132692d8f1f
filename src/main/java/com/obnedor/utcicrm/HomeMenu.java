/*
 * Runs the home screen of a field-service client. onCreate opens two local database adapters and a
 * readable SQLite handle, reads the saved service address, session id, Flag and GPS settings, asks
 * for fine location on Android 6.0 and later, wires five menu tiles and starts background
 * services. When the device is online it starts LoadingProcess, whose background step calls two
 * SOAP pending-list methods, replaces the pending_calls and pending_site_call_list tables, and
 * then fetches sync values and PM questions into shared fields. Its onPostExecute writes those
 * replies through SyncDBAdapter, depending on the PM reply, the stored Flag and whether
 * field_table has rows, then runs updateFlag, which reports "false" and saves Flag as "False". The
 * logout tile confirms, runs LogoutProcess, clears the stored session and ends the process, while
 * a broadcast receiver restarts the sync and attachment services.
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
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obnedor.utcicrm.adapter.PendingDBAapter;
import com.obnedor.utcicrm.adapter.SyncDBAdapter;
import com.obnedor.utcicrm.helper.Connection;
import com.obnedor.utcicrm.helper.ConnectionDetector;
import com.obnedor.utcicrm.helper.DatabaseHelper;
import com.obnedor.utcicrm.helper.FinishAllActivity;
import com.obnedor.utcicrm.helper.GPSDialog;
import com.obnedor.utcicrm.helper.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Handles clicks for all five menu tiles itself, with onClick dispatching on the view id. Database
 * handles, the session id and the parsed lists live in fields shared with the inner AsyncTasks,
 * which fill them in doInBackground and read them again on the UI thread.
 */
public class HomeMenu extends Activity implements View.OnClickListener {

	/**
	 * Request code passed to requestPermissions; onRequestPermissionsResult inspects only results
	 * carrying this value and hands any other code to the superclass.
	 */
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;
	// LinearLayout
	LinearLayout clickableLayoutPM, clickableLayoutReports, clickableLayoutPendingJobs, clickableLayoutLogout,
			clickableLayoutCreateCalls;

	// connection detector class
	ConnectionDetector cd;

	// Internet detector
	Boolean isInternetPresent = false;

	// PendingDBAapter class
	PendingDBAapter pDB;

	// SQLiteDatabase Variable
	SQLiteDatabase sqliteDB;

	// DatabaseHelper Class
	DatabaseHelper dbHelper;

	// SyncDBAdapter Class
	SyncDBAdapter syncDBAdapter;

	// URL Declaration
	private static String URL;

	// METHOD_NAME Declaration
	private static String METHOD_NAME_PENDING = "GetPendingCall", METHOD_NAME_LOGOUT = "Logout", METHOD_NAME_SYNC = "FnListValuesSync",
			METHOD_FLAG = "SetFlag", METHOD_NAME_SITE_PENDING = "Site_GetPendingCall", METHOD_QUESTIONS = "PMCompleted_IssuesAvailable";

	// SOAP_ACTION Declaration
	private static String SOAP_ACTION_PENDING = "Synergy.ICRM/GetPendingCall",
			SOAP_ACTION_LOGOUT = "Synergy.ICRM/Logout",
			SOAP_ACTION_SYNC = "Synergy.ICRM/FnListValuesSync",
			SOAP_SETFLAG = "Synergy.ICRM/SetFlag",
			SOAP_ACTION_SITE_PENDING = "Synergy.ICRM/Site_GetPendingCall",
			SOAP_QUESTIONS = "Synergy.ICRM/PMCompleted_IssuesAvailable";

	// TAG Declaration
	private static final String TAG_QUESTION_CODE = "QuestionCode", TAG_QUESTION = "Question", TAG_SRNO = "SrNo",
			TAG_QUESTION_TYPE = "QuestionType", TAG_ANSWER_TYPE = "AnswerType", TAG_MANDATORY_VALUES = "Mandatory",
			TAG_DEFAULT_VALUE = "DefaultValue", TAG_COMPONENTS = "Component", TAG_RESULT = "Result";

	// Declaration
	String Questionresults;
	
	// Preference Declaration
	SharedPreferences preferences;

	// Declaration
	String guid,pageno,  results, flag, siteCallListResult = null;
	/**
	 * Array copies of the current-activity, lock-activity and call-accepted values, taken from the
	 * site-call lists after a site reply that holds a list has been parsed.
	 */
	String[] callAccepted, cAct, lockActivity;
	/**
	 * Trimmed GPS preference; only the exact value "Yes" makes showGPSDisabledAlertToUser open
	 * GPSDialog.
	 */
	String gps;

	//PendingList Declaration
	ArrayList<String> listTicketNumber = new ArrayList<String>(),	listPMCustomerName = new ArrayList<String>(),
			listCallDate = new ArrayList<String>(), listLatitude = new ArrayList<String>(),
			listLongitude = new ArrayList<String>(), listCallType = new ArrayList<String>(),
			listContactPerson = new ArrayList<String>(), listProductDescription = new ArrayList<String>(),
			listContactNumber = new ArrayList<String>(), listLastPMDate = new ArrayList<String>(),
			listProductCategory = new ArrayList<String>();

	//PendingJobsList Declaration
	ArrayList<String> ticketNumberList = new ArrayList<>(), listJobsContactPerson = new ArrayList<>(),
			listAccount = new ArrayList<>(), callDateList = new ArrayList<>(), latitudesList = new ArrayList<>(),
			longitudeList = new ArrayList<>(), listJobsProductDesc = new ArrayList<>(), listJobsContactNumber = new ArrayList<>(),
			listJobSubStatus = new ArrayList<>(), listJobsProductCate = new ArrayList<>();

	//General List
	ArrayList<String> listEngineerCode = new ArrayList<String>(), listEngineerName = new ArrayList<String>(),
			listCurrentActivity = new ArrayList<>(), listLockActivity = new ArrayList<>(),
			listCallAccepted = new ArrayList<>();
	/**
	 * Used as an extra name in onClick; onCreate sets both fields before any tile can be clicked.
	 */
	String checkpageSiteCall;
	String checkpagePendingCalls;
	/**
	 * Obtained in onCreate and queried there and in onResume for whether the GPS provider is
	 * enabled.
	 */
	LocationManager locationManager;

	/**
	 * ------------------------------------Main Method started------------------------------------
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_menu);

		// On Creating DatabaseHelper
		dbHelper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);

		// Creating Objects For PendingDBAapter Class
		pDB = new PendingDBAapter(this);
		// Both adapters are opened here and closed in onDestroy; LoadingProcess inserts through
		// them, so they must be open before it is started further down.
		pDB.open();

		// Creating Objects For SQLiteDatabase Class
		sqliteDB = dbHelper.getReadableDatabase();

		// Creating Objects For SyncDBAdapter Class
		syncDBAdapter = new SyncDBAdapter(this);
		// SyncDBAdapter receives the master lists and the PM questions in
		// LoadingProcess.onPostExecute.
		syncDBAdapter.open();

		// checkSelfPermission, shouldShowRequestPermissionRationale and requestPermissions exist
		// only from API 23; older releases grant manifest permissions at install time.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			MultiplePermissions();
		}

		// Creating Object for ConnectionDetector Class
		cd = new ConnectionDetector(getApplicationContext());

		// Getting Values From Preferance Manager
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An empty saved link leaves URL at its previous static value, which is null in a fresh
		// process; every SOAP call and UpdateEngineerLocation use whatever URL holds.
		String url = preferences.getString("URL_LINK", "");
		if (!url.equalsIgnoreCase(""))
			URL = url;

		// Without a saved GUID the field stays null, and that null is what LoadingProcess and
		// UpdateEngineerLocation receive as the session id.
		String u_id = preferences.getString("GUID", "");
		if (!u_id.equalsIgnoreCase("")) {
			guid = u_id.trim();

		}

		// The local variable shadows the field, hence this.flag; an empty preference leaves the
		// field null, and LoadingProcess compares it with "True" to choose its branches.
		String flag = preferences.getString("Flag", "");
		if (!flag.equalsIgnoreCase("")) {
			this.flag = flag.trim();
		}

		String gps = preferences.getString("GPS", "");
		if (!gps.equalsIgnoreCase("")) {
			this.gps = gps.trim();
		}

		// The same check runs again in onResume, so GPS turned off while away from this screen is
		// caught on return.
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}

		/** Initializing LinearLayout on HomeMenu */
		clickableLayoutPM = (LinearLayout) findViewById(R.id.clickableLayoutPM);
		clickableLayoutReports = (LinearLayout) findViewById(R.id.clickableLayoutReports);
		clickableLayoutPendingJobs = (LinearLayout) findViewById(R.id.clickableLayoutPendingJobs);
		clickableLayoutLogout = (LinearLayout) findViewById(R.id.clickableLayoutLogout);
		clickableLayoutCreateCalls = (LinearLayout) findViewById(R.id.clickCalls);

		/** Adding Click Listener */
		clickableLayoutPM.setOnClickListener(this);
		clickableLayoutReports.setOnClickListener(this);
		clickableLayoutPendingJobs.setOnClickListener(this);
		clickableLayoutLogout.setOnClickListener(this);
		clickableLayoutCreateCalls.setOnClickListener(this);

		checkpagePendingCalls = "";
		checkpageSiteCall = "";
		// Page number from the launching intent, forwarded unchanged to PendingPM, PendingJobs and
		// CreateCalls; LoadingProcess keeps its own page values and does not touch this one.
		pageno = getIntent().getStringExtra("pageno");

		/** Check if Internet Present */
		isInternetPresent = cd.isConnectingToInternet();

		/** Calling Method Load Data From Background Process */
		if (isInternetPresent) {
			// Argument order matches doInBackground: guid, CallDtFrom, CallDtTo, call type, Field,
			// WildCard, FieldText, PageNo, JobType. Here the five filter arguments are empty
			// strings, page "1" and "MyJobs" are requested. When offline nothing is fetched and
			// both tables keep their previous rows.
			new LoadingProcess().execute(guid, "", "", "", "", "", "", "1", "MyJobs");
		}

		// Started whether or not the device is online, unlike the load above.
		startService(new Intent(this, AttachmentSendingService.class));

		// Registered at runtime for the boot and connectivity actions and unregistered in
		// onDestroy, so broadReceiver fires only between this activity's creation and destruction.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.BOOT_COMPLETED");
		intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		registerReceiver(broadReceiver, intentFilter);

		// Update User Location
		Intent updateEngineerLocation = new Intent(this, UpdateEngineerLocation.class);
		// The service gets the URL and guid values as they stand now; later reassignment of these
		// fields, as the logout tile does, does not reach it.
		updateEngineerLocation.putExtra("URLService", URL);
		updateEngineerLocation.putExtra("service_guid", guid);
		startService(updateEngineerLocation);

	}

	/**
	 * Opens GPSDialog only when the saved GPS setting is exactly "Yes"; any other or missing value
	 * shows nothing. FLAG_ACTIVITY_NEW_TASK asks for the dialog activity to be launched as a new
	 * task.
	 */
	private void showGPSDisabledAlertToUser() {
		if ("Yes".equals(gps)) {
			Intent callGPSSettingIntent = new Intent(HomeMenu.this, GPSDialog.class);
			callGPSSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(callGPSSettingIntent);
		}
	}

	/**
	 * Collects the location permission when it is not yet granted and requests it in one call
	 * tagged with REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS. permissionsList holds what to request;
	 * permissionsNeeded gets the label "GPS" only when addPermission reports that no rationale
	 * applies.
	 */
	private void MultiplePermissions() {
		List<String> permissionsNeeded = new ArrayList<String>();
		List<String> permissionsList = new ArrayList<String>();

		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");


		// Only a non-empty list triggers the system prompt; when fine location is already granted
		// nothing happens.
		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++)
					message = message + ", " + permissionsNeeded.get(i);
			}
			// The user's answer arrives later, asynchronously, in onRequestPermissionsResult.
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			return;
		}
	}

	/**
	 * Adds the permission to the list when it is not granted. Returns false only for a missing
	 * permission whose shouldShowRequestPermissionRationale is false, as on a first request; a
	 * granted permission, or a missing one whose rationale should show, returns true.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);

			if (!shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}

	/**
	 * Shows a two-button dialog in which OK runs okListener and Cancel only closes it.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(HomeMenu.this)
				.setMessage(message)
				.setPositiveButton("OK", okListener)
				.setNegativeButton("Cancel", null)
				.create()
				.show();
	}

	/**
	 * Finishes this activity when fine location ends up denied; any other request code goes to the
	 * superclass.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[],
	                                       int[] grantResults) {
		switch (requestCode) {
			case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
				Map<String, Integer> perms = new HashMap<String, Integer>();
				// Seeding the map with GRANTED means an empty result, which the platform delivers
				// when the request is interrupted, counts as granted and the activity stays open.
				perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);

				// Real results overwrite the seed; for example a denial stores PERMISSION_DENIED
				// (-1) for ACCESS_FINE_LOCATION and the check below fails.
				for (int i = 0; i < permissions.length; i++)
					perms.put(permissions[i], grantResults[i]);
				if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					Toast.makeText(HomeMenu.this, "Some Permission is Denied", Toast.LENGTH_SHORT)
							.show();


					// Closing the home screen is the only response to a denial; onDestroy then
					// unregisters the receiver and closes the adapters.
					finish();
				}
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	/**
	 * Restarts the sync and attachment services on every matching broadcast, whatever its action.
	 */
	final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("Update Receiver", "Broadcast Receiver Started");

			// From Android 8.0 a background app may not start a plain service, so SyncService is
			// started as a foreground service there, and SyncService must then call
			// startForeground promptly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
				context.startForegroundService(new Intent(context, SyncService.class));
			else
				context.startService(new Intent(context, SyncService.class));

			// AttachmentSendingService goes through startService on every release.
			Intent intent1 = new Intent(context, AttachmentSendingService.class);
			context.startService(intent1);
		}

	};

	/**
	 * Releases what onCreate acquired except sqliteDB, which some LoadingProcess.onPostExecute
	 * branches close.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadReceiver);
		pDB.close();
		syncDBAdapter.close();
	}

	/**
	 * ----------------------------------Background Process started----------------------------------
	 */
	// AsyncTask For Loading Process
	class LoadingProcess extends AsyncTask<String, String, String> {

		/**
		 * Shown in onPreExecute and dismissed on every exit from onPostExecute through its finally
		 * block.
		 */
		ProgressDialog globalProgressDialog;
		/**
		 * Copies of params[7] and params[8]; each page is stored on the rows inserted for its
		 * list, and job_type picks the JobList preference.
		 */
		String PM_JobType, job_type, pmRequestedPage, siteRequestedPage;

		/**
		 * Builds the indeterminate, non-cancelable wait dialog; if showing it fails, the dialog is
		 * dismissed and loading goes on without it.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				globalProgressDialog = new ProgressDialog(HomeMenu.this);
				globalProgressDialog.setMessage("Please wait...");
				globalProgressDialog.setCancelable(false);
				globalProgressDialog.setIndeterminate(true);
				globalProgressDialog.show();
				globalProgressDialog.setMax(100);
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
				globalProgressDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				globalProgressDialog.dismiss();
			}
		}

		/**
		 * Runs two SOAP calls with the same arguments, replaces both pending-call tables, then in
		 * finally fetches sync values into results and PM questions into Questionresults for
		 * onPostExecute. Any exception while parsing the PM reply also skips the site-list step,
		 * since both share one try; a failure before a table's DELETE leaves that table's old
		 * rows. Returns the raw PM reply, the only text onPostExecute branches on.
		 */
		protected String doInBackground(String... params) {
			String pendinglist = null;

			try {

				// PendingList Calling
				Connection checkprogress = new Connection();
				// The PM request sends the call type under "callType", while the site request
				// below sends the same value as "SubcallType".
				SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_PENDING);
				request.addProperty("guid", params[0]);                    //guid
				request.addProperty("CallDtFrom", params[1]);            //CallDtFrom
				request.addProperty("CallDtTo", params[2]);                //CallDtTo
				request.addProperty("callType", params[3]);                //call_type
				request.addProperty("Field", params[4]);                    //Field
				request.addProperty("WildCard", params[5]);                //wildcard
				request.addProperty("FieldText", params[6]);                //FieldText
				request.addProperty("PageNo", params[7]);                //pageno
				request.addProperty("JobType", params[8]);                //jobtype
				pmRequestedPage = params[7];
				PM_JobType = params[8];
				Log.i("Home Menu", "PMJobType " + PM_JobType);
				// Returns the reply text; when that text is not JSON, onPostExecute compares it
				// with "Timeout".
				pendinglist = checkprogress.checkprogress(request, SOAP_ACTION_PENDING, URL);

				Log.i("Home Menu", "PM Calls " + pendinglist);
				//Pending Jobs Call
				SoapObject sr = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_SITE_PENDING);
				sr.addProperty("guid", params[0]);                    //guid
				sr.addProperty("CallDtFrom", params[1]);            //CallDtFrom
				sr.addProperty("CallDtTo", params[2]);                //CallDtTo
				sr.addProperty("SubcallType", params[3]);                //call_type
				sr.addProperty("Field", params[4]);                    //Field
				sr.addProperty("WildCard", params[5]);                //wildcard
				sr.addProperty("FieldText", params[6]);                //FieldText
				sr.addProperty("PageNo", params[7]);                //pageno
				sr.addProperty("JobType", params[8]);                //jobtype
				siteRequestedPage = params[7];
				job_type = params[8];
				Log.i("Home Menu", "JobType " + job_type);
				// The same Connection instance serves both calls, one after the other on this
				// background thread.
				siteCallListResult = checkprogress.checkprogress(sr, SOAP_ACTION_SITE_PENDING, URL);

				Log.i("Home Menu", "Jobs List " + siteCallListResult);

				// Parsing starts only after both replies have arrived, so a slow site call also
				// delays the PM table update.
				JSONObject obj = new JSONObject(pendinglist);

				// Represent Pending Pm call List
				if (obj.has("MyPendingList")) {

					// Clearing keeps a rerun of this task in the same activity from appending to
					// earlier values; listEngineerCode and listEngineerName are shared with the
					// site list and are cleared again there.
					listTicketNumber.clear();
					listPMCustomerName.clear();
					listCallDate.clear();
					listLatitude.clear();
					listLongitude.clear();
					listCallType.clear();
					listProductDescription.clear();
					listContactPerson.clear();
					listContactNumber.clear();
					listLastPMDate.clear();
					listProductCategory.clear();
					listEngineerCode.clear();
					listEngineerName.clear();

					JSONArray m_jArry = obj.getJSONArray("MyPendingList");
					String result = obj.getString("Result");
					// This local pageno shadows the intent page field, which stays untouched; it
					// holds the server's page count.
					String pageno = obj.getString("NoOfPages");

					// getString throws JSONException for a missing key, so one incomplete entry
					// aborts the parse before the DELETE below and pending_calls keeps its old
					// rows.
					for (int i = 0; i < m_jArry.length(); i++) {

						JSONObject jo_inside = m_jArry.getJSONObject(i);
						String ticketno = jo_inside.getString("TicketNo");
						listTicketNumber.add(ticketno);

						String account = jo_inside.getString("Account");
						listPMCustomerName.add(account);

						String calldate = jo_inside.getString("CallDate");
						listCallDate.add(calldate);

						String latitude = jo_inside.getString("Latitude");
						listLatitude.add(latitude);

						String longitude = jo_inside.getString("Longitude");
						listLongitude.add(longitude);

						String calltype = jo_inside.getString("CallType");
						listCallType.add(calltype);

						String contactperson = jo_inside.getString("ContactPerson");
						listContactPerson.add(contactperson);

						String ProDesc = jo_inside.getString("ProductDescription");
						listProductDescription.add(ProDesc);

						String ContNo = jo_inside.getString("ContactNo");
						listContactNumber.add(ContNo);

						String LastPMDt = jo_inside.getString("LastPMDate");
						listLastPMDate.add(LastPMDt);

						String PrdCat = jo_inside.getString("ProductCategory");
						listProductCategory.add(PrdCat);

						String pengineercode = jo_inside.getString("EngineerCode");
						listEngineerCode.add(pengineercode);

						String pengineername = jo_inside.getString("Engineer");
						listEngineerName.add(pengineername);

					}
					// The table is replaced wholesale on each load, never merged with earlier
					// results.
					sqliteDB.execSQL("DELETE FROM pending_calls");

					// Each pass of the loop above adds one value to each of the thirteen lists, so
					// index i addresses the same call in all of them.
					for (int i = 0; i < listTicketNumber.size(); i++) {

						// Each row stores the requested page (pmRequestedPage) next to the server's page count
						// (pageno). For example, requesting page "1" when NoOfPages is "3" stores
						// "1" and "3" on every row.
						pDB.insertPMCalls(pmRequestedPage, guid, listTicketNumber.get(i), listPMCustomerName.get(i), listCallDate.get(i), listLatitude.get(i),
								listLongitude.get(i), result, pageno, listCallType.get(i), listProductDescription.get(i), listContactPerson.get(i),
								listContactNumber.get(i), listLastPMDate.get(i), listProductCategory.get(i), listEngineerCode.get(i),
								listEngineerName.get(i));
					}
					// JobList records which job type the last successful list load used; a type
					// other than MyJobs or AllJobs leaves it unchanged.
					if(job_type.equals("MyJobs")) {
						Editor editor = preferences.edit();
						editor.putString("JobList", "MyJobs");
						editor.commit();

					}
					else if(job_type.equals("AllJobs")) {

						Editor editor = preferences.edit();
						editor.putString("JobList", "AllJobs");
						editor.commit();
					}
				} else if (obj.has("Exception")) {
					// Only the exact text "No Records to Display" empties the table; any other
					// exception text keeps the stored calls.
					if (obj.getString("Exception").equals("No Records to Display")) {
						sqliteDB.execSQL("DELETE FROM pending_calls");
					}
				}


				JSONObject	jsonobject = new JSONObject(siteCallListResult);
					// Represent Pending Site call List
					if (jsonobject.has("MyPendingList")) {
						// Same replace-on-success pattern as the PM list, this time for
						// pending_site_call_list.
						Log.i("Home Menu", "Pending List Block");
						ticketNumberList.clear();
						listJobsContactPerson.clear();
						listAccount.clear();
						callDateList.clear();
						latitudesList.clear();
						longitudeList.clear();
						listJobsProductDesc.clear();
						listJobsContactNumber.clear();
						listJobSubStatus.clear();
						listCurrentActivity.clear();
						listCallAccepted.clear();
						listLockActivity.clear();
						listProductCategory.clear();
						listEngineerCode.clear();
						listEngineerName.clear();


						final JSONArray m_jArry = jsonobject.getJSONArray("MyPendingList");
						String pendinglist_result = jsonobject.getString("Result");
						String pending_pageno = jsonobject.getString("NoOfPages");

						Log.i("Pending Jobs", "MyPendingList length" + m_jArry);
						for (int i = 0; i < m_jArry.length(); i++) {

							JSONObject jo_inside = m_jArry.getJSONObject(i);
							// Add data to ArrayList
							ticketNumberList.add(jo_inside.getString("TicketNo"));
							listJobsContactPerson.add(jo_inside.getString("ContactPerson"));
							listAccount.add(jo_inside.getString("Account"));
							callDateList.add(jo_inside.getString("CallDate"));
							latitudesList.add(jo_inside.getString("Latitude"));
							longitudeList.add(jo_inside.getString("Longitude"));
							listJobsProductDesc.add(jo_inside.getString("ProductDescription"));
							listJobsContactNumber.add(jo_inside.getString("ContactNo"));
							listJobSubStatus.add(jo_inside.getString("SubStatus"));
							listCurrentActivity.add(jo_inside.getString("CurrentActivity"));
							listLockActivity.add(jo_inside.getString("LockActivity"));
							listCallAccepted.add(jo_inside.getString("CallAccepted"));
							listJobsProductCate.add(jo_inside.getString("ProductCategory"));
							listEngineerCode.add(jo_inside.getString("EngineerCode"));
							listEngineerName.add(jo_inside.getString("Engineer"));


						}

						// Snapshots of three lists as arrays, taken only when the site reply held
						// a list.
						cAct = listCurrentActivity.toArray(new String[listCurrentActivity.size()]);
						lockActivity = listLockActivity.toArray(new String[listLockActivity.size()]);
						callAccepted = listCallAccepted.toArray(new String[listCallAccepted.size()]);
						sqliteDB.execSQL("DELETE FROM pending_site_call_list");

						System.out.println("ticketNumberList.size " + ticketNumberList.size());

						// Rows are built straight from the JSON objects rather than from the
						// lists; each carries siteRequestedPage and the reply's NoOfPages, so
						// requesting page "1" of "4" stores "1" and "4" on every row.
						for (int i = 0; i < m_jArry.length(); i++) {
							JSONObject jo_inside = m_jArry.getJSONObject(i);
							pDB.insertPendingJobs(siteRequestedPage, guid, jo_inside.getString("TicketNo"), jo_inside.getString("ContactPerson"),
									jo_inside.getString("Account"), jo_inside.getString("CallDate"), jo_inside.getString("Latitude"),
									jo_inside.getString("Longitude"), pendinglist_result, pending_pageno, jo_inside.getString("ProductDescription"),
									jo_inside.getString("ContactNo"), jo_inside.getString("SubStatus"), jo_inside.getString("CurrentActivity"),
									jo_inside.getString("LockActivity"), jo_inside.getString("CallAccepted"), jo_inside.getString("ProductCategory"),
									jo_inside.getString("EngineerCode"), jo_inside.getString("Engineer"));

						}

						if(job_type.equals("MyJobs")) {
							Editor editor = preferences.edit();
							editor.putString("JobList", "MyJobs");
							editor.commit();

						}
						else if(job_type.equals("AllJobs")) {

							Editor editor = preferences.edit();
							editor.putString("JobList", "AllJobs");
							editor.commit();
						}
					} else if (jsonobject.has("Exception")) {
						if (jsonobject.getString("Exception").equals("No Records to Display")) {
							sqliteDB.execSQL("DELETE FROM pending_site_call_list");
						}
					}

			} catch (Exception e) {
				// Failures are only logged; the finally block still runs the sync and question
				// fetches even when both list calls failed.
				e.printStackTrace();
			} finally {
				try {
					Log.i("Home Menu", "Finally Data From Database");
					// Checking Field Master Tab to Value
					Cursor cursor12 = sqliteDB.rawQuery("Select * from field_table", null);
					// Whether field_table has rows and whether flag is "True" only change the log
					// text here; every branch sends the same FnListValuesSync request with no
					// properties. onPostExecute queries field_table again and that is where the
					// choice matters. When field_table has rows and flag is null, the equals call
					// throws into the catch below and both fetches are skipped.
					if (cursor12.getCount() > 0) {
						if (flag.equals("True")) {
							SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_SYNC);
							Connection checkprogress = new Connection();
							results = checkprogress.checkprogress(request, SOAP_ACTION_SYNC, URL);
							Log.i("Home Menu", "Initialvalues " + results);
						} else {
							SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_SYNC);
							Connection checkprogress = new Connection();
							results = checkprogress.checkprogress(request, SOAP_ACTION_SYNC, URL);
							Log.i("Home Menu", "Initialvalues " + results);
						}
					} else {
						SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_SYNC);
						Connection checkprogress = new Connection();
						results = checkprogress.checkprogress(request, SOAP_ACTION_SYNC, URL);
						Log.i("Home Menu", "Initialvalues 1 " + results);
					}
					// PM questions for closing a PM call, as PendingPM fetches them.
					SoapObject requestQuestions = new SoapObject(Utilities.NAMESPACE, METHOD_QUESTIONS);
					requestQuestions.addProperty("guid", guid);
					requestQuestions.addProperty(TAG_SRNO, "");
					// Kept for insertQuestions, which parses it on the UI thread from
					// onPostExecute.
					Questionresults = new Connection().checkprogress(requestQuestions, SOAP_QUESTIONS, URL);
					cursor12.close();
				} catch (TimeoutException e) {
					// A timeout is only logged; any value not fetched before it keeps whatever it
					// held.
					Log.i("Home Menu", "TimeoutException ");
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
					Log.i("Home Menu", "Exception ");
				}
			}
			Log.i("Home Menu", " Overall Result " + pendinglist);
			// The raw PM reply, still null when its call threw, is what onPostExecute receives.
			return pendinglist;
		}

		/**
		 * Replaces QuestionnareList with the questions in Questionresults. It reads them before
		 * deleting anything, so a bad reply throws and leaves every table as it was.
		 */
		void insertQuestions() throws JSONException {
			// getJSONArray throws before anything is deleted when "Result" is missing or not an
			// array.
			JSONArray questions = new JSONObject(Questionresults).getJSONArray(TAG_RESULT);
			// A question missing one of its fields throws after this delete, leaving only the
			// questions inserted before it.
			syncDBAdapter.deleteAllQuestions();
			for (int i = 0; i < questions.length(); i++) {
				JSONObject c1 = questions.getJSONObject(i);
				syncDBAdapter.insertIntoAllQuestions(c1.getString(TAG_SRNO), c1.getString(TAG_QUESTION_CODE),
						c1.getString(TAG_QUESTION), c1.getString(TAG_ANSWER_TYPE), c1.getString(TAG_MANDATORY_VALUES),
						c1.getString(TAG_DEFAULT_VALUE), c1.getString(TAG_QUESTION_TYPE));
			}
		}

		/**
		 * Decides from the PM reply alone whether to refresh the master tables from results. For a
		 * call list, both flag branches and the empty-field_table branch attempt it; for "No
		 * Records to Display" it is attempted unless field_table has rows and flag is not "True";
		 * "Invalid Session" sends the user to login; other replies only end the wait dialog. Each
		 * refresh parses seven arrays, runs insertQuestions, clears the sync table, inserts every
		 * array, dismisses the dialog and starts updateFlag.
		 */
		protected void onPostExecute(String pendinglist) {
			try {
				Log.i("Home Menu", "Post Execution");
				JSONObject jsonObject = new JSONObject(pendinglist);
				if (jsonObject.has("MyPendingList")) {
					// Queried again here rather than reused from doInBackground, so the count
					// reflects the table as it is now.
					Cursor cursor12 = sqliteDB.rawQuery("Select * from field_table", null);
					if (cursor12.getCount() > 0) {
						Log.i("Home Menu", "DB count");
						if (flag.equals("True")) {
							Log.i("Home Menu", "Flag 1");
							try {
								// All seven getJSONArray calls run before anything is written, so
								// a reply lacking any key throws JSONException and leaves every
								// master table as it was. Keys must match exactly, including the
								// space in "CallRejected Status".
								JSONObject json = new JSONObject(results);
								JSONArray jsonArray = json.getJSONArray("SubMaster");
								JSONArray jsonArrayValue = json.getJSONArray("FieldMaster");
								JSONArray jsonArrayStatus = json.getJSONArray("SubStatus");
								System.out.println("uservalue" + jsonArrayStatus);
								JSONArray jsonArrayReject = json.getJSONArray("CallRejected Status");
								JSONArray jsonArrayResponse = json.getJSONArray("ResponseCategory");
								JSONArray jsonArrayMaterial = json.getJSONArray("MaterialTypeMaster");
								JSONArray jsonArrayStatusClosure = json.getJSONArray("ClosureSubStatus");

								// Reaching this test means getJSONArray("SubMaster") already
								// succeeded, so it holds whenever it runs.
								if (json.has("SubMaster")) {
									// Questions are replaced first, so a malformed question reply
									// throws before deleteSyncTable runs.
									insertQuestions();
									syncDBAdapter.deleteSyncTable();

									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject e = jsonArray.getJSONObject(i);
										// SubMaster entries use the key "Subval", while SubStatus
										// and the other status arrays use "SubVal"; org.json key
										// lookups are case-sensitive.
										syncDBAdapter.insertRecords(e.getString("Key"), e.getString("Subval"), e.getString("Def"));
									}
									for (int k = 0; k < jsonArrayValue.length(); k++) {
										JSONObject g = jsonArrayValue.getJSONObject(k);
										syncDBAdapter.insertFields(g.getString("FieldID"), g.getString("Value"), g.getString("Def"));
									}
									for (int l = 0; l < jsonArrayStatus.length(); l++) {
										JSONObject m = jsonArrayStatus.getJSONObject(l);
										syncDBAdapter.insertSubStatus(m.getString("Key"), m.getString("SubVal"));
										Log.i("HomeMenu", "SubStatus " + m.getString("Key") + " - " + m.getString("SubVal"));
									}
									for (int n = 0; n < jsonArrayReject.length(); n++) {
										JSONObject o = jsonArrayReject.getJSONObject(n);
										syncDBAdapter.insertCallRejectStatus(o.getString("Key"), o.getString("SubVal"));
										Log.i("HomeMenu", "CallReject " + o.getString("Key") + " - " + o.getString("SubVal"));
									}
									for (int p = 0; p < jsonArrayResponse.length(); p++) {
										JSONObject q = jsonArrayResponse.getJSONObject(p);
										syncDBAdapter.insertResponseCategory(q.getString("RespCategory"), q.getString("ProductCategory"));
									}
									for (int r = 0; r < jsonArrayMaterial.length(); r++) {
										JSONObject s = jsonArrayMaterial.getJSONObject(r);
										syncDBAdapter.insertMaterialMaster(s.getString("MaterialType"), s.getString("ProductCategory"));
									}
									for (int t = 0; t < jsonArrayStatusClosure.length(); t++) {
										JSONObject u = jsonArrayStatusClosure.getJSONObject(t);
										syncDBAdapter.insertClosureSubStatus(u.getString("Key"), u.getString("SubVal"));
									}
								}
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
								// Reports "false" only after every insert above succeeded; a throw
								// skips it and the saved Flag stays as it was.
								new updateFlag().execute(guid, "false");
							} catch (JSONException e) {
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
								// The toast shows the raw PM reply text, not the sync parse error.
								Toast.makeText(getApplicationContext(), pendinglist, Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
							}
						} else {
							// Same refresh as the "True" branch; with rows in field_table and a
							// call list in the reply, the flag value does not change what gets
							// written.
							Log.i("Home Menu", "prem test");
							try {
								JSONObject json = new JSONObject(results);
								JSONArray jsonArray = json.getJSONArray("SubMaster");
								JSONArray jsonArrayValue = json.getJSONArray("FieldMaster");
								JSONArray jsonArrayStatus = json.getJSONArray("SubStatus");
								JSONArray jsonArrayReject = json.getJSONArray("CallRejected Status");
								JSONArray jsonArrayResponse = json.getJSONArray("ResponseCategory");
								JSONArray jsonArrayMaterial = json.getJSONArray("MaterialTypeMaster");
								JSONArray jsonArrayStatusClosure = json.getJSONArray("ClosureSubStatus");

								if (json.has("SubMaster")) {
									insertQuestions();
									syncDBAdapter.deleteSyncTable();

									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject e = jsonArray.getJSONObject(i);
										syncDBAdapter.insertRecords(e.getString("Key"), e.getString("Subval"), e.getString("Def"));
									}
									for (int k = 0; k < jsonArrayValue.length(); k++) {
										JSONObject g = jsonArrayValue.getJSONObject(k);
										syncDBAdapter.insertFields(g.getString("FieldID"), g.getString("Value"), g.getString("Def"));
									}
									for (int l = 0; l < jsonArrayStatus.length(); l++) {
										JSONObject m = jsonArrayStatus.getJSONObject(l);
										syncDBAdapter.insertSubStatus(m.getString("Key"), m.getString("SubVal"));
										Log.i("HomeMenu", "SubStatus " + m.getString("Key") + " - " + m.getString("SubVal"));
									}
									for (int n = 0; n < jsonArrayReject.length(); n++) {
										JSONObject o = jsonArrayReject.getJSONObject(n);
										syncDBAdapter.insertCallRejectStatus(o.getString("Key"), o.getString("SubVal"));
										Log.i("HomeMenu", "CallReject " + o.getString("Key") + " - " + o.getString("SubVal"));
									}
									for (int p = 0; p < jsonArrayResponse.length(); p++) {
										JSONObject q = jsonArrayResponse.getJSONObject(p);
										syncDBAdapter.insertResponseCategory(q.getString("RespCategory"), q.getString("ProductCategory"));
									}
									for (int r = 0; r < jsonArrayMaterial.length(); r++) {
										JSONObject s = jsonArrayMaterial.getJSONObject(r);
										syncDBAdapter.insertMaterialMaster(s.getString("MaterialType"), s.getString("ProductCategory"));
									}
									for (int t = 0; t < jsonArrayStatusClosure.length(); t++) {
										JSONObject u = jsonArrayStatusClosure.getJSONObject(t);
										syncDBAdapter.insertClosureSubStatus(u.getString("Key"), u.getString("SubVal"));
									}
								}
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
								new updateFlag().execute(guid, "false");
							} catch (JSONException e) {
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
								Toast.makeText(getApplicationContext(), pendinglist, Toast.LENGTH_SHORT).show();
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
							}
						}
					} else {
						// An empty field_table is filled from results regardless of flag.
						Log.i("Home Menu", "else DB Count");
						try {
							System.out.println("Result  =" + results);
							JSONObject json = new JSONObject(results);
							JSONArray jsonArray = json.getJSONArray("SubMaster");
							JSONArray jsonArrayValue = json.getJSONArray("FieldMaster");
							JSONArray jsonArrayStatus = json.getJSONArray("SubStatus");
							JSONArray jsonArrayReject = json.getJSONArray("CallRejected Status");
							JSONArray jsonArrayResponse = json.getJSONArray("ResponseCategory");
							JSONArray jsonArrayMaterial = json.getJSONArray("MaterialTypeMaster");
							JSONArray jsonArrayStatusClosure = json.getJSONArray("ClosureSubStatus");

							if (json.has("SubMaster")) {
								insertQuestions();
								syncDBAdapter.deleteSyncTable();

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject e = jsonArray.getJSONObject(i);
									syncDBAdapter.insertRecords(e.getString("Key"), e.getString("Subval"), e.getString("Def"));
								}
								for (int k = 0; k < jsonArrayValue.length(); k++) {
									JSONObject g = jsonArrayValue.getJSONObject(k);
									syncDBAdapter.insertFields(g.getString("FieldID"), g.getString("Value"), g.getString("Def"));
								}
								for (int l = 0; l < jsonArrayStatus.length(); l++) {
									JSONObject m = jsonArrayStatus.getJSONObject(l);
									syncDBAdapter.insertSubStatus(m.getString("Key"), m.getString("SubVal"));
								}
								for (int n = 0; n < jsonArrayReject.length(); n++) {
									JSONObject o = jsonArrayReject.getJSONObject(n);
									syncDBAdapter.insertCallRejectStatus(o.getString("Key"), o.getString("SubVal"));
									Log.i("HomeMenu", "CallReject " + o.getString("Key") + " - " + o.getString("SubVal"));
								}
								for (int p = 0; p < jsonArrayResponse.length(); p++) {
									JSONObject q = jsonArrayResponse.getJSONObject(p);
									syncDBAdapter.insertResponseCategory(q.getString("RespCategory"), q.getString("ProductCategory"));
									Log.i("HomeMenu", "ResponseCategory " + q.getString("RespCategory") + " -- " + q.getString("ProductCategory"));
								}
								for (int r = 0; r < jsonArrayMaterial.length(); r++) {
									JSONObject s = jsonArrayMaterial.getJSONObject(r);
									syncDBAdapter.insertMaterialMaster(s.getString("MaterialType"), s.getString("ProductCategory"));
								}
								for (int t = 0; t < jsonArrayStatusClosure.length(); t++) {
									JSONObject u = jsonArrayStatusClosure.getJSONObject(t);
									syncDBAdapter.insertClosureSubStatus(u.getString("Key"), u.getString("SubVal"));
								}
							}
							if (globalProgressDialog.isShowing()) {
								globalProgressDialog.dismiss();
							}
							new updateFlag().execute(guid, "false");
						} catch (JSONException e) {
							if (globalProgressDialog.isShowing()) {
								globalProgressDialog.dismiss();
							}
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
							if (globalProgressDialog.isShowing()) {
								globalProgressDialog.dismiss();
							}
						}
					}
					// sqliteDB is the handle opened in onCreate and nothing reopens it, so it
					// stays closed for the rest of this activity's life.
					cursor12.close();
					sqliteDB.close();
					Log.i("Home Menu", "End of Result Post Execution");
				} else if (jsonObject.has("Exception")) {
					String ListValue = jsonObject.getString("Exception");
					// Treats the session as ended: the non-cancelable alert leaves OK as its only
					// way out.
					if (ListValue.equals("Invalid Session")) {
						if (globalProgressDialog.isShowing()) {
							globalProgressDialog.dismiss();
						}
						AlertDialog.Builder alert = new AlertDialog.Builder(HomeMenu.this);
						alert.setMessage(ListValue);
						alert.setCancelable(false);
						alert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Returns to LoginActivity with CLEAR_TOP and "finishingallact"
								// set to "yes"; LogoutProcess reads an extra of the same name from
								// HomeMenu's own launching intent.
								Intent i = new Intent(getApplicationContext(), LoginActivity.class);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.putExtra("finishingallact", "yes");
								startActivity(i);
								stopService(new Intent(HomeMenu.this, SyncService.class));
								stopService(new Intent(HomeMenu.this, AttachmentSendingService.class));
								stopService(new Intent(HomeMenu.this, UpdateEngineerLocation.class));
								finish();
								// finish() does not stop this method, so the GUID is still cleared
								// after it.
								SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(HomeMenu.this);
								Editor editor = preferences.edit();
								editor.putString("GUID", "");
								editor.commit();

							}
						});
						alert.show();
					} else if (ListValue.equals("No Records to Display")) {
						Cursor cursor12 = sqliteDB.rawQuery("Select * from field_table", null);
						if (cursor12.getCount() > 0) {
							// With rows in field_table, master data is refreshed only while flag
							// is "True"; otherwise the dialog just closes.
							if (flag.equals("True")) {
								try {
									JSONObject json = new JSONObject(results);
									JSONArray jsonArray = json.getJSONArray("SubMaster");
									JSONArray jsonArrayValue = json.getJSONArray("FieldMaster");
									JSONArray jsonArrayStatus = json.getJSONArray("SubStatus");
									JSONArray jsonArrayReject = json.getJSONArray("CallRejected Status");
									JSONArray jsonArrayResponse = json.getJSONArray("ResponseCategory");
									JSONArray jsonArrayMaterial = json.getJSONArray("MaterialTypeMaster");
									JSONArray jsonArrayStatusClosure = json.getJSONArray("ClosureSubStatus");

									if (json.has("SubMaster")) {
										insertQuestions();
										syncDBAdapter.deleteSyncTable();

										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject e = jsonArray.getJSONObject(i);
											syncDBAdapter.insertRecords(e.getString("Key"), e.getString("Subval"), e.getString("Def"));
										}
										for (int k = 0; k < jsonArrayValue.length(); k++) {
											JSONObject g = jsonArrayValue.getJSONObject(k);
											syncDBAdapter.insertFields(g.getString("FieldID"), g.getString("Value"), g.getString("Def"));
										}
										for (int l = 0; l < jsonArrayStatus.length(); l++) {
											JSONObject m = jsonArrayStatus.getJSONObject(l);
											syncDBAdapter.insertSubStatus(m.getString("Key"), m.getString("SubVal"));
										}
										for (int n = 0; n < jsonArrayReject.length(); n++) {
											JSONObject o = jsonArrayReject.getJSONObject(n);
											syncDBAdapter.insertCallRejectStatus(o.getString("Key"), o.getString("SubVal"));
											Log.i("HomeMenu", "CallReject " + o.getString("Key") + " - " + o.getString("SubVal"));
										}
										for (int p = 0; p < jsonArrayResponse.length(); p++) {
											JSONObject q = jsonArrayResponse.getJSONObject(p);
											syncDBAdapter.insertResponseCategory(q.getString("RespCategory"), q.getString("ProductCategory"));
											Log.i("HomeMenu", "ResponseCategory " + q.getString("RespCategory") + " -- " + q.getString("ProductCategory"));
										}
										for (int r = 0; r < jsonArrayMaterial.length(); r++) {
											JSONObject s = jsonArrayMaterial.getJSONObject(r);
											syncDBAdapter.insertMaterialMaster(s.getString("MaterialType"), s.getString("ProductCategory"));
										}
										for (int t = 0; t < jsonArrayStatusClosure.length(); t++) {
											JSONObject u = jsonArrayStatusClosure.getJSONObject(t);
											syncDBAdapter.insertClosureSubStatus(u.getString("Key"), u.getString("SubVal"));
										}
									}
									if (globalProgressDialog.isShowing()) {
										globalProgressDialog.dismiss();
									}
									new updateFlag().execute(guid, "false");
								} catch (JSONException e) {
									if (globalProgressDialog.isShowing()) {
										globalProgressDialog.dismiss();
									}
									Toast.makeText(getApplicationContext(), pendinglist, Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
									if (globalProgressDialog.isShowing()) {
										globalProgressDialog.dismiss();
									}
								}
							} else {
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
							}
						} else {
							// An empty field_table is filled whatever flag holds, as in the
							// call-list case.
							try {
								System.out.println("Result  =" + results);
								JSONObject json = new JSONObject(results);
								JSONArray jsonArray = json.getJSONArray("SubMaster");
								JSONArray jsonArrayValue = json.getJSONArray("FieldMaster");
								JSONArray jsonArrayStatus = json.getJSONArray("SubStatus");
								JSONArray jsonArrayReject = json.getJSONArray("CallRejected Status");
								JSONArray jsonArrayResponse = json.getJSONArray("ResponseCategory");
								JSONArray jsonArrayMaterial = json.getJSONArray("MaterialTypeMaster");
								JSONArray jsonArrayStatusClosure = json.getJSONArray("ClosureSubStatus");

								if (json.has("SubMaster")) {
									insertQuestions();
									syncDBAdapter.deleteSyncTable();

									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject e = jsonArray.getJSONObject(i);
										syncDBAdapter.insertRecords(e.getString("Key"), e.getString("Subval"), e.getString("Def"));
									}
									for (int k = 0; k < jsonArrayValue.length(); k++) {
										JSONObject g = jsonArrayValue.getJSONObject(k);
										syncDBAdapter.insertFields(g.getString("FieldID"), g.getString("Value"), g.getString("Def"));
									}
									for (int l = 0; l < jsonArrayStatus.length(); l++) {
										JSONObject m = jsonArrayStatus.getJSONObject(l);
										syncDBAdapter.insertSubStatus(m.getString("Key"), m.getString("SubVal"));
									}
									for (int n = 0; n < jsonArrayReject.length(); n++) {
										JSONObject o = jsonArrayReject.getJSONObject(n);
										syncDBAdapter.insertCallRejectStatus(o.getString("Key"), o.getString("SubVal"));
										Log.i("HomeMenu", "CallReject " + o.getString("Key") + " - " + o.getString("SubVal"));
									}
									for (int p = 0; p < jsonArrayResponse.length(); p++) {
										JSONObject q = jsonArrayResponse.getJSONObject(p);
										syncDBAdapter.insertResponseCategory(q.getString("RespCategory"), q.getString("ProductCategory"));
										Log.i("HomeMenu", "ResponseCategory " + q.getString("RespCategory") + " -- " + q.getString("ProductCategory"));
									}
									for (int r = 0; r < jsonArrayMaterial.length(); r++) {
										JSONObject s = jsonArrayMaterial.getJSONObject(r);
										syncDBAdapter.insertMaterialMaster(s.getString("MaterialType"), s.getString("ProductCategory"));
									}
									for (int t = 0; t < jsonArrayStatusClosure.length(); t++) {
										JSONObject u = jsonArrayStatusClosure.getJSONObject(t);
										syncDBAdapter.insertClosureSubStatus(u.getString("Key"), u.getString("SubVal"));
									}
								}
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
								new updateFlag().execute(guid, "false");
							} catch (JSONException e) {
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
								if (globalProgressDialog.isShowing()) {
									globalProgressDialog.dismiss();
								}
							}
							if (globalProgressDialog.isShowing()) {
								globalProgressDialog.dismiss();
							}
						}
						cursor12.close();
						sqliteDB.close();
					}
				}
			} catch (JSONException e) {
				// A PM reply that is not JSON lands here; the literal "Timeout" gets a retry hint,
				// anything else only closes the dialog.
				if (globalProgressDialog.isShowing()) {
					globalProgressDialog.dismiss();
				}
				e.printStackTrace();
				if (pendinglist.equals("Timeout")) {
					Toast.makeText(HomeMenu.this, "Timeout, Please Retry", Toast.LENGTH_SHORT).show();
				}
			} catch (NullPointerException e) {
				// Reached, for instance, when flag is null and field_table has rows.
				if (globalProgressDialog.isShowing()) {
					globalProgressDialog.dismiss();
				}
				e.printStackTrace();
			} finally {
				// Any other reply, such as another exception text, ends the load as well.
				if (globalProgressDialog.isShowing()) {
					globalProgressDialog.dismiss();
				}
			}
		}
	}

	/**
	 * --------------------------------Update Flag Background Process--------------------------------
	 */
	class updateFlag extends AsyncTask<String, String, String> {

		/**
		 * Wait dialog for the SetFlag call, dismissed on both outcomes of onPostExecute.
		 */
		ProgressDialog progressDialogFlag;

		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialogFlag = new ProgressDialog(HomeMenu.this);
				progressDialogFlag.setMessage("Please Wait...");
				progressDialogFlag.setCancelable(false);
				progressDialogFlag.setIndeterminate(true);
				progressDialogFlag.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sends params[0] as guid and params[1] as Flag; every LoadingProcess call passes "false"
		 * in lower case.
		 */
		@Override
		protected String doInBackground(String... params) {
			String setFlagResults = null;
			try {
				Connection cm = new Connection();
				SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_FLAG);
				request.addProperty("guid", params[0]);
				request.addProperty("Flag", params[1]);
				setFlagResults = cm.checkprogress(request, SOAP_SETFLAG, URL);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Null when the call threw; the parse in onPostExecute then throws and its catch
			// dismisses the dialog.
			return setFlagResults;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				JSONObject json1 = new JSONObject(s);
				// Any reply with a "Result" key counts as accepted, whatever its value. The saved
				// "False" differs from the "True" that LoadingProcess tests, so later starts take
				// the non-True branches.
				if (json1.has("Result")) {
					Editor editor1 = PreferenceManager.getDefaultSharedPreferences(HomeMenu.this).edit();
					editor1.putString("Flag", "False");
					editor1.commit();
					// The field flag is not updated here, so this prints the value read in
					// onCreate.
					System.out.println("updateFlag >>>>" + flag);
				}
				progressDialogFlag.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				progressDialogFlag.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every return to the screen; GPSDialog opens again each time GPS is off and
		// the saved setting is "Yes".
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			showGPSDisabledAlertToUser();
		}
	}

	/**
	 * --------------------------------OnClick Event Listeners--------------------------------
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.clickableLayoutPM:
				Intent PM = new Intent(HomeMenu.this, PendingPM.class);
				// The extra name is the checkpagePendingCalls field set in onCreate.
				PM.putExtra(checkpagePendingCalls, "");
				// pageno is null when the launching intent carried no "pageno" extra, and is
				// forwarded as null.
				PM.putExtra("pageno",pageno);
				startActivity(PM);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.clickableLayoutReports:
				Intent reports = new Intent(HomeMenu.this, DynamicReportListActivity.class);
				reports.putExtra("Call", "QC");
				reports.putExtra("BtnId", "Create QC");
				startActivity(reports);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.clickableLayoutPendingJobs:
			/**
			 * ---------------------------Passing Values to Another
			 * Page---------------------------
			 */
				Intent pendingJobs = new Intent(HomeMenu.this, PendingJobs.class);
				pendingJobs.putExtra("sitesearch", "sitesearch");
				pendingJobs.putExtra(checkpageSiteCall, "");
				pendingJobs.putExtra("pageno", pageno);
				startActivity(pendingJobs);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case R.id.clickableLayoutLogout:
				// Reloads the connection detector, URL and GUID from preferences; unlike onCreate,
				// this replaces URL even when the saved link is empty.
				cd = new ConnectionDetector(getApplicationContext());
				preferences = PreferenceManager.getDefaultSharedPreferences(this);
				URL = preferences.getString("URL_LINK", "");
				guid = preferences.getString("GUID", "");

				AlertDialog.Builder builder = new AlertDialog.Builder(HomeMenu.this);
				builder.setMessage("Do you want to exit?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					// Connectivity is checked at the moment Yes is pressed, not when the dialog
					// opened.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Calling Method For Connection Check
						isInternetPresent = cd.isConnectingToInternet();

						// Calling Method For Start Logout Process
						if (isInternetPresent) {
							new LogoutProcess().execute(guid);

						} else {
							Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server, please check your internet connection",
									Toast.LENGTH_LONG).show();

						}
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();

				break;
			case R.id.clickCalls:
				Intent calls = new Intent(HomeMenu.this, CreateCalls.class);
				calls.putExtra("pageno", pageno);
				startActivity(calls);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			default:
				break;
		}
	}

	/**
	 * --------------------------------Logout Background Process--------------------------------
	 */
	// AsyncTask For Logout Process
	class LogoutProcess extends AsyncTask<String, String, String> {

		ProgressDialog progressDialogs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialogs = new ProgressDialog(HomeMenu.this);
				progressDialogs.setMessage("Please wait...");
				progressDialogs.setCancelable(false);
				progressDialogs.setIndeterminate(true);
				progressDialogs.show();

			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Sends the Logout request for the given guid and returns the reply text, or null when the
		 * call threw.
		 */
		protected String doInBackground(String... arg0) {
			// Background Process Started

			String s = null;
			try {
				/** Calling Webservice Class For Getting/Returning String Value */
				SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_LOGOUT);
				request.addProperty("guid", arg0[0]);

				Connection checkprogress = new Connection();
				s = checkprogress.checkprogress(request, SOAP_ACTION_LOGOUT, URL);

				System.out.println("pendinglist = " + s);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Background Process Finished

			return s;
		}

		protected void onPostExecute(final String s) {

			try {

				// A null s throws NullPointerException here, which the catch below turns into a
				// could-not-connect toast.
				if (s.equals("Timeout")) {

					Toast.makeText(getApplicationContext(), "We couldn't connect to server", Toast.LENGTH_SHORT).show();
					progressDialogs.dismiss();

				} else {
					JSONObject json = new JSONObject(s);
					// Only a reply carrying a "GUID" key counts as a completed logout; any other
					// JSON is shown in a toast and the user stays on this screen.
					if (json.has("GUID")) {

						if (json.getString("GUID") != null) {
							// Blanks eight per-user keys, the session GUID among them, so the next
							// onCreate finds no GUID and leaves guid null.
							Editor editor = PreferenceManager.getDefaultSharedPreferences(HomeMenu.this).edit();
							editor.putString("GUID", "");
							editor.putString("Username", "");
							editor.putString("OffLineLimit", "");
							editor.putString("Type", "");
							editor.putString("GPS", "");
							editor.putString("EngineerCode", "");
							editor.putString("MaterialType_Option", "");
							editor.putString("HoursSpent_Option", "");
							editor.commit();

							// Stopping Services
							stopService(new Intent(HomeMenu.this, UpdateEngineerLocation.class));
							stopService(new Intent(HomeMenu.this, SyncService.class));
							stopService(new Intent(HomeMenu.this, AttachmentSendingService.class));
							// When this screen was launched with "finishingallact" equal to "yes"
							// in any letter case, every activity held in
							// FinishAllActivity.finishActivity is finished as well.
							if (getIntent().getStringExtra("finishingallact") != null) {
								if (getIntent().getStringExtra("finishingallact").toLowerCase().equals("yes")) {
									for (int i = 0; i < FinishAllActivity.finishActivity.size(); i++) {
										FinishAllActivity.finishActivity.elementAt(i).finish();
									}
								}
							}
							// killProcess right after finish ends the app at once, so the wait
							// dialog is not dismissed on this path.
							finish();

							// Killing the app process
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					} else {
						Toast.makeText(getApplicationContext(), " time out = " + s, Toast.LENGTH_LONG).show();
						progressDialogs.dismiss();
					}

				}// Json Else Statement End

			} catch (JSONException e) {
				e.printStackTrace();
				progressDialogs.dismiss();
			} catch (NullPointerException e) {
				e.printStackTrace();
				progressDialogs.dismiss();

				Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				progressDialogs.dismiss();

			}

		}
	}

}// Main Class
