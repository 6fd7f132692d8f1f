package com.obnedor.utcicrm;

import android.app.Activity;

public class LoginActivity extends Activity {
}
