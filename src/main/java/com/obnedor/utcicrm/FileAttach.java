/*
 * Lets the user attach camera or gallery images, with comments, either to a ticket or to one of
 * its PM questions. The button opens a chooser that starts the capture or pick through
 * OfflineQuestionnairePhase2's helpers. onActivityResult turns the result into a file path,
 * records it with SyncDBAdapter, marks the ticket as having attachments and starts
 * AttachmentSendingService, then offers another upload. The capture Uri is the state carried
 * between starting the camera and receiving its result.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.obnedor.utcicrm.adapter.SyncDBAdapter;
import com.obnedor.utcicrm.helper.DatabaseHelper;
import com.obnedor.utcicrm.helper.OfflineSave;

/**
 * Attaches images to a call, or with a "QuestionCode" extra to one of its PM questions: comments,
 * then a capture or a gallery pick, queued for AttachmentSendingService.
 */
public class FileAttach extends Activity {

	/**
	 * questionCode is null for attachments to the call itself, and it decides which SyncDBAdapter
	 * insert records the file.
	 */
	String ticketNo, atmID, questionCode;
	EditText etComments;
	/**
	 * Set when a capture starts and read when its result arrives; it is null until the first
	 * capture.
	 */
	Uri mCapturedImageURI;
	SyncDBAdapter syncDBAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_attach);
		ticketNo = getIntent().getStringExtra("ticketNo");
		atmID = getIntent().getStringExtra("atmID");
		questionCode = getIntent().getStringExtra("QuestionCode");
		etComments = (EditText) findViewById(R.id.etComments);
		syncDBAdapter = new SyncDBAdapter(this);
		// The camera Uri is kept across recreation while the camera app is in front.
		if (savedInstanceState != null) {
			mCapturedImageURI = savedInstanceState.getParcelable("cameraImageUri");
		}
		findViewById(R.id.btnCapture).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showUploadOptions();
			}
		});
	}

	private void showUploadOptions() {
		final CharSequence[] items = {"Capture", "Gallery"};
		AlertDialog.Builder builder = new AlertDialog.Builder(FileAttach.this);
		builder.setTitle("Upload Options");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				if (item == 0) {
					// Only a capture returns a Uri; a gallery pick reports its image through the
					// result intent.
					mCapturedImageURI = OfflineQuestionnairePhase2.startCapture(FileAttach.this);
				} else {
					OfflineQuestionnairePhase2.startGallery(FileAttach.this);
				}
			}
		});
		builder.create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture or pick stores nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// Any request code other than CAMERA_REQUEST is treated as a gallery pick.
		boolean camera = requestCode == OfflineQuestionnairePhase2.CAMERA_REQUEST;
		String path = camera ? OfflineQuestionnairePhase2.getCapturedImagePath(this, mCapturedImageURI)
				: OfflineQuestionnairePhase2.getPickedImagePath(this, data.getData());
		// If no path could be resolved, nothing is stored or sent.
		if (path == null) {
			return;
		}
		// The time string from OfflineSave.now serves as the image name.
		String imageName = OfflineSave.now(this);
		// Comments are read at save time, so a second upload after "Yes" reuses whatever text is
		// still in the field.
		String comments = etComments.getText().toString().trim();
		String isCameraImage = camera ? "Yes" : "No";
		if (questionCode == null) {
			syncDBAdapter.insertFileAttachments(ticketNo, path, imageName, comments, isCameraImage, atmID);
		} else {
			syncDBAdapter.insertQuestionnaireFileAttachments(ticketNo, questionCode, path, imageName,
					comments, isCameraImage, atmID);
		}
		// OfflineQuestionnairePhase2 queues a PM close only for a ticket marked here.
		SQLiteDatabase db = new DatabaseHelper(this, DatabaseHelper.DATABASE_NAME, null, DatabaseHelper.DATABASE_VERSION).getWritableDatabase();
		db.execSQL("INSERT OR REPLACE INTO attached_files(TICKET_NUMBER,IS_ATTACHED) VALUES(?,'Yes')",
				new Object[]{ticketNo});
		// The database is closed right after its one statement.
		db.close();
		startService(new Intent(FileAttach.this, AttachmentSendingService.class));

		AlertDialog.Builder builder = new AlertDialog.Builder(FileAttach.this);
		builder.setCancelable(false);
		builder.setTitle("Saved Successfully");
		builder.setMessage("Do you want to upload another Image?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				showUploadOptions();
			}
		}).setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.create().show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("cameraImageUri", mCapturedImageURI);
	}
}
