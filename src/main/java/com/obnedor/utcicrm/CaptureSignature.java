/*
 * Collects a handwritten signature and the signer's name for a ticket, and hands them to the
 * attachment upload path. SignPad accumulates touch strokes and tracks whether anything was drawn.
 * save() refuses an empty name or an untouched pad, renders the pad into a bitmap and writes it
 * under the app's files directory. It then records the file with SyncDBAdapter and starts
 * AttachmentSendingService.
 */
package com.obnedor.utcicrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.obnedor.utcicrm.adapter.SyncDBAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The acknowledgement of a call: a signature drawn with the finger and the signing person's name,
 * kept as a PNG file and queued for AttachmentSendingService, which sends and then deletes it.
 */
public class CaptureSignature extends Activity {

	String ticketNo;
	EditText etName;
	SignPad signPad;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_signature);
		ticketNo = getIntent().getStringExtra("ticketNo");
		etName = (EditText) findViewById(R.id.etPersonName);
		signPad = (SignPad) findViewById(R.id.signPad);
		findViewById(R.id.btnClear).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				signPad.clear();
			}
		});
		findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String name = etName.getText().toString().trim();
		if (name.equals("")) {
			Toast.makeText(CaptureSignature.this, "Please Enter Name", Toast.LENGTH_SHORT).show();
			return;
		}
		// signed becomes true on any touch, even a single tap, and false again after Clear.
		if (!signPad.signed) {
			Toast.makeText(CaptureSignature.this, "Please Sign", Toast.LENGTH_SHORT).show();
			return;
		}
		// The service sends SIGN_LOCATION/FILE_NAME; a new signature of the ticket replaces its row
		// and file.
		File folder = new File(getFilesDir(), "Signatures");
		// The folder may already exist; mkdirs then does nothing, and its result is not needed.
		folder.mkdirs();
		String fileName = ticketNo + ".png";
		// The bitmap takes the pad's current on-screen size, so the image matches what was drawn;
		// ARGB_8888 leaves any area nothing paints transparent.
		Bitmap bitmap = Bitmap.createBitmap(signPad.getWidth(), signPad.getHeight(), Bitmap.Config.ARGB_8888);
		signPad.draw(new Canvas(bitmap));
		try {
			FileOutputStream out = new FileOutputStream(new File(folder, fileName));
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// On a write failure nothing is recorded or sent, and the screen stays open for
			// another try.
			return;
		}
		new SyncDBAdapter(this).insertSignAttachments(ticketNo, folder.getPath(), fileName, name);
		startService(new Intent(CaptureSignature.this, AttachmentSendingService.class));

		AlertDialog.Builder dlgAlert = new AlertDialog.Builder(CaptureSignature.this);
		dlgAlert.setMessage("Saved Successfully");
		dlgAlert.setCancelable(false);
		dlgAlert.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		});
		dlgAlert.show();
	}

	/** The signature pad: the finger's strokes recorded as one Path. */
	public static class SignPad extends View {
		/**
		 * Holds every stroke since the last clear; each ACTION_DOWN starts a new subpath, so
		 * separate strokes are not joined by a line.
		 */
		final Path path = new Path();
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		boolean signed;

		public SignPad(Context context, AttributeSet attrs) {
			super(context, attrs);
			paint.setStyle(Paint.Style.STROKE);
			// No colour is set, so strokes use Paint's default black; the width of 4 is in pixels.
			paint.setStrokeWidth(4);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				path.moveTo(event.getX(), event.getY());
			} else {
				// Move, up and any other action extend the current stroke to the touch point.
				path.lineTo(event.getX(), event.getY());
			}
			signed = true;
			invalidate();
			// Returning true claims the gesture, so the view keeps receiving the moves that follow
			// the down event.
			return true;
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawPath(path, paint);
		}

		void clear() {
			path.reset();
			signed = false;
			invalidate();
		}
	}
}
