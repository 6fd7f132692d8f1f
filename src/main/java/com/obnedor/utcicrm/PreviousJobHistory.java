package com.obnedor.utcicrm;

import android.app.Activity;

public class PreviousJobHistory extends Activity {
}
