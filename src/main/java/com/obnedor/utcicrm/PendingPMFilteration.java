package com.obnedor.utcicrm;

import android.app.Activity;

public class PendingPMFilteration extends Activity {
}
