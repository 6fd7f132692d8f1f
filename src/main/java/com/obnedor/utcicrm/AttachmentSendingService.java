/*
 * Uploads locally queued ticket images and signatures to a SOAP endpoint, one item per service
 * start or per answered call. uploadImage reads connection settings from the default shared
 * preferences and picks one row from the first non-empty table. It encodes that row's image into
 * an instance field and hands a small String array to an UploadingProcess task. When it builds the
 * request, the task reads that field, the GUID, the URL and the signer name from the outer
 * instance, so they must be set before execute and stay unchanged until the call returns.
 * onPostExecute deletes rows according to the server's answer, clears the per-item fields and,
 * when the server answered, calls uploadImage again; that is how the queue drains.
 */
package com.obnedor.utcicrm;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obnedor.utcicrm.adapter.PendingDBAapter;
import com.obnedor.utcicrm.helper.DatabaseHelper;
import com.obnedor.utcicrm.helper.FileCompressing;
import com.obnedor.utcicrm.helper.Utilities;
import com.obnedor.utcicrm.helper.WebServiceConnection;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;

/**
 * Background service that drains three local queues (file_attachments,
 * fileattachment_for_questionnaire, sign_attachments) by sending one item per SOAP call, then
 * starting the next call from onPostExecute after each answered call, until nothing is sent.
 */
public class AttachmentSendingService extends Service {


	PendingDBAapter pDB;
	private static String METHOD_NAME = "UploadImage";
	/**
	 * Set in onCreate from Utilities. It is static, so every instance of the service shares the
	 * last value written.
	 */
	private static String NAMESPACE;
	/**
	 * Static and filled from the URL_LINK preference on each uploadImage run. It stays null until
	 * a non-empty preference is read, and keeps its previous value when the preference is empty.
	 */
	private static String URL;
	private static String SOAP_ACTION = "Synergy.ICRM/UploadImage";

	private static String METHOD_NAME_QUESTIONNAIRE_ATTACHMENT = "UploadImageQuestionnaires";
	private static String SOAP_ACTION_QUESTIONNAIRE_ATTACHMENT = "Synergy.ICRM/UploadImageQuestionnaires";

	private static String ACK_METHOD_NAME = "Acknowledgement";
	private static String ACK_SOAP_ACTION = "Synergy.ICRM/Acknowledgement";



	private static final String TAG = "AttachmentService";

	/**
	 * JPEG bytes of the current attachment, written by uploadImage and sent by doInBackground as
	 * ImageBuffer. It is never cleared after a call, only overwritten by the next item.
	 */
	byte[] base64Array;
	DatabaseHelper dbHelper;
	SQLiteDatabase readdata;
	SharedPreferences preferences;
	String guid;
	String ticketNumber;
	String questionCode;
	String imageName;
	String imagePath;
	String isCameraImage;
	String User;
	String atmID;
	String strFileName;

	/**
	 * PNG bytes of the current signature. It stays null when the file could not be read, and the
	 * Acknowledgement request then goes out with that null buffer.
	 */
	byte[] signArray;
	Bitmap signBitmap;
	Bitmap mutableImage;
	Utilities utilities;

	String signLocation;
	/**
	 * Kept after uploadImage returns so that onPostExecute can delete the signature file from
	 * storage once the server has handled it.
	 */
	File fileLocation = null;
	/**
	 * Read directly by doInBackground for PersonName, not taken from the task arguments, and left
	 * out of both field resets.
	 */
	String signPerson; 

	String comments;
	FileCompressing imageCompression;
	LocalBroadcastManager broadcaster;
	public static final String SERVICE_RESULT = "AttachmentSendingService.REQUEST_PROCESSED";

	// Last uploaded file_attachments SRNO, used to avoid uploading the same row twice
	String chkDubId="test",imgID;
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcaster = LocalBroadcastManager.getInstance(this);
		// One helper per service instance; each step opens its own readable or writable database
		// from it.
		dbHelper=new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION);
		pDB=new PendingDBAapter(this);
		utilities = new Utilities();
		NAMESPACE= utilities.getNameSpace();
		imageCompression=new FileCompressing(this);

	}  

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Each start begins at most one upload; further items are chained from onPostExecute. This
		// runs on the main thread, as Service callbacks do, so the bitmap work in uploadImage runs
		// there too.
		uploadImage();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Uploads one pending item: a file attachment first, otherwise a questionnaire
	 * attachment, otherwise a signature.
	 */
	private void uploadImage() {

		// Only a hint to the runtime before large bitmaps are decoded; it does not guarantee that
		// memory is freed.
		System.gc();
		try {
			if (isNetworkAvailable()) {
				// Clears the previous item's values before any table is read, so nothing from the
				// last sent item carries into the next request.
				ticketNumber=null;
				questionCode=null;
				imageName=null;
				imagePath=null;
				comments=null;
				isCameraImage=null;
				atmID=null;
				signArray=null;
				strFileName=null;
				signLocation=null;
				fileLocation = null;

				preferences = PreferenceManager.getDefaultSharedPreferences(this);
				// Each preference replaces the stored value only when it is non-empty, so an empty
				// GUID, URL_LINK or Username keeps what an earlier run set, which is null on the
				// first run.
				String tempGuid=preferences.getString("GUID","");
				if(!tempGuid.equalsIgnoreCase(""))
				{
					guid=tempGuid;
				}
				String tempURL=preferences.getString("URL_LINK","");
				if(!tempURL.equalsIgnoreCase(""))
				{
					URL=tempURL;
				}

				String tempUser=preferences.getString("Username","");
				if(!tempUser.equalsIgnoreCase(""))
				{
					User=tempUser;
				}



				readdata=dbHelper.getReadableDatabase();



				// Descending SRNO with moveToFirst picks the newest plain attachment; older ones
				// follow on later chained calls.
				Cursor cursor=readdata.rawQuery("Select * from file_attachments ORDER BY SRNO DESC", null);
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

					ticketNumber =cursor.getString(cursor.getColumnIndex("TICKET_NO"));
					imagePath =cursor.getString(cursor.getColumnIndex("IMAGE_PATH"));
					imageName =cursor.getString(cursor.getColumnIndex("IMAGE_NAME"));
					comments =cursor.getString(cursor.getColumnIndex("COMMENTS"));
					isCameraImage =cursor.getString(cursor.getColumnIndex("IS_CAMERA_IMAGE"));
					atmID =cursor.getString(cursor.getColumnIndex("ATM_ID"));
					imgID =cursor.getString(cursor.getColumnIndex("SRNO"));
					// A null IMAGE_PATH starts no task and deletes nothing, so the chain stops and
					// the same row is picked again on the next start.
					if(imagePath!=null){
						// A null IS_CAMERA_IMAGE throws here and lands in the outer catch, so
						// nothing is sent and the row stays.
						if (isCameraImage.equals("Yes")) {
							// Camera images pass the user and ATM id to compressImage; other
							// images pass empty strings for both.
							mutableImage=imageCompression.compressImage(imagePath, User, atmID);
							File file = new File(imagePath);
							// The long is cast to int before the division, so 250000 bytes gives
							// 244. The value is only logged.
							int file_size = (int) file.length() / 1024;
							System.out.println("File Path : " + file.getPath()
									+ ", File size : " + file_size + " KB");

							if(mutableImage!=null){
								Log.i(TAG, "width="+mutableImage.getWidth()+"Height="+mutableImage.getHeight());
								ByteArrayOutputStream stream=new ByteArrayOutputStream();
								mutableImage.compress(Bitmap.CompressFormat.JPEG, 80, stream);
								base64Array=stream.toByteArray();
								try {
									stream.close();
									// Layout read by doInBackground: kind tag, ticket, image name,
									// comments.
									String data[]=new String[4];
									data[0]="Attachment";
									data[1]=ticketNumber;
									data[2]=imageName;
									data[3] = comments;

									Log.i(TAG, "imgID = "+imgID);

									// Skips execute when this SRNO was already handed to a task,
									// for example when the service is started again while the
									// first call is still running. onPostExecute resets chkDubId
									// after an unanswered call so the row can be tried again.
									if(!chkDubId.equals(imgID))
									{
										chkDubId =imgID;
										new UploadingProcess().execute(data);
									}
								} catch (FileNotFoundException e1) {
									// A failure while closing the stream or starting the task
									// drops every row with this IMAGE_NAME. No task is started, so
									// the chain stops until the next start.
									SQLiteDatabase db2=dbHelper.getWritableDatabase();
									db2.delete("file_attachments", "IMAGE_NAME=?",new String[]{imageName});
									db2.close();
									e1.printStackTrace();
								}catch (IOException e) {
									SQLiteDatabase db2=dbHelper.getWritableDatabase();
									db2.delete("file_attachments", "IMAGE_NAME=?",new String[]{imageName});
									db2.close();
									e.printStackTrace();
									mutableImage.recycle();
								} catch (Exception e) {
									SQLiteDatabase db2=dbHelper.getWritableDatabase();
									db2.delete("file_attachments", "IMAGE_NAME=?",new String[]{imageName});
									db2.close();
									e.printStackTrace();
								}
							} else {
								// A missing or unreadable image can never be sent; it is dropped as in the catches.
								SQLiteDatabase db2=dbHelper.getWritableDatabase();
								db2.delete("file_attachments", "IMAGE_NAME=?",new String[]{imageName});
								db2.close();
							}

						}

						else{
							try
							{
								// This non-camera path has no chkDubId check, so each start sends
								// the top row again even while a task for it is still running.
								File file = new File(imagePath);
								int file_size = (int) file.length() / 1024;
								System.out.println("File Path : " + file.getPath()
										+ ", File size : " + file_size + " KB");

								mutableImage=imageCompression.compressImage(imagePath, "", "");
								if(mutableImage!=null){
									ByteArrayOutputStream stream=new ByteArrayOutputStream();
									mutableImage.compress(Bitmap.CompressFormat.JPEG, 80, stream);
									base64Array=stream.toByteArray();
									stream.close();
								} else throw new FileNotFoundException(imagePath);
								String prams[]=new String[4];
								prams[0]="Attachment";
								prams[1]=ticketNumber;
								prams[2]=imageName;
								prams[3] = comments;
								new UploadingProcess().execute(prams);
							} catch (FileNotFoundException e1) {
								SQLiteDatabase db2=dbHelper.getWritableDatabase();
								db2.delete("file_attachments", "IMAGE_NAME=?",new String[]{imageName});
								db2.close();
								e1.printStackTrace();
							}catch (IOException e) {
								e.printStackTrace();
								SQLiteDatabase db2=dbHelper.getWritableDatabase();
								db2.delete("file_attachments", "IMAGE_NAME=?",new String[]{imageName});
								db2.close();
							} catch (Exception e) {
								e.printStackTrace();
								SQLiteDatabase db2=dbHelper.getWritableDatabase();
								db2.delete("file_attachments", "IMAGE_NAME=?",new String[]{imageName});
								db2.close();
							}
						}

					}

				}
				else {
					// Reached only when file_attachments is empty, so plain attachments are always
					// sent before questionnaire ones.
					Cursor cursor1=readdata.rawQuery("Select * from fileattachment_for_questionnaire ORDER BY SRNO DESC", null);

					if (cursor1.getCount() > 0) {
						cursor1.moveToFirst();
						// The loop overwrites the fields for each row and leaves the values of the
						// last row read; with SRNO DESC that is the lowest SRNO.
						while(!cursor1.isAfterLast())
						{
							ticketNumber =cursor1.getString(cursor1.getColumnIndex("TICKET_NO"));
							questionCode =cursor1.getString(cursor1.getColumnIndex("QUESTION_CODE"));
							imagePath =cursor1.getString(cursor1.getColumnIndex("IMAGE_PATH"));
							imageName =cursor1.getString(cursor1.getColumnIndex("IMAGE_NAME"));
							comments =cursor1.getString(cursor1.getColumnIndex("COMMENTS"));
							isCameraImage =cursor1.getString(cursor1.getColumnIndex("IS_CAMERA_IMAGE"));
							atmID =cursor1.getString(cursor1.getColumnIndex("ATM_ID"));

							cursor1.moveToNext();
						}


						if(imagePath!=null){
							if (isCameraImage.equals("Yes")) {
								mutableImage=imageCompression.compressImage(imagePath, User, atmID);
								File file = new File(imagePath);
								int file_size = (int) file.length() / 1024;
								System.out.println("File Path : " + file.getPath()
										+ ", File size : " + file_size + " KB");

								if(mutableImage!=null){
									Log.i(TAG, "width="+mutableImage.getWidth()+"Height="+mutableImage.getHeight());
									ByteArrayOutputStream stream=new ByteArrayOutputStream();
									mutableImage.compress(Bitmap.CompressFormat.JPEG, 80, stream);
									base64Array=stream.toByteArray();
									try {
										stream.close();
										// The question code sits at index 2, shifting the image
										// name and comments one slot right of the plain layout.
										String data[]=new String[5];
										data[0]="QuestionnaireAttachment";
										data[1]=ticketNumber;
										data[2]=questionCode;
										data[3]=imageName;
										data[4] = comments;
										new UploadingProcess().execute(data);
									} catch (FileNotFoundException e1) {
										SQLiteDatabase db2=dbHelper.getWritableDatabase();
										db2.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?",new String[]{imageName});
										db2.close();
										e1.printStackTrace();
									}catch (IOException e) {
										e.printStackTrace();
										mutableImage.recycle();
										SQLiteDatabase db2=dbHelper.getWritableDatabase();
										db2.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?",new String[]{imageName});
										db2.close();
									} catch (Exception e) {
										SQLiteDatabase db2=dbHelper.getWritableDatabase();
										db2.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?",new String[]{imageName});
										db2.close();
										e.printStackTrace();
									}
								} else {
									// A missing or unreadable image can never be sent; it is dropped as in the catches.
									SQLiteDatabase db2=dbHelper.getWritableDatabase();
									db2.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?",new String[]{imageName});
									db2.close();
								}

							}

							else{
								try
								{
									File file = new File(imagePath);
									int file_size = (int) file.length() / 1024;
									System.out.println("File Path : " + file.getPath()
											+ ", File size : " + file_size + " KB");

									// No null check on this path: a null bitmap throws
									// NullPointerException at compress, and the generic catch then
									// drops the row.
									mutableImage=imageCompression.compressImage(imagePath, "", "");
									ByteArrayOutputStream stream=new ByteArrayOutputStream();
									mutableImage.compress(Bitmap.CompressFormat.JPEG, 80, stream);
									base64Array=stream.toByteArray();
									stream.close();
									String prams[]=new String[5];
									prams[0]="QuestionnaireAttachment";
									prams[1]=ticketNumber;
									prams[2]=questionCode;
									prams[3]=imageName;
									prams[4] = comments;
									new UploadingProcess().execute(prams);
								} catch (FileNotFoundException e1) {
									SQLiteDatabase db2=dbHelper.getWritableDatabase();
									db2.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?",new String[]{imageName});
									db2.close();
									e1.printStackTrace();
								}catch (IOException e) {
									e.printStackTrace();
									SQLiteDatabase db2=dbHelper.getWritableDatabase();
									db2.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?",new String[]{imageName});
									db2.close();
								} catch (Exception e) {
									e.printStackTrace();
									SQLiteDatabase db2=dbHelper.getWritableDatabase();
									db2.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?",new String[]{imageName});
									db2.close();
								}
							}

						}
					}

					else {
						// Without ORDER BY, the chosen row is the last one in whatever order
						// SQLite returns.
						Cursor cursor2=readdata.rawQuery("Select * from sign_attachments", null);
						if (cursor2.getCount() > 0) {
							cursor2.moveToFirst();
							while(!cursor2.isAfterLast())
							{
								ticketNumber = cursor2.getString(cursor2.getColumnIndex("TICKET_NUMBER"));
								signLocation = cursor2.getString(cursor2.getColumnIndex("SIGN_LOCATION"));
								strFileName = cursor2.getString(cursor2.getColumnIndex("FILE_NAME"));
								signPerson = cursor2.getString(cursor2.getColumnIndex("PERSON_NAME"));

								Log.i("Attachservice", "Image Location " + signLocation);
								Log.i("Attachservice", "Image Name " + strFileName);
								Log.i("Attachservice", "PERSON_NAME " + signPerson);
								cursor2.moveToNext();
							}

							// A null FILE_NAME makes this constructor throw NullPointerException,
							// which the outer catch takes, so nothing is sent.
							fileLocation = new File(signLocation, strFileName);
							Log.i("Attachservice", "File Location " + fileLocation.toString());

							// Read the signature image from storage as PNG bytes
							try (FileInputStream signStream = new FileInputStream(fileLocation)) {
								// decodeStream returns null for data it cannot decode. compress
								// then throws NullPointerException, which this catch does not
								// handle, so the outer catch ends the run without sending.
								Bitmap _bitmap = BitmapFactory.decodeStream(signStream);
								ByteArrayOutputStream outStream = new ByteArrayOutputStream();
								// The quality argument has no effect for PNG, which is lossless.
								_bitmap.compress(Bitmap.CompressFormat.PNG, 80, outStream);
								signArray = outStream.toByteArray();
								_bitmap.recycle();

							} catch (IOException e) {
								// A missing file ends up here and is only logged; the request
								// below still goes out with signArray null.
								e.printStackTrace();
							}

							// Slot 3 carries the signer name, but doInBackground reads the
							// signPerson field instead.
							String prams[]=new String[4];
							prams[0]="Signature";
							prams[1]=ticketNumber;
							prams[2]=strFileName;
							prams[3]=signPerson;
							new UploadingProcess().execute(prams);

						}
						cursor2.close();
					}
					cursor1.close();
				}
				cursor.close();
			}

			else
			{
				// Offline starts do nothing and keep all rows; the chain also stops here if the
				// network drops between items.
				Log.e("Attachment Service", "Network not available = "+isNetworkAvailable());


			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {

		super.onDestroy();

	}

	/**
	 * True when any Wi-Fi or mobile network reports both connected and available; other network
	 * types are ignored.
	 */
	public boolean isNetworkAvailable() {
		boolean wifiConnected = false;
		boolean mobileConnected = false;
		ConnectivityManager cmgr = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo[] info = cmgr.getAllNetworkInfo();
		if (info != null) {
			for (NetworkInfo temp : info) {

				if (temp.getType() == ConnectivityManager.TYPE_WIFI && temp.isConnected() && temp.isAvailable()) {
					wifiConnected = true;
				}
				if (temp.getType() == ConnectivityManager.TYPE_MOBILE && temp.isConnected() && temp.isAvailable()) {
					mobileConnected = true;
				}
			}
		}
		if (wifiConnected || mobileConnected){
			return true;}else{
				return false;}
	}



	/**
	 * Each instance sends one item, since an AsyncTask can be executed only once. Its fields
	 * record which queue the item came from so onPostExecute can delete the matching row.
	 */
	class UploadingProcess extends AsyncTask<String, String, String> {
		String image_name = null, ticketNumberAttached = null, question_code = null,chkWhere=null,file_name=null;
		@Override
		protected String doInBackground(String... arg) {

			// Stays null when the tag matches no branch or the call throws; onPostExecute treats
			// that as an unanswered call.
			String responseString = null;
			try {
				if(arg[0].equals("Attachment"))
				{	
					image_name=arg[2];
					ticketNumberAttached=arg[1];
					chkWhere="Attachment";
					SoapObject request = new SoapObject(NAMESPACE,
							METHOD_NAME);
					request.addProperty("GUID", guid);
					request.addProperty("TicketNo",
							ticketNumberAttached);
					// Read from the outer field when this line runs, not when execute was called,
					// so a write by uploadImage in between changes what is sent.
					request.addProperty("ImageBuffer", base64Array);
					request.addProperty("ClientImageName", arg[2]);
					request.addProperty("strComments", arg[3]);

					responseString =new WebServiceConnection()
					.checkprogress(request, SOAP_ACTION, URL);
				}
				else if(arg[0].equals("QuestionnaireAttachment"))
				{
					image_name=arg[3];
					ticketNumberAttached=arg[1];
					// A null QUESTION_CODE leaves question_code null, and onPostExecute then
					// handles the item as a plain attachment.
					question_code=arg[2];
					chkWhere="QuestionnaireAttachment";
					SoapObject request = new SoapObject(NAMESPACE,
							METHOD_NAME_QUESTIONNAIRE_ATTACHMENT);
					request.addProperty("GUID", guid);
					request.addProperty("TicketNo",
							ticketNumberAttached);
					request.addProperty("QuestionCode",arg[2]);
					request.addProperty("ImageBuffer", base64Array);
					request.addProperty("ClientImageName", arg[3]);
					request.addProperty("strComments", arg[4] );

					responseString =new WebServiceConnection()
					.checkprogress(request, SOAP_ACTION_QUESTIONNAIRE_ATTACHMENT, URL);

				}else if(arg[0].equals("Signature"))
				{
					chkWhere="Signature";
					// Signatures set file_name but not image_name, which routes onPostExecute to
					// its Signature branches.
					file_name =arg[2]; 
					ticketNumberAttached=arg[1];

					Log.i("Attachservice", "PERSON_NAME " + signPerson);
					Log.i("Attachservice", "Image Location " + signLocation);
					Log.i("Attachservice", "Image Name " + file_name);


					// Signatures go to the Acknowledgement method, with the signer name in place
					// of comments and no image name.
					SoapObject request = new SoapObject(NAMESPACE, ACK_METHOD_NAME);
					request.addProperty("GUID", guid);
					request.addProperty("TicketNo", ticketNumberAttached);
					request.addProperty("ImageBuffer", signArray);
					request.addProperty("PersonName", signPerson);

					responseString =new WebServiceConnection().checkprogress(request, ACK_SOAP_ACTION, URL);

				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			finally
			{
				System.gc();
			}
			Log.e("File Attach", "Connection "+responseString);
			return responseString;

		}

		@Override
		protected void onPostExecute(String result) {
			// Set once the server answered with Result or Exception; only then does the next item follow at once.
			boolean sent = false;
			try{
				if (result != null) {
					try { 
						// Text that is not a JSON object throws JSONException, caught below, and
						// leaves sent false; so does a JSON object with neither key.
						JSONObject jo = new JSONObject(result);
						if(jo.has("Result")){
							Log.e("Attachment  Service", "Response: Result "+jo.getString("Result"));
							sent = true;
							// Opened only for a Result answer and closed in the finally below,
							// even when a delete throws.
							SQLiteDatabase db=dbHelper.getWritableDatabase();
							try {
								// Deleting by IMAGE_NAME removes every queued row with that name,
								// not just the one sent.
								if(image_name!=null && question_code==null){
									db.delete("file_attachments", "IMAGE_NAME=?",new String[]{image_name});
									Log.e("Attachment  Service", "File Attach row deleted successfully");
								}
								else if(image_name!=null && question_code!=null){
									db.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?",new String[]{image_name});
									Log.e("Attachment  Service", "File Attach row deleted successfully");
								} else if (chkWhere.equals("Signature")) {
									if (file_name != null) {
										db.delete("sign_attachments", "FILE_NAME=?",
												new String[] { file_name });
										// Deletes the file named in the outer fileLocation, which
										// was set by the last uploadImage run.
										AttachmentSendingService.this.fileLocation.delete();
										Log.i("Attachservice","Image Name Result"+file_name);
										Log.e("Attachment  Service", "Sign Attach deleted successfully");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								ticketNumber = null;questionCode = null;imageName = null;imagePath = null;comments = null;isCameraImage = null;atmID = null;signLocation = null;signArray=null;strFileName=null;db.close();
							}
						} else if(jo.has("Exception")){
							Log.e("Attachment  Service", "Response: Excxeption "+jo.getString("Exception"));
							sent = true;
							// Matched as a substring of the server message. Attachments then lose
							// every row of that ticket in their table, while a signature loses
							// only its own row and file.
							if(jo.getString("Exception").contains("Ticket No Already Closed")){
								SQLiteDatabase db=dbHelper.getWritableDatabase();
									if(image_name!=null && question_code==null){
										db.delete("file_attachments", "TICKET_NO=?",new String[]{ticketNumberAttached});
										Log.e("Attachment  Service", "File Attach row deleted successfully");
									}
								
									else if(image_name!=null && question_code!=null){
										db.delete("fileattachment_for_questionnaire", "TICKET_NO=?",new String[]{ticketNumberAttached});
										Log.e("Attachment  Service", "File Attach row deleted successfully");
									}
							else if (chkWhere.equals("Signature")) {
								if (file_name != null) {
									db.delete("sign_attachments", "FILE_NAME=?",
											new String[] { file_name });
									AttachmentSendingService.this.fileLocation.delete();
									Log.e("Attachment  Service", "Sign Attach deleted successfully");
								}
							}
							} else
							{
							// Any other exception drops only the item that was sent, not the ticket's others.
							SQLiteDatabase db=dbHelper.getWritableDatabase();
							if(image_name!=null && question_code==null){
								db.delete("file_attachments", "IMAGE_NAME=?",new String[]{image_name});
								Log.e("Attachment  Service", "File Attach row deleted successfully");
							}
							else if(image_name!=null && question_code!=null){
								db.delete("fileattachment_for_questionnaire", "IMAGE_NAME=?",new String[]{image_name});
								Log.e("Attachment  Service", "File Attach row deleted successfully");
							} else if (chkWhere.equals("Signature")) {
								if (file_name != null) {
									db.delete("sign_attachments", "FILE_NAME=?",
											new String[] { file_name });
									AttachmentSendingService.this.fileLocation.delete();
									Log.e("Attachment  Service", "Sign Attach deleted successfully");
								}
							}
							}
						}
					} 
					
					catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			} 
			finally {
				// Reset state and continue with the next pending item. After a failed call the item
				// stays and waits for the next start of the service, which may send it again.
				ticketNumber = null;questionCode = null;imageName = null;imagePath = null;comments = null;isCameraImage = null;atmID = null;signArray=null;strFileName=null;signLocation = null;
				// The next uploadImage runs on the main thread, as onPostExecute does. It ends the
				// chain when it finds nothing to send or no network, or when it drops a row
				// locally without starting a task.
				if (sent) uploadImage(); else chkDubId = "test";
			}
			
		}

	}

}
