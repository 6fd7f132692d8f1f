/*
 * Collects a comment for each mandatory question stored in the local quetionnaire_answers table
 * and then queues a "PMCallClose" save job through SyncDBAdapter, but only when the docket has a
 * row in attached_files. When the launching intent carries "ans_values", no question list is built
 * and submit saves that string directly. Otherwise FetchDatabaseRecords loads the mandatory
 * questions in the background, and createUI builds one label and EditText per question. On submit
 * each comment is validated and written back by SRNO, and updateToServer joins all rows into one
 * string. The Capture button and onActivityResult record image attachments, which the submit check
 * depends on.
 */
package com.obnedor.utcicrm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obnedor.utcicrm.adapter.SyncDBAdapter;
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

public class OfflineQuestionnairePhase2 extends Activity {

	/**
	 * Table that createUI fills with question rows and comment rows, two table rows per question.
	 */
	TableLayout mainTable;
	TableRow tbRow;
	TextView tvSrnumber, tvQuestions;
	EditText etComments;
	Typeface font_face_bold,font_face_normal;
	/**
	 * Column names shared by the fetch query and the concatenation query, so a column rename has
	 * to change both.
	 */
	private static final String COLUMN_SRNO            = "SRNO";
	private static final String COLUMN_QUESTION_CODE   = "QUESTION_CODE";
	private static final String COLUMN_QUESTION        = "QUESTION";
	String TAG = "Offline2";
	/**
	 * pageno, atmID and docketNumber come from intent extras in onCreate; docketNumber is the key
	 * that links attachments to this call.
	 */
	String pageno,atmID,docketNumber,visitDateTime,isCameraImage;

	String guid, uname,traceUsing,question_type;
	LocationManager locationManager;
	Button Capture,submitButton;
	DatabaseHelper dbHeplper;
	SQLiteDatabase readdata;
	/**
	 * Uri of the image being captured or picked; it is saved in the instance state because a
	 * camera result delivers no data of its own.
	 */
	Uri mCapturedImageURI;
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	final static int CAMERA_REQUEST = 1888;
	final static int SELECT_PICTURE = 1;

	SyncDBAdapter syncDBAdapter;
	/**
	 * A null answer_values selects the build-and-validate path in the submit listener. latis and
	 * longis stay empty until a last known location is found.
	 */
	String uniqueId,answer_values=null,latis ="",longis ="",networkStatus;
	
	ConnectionDetector cd;
	boolean isInternetPresent ;
	String capturedImageFilePath;
	
	private static final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 124;

	/**
	 * srNo, questionCodes and Questions are filled together from each cursor row, so index i in
	 * all three describes the same question.
	 */
	ArrayList<String> srNo = new ArrayList<String>();
	ArrayList<String> questionCodes 	= new ArrayList<String>();
	ArrayList<String> Questions  = new ArrayList<String>();
	/**
	 * View lists filled by createUI in the same order as srNo; the submit loop pairs
	 * listSrNo.get(i) with listComments.get(i).
	 */
	List<TextView> listQuestions 	= new ArrayList<TextView>();
	List<TextView> listSrNo 	= new ArrayList<TextView>();
	List<EditText> listComments 	= new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.questionnaire_phase_2);
		// Registers this screen in the shared FinishAllActivity list.
		FinishAllActivity.finishActivity.add(this);
		mainTable = (TableLayout) findViewById(R.id.mainTable2);

		font_face_bold = Typeface.createFromAsset(getAssets(),
				"fonts/Trebuchet MS Bold.ttf");
		font_face_normal = Typeface.createFromAsset(getAssets(),
				"fonts/Trebuchet MS.ttf");

		// Starts every question and view list empty, so rows come only from this creation's fetch.
		srNo.clear();
		Questions.clear();
		questionCodes.clear();

		listComments.clear();
		listQuestions.clear();
		listSrNo.clear();

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		guid 		= settings.getString("GUID","");
		uname		= settings.getString("Username", "");

		syncDBAdapter = new SyncDBAdapter(OfflineQuestionnairePhase2.this);

		// The adapter stays open for the whole screen and is closed in onDestroy.
		syncDBAdapter.open();
		dbHeplper = new DatabaseHelper(getApplicationContext(), DatabaseHelper.DATABASE_NAME,null, DatabaseHelper.DATABASE_VERSION);
		readdata = dbHeplper.getReadableDatabase();
		// readdata ends up holding the writable handle, which the comment UPDATE and the
		// attached_files INSERT OR REPLACE both need.
		readdata = dbHeplper.getWritableDatabase();
		
		// Runtime permission requests exist only from Android M onward; older versions grant
		// permissions at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			MultiplePermissions();
		}
		
		// Assigned before the GPS check and kept in a field, because onResume and both submit
		// paths read it again.
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //check whether GPS tracker is enabled
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            //if GPS tracker is not enabled show an alert dialog interface to the user
            showGPSDisabledAlertToUser();
        }
		
		cd = new ConnectionDetector(getApplicationContext());
		// Keeps the keyboard hidden when the screen opens, even though the screen contains
		// EditTexts.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 

		// Extras from the launching screen; visitDateTime and question_type are passed unchanged
		// into the saved job.
		pageno = getIntent().getStringExtra("pageno");
		atmID = getIntent().getStringExtra("atmID");
		docketNumber= getIntent().getStringExtra("DocketNo");
		visitDateTime= getIntent().getStringExtra("visitDateTime");
		question_type= getIntent().getStringExtra("questionType");
		Log.i(TAG, "Visit Date "+visitDateTime);
		Capture  = (Button) findViewById(R.id.btnCapture);

		answer_values = getIntent().getStringExtra("ans_values");
		// With no precomputed answers the questions must be loaded and shown; with answers present
		// no table is built and submit skips validation.
		if(answer_values == null) {
			
			Log.e(TAG, "Answer has no values "+answer_values);
			FetchDatabaseRecords fetchDr = new FetchDatabaseRecords();
	        fetchDr.execute();

		} else {
			Log.e(TAG, "Answer has values "+answer_values);
		}

		submitButton = (Button) findViewById(R.id.ButtonSaveQuestions2);
		submitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Validation runs in order: empty text, then the character whitelist, then the
				// keyword list. The first failing question shows an alert and stops the loop.
				// Comments of earlier questions in that loop have already been written to the
				// database.
				if(answer_values == null) {

					for(int i=0; i<listSrNo.size(); i++)
					{

						if(listComments.get(i).getText().toString().trim().equals(""))
						{

							showAlert("Please Enter Comments for the Question: "+listSrNo.get(i).getText().toString().trim().replace(".", ""));
							return;
						}
						else
						{
							// The whitelist allows letters, digits, space and . ? _ + @ $ * ! : ;
							// # , ~ ( ) /, so "Can't" (apostrophe) or "re-check" (hyphen) is
							// rejected.
							if(!(listComments.get(i).getText().toString().trim().matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*")))
							{
								showAlert("Comments has Special Character for the Question: "+listSrNo.get(i).getText().toString().trim().replace(".", ""));
								return;
							}
							else
							{
								if(listComments.get(i).getText().toString().trim().matches("[a-zA-Z0-9.?_+.@$*!:;#,~?()/ ]*"))
								{
									// contains() is case-sensitive, so only the lower-case words
									// listed here are caught; for example, "please select" is
									// rejected by this check.
									if((listComments.get(i).getText().toString().trim().contains("delete")) || (listComments.get(i).getText().toString().trim().contains("select")) ||(listComments.get(i).getText().toString().trim().contains("truncate")) ||(listComments.get(i).getText().toString().trim().contains("having")) || (listComments.get(i).getText().toString().trim().contains("http")) || (listComments.get(i).getText().toString().trim().contains("www")) )
									{
										showAlert("Comments has Special Character for the Question: "+listSrNo.get(i).getText().toString().trim().replace(".", ""));
										return;
									}
								}
								ContentValues cValues = new ContentValues();
								cValues.put("COMMENTS",listComments.get(i).getText().toString().trim());
								// The SRNO in the WHERE clause is the label text with its dots
								// removed, so a label "3." updates the row with SRNO=3.
								readdata.update("quetionnaire_answers", cValues, "SRNO="
										+ listSrNo.get(i).getText().toString().trim().replace(".", ""), null);
							}
						}
					}
					// Runs only after every question has passed validation and been updated, so
					// the concatenated answers include all of the new comments.
					updateToServer();
				} else {

					// Prefers the last GPS fix and falls back to the network provider. If neither
					// has a fix, latis and longis keep their earlier values (empty at first) and
					// traceUsing stays null.
					Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if(location != null){
						traceUsing="GPS";
						latis = Double.toString(location.getLatitude());
						longis = Double.toString(location.getLongitude());
					} else {

						Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if(locationNetwork != null) {
							traceUsing="NetWork";
							latis = Double.toString(locationNetwork.getLatitude());
							longis = Double.toString(locationNetwork.getLongitude());
						}
					}

					// The network state is sampled at the moment of submit and stored with the job
					// as "Online" or "Offline".
					isInternetPresent = cd.isConnectingToInternet();
					if (isInternetPresent) {
						networkStatus = "Online";
					} else {
						networkStatus = "Offline";
					}
					try {

						// A job is saved only if attached_files has a row for this docket, which
						// onActivityResult creates after an image is recorded.
						Cursor cur = readdata.rawQuery("Select * from attached_files Where TICKET_NUMBER=?", new String[]{String.valueOf(docketNumber)});
							cur.moveToFirst();
							if(cur.getCount() > 0) {

								// Disabling the button stops a second tap from inserting a
								// duplicate job while the dialog is up.
								submitButton.setEnabled(false);
								syncDBAdapter.insertSaveJobs(uname,guid,"PMCallClose", 0, docketNumber,
										atmID, question_type, networkStatus, visitDateTime,
										answer_values,latis, longis,traceUsing, "",
										"", "", "","", "", "",
										"", "", "","","", "","",
										"", "");

								AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
								dlgAlert.setMessage("Saved Successfully");
								dlgAlert.setCancelable(false);
								dlgAlert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {
										// The upload service is started and the screen closed only
										// when the user presses OK.
										startService(new Intent(OfflineQuestionnairePhase2.this, AttachmentSendingService.class));
										finish();
									}
								});
								dlgAlert.show();
								cur.close();
								// Runs right after show() returns, because the dialog does not
								// block, so answers are deleted before the user presses OK.
								syncDBAdapter.deleteAllAnswers();
							} else {
								// With no attachment nothing is saved and the button stays
								// enabled, so the user can attach an image and submit again.
								cur.close();

								AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
								dlgAlert.setMessage("No Attachment(s) against this call.");
								dlgAlert.setCancelable(false);
								dlgAlert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface arg0, int arg1) {

									}
								});
								dlgAlert.show();
							}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		
		Capture.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The choice dialog leads to startCapture or startGallery; the result comes back
				// through onActivityResult with CAMERA_REQUEST or SELECT_PICTURE.
				final CharSequence[] items = {"Capture", "Gallery"};
				AlertDialog.Builder builder = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
				builder.setTitle("Upload Options");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (items[item] == "Capture") {
							// The Uri is kept in a field because the result callback gets no data
							// for a capture.
							mCapturedImageURI = startCapture(OfflineQuestionnairePhase2.this);
						} else if (items[item] == "Gallery") {
							startGallery(OfflineQuestionnairePhase2.this);
						}
					}
				});
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				
			}
		});
	}

	/**
	 * Starts the camera, which writes into a new MediaStore row; returns that row's Uri.
	 */
	static Uri startCapture(Activity a) {
		// Creating the row before launch gives the camera an output location through EXTRA_OUTPUT.
		// The same Uri is later resolved to a file path in getCapturedImagePath.
		ContentValues values = new ContentValues();
		values.put(Media.TITLE, "temp.jpg");
		Uri uri = a.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		a.startActivityForResult(intent, CAMERA_REQUEST);
		return uri;
	}

	/**
	 * The chooser lets the user pick an image from any app; the picked Uri comes back in the
	 * result intent's data.
	 */
	static void startGallery(Activity a) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		a.startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
	}

	/**
	 * Builds one string from every row of quetionnaire_answers, not only the mandatory rows.
	 * Fields are joined with "|" and rows with "^". Location, network state and the attachment
	 * check then work as on the other submit path.
	 */
	private void updateToServer() {
		try {
			String strSQL;
			String str;
			String answers = "";
			try
			{
				strSQL = "SELECT " + COLUMN_SRNO
						+ "," + COLUMN_QUESTION_CODE  + "," + "ANSWERS" + "," + "COMMENTS" + " from " + "quetionnaire_answers";
				Log.e("QUESTIONNAIRE2", "QUERY -- " + strSQL);

				Cursor localCursor = readdata.rawQuery(strSQL, null);
				Log.e(TAG, "fetchData Count : " + localCursor.getCount());
				localCursor.moveToFirst();

				while (localCursor.isAfterLast() == false)
				{

					// String concatenation turns a null column value into the text "null" in the
					// joined answer.
					str = localCursor.getString(localCursor.getColumnIndex("SRNO"))+"|"+localCursor.getString(localCursor.getColumnIndex("QUESTION_CODE"))+"|"+localCursor.getString(localCursor.getColumnIndex("ANSWERS"))+"|"+localCursor.getString(localCursor.getColumnIndex("COMMENTS"));
					// With rows (1, Q01, Yes, ok) and (2, Q02, No, fine) the result is
					// "1|Q01|Yes|ok^2|Q02|No|fine^"; the trailing "^" is removed later.
					answers += str+"^";
					localCursor.moveToNext();
				}
				localCursor.close();
				Log.e(TAG, "Update server concatAnswers "+answers);
			} catch (Exception ex) {
				ex.printStackTrace();
				// If the read fails, no job is queued and no dialog is shown.
				return;
			}

			isInternetPresent = cd.isConnectingToInternet();
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if(location != null){
				traceUsing="GPS";
				latis = Double.toString(location.getLatitude());
				longis = Double.toString(location.getLongitude());
			} else {

				Location locationNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(locationNetwork != null) {
					traceUsing="NetWork";
					latis = Double.toString(locationNetwork.getLatitude());
					longis = Double.toString(locationNetwork.getLongitude());
				}
			}

			if (isInternetPresent) {
				networkStatus = "Online";
			} else {
				networkStatus = "Offline";
			}

			// Removes the trailing "^". An empty table leaves answers as "", so substring(0, -1)
			// throws and the outer catch ends the method without saving. This local hides the
			// field of the same name, so the field stays null.
			String answer_values = answers.substring(0, (answers.length() - 1));
			Log.e(TAG, "Update server ans_values "+answer_values);
			try {
				Cursor cur = readdata.rawQuery("Select * from attached_files Where TICKET_NUMBER=?", new String[]{String.valueOf(docketNumber)});
				cur.moveToFirst();
				if(cur.getCount() > 0) {

					submitButton.setEnabled(false);
					// Same call as in the submit listener, with the freshly joined answers in
					// place of an intent-supplied value.
					syncDBAdapter.insertSaveJobs(uname,guid,"PMCallClose", 0, docketNumber,
							atmID, question_type, networkStatus, visitDateTime,
							answer_values,latis, longis,traceUsing, "",
							"", "", "","", "", "",
							"", "", "","","", "","",
							"", "");

					AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
					dlgAlert.setMessage("Saved Successfully");
					dlgAlert.setCancelable(false);
					dlgAlert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							 startService(new Intent(OfflineQuestionnairePhase2.this, AttachmentSendingService.class));
							 finish();
						}
					});
					dlgAlert.show();
					cur.close();
					// As on the other path, this runs before the user presses OK on the dialog.
					syncDBAdapter.deleteAllAnswers();
				} else {
					cur.close();

					AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
					dlgAlert.setMessage("No Attachment(s) against this call.");
					dlgAlert.setCancelable(false);
					dlgAlert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							
						}
					});
					dlgAlert.show();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/**
	 * onPreExecute shows a progress dialog on the UI thread, doInBackground fills the three
	 * question lists, and onPostExecute dismisses the dialog and calls createUI. createUI
	 * therefore runs only after the lists are complete.
	 */
	public class FetchDatabaseRecords extends AsyncTask<String, String, String>{
	ProgressDialog mProgressDialog;
		@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// A BadTokenException from show() is caught, so a screen without a valid window
				// does not crash here.
				try {
					mProgressDialog = new ProgressDialog(OfflineQuestionnairePhase2.this);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage("Data Fetching...");
					mProgressDialog.show();
				} catch (WindowManager.BadTokenException e) {
					e.printStackTrace();
				} catch(Exception ex) {
					ex.printStackTrace();
				}
		}

		@Override
		protected String doInBackground(String... args) {

			String strSQL;
			try
			{
				// Only questions marked MANDATORY_ANSWER='Yes' get a comment row. Non-mandatory
				// rows are still included by updateToServer.
				strSQL = "SELECT " + COLUMN_SRNO
						+"," + COLUMN_QUESTION_CODE  + "," + COLUMN_QUESTION  + " from " + "quetionnaire_answers WHERE MANDATORY_ANSWER='Yes'";

				Cursor localCursor = readdata.rawQuery(strSQL, null);
				localCursor.moveToFirst();

				// An empty cursor starts after its last row, so no questions are added and
				// createUI builds an empty table.
				while (localCursor.isAfterLast() == false)
				{
					srNo.add(localCursor.getString(localCursor.getColumnIndex(COLUMN_SRNO)));
					questionCodes.add(localCursor.getString(localCursor.getColumnIndex(COLUMN_QUESTION_CODE)));
					Questions.add(localCursor.getString(localCursor.getColumnIndex(COLUMN_QUESTION)));
					localCursor.moveToNext();
				}
				localCursor.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// The result is unused; onPostExecute reads the lists filled here.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			mProgressDialog.dismiss();
			createUI();
		}
	}


	/**
	 * Builds the same rows for each screen-size bucket. LARGE and XLARGE use 18sp text and a
	 * 360-pixel question width; NORMAL uses 14sp and 320. Other sizes add no rows, so listSrNo
	 * stays empty and submit goes straight to updateToServer.
	 */
	public void createUI() {
		final int screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
		{
			for(int i=0;i<srNo.size();i++)
			{
				tbRow = new TableRow(getApplicationContext());
				tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				tvSrnumber = new TextView(getApplicationContext());
				// Views are added in srNo order, keeping listSrNo, listQuestions and listComments
				// aligned with the data lists.
				listSrNo.add(tvSrnumber);
				tvSrnumber.setText(srNo.get(i).trim()+".");
				tvSrnumber.setTextColor(Color.parseColor("#343434"));
				tvSrnumber.setTypeface(font_face_normal);
				tvSrnumber.setTextSize(18);
				tbRow.addView(tvSrnumber);

				tvQuestions = new TextView(getApplicationContext());
				listQuestions.add(tvQuestions);
				tvQuestions.setText(Questions.get(i));
				tvQuestions.setTypeface(font_face_normal);
				tvQuestions.setTextSize(18);
				tvQuestions.setTextColor(Color.parseColor("#343434"));
				tvQuestions.setWidth(360);
				tbRow.addView(tvQuestions);
				mainTable.addView(tbRow);

				tbRow = new TableRow(getApplicationContext());
				tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				TextView tv1 = new TextView(getApplicationContext());
				tv1.setText("  ");
				tbRow.addView(tv1);

				// The blank first cell moves the comment field under the question column; the
				// bottom padding of 35 separates it from the next question.
				tbRow = new TableRow(getApplicationContext());
				tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				tbRow.setPadding(0, 3, 0, 35);
				TextView tv2 = new TextView(getApplicationContext());
				tv2.setText("  ");
				tbRow.addView(tv2);

				etComments = new EditText(getApplicationContext());
				// The EditText at index i is read and validated by the submit loop for question i.
				listComments.add(etComments);
				etComments.setTypeface(font_face_normal);
				etComments.setTextAppearance(OfflineQuestionnairePhase2.this, R.style.editTextStyle);
				etComments.setTextColor(Color.parseColor("#343434"));
				etComments.setTextSize(18);
				etComments.setHint("Comments");
				tbRow.addView(etComments);
				mainTable.addView(tbRow);
			}

		}
		break;
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
		{
			for(int i=0;i<srNo.size();i++)
			{
				tbRow = new TableRow(getApplicationContext());
				tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				tvSrnumber = new TextView(getApplicationContext());
				listSrNo.add(tvSrnumber);
				tvSrnumber.setText(srNo.get(i).trim()+".");
				tvSrnumber.setTextColor(Color.parseColor("#343434"));
				tvSrnumber.setTypeface(font_face_normal);
				tvSrnumber.setTextSize(14);
				tbRow.addView(tvSrnumber);

				tvQuestions = new TextView(getApplicationContext());
				listQuestions.add(tvQuestions);
				tvQuestions.setText(Questions.get(i));
				tvQuestions.setTypeface(font_face_normal);
				tvQuestions.setTextSize(14);
				tvQuestions.setTextColor(Color.parseColor("#343434"));
				tvQuestions.setWidth(320);
				tbRow.addView(tvQuestions);
				mainTable.addView(tbRow);

				tbRow = new TableRow(getApplicationContext());
				tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				TextView tv1 = new TextView(getApplicationContext());
				tv1.setText("  ");
				tbRow.addView(tv1);

				tbRow = new TableRow(getApplicationContext());
				tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				tbRow.setPadding(0, 3, 0, 35);
				TextView tv2 = new TextView(getApplicationContext());
				tv2.setText("  ");
				tbRow.addView(tv2);

				etComments = new EditText(getApplicationContext());
				listComments.add(etComments);
				etComments.setTypeface(font_face_normal);
				etComments.setTextColor(Color.parseColor("#343434"));
				etComments.setTextSize(14);
				etComments.setTextAppearance(OfflineQuestionnairePhase2.this, R.style.editTextStyle);
				etComments.setHint("Comments");
				tbRow.addView(etComments);
				mainTable.addView(tbRow);
			}
		}
		break;
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
		{
			for(int i=0;i<srNo.size();i++)
			{
				tbRow = new TableRow(getApplicationContext());
				tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

				tvSrnumber = new TextView(getApplicationContext());
				listSrNo.add(tvSrnumber);
				tvSrnumber.setText(srNo.get(i).trim()+".");
				tvSrnumber.setTextColor(Color.parseColor("#343434"));
				tvSrnumber.setTypeface(font_face_normal);
				tvSrnumber.setTextSize(18);
				tbRow.addView(tvSrnumber);

				tvQuestions = new TextView(getApplicationContext());
				listQuestions.add(tvQuestions);
				tvQuestions.setText(Questions.get(i));
				tvQuestions.setTypeface(font_face_normal);
				tvQuestions.setTextSize(18);
				tvQuestions.setTextColor(Color.parseColor("#343434"));
				tvQuestions.setWidth(360);
				tbRow.addView(tvQuestions);
				mainTable.addView(tbRow);

				tbRow = new TableRow(getApplicationContext());
				tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				TextView tv1 = new TextView(getApplicationContext());
				tv1.setText("  ");
				tbRow.addView(tv1);

				tbRow = new TableRow(getApplicationContext());
				tbRow.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				tbRow.setPadding(0, 3, 0, 35);
				TextView tv2 = new TextView(getApplicationContext());
				tv2.setText("  ");
				tbRow.addView(tv2);

				etComments = new EditText(getApplicationContext());
				listComments.add(etComments);
				etComments.setTypeface(font_face_normal);
				etComments.setTextColor(Color.parseColor("#343434"));
				etComments.setTextAppearance(OfflineQuestionnairePhase2.this, R.style.editTextStyle);
				etComments.setTextSize(18);
				etComments.setHint("Comments");
				tbRow.addView(etComments);
				mainTable.addView(tbRow);
			}
		}
		break;

		default:
			break;
		}
	}

	/**
	 * Non-cancelable dialog with a single OK button. show() returns at once, so callers return
	 * right after calling it.
	 */
	private void showAlert(String Msg){
		AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
		dlgAlert.setMessage(Msg);
		dlgAlert.setCancelable(false);
		dlgAlert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			}
		});
		dlgAlert.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Clearing the path first means a cancelled or unknown result records no attachment.
		capturedImageFilePath = null; // a cancelled result records nothing
		if(requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK){
			// Resolves the Uri that startCapture created and that was kept in the field or
			// restored from the saved state.
			capturedImageFilePath = getCapturedImagePath(mCapturedImageURI);
			isCameraImage = "Yes";
		} else if (requestCode == SELECT_PICTURE && resultCode == Activity.RESULT_OK ) {
			// A gallery pick carries its Uri in data. The Uri is also stored in the field so it
			// survives a recreation of the screen.
			Uri imageUri = data.getData();
			mCapturedImageURI = imageUri;
			capturedImageFilePath = getPickedImagePath(mCapturedImageURI);
			isCameraImage = "No";
		}


		// Only a resolved file path creates an attachment record; getPickedImagePath returns null
		// when its lookups fail.
		if(capturedImageFilePath != null) {
			SharedPreferences settings;
			settings = PreferenceManager.getDefaultSharedPreferences(this);

			// Combines Utilities.getGMTDate() and the stored "GMT" value through
			// Utilities.addMinutesToDate, then adds the stored "DATE" value in milliseconds. A
			// missing preference counts as 0.
			Date newDate = new Date(Utilities.addMinutesToDate(
                    settings.getLong("GMT", 0),
                    Utilities.getGMTDate()).getTime() + settings.getLong("DATE",0));

			// The pattern gives the full month name, day, year and a 12-hour time with seconds and
			// AM/PM.
			CharSequence dateString = DateFormat.format("MMMM d, yyyy hh:mm:ss a", newDate.getTime());

			syncDBAdapter.insertFileAttachments(docketNumber,capturedImageFilePath,dateString.toString(),"",isCameraImage, atmID);
			// INSERT OR REPLACE marks the docket as attached. This is the row that both submit
			// paths look for by TICKET_NUMBER.
			readdata.execSQL("INSERT OR REPLACE INTO attached_files" + "(TICKET_NUMBER,IS_ATTACHED)"
					+ "VALUES(?," + "'" + "Yes"+ "')", new Object[]{String.valueOf(docketNumber)});

			Cursor cs = readdata.rawQuery("Select * from attached_files", null);
			cs.close();
			AlertDialog.Builder builder = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
			builder.setCancelable(false);
			builder.setTitle("Saved Successfully");
			builder.setMessage("Do you want to upload another Image?");

			// The upload service starts as soon as the attachment is stored, before the user
			// answers the dialog.
			startService(new Intent(OfflineQuestionnairePhase2.this,AttachmentSendingService.class));
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Offers the same choice as the Capture button, so several images can be
					// attached in a row. Each result comes back into this method.
					final CharSequence[] items = {"Capture", "Gallery"};
					AlertDialog.Builder builder = new AlertDialog.Builder(OfflineQuestionnairePhase2.this);
					builder.setTitle("Upload Options");
					builder.setItems(items, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							if (items[item] == "Capture") {
								ContentValues values = new ContentValues();
								values.put(Media.TITLE, "temp.jpg");
								mCapturedImageURI = OfflineQuestionnairePhase2.this.getContentResolver()
										.insert(Media.EXTERNAL_CONTENT_URI, values);
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
								startActivityForResult(intent, CAMERA_REQUEST);
							} else if (items[item] == "Gallery") {
								Intent intent = new Intent();
								intent.setType("image/*");
								intent.setAction(Intent.ACTION_GET_CONTENT);
								startActivityForResult(Intent.createChooser(intent, "Select Picture"), SELECT_PICTURE);
							}
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.show();
				}
			}).setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	public String getCapturedImagePath(Uri contentUri) {
		return getCapturedImagePath(this, contentUri);
	}

	/**
	 * Reads the DATA column for the Uri. If the cursor or the value is null, it falls back to the
	 * Uri's own path.
	 */
	static String getCapturedImagePath(Activity a, Uri contentUri) {
		String filePath = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = a.managedQuery(contentUri, proj, null, null, null);
		if (cursor != null) {
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
		}
		if (filePath == null)
		{
			filePath = contentUri.getPath();
		}
		return filePath;
	}

	public String getPickedImagePath(Uri contentUri) {
		return getPickedImagePath(this, contentUri);
	}

	/**
	 * Reads the first column of the picked Uri's first row and keeps the text after the last ":",
	 * so "image:42" becomes "42". It then looks up that _ID among external images and reads DATA.
	 * Any exception leaves the result null.
	 */
	static String getPickedImagePath(Context c, Uri contentUri) {
		String filePath = null;
		Log.i("Offline2", "FileAttached from Gallery "+ contentUri);

		try {
			Cursor cursor = c.getContentResolver().query(contentUri, null, null, null, null);

			if (cursor == null) {
				// Without a cursor, the Uri path itself is used as the file path.
				filePath = contentUri.getPath();
			} else {
				cursor.moveToFirst();
				String document_id = cursor.getString(0);
				document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
				cursor.close();

				cursor = c.getContentResolver().query(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						null, MediaStore.Images.Media._ID + " = ? ", new String[]{document_id}, null);
				// No matching image row leaves filePath null, and onActivityResult then records
				// nothing.
				if (cursor.moveToFirst()) filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the capture Uri if the screen is recreated while the camera is in front, since the
		// camera result carries no Uri.
		if (mCapturedImageURI != null) { outState.putString("cameraImageUri", mCapturedImageURI.toString()); }
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the Uri before onActivityResult needs it to resolve the captured file.
		if (savedInstanceState.containsKey("cameraImageUri")) { mCapturedImageURI = Uri.parse(savedInstanceState.getString("cameraImageUri")); }
	}
	
	/**
	 * The check runs again on every return to the screen, so coming back from GPSDialog with GPS
	 * still off opens the prompt again.
	 */
	protected void onResume() {
		super.onResume();
		//check whether GPS tracker is enabled
        if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
            //if GPS tracker is not enabled show an alert dialog interface to the user
            showGPSDisabledAlertToUser();
        }
	}

    /**
     * Opens the GPS prompt screen.
     */
    private void showGPSDisabledAlertToUser(){
        // NEW_TASK lets the prompt activity start in its own task.
        Intent intent = new Intent(this, GPSDialog.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

	/**
	 * Collects the missing location, camera and storage permissions and requests them all in one
	 * call. The answer arrives in onRequestPermissionsResult with
	 * REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS.
	 */
	private void MultiplePermissions() {
		List<String> permissionsNeeded = new ArrayList<String>();

		final List<String> permissionsList = new ArrayList<String>();
		if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
			permissionsNeeded.add("GPS");

		if (!addPermission(permissionsList, Manifest.permission.CAMERA))
			permissionsNeeded.add("Camera");

		if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			permissionsNeeded.add("Write External Storage");

		if (permissionsList.size() > 0) {
			if (permissionsNeeded.size() > 0) {
				// Need Rationale
				String message = "You need to grant access to " + permissionsNeeded.get(0);
				for (int i = 1; i < permissionsNeeded.size(); i++) {
					message = message + ", " + permissionsNeeded.get(i);
				}
				
			}
			requestPermissions(permissionsList.toArray(new String[permissionsList.size()]),
					REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
			return;
		}
	}
	
	/**
	 * Adds the permission when it is not granted. It returns false only when the permission is
	 * missing and no rationale should be shown; a granted permission returns true.
	 */
	private boolean addPermission(List<String> permissionsList, String permission) {
		if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			permissionsList.add(permission);
			// Check for Rationale Option
			if ( ! shouldShowRequestPermissionRationale(permission))
				return false;
		}
		return true;
	}
	
	/**
	 * Cancel has no listener, so it only closes the dialog.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
		new AlertDialog.Builder(OfflineQuestionnairePhase2.this)
		.setMessage(message)
		.setPositiveButton("OK", okListener)
		.setNegativeButton("Cancel", null)
		.create()
		.show();
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
		{
			// Every permission starts as granted so that ones left out of the request, because
			// they were already granted, do not count as denied.
			Map<String, Integer> perms = new HashMap<String, Integer>();
			// Initial
			perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
			perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

			// Fill with results
			for (int i = 0; i < permissions.length; i++)
				perms.put(permissions[i], grantResults[i]);
			// Check all required permissions
			if    (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& perms.get(Manifest.permission.CAMERA)  == PackageManager.PERMISSION_GRANTED
					&& perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE)  == PackageManager.PERMISSION_GRANTED) {
				// All Permissions Granted
				
			} else {
				// Permission Denied
				Toast.makeText(OfflineQuestionnairePhase2.this,"Some Permission is Denied", Toast.LENGTH_SHORT)
				.show();
				// Any one denial closes the screen after the toast.
				finish();
			}
		}
		break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the screen can only be closed through the OK button after a
		// successful save.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Toast.makeText(OfflineQuestionnairePhase2.this,"Please complete the process",Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Answers are cleared when the screen is closed, not when it is recreated (for example
		// while the camera app is in front), so the recreated screen still has its questions.
		if (isFinishing()) syncDBAdapter.deleteAllAnswers();
		// After these closes the readdata handle can no longer be used; the delete above runs
		// first for that reason.
		syncDBAdapter.close();
		dbHeplper.close();
	}
}
