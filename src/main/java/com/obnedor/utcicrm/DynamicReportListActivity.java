package com.obnedor.utcicrm;

import android.app.Activity;

public class DynamicReportListActivity extends Activity {
}
