package com.obnedor.utcicrm;

import android.app.Activity;

public class CaptureSignature extends Activity {
}
