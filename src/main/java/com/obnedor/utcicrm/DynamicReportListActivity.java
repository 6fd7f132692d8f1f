/*
 * Fetches the list of available reports from the SOAP service and shows their titles. onCreate
 * checks connectivity and starts ReportListProcess with the "Call" extra. The task blocks the
 * screen with a progress dialog and calls GetReportList in the background with the stored session
 * GUID and URL. On return it fills the list, sends the user back to login for an expired session,
 * or shows the server's message.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.utcicrm.adapter.DynamicReportListAdapeter;
import com.obnedor.utcicrm.helper.Connection;
import com.obnedor.utcicrm.helper.ConnectionDetector;
import com.obnedor.utcicrm.helper.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the titles of the server's reports for the "Call" extra.
 */
public class DynamicReportListActivity extends Activity {

    /**
     * Used both as the request's method name and, appended to the namespace, as the SOAP action.
     */
    static final String METHOD_NAME = "GetReportList";
    ListView lvReports;
    TextView tvNoRecords;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_report_list);
        lvReports = (ListView) findViewById(R.id.lvReports);
        tvNoRecords = (TextView) findViewById(R.id.tvNoRecords);
        // Offline, only a toast is shown; the task never runs, so the list stays empty and nothing
        // retries.
        if (new ConnectionDetector(getApplicationContext()).isConnectingToInternet()) {
            new ReportListProcess().execute(getIntent().getStringExtra("Call"));
        } else {
            Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The input is the "Call" value; the result is the raw reply text, or null when the call
     * threw.
     */
    class ReportListProcess extends AsyncTask<String, String, String> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(DynamicReportListActivity.this);
            progressDialog.setMessage("Please wait...");
            // The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(DynamicReportListActivity.this);
            SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME);
            // When the preferences hold no GUID or URL, the empty default is sent.
            request.addProperty("guid", preferences.getString("GUID", ""));
            request.addProperty("Call", params[0]);
            try {
                return new Connection().checkprogress(request, Utilities.NAMESPACE + METHOD_NAME,
                        preferences.getString("URL_LINK", ""));
            } catch (Exception e) {
                e.printStackTrace();
                // null tells onPostExecute that the call itself failed, as opposed to returning a
                // server message.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            if (result == null) {
                Toast.makeText(DynamicReportListActivity.this, "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonobj = new JSONObject(result);
                // The reply carries either a Reports array or an Exception message, and Reports is
                // checked first.
                if (jsonobj.has("Reports")) {
                    JSONArray reports = jsonobj.getJSONArray("Reports");
                    ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
                    for (int i = 0; i < reports.length(); i++) {
                        HashMap<String, String> row = new HashMap<String, String>();
                        // Only each report's Title is kept, under the key list_reports_title.
                        row.put("list_reports_title", reports.getJSONObject(i).getString("Title"));
                        list.add(row);
                    }
                    lvReports.setAdapter(new DynamicReportListAdapeter(DynamicReportListActivity.this, list));
                } else if (jsonobj.getString("Exception").equals("Invalid Session")) {
                    new AlertDialog.Builder(DynamicReportListActivity.this).setMessage("Invalid Session").setCancelable(false)
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                                    // FLAG_ACTIVITY_CLEAR_TOP returns to an existing LoginActivity
                                    // in the task and removes the activities above it.
                                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    i.putExtra("finishingallact", "yes");
                                    startActivity(i);
                                    finish();
                                    // commit() writes the emptied GUID synchronously, so a later
                                    // request does not reuse the expired session.
                                    PreferenceManager.getDefaultSharedPreferences(DynamicReportListActivity.this)
                                            .edit().putString("GUID", "").commit();
                                }
                            }).show();
                } else {
                    // "No Records to Display" and any other server message
                    tvNoRecords.setText(jsonobj.getString("Exception"));
                    tvNoRecords.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not JSON lands here; only the literal "Timeout" gets a message,
                // and any other text is just logged.
                if (result.equals("Timeout")) {
                    Toast.makeText(DynamicReportListActivity.this, "Timeout, Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
