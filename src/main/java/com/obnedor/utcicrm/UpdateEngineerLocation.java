package com.obnedor.utcicrm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpdateEngineerLocation extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
