package com.obnedor.utcicrm.helper;

import android.app.Activity;

import java.util.Vector;

/**
 * The list screens register here, so that logout can finish them all.
 */
public class FinishAllActivity {

    public static Vector<Activity> finishActivity = new Vector<>();
}
