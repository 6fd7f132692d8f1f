package com.obnedor.utcicrm;

import android.app.Activity;

public class PreviousPMHistory extends Activity {
}
