// Stand-in for the device's position (Baidu location SDK): start() reports the position set by the
// system property "fangxiang.location" = "city,latitude,longitude" once, and nothing without it.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Ignores the context and has no setLocOption or stop, both of which Baidu's client offers.
 */
public class LocationClient {

    private final List<BDLocationListener> listeners = new ArrayList<>();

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
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }
}
