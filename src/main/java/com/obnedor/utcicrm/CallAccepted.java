package com.obnedor.utcicrm;

import android.app.Activity;

public class CallAccepted extends Activity {
}
