package com.obnedor.utcicrm;

import android.app.Activity;

public class PendingJobsFilteration extends Activity {
}
