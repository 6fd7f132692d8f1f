package com.obnedor.utcicrm;

import android.app.Activity;

public class PMCallCreate extends Activity {
}
