/*
 * Validates the three form fields and the network state, then runs the SOAP Login call off the
 * main thread in LoginProcess. LoginProcess shows a blocking progress dialog, sends user name and
 * password to the typed address through Connection.checkprogress, and parses the reply as JSON. A
 * reply carrying GUID is copied field by field into default shared preferences, with the user name
 * and address, before HomeMenu starts. An Exception reply, a Timeout reply or any failure ends in
 * a toast and leaves the form open.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.obnedor.utcicrm.helper.Connection;
import com.obnedor.utcicrm.helper.ConnectionDetector;
import com.obnedor.utcicrm.helper.Utilities;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * The launcher. Logs the engineer in on the server address typed here, stores the session in
 * the preferences and opens HomeMenu.
 */
public class LoginActivity extends Activity {

	EditText etUserName, etPassword, etUrl;
	Button btnLogin;
	ConnectionDetector cd;

	/**
	 * Operation name for the request object, and the SOAP action passed to
	 * Connection.checkprogress.
	 */
	private static String METHOD_NAME_LOGIN = "Login", SOAP_ACTION_LOGIN = "Synergy.ICRM/Login";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etUrl = (EditText) findViewById(R.id.etUrl);
		btnLogin = (Button) findViewById(R.id.btnLogin);

		// URL_LINK survives logout, so the last server address is offered again.
		etUrl.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("URL_LINK", ""));
		cd = new ConnectionDetector(getApplicationContext());

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName = etUserName.getText().toString().trim();
				// The password is not trimmed, so surrounding spaces are sent as part of it, and a
				// password of only spaces passes the empty check below.
				String password = etPassword.getText().toString();
				String url = etUrl.getText().toString().trim();
				if (userName.equals("") || password.equals("") || url.equals("")) {
					Toast.makeText(getApplicationContext(), "Please Enter User Name, Password and Server Address",
							Toast.LENGTH_SHORT).show();
				} else if (!cd.isConnectingToInternet()) {
					Toast.makeText(getApplicationContext(), "Please Check Your Network Connection", Toast.LENGTH_LONG).show();
				} else {
					// Parameter order matters: doInBackground reads user name, password and
					// address as indexes 0, 1 and 2.
					new LoginProcess().execute(userName, password, url);
				}
			}
		});
	}

	/**
	 * ----------------------------------Login Background Process----------------------------------
	 */
	class LoginProcess extends AsyncTask<String, String, String> {

		ProgressDialog progressDialog;
		/**
		 * Kept from doInBackground for onPostExecute to store; the password is not kept.
		 */
		String userName, url;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			try {
				progressDialog = new ProgressDialog(LoginActivity.this);
				progressDialog.setMessage("Please wait...");
				progressDialog.setCancelable(false);
				progressDialog.setIndeterminate(true);
				progressDialog.show();
			} catch (WindowManager.BadTokenException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			userName = params[0];
			url = params[2];
			String s = null;
			try {
				SoapObject request = new SoapObject(Utilities.NAMESPACE, METHOD_NAME_LOGIN);
				request.addProperty("UserName", params[0]);
				request.addProperty("Password", params[1]);
				// Any exception, including one while building the request, leaves s null.
				s = new Connection().checkprogress(request, SOAP_ACTION_LOGIN, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String s) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			try {
				// s is null when the server could not be reached; the catch below tells the user.
				if (s.equals("Timeout")) {
					Toast.makeText(getApplicationContext(), "Timeout, Please Retry", Toast.LENGTH_SHORT).show();
				} else {
					JSONObject json = new JSONObject(s);
					// Every getString below throws if its key is absent, which jumps to the catch;
					// because commit comes last, nothing is saved in that case.
					if (json.has("GUID")) {
						Editor editor = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit();
						editor.putString("GUID", json.getString("GUID"));
						editor.putString("Username", userName);
						editor.putString("EngineerCode", json.getString("EngineerCode"));
						editor.putString("Rights", json.getString("Rights"));
						editor.putString("GPS", json.getString("GPS"));
						editor.putString("OffLineLimit", json.getString("OffLineLimit"));
						editor.putString("Flag", json.getString("Flag"));
						editor.putString("URL_LINK", url);
						// commit writes synchronously, so HomeMenu, started next, reads the new
						// session.
						editor.commit();

						// HomeMenu's logout reads "finishingallact" to finish the list screens.
						Intent home = new Intent(LoginActivity.this, HomeMenu.class);
						// Null when this activity was started without that extra.
						home.putExtra("finishingallact", getIntent().getStringExtra("finishingallact"));
						startActivity(home);
						finish();
					} else if (json.has("Exception")) {
						Toast.makeText(getApplicationContext(), json.getString("Exception"), Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "Sorry, we couldn't connect to server", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
