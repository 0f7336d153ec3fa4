// Stand-in for the device's position (Baidu location SDK): start() reports the position set by the
// system property "fangxiang.location" = "city,latitude,longitude" once, and nothing without it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private Runnable pending;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        String value = System.getProperty("fangxiang.location");
        if (value == null) {
            return;
        }
        String[] parts = value.split(",");
        final BDLocation location = new BDLocation();
        location.setCity(parts[0].trim());
        location.setLatitude(Double.parseDouble(parts[1].trim()));
        location.setLongitude(Double.parseDouble(parts[2].trim()));
        stop();
        pending = new Runnable() {
            @Override
            public void run() {
                pending = null;
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        };
        handler.post(pending);
    }

    public void stop() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
    }
}
