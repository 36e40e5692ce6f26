// Stand-in for the Baidu location SDK: reports the device's last known position (city via Geocoder) on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is ignored here, so mode, scan span and the other settings change nothing, unlike
     * the real client, which applies them to its location requests.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        started = true;
        Location last = lastKnown();
        if (last == null) return;
        final BDLocation found = new BDLocation(last.getLatitude(), last.getLongitude(),
                cityOf(last.getLatitude(), last.getLongitude()));
        main.post(new Runnable() {
            @Override
            public void run() {
                for (BDAbstractLocationListener l : listeners) {
                    if (!started) return;
                    l.onReceiveLocation(found);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private Location lastKnown() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) return null;
        Location best = null;
        for (String provider : lm.getProviders(true)) {
            try {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            } catch (SecurityException e) {
                // no permission for this provider
            }
        }
        return best;
    }

    @SuppressWarnings("deprecation")
    private String cityOf(double lat, double lng) {
        try {
            if (!Geocoder.isPresent()) return null;
            List<Address> found = new Geocoder(context).getFromLocation(lat, lng, 1);
            return found == null || found.isEmpty() ? null : found.get(0).getLocality();
        } catch (Exception e) {
            return null;
        }
    }
}
