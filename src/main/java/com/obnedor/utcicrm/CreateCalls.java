package com.obnedor.utcicrm;

import android.app.Activity;

public class CreateCalls extends Activity {
}
