package com.obnedor.utcicrm;

import android.app.Activity;

public class CancelPMFollowUpJob extends Activity {
}
