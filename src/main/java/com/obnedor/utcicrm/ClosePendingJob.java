package com.obnedor.utcicrm;

import android.app.Activity;

public class ClosePendingJob extends Activity {
}
