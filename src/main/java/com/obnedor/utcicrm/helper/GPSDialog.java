package com.obnedor.utcicrm.helper;

import android.app.Activity;

public class GPSDialog extends Activity {
}
