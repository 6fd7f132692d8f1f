package com.obnedor.utcicrm;

import android.app.Activity;

public class JobDetails extends Activity {
}
