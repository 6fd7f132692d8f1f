package com.obnedor.utcicrm.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.obnedor.utcicrm.R;

/**
 * Shown (with a dialog theme) when GPS is off and the user's GPS preference is "Yes": opens the
 * location settings or closes.
 */
public class GPSDialog extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gps_dialog);
		findViewById(R.id.btnSettings).setOnClickListener(this);
		findViewById(R.id.btnCancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btnSettings) {
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
		}
		finish();
	}
}
