/*
 * Shows one call's details as field and value rows fetched from the SOAP service. onCreate wires
 * the row clicks and starts LoadingProcess with the stored URL, the session GUID and the
 * "ticketNo" extra. The task builds its request through request(), so a subclass changes only what
 * is asked. onPostExecute fills rows, which the click listener later reads by position. An expired
 * session sends the user to login, and other server messages replace the list with text.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obnedor.utcicrm.adapter.JobDetailsAdapter;
import com.obnedor.utcicrm.helper.Connection;
import com.obnedor.utcicrm.helper.Utilities;

import org.json.JSONArray;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The fields of one call from the server (GetCallDetails). A link row opens its URL, a docket row
 * opens the details of that call.
 */
public class JobDetails extends Activity {

    ListView listView;
    TextView nodisplay;
    ProgressDialog progressDialog;
    /**
     * Shared by the click listener and onPostExecute; positions line up because the adapter is
     * given this same list.
     */
    ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_details);
        listView = (ListView) findViewById(R.id.detailslistview);
        nodisplay = (TextView) findViewById(R.id.norecord);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String value = rows.get(position).get("value");
                // checked in the adapter's order: links "url^label" first, then "ticket^DocketNo"
                if (value.contains("http://") || value.contains("https://")) {
                    // Only the part before the first ^ is opened; for example, the value "X^Map"
                    // opens X, and a value without a ^ is used whole.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(value.split("\\^")[0])));
                } else if (value.contains("^DocketNo")) {
                    Intent intent = new Intent(JobDetails.this, JobDetails.class);
                    // The new screen is another JobDetails, so docket links can be followed from
                    // call to call, each one adding to the back stack.
                    intent.putExtra("ticketNo", value.split("\\^")[0]);
                    startActivity(intent);
                }
            }
        });
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The arguments are URL, GUID and ticket number, read back in doInBackground as str[0],
        // str[1] and str[2].
        new LoadingProcess().execute(preferences.getString("URL_LINK", ""),
                preferences.getString("GUID", ""), getIntent().getStringExtra("ticketNo"));
    }

    /** The request this screen sends; PreviousJobHistory asks for the earlier calls instead. */
    SoapObject request(String guid, String ticketNo) {
        // addProperty returns the same SoapObject, which lets the properties be chained.
        return new SoapObject(Utilities.NAMESPACE, "GetCallDetails")
                .addProperty("guid", guid).addProperty("TicketNo", ticketNo);
    }

    class LoadingProcess extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(JobDetails.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... str) {
            try {
                // Calling request() lets a subclass swap the method and properties, and
                // request.getName() keeps the SOAP action in step; here the action is NAMESPACE +
                // "GetCallDetails".
                SoapObject request = request(str[1], str[2]);
                return new Connection().checkprogress(request,
                        Utilities.NAMESPACE + request.getName(), str[0]);
            } catch (Exception ex) {
                ex.printStackTrace();
                // null is passed to onPostExecute, where parsing it ends in the catch block.
                return null;
            }
        }

        @Override
        protected void onPostExecute(String xml) {
            progressDialog.dismiss();
            try {
                JSONObject json = new JSONObject(xml);
                // An Exception key means there is no data: either the session has expired or there
                // is a message to show instead of the list.
                if (json.has("Exception")) {
                    String exception = json.getString("Exception");
                    if (exception.equals("Invalid Session")) {
                        // the list screens' steps: login, services stopped, GUID cleared
                        AlertDialog.Builder builder = new AlertDialog.Builder(JobDetails.this);
                        builder.setMessage(exception);
                        builder.setCancelable(false);
                        builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.putExtra("finishingallact", "yes");
                                startActivity(intent);
                                // All three background services are stopped so none keeps running
                                // after the logout.
                                stopService(new Intent(JobDetails.this, SyncService.class));
                                stopService(new Intent(JobDetails.this, AttachmentSendingService.class));
                                stopService(new Intent(JobDetails.this, UpdateEngineerLocation.class));
                                finish();
                                // The GUID is cleared last, and commit() writes it at once.
                                PreferenceManager.getDefaultSharedPreferences(JobDetails.this).edit()
                                        .putString("GUID", "").commit();
                            }
                        });
                        builder.show();
                    } else {
                        // e.g. "No Records to Display"
                        nodisplay.setText(exception);
                        nodisplay.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // the reply's one list: CallDetails or PreviousCalls
                JSONArray list = json.getJSONArray(json.keys().next());
                for (int i = 0; i < list.length(); i++) {
                    HashMap<String, String> row = new HashMap<String, String>();
                    row.put("field", list.getJSONObject(i).getString("Field"));
                    row.put("value", list.getJSONObject(i).getString("Value"));
                    rows.add(row);
                }
                // Rows are only appended, never cleared; each screen instance loads once, from
                // onCreate.
                listView.setAdapter(new JobDetailsAdapter(JobDetails.this, rows));
            } catch (Exception ex) {
                // Any failure, such as a reply that isn't JSON or a row missing Field or Value,
                // only prints the trace; no adapter is set in that case.
                ex.printStackTrace();
            }
        }
    }
}
