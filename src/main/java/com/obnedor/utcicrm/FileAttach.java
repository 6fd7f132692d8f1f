package com.obnedor.utcicrm;

import android.app.Activity;

public class FileAttach extends Activity {
}
