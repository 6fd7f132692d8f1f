package com.obnedor.utcicrm;

import android.app.Activity;

public class MapViewActivity extends Activity {
}
