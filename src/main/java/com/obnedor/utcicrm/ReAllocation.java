/*
 * Lets a user reassign a service ticket to another engineer. onCreate checks for a saved session
 * and starts FetchAllocationDetailsProcess when online. The task calls the SOAP method
 * FetchAllocationDet off the main thread, caches the returned engineers in the local table
 * allocationdetails, then reads them back into four parallel lists behind the engineer spinner.
 * Picking an engineer shows their last login and open call count and records their id. Save checks
 * the selection and description, then writes an "Allocation" record through
 * SyncDBAdapter.insertSaveJobs, stamped with the device time plus a stored offset. The lists,
 * strengineerid, workno, guid and uname are written by onCreate, the task or the spinner listener
 * and read by the button handlers.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.utcicrm.adapter.SyncDBAdapter;
import com.obnedor.utcicrm.helper.Connection;
import com.obnedor.utcicrm.helper.ConnectionDetector;
import com.obnedor.utcicrm.helper.DatabaseHelper;
import com.obnedor.utcicrm.helper.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

public class ReAllocation extends Activity {

    LinearLayout LinearLayout05;
    TextView lastlogin;
    TextView openjobs;
    TextView alLastengineername;
    EditText allocdesc;
    String workno, guid, docketno;
    String lastengineer, strengineer;
    Spinner spengineer;
    Button btnSave, btnCancel, btnNavigateBack;
    /**
     * Set in onCreate before the task starts; URL is only replaced when the URL_LINK preference is
     * non-empty, otherwise it keeps its previous value, which starts as null.
     */
    private static String NAMESPACE = null;
    private static String URL = null;
    public static String FETCH_ALLOCATION_DETAILS_METHOD = "FetchAllocationDet";
    /**
     * The action is the prefix joined to the method name, giving
     * "Synergy.ICRM/FetchAllocationDet".
     */
    public static String FETCH_ALLOCATION_DETAILS_SOAP_ACTION = "Synergy.ICRM/" + FETCH_ALLOCATION_DETAILS_METHOD;
    /**
     * These four lists run in parallel: index i in each describes the same engineer, and index 0
     * is a placeholder row, so a spinner position can index all of them directly.
     */
    ArrayList<String> listTechName = new ArrayList<String>();
    ArrayList<String> listLastLogDate = new ArrayList<String>();
    ArrayList<String> listOpenCalls = new ArrayList<String>();
    ArrayList<String> listTechID = new ArrayList<String>();
    SQLiteDatabase readdata;
    DatabaseHelper dbHeplper;
    SyncDBAdapter syncDBAdapter;
    Utilities utilities;
    EditText etDocketNo;
    ConnectionDetector cd;
    String uname, csTime;
    ConnectionDetector connectionDetector;
    Boolean isInternetPresent = false;
    String latis, longis, pageno;
    LocationManager locationManager;
    String networkStatus;
    /**
     * Offset in milliseconds read from the DATE preference on each save and added to the device
     * clock; 0 when the key is absent.
     */
    long gotDateMills;
    String traceUsing;
    static final int DATE_DIALOG_ID = 1;
    /**
     * Filled only by the spinner listener from listTechID, so it stays null until a selection
     * event has fired.
     */
    String strengineerid;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_allocation);
        //Calling widgets on xml
        allocdesc = (EditText) findViewById(R.id.commentclose_pm);
        lastlogin = (TextView) findViewById(R.id.altxtlastlogintext);
        openjobs = (TextView) findViewById(R.id.altxtopenjobtext);
        alLastengineername = (TextView) findViewById(R.id.alLastengineername);
        LinearLayout05 = (LinearLayout) findViewById(R.id.LinearLayout05);
        spengineer = (Spinner) findViewById(R.id.spallEngineer);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnNavigateBack = (Button) findViewById(R.id.btn_navigate_back);
        etDocketNo = (EditText) findViewById(R.id.etDocketNo);

        //get docket No
        docketno = getIntent().getStringExtra("ticketNo");
        etDocketNo.setText(docketno);

        //Initializing Database file and calling methods
        dbHeplper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
        readdata = dbHeplper.getReadableDatabase();
        // This replaces the readable handle, so readdata ends up as the writable database, which
        // the task needs for its DELETE statement as well as its query.
        readdata = dbHeplper.getWritableDatabase();
        syncDBAdapter = new SyncDBAdapter(this);
        // The adapter is opened once here and serves both the technician cache inserts and the
        // saved allocation record.
        syncDBAdapter.open();

        //assign Namespace
        utilities = new Utilities();
        NAMESPACE = utilities.getNameSpace();
        //get urlLink and guid from shared preferences
        SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(this);
        // The empty default stands for a missing key, so only a stored value replaces URL or sets
        // guid.
        String urlLinkValue = sharepref.getString("URL_LINK", "");
        if (!urlLinkValue.equalsIgnoreCase("")) {
            URL = urlLinkValue;
        }
        String guidValue = sharepref.getString("GUID", "");
        if (!guidValue.equalsIgnoreCase("")) {
            guid = guidValue;
        }
        // uname is passed to the service as its "All" property.
        uname = sharepref.getString("Username", "");
        // Without a session the login screen is started and this screen closes before any fetch.
        if(guidValue.equals("")) {
            Toast.makeText(getApplicationContext(), "Your Session was logged out. Pls Login.", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(ReAllocation.this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }

        Bundle extras = getIntent().getExtras();
        cd = new ConnectionDetector(getApplicationContext());

        //get Docket No for Engineer
        workno = etDocketNo.getText().toString().trim();

        // When offline no fetch runs, so the spinner gets no adapter; getSelectedItem then returns
        // null on Save, and the NullPointerException handler shows a retry toast.
        if (cd.isConnectingToInternet()) {
            System.out.println("FetchAllocationDetailsProcess");
            // The order guid, uname, workno must match params[0], params[1] and params[2] in
            // doInBackground.
            new FetchAllocationDetailsProcess().execute(guid, uname, workno);
        } else {
            System.out.println("offline");
            Toast.makeText(getApplicationContext(), "Please check your internet connection", Toast.LENGTH_LONG).show();
        }

        //get last engineer name from intent
        alLastengineername.setText(getIntent().getStringExtra("engineer"));
        // A missing extra becomes empty text in the TextView, so both a null and a blank engineer
        // hide LinearLayout05.
        lastengineer = alLastengineername.getText().toString().trim();

        if (lastengineer.equals("")) {
            System.out.println("Engineer null" + lastengineer);
            LinearLayout05.setVisibility(View.GONE);
        } else {
            System.out.println("Engineer not null" + lastengineer);
            LinearLayout05.setVisibility(View.VISIBLE);
        }

        /**
         * On selecting Engineer spinner item
         * */
        spengineer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // position indexes the parallel lists; position 0 is the placeholder, which shows "-"
            // twice and sets an empty engineer id.
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                lastlogin.setText(listLastLogDate.get(position));
                openjobs.setText(listOpenCalls.get(position));

                //get engineer id
                strengineerid = listTechID.get(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancel reports RESULT_OK with an empty intent, as a successful save does; the
                // back button sets no result, so the caller gets the Android default
                // RESULT_CANCELED.
                Intent result = new Intent();
                setResult(RESULT_OK, result);
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        btnNavigateBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try{
                    //user system date and time
                    Date date = new Date();
                    SharedPreferences sharepref = PreferenceManager.getDefaultSharedPreferences(ReAllocation.this);
                    gotDateMills = sharepref.getLong("DATE", 0);
                    System.out.println("Shared Long Values " + Long.toString(gotDateMills));
                    // The stored offset shifts the device time, so 10:00 with a DATE value of
                    // 300000 becomes 10:05 before formatting as day/month/year and 24-hour time.
                    Date csDate = new Date(date.getTime() + gotDateMills);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.ENGLISH);
                    String strdate = sdf.format(csDate.getTime());
                    csTime = strdate.toString();
                    Log.i("CloseCalls", "csTime1 = " + csTime);

                    //get Edit text value and Spinner selected item
                    String reallocationdescription = allocdesc.getText().toString().trim();
                    // Choosing the placeholder maps to an empty engineer name, which the first
                    // check below rejects.
                    if (!spengineer.getSelectedItem().equals("--Select--")) {
                        strengineer = spengineer.getSelectedItem().toString();
                    } else {
                        strengineer = "";
                    }
                    //Check Internet connection
                    isInternetPresent = cd.isConnectingToInternet();
                    if (isInternetPresent) {
                        networkStatus = "Online";
                    } else {
                        networkStatus = "Offline";
                    }
                    // The checks run in order: engineer chosen, description non-empty, then
                    // allowed characters and blocked words. Only the first failing check shows its
                    // dialog, and nothing is saved unless all of them pass.
                    if (strengineer.equals("")) {
                        //Alert Dialog for Select Engineer
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(ReAllocation.this);
                        builder1.setMessage("Please Select a Engineer");
                        builder1.setCancelable(false);

                        builder1.setNeutralButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert12 = builder1.create();
                        alert12.show();

                    } else if (reallocationdescription.equals("")) {
                        //Alert Dialog for Enter Description
                        AlertDialog.Builder builder1 = new AlertDialog.Builder(ReAllocation.this);
                        builder1.setMessage("Please Enter Description");
                        builder1.setCancelable(false);

                        builder1.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        AlertDialog alert12 = builder1.create();
                        alert12.show();

                    } else if (reallocationdescription.matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*") && !reallocationdescription.contains("delete") && !reallocationdescription.contains("select") && !reallocationdescription.contains("truncate") && !reallocationdescription.contains("having") && !reallocationdescription.contains("http") && !reallocationdescription.contains("www")) {
                        //Save function to database
                        syncDBAdapter.insertSaveJobs(uname,guid, "Allocation",  0,
                                workno, "Call Allocated", reallocationdescription, csTime, strengineerid,
                                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "");

                        System.out.println("Event fire jordan " + workno + "," + strengineer + "," + reallocationdescription + "," + strengineerid );

                        //Alert Dialog Alert Message to close
                        AlertDialog.Builder builder = new AlertDialog.Builder(ReAllocation.this);
                        builder.setMessage("Saved Successfully");
                        builder.setCancelable(false);

                        builder.setNeutralButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // RESULT_OK is returned only once the user dismisses the
                                        // success dialog, which then closes the screen.
                                        Intent callSaveSuccessBtn = new Intent();
                                        setResult(RESULT_OK, callSaveSuccessBtn);
                                        finish();

                                    }
                                });

                        AlertDialog alert1 = builder.create();
                        alert1.show();
                    } else {
                        //Alert Dialog for special character re-enter description

                        AlertDialog.Builder builder = new AlertDialog.Builder(ReAllocation.this);
                        builder.setMessage("Description has Special Character");
                        builder.setCancelable(false);
                        builder.setNeutralButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Focus goes back to the description so the user can edit
                                        // the rejected text.
                                        allocdesc.requestFocus();
                                    }
                                });
                        AlertDialog alert12 = builder.create();
                        alert12.show();
                    }
                }catch (NullPointerException e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Exception Please try again",Toast.LENGTH_SHORT).show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs the SOAP request on a background thread and, back on the main thread, rebuilds the
     * local engineer cache and the spinner from the JSON reply.
     */
    public class FetchAllocationDetailsProcess extends AsyncTask<String, String, String> {

        /**
         * Shown in onPreExecute and dismissed in the finally block of onPostExecute, so it closes
         * on every reply path, including a null reply.
         */
        ProgressDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            try{
                //Progress dialog
                mProgressDialog = new ProgressDialog(ReAllocation.this);
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setMessage("Fetching Technicians...");
                mProgressDialog.show();
            }catch (WindowManager.BadTokenException e){
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                //Setting request parameters.
                SoapObject request = new SoapObject(NAMESPACE, FETCH_ALLOCATION_DETAILS_METHOD);

                // The property names are the service's parameter names and are filled from the
                // three execute arguments in order.
                request.addProperty("Guid", params[0]);
                request.addProperty("All", params[1]);
                request.addProperty("Callticketno", params[2]);


                //Getting response
                return new Connection().checkprogress(request, FETCH_ALLOCATION_DETAILS_SOAP_ACTION, URL);

            } catch (TimeoutException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // null is returned after any exception, and onPostExecute then only dismisses the
            // progress dialog, leaving the spinner unchanged and showing no message.
            return null;
        }

        @Override
        protected void onPostExecute(String jsonResponse) {
            try {
                if (jsonResponse != null) {
                    try {
                        System.out.println("jobj if result "+jsonResponse);
                        JSONObject jobj = new JSONObject(jsonResponse);
                        System.out.println("jobj if "+jobj);
                        // An EngineerDetail key means success and an Exception key means a
                        // server-side error; a reply with neither does nothing beyond closing the
                        // progress dialog.
                        if (jobj.has("EngineerDetail")) {
                            System.out.println("First if ");
                            JSONArray jarray = jobj.getJSONArray("EngineerDetail");
                            // The table is cleared first so the cache holds only this reply. If
                            // any element lacks one of the four keys, getString throws mid-loop,
                            // leaving the rows inserted so far and no new spinner adapter.
                            readdata.execSQL("DELETE FROM allocationdetails");
                            for (int i = 0; i < jarray.length(); i++) {
                                JSONObject child = jarray.getJSONObject(i);
                                String strTechname = child.getString("EngineerName");
                                String strOpencalls = child.getString("CallCount");
                                String strEngineerID = child.getString("EngineerID");
                                String Lastlogin = child.getString("LastLoginDate");

                                syncDBAdapter.insertTechnicianMaster(strTechname, strOpencalls, strEngineerID, Lastlogin);

                            }
                            // The lists are rebuilt from the table rather than from jarray, in the
                            // order SQLite returns the rows, since the query has no ORDER BY.
                            Cursor cursor = readdata.rawQuery("Select * from allocationdetails", null);
                            cursor.moveToFirst();
                            listTechName.clear();
                            listLastLogDate.clear();
                            listOpenCalls.clear();
                            listTechID.clear();

                            // The placeholder goes in first so spinner position 0 is "--Select--"
                            // and the real engineers start at 1.
                            listTechName.add("--Select--");
                            listLastLogDate.add("-");
                            listOpenCalls.add("-");
                            listTechID.add("");

                            // An empty table skips the loop, leaving only the placeholder row in
                            // each list.
                            while (!cursor.isAfterLast()) {

                                String lname = cursor.getString(cursor.getColumnIndex("ENGNAME"));
                                String logdate = cursor.getString(cursor.getColumnIndex("LASTLOGIN"));
                                String callcount = cursor.getString(cursor.getColumnIndex("CALLCOUNT"));
                                String EngId  = cursor.getString(cursor.getColumnIndex("ENGID"));

                                System.out.println("onpost tech id "+EngId);

                                listTechName.add(lname);
                                listLastLogDate.add(logdate);
                                listOpenCalls.add(callcount);
                                listTechID.add(EngId);

                                cursor.moveToNext();
                            }

                            cursor.close();

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(ReAllocation.this,
                                    android.R.layout.simple_spinner_item,
                                    listTechName);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // Once the adapter is set, the spinner shows position 0, the
                            // placeholder, and the listener fills the labels with "-".
                            spengineer.setAdapter(adapter);

                        }else if (jobj.has("Exception")) {
                            String exception = jobj.getString("Exception");
                            // Only the exact text "Invalid Session" leads to the logout path; any
                            // other exception text gets a generic dialog with an empty handler.
                            if (exception.equals("Invalid Session")) {

                                AlertDialog.Builder myDialog = new AlertDialog.Builder(ReAllocation.this);
                                myDialog.setMessage(exception);
                                myDialog.setCancelable(false);

                                myDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                        // The login screen is started with FLAG_ACTIVITY_CLEAR_TOP
                                        // and the "finishingallact" extra set to "yes", and this
                                        // screen is finished.
                                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        i.putExtra("finishingallact", "yes");
                                        startActivity(i);
                                        finish();

                                        // Reset session guid
                                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ReAllocation.this);
                                        SharedPreferences.Editor ed = sp.edit();
                                        // Clearing GUID makes the next onCreate of this screen
                                        // send the user straight to login.
                                        ed.putString("GUID", "");
                                        ed.commit();


                                    }
                                });
                                myDialog.show();

                            } else {
                                AlertDialog.Builder myDialog = new AlertDialog.Builder(ReAllocation.this);
                                myDialog.setMessage("Else condition Exception");
                                myDialog.setCancelable(false);

                                myDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                });
                                myDialog.show();
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that is not valid JSON lands here, and only the literal
                        // "Timeout" produces a toast; other bad replies are just logged.
                        if (jsonResponse.equals("Timeout")) {
                            Toast.makeText(getApplicationContext(), "Couldn't connect to Server, Please try again", Toast.LENGTH_SHORT).show();
                        }
                        e.printStackTrace();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

            }finally {
                // Runs after every outcome, so the non-cancelable progress dialog never stays on
                // screen.
                mProgressDialog.dismiss();
            }
        }
    }

}
