// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): once started it reports
// the device's newest last known location (android LocationManager: gps if the option opens it,
// network, passive), or 0,0 when there is none, to its listeners on the main thread, again every
// scan span. Coordinates are passed on as the device reports them.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final Runnable mScan = new Runnable() {
        @Override
        public void run() {
            if (!mStarted) {
                return;
            }
            final LocationClientOption option = mOption;
            new Thread("LocationClient") {
                @Override
                public void run() {
                    final BDLocation location = locate(option);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!mStarted) {
                                return;
                            }
                            for (BDLocationListener listener : new ArrayList<>(mListeners)) {
                                listener.onReceiveLocation(location);
                            }
                        }
                    });
                }
            }.start();
            if (option.scanSpan >= 1000) {
                mHandler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void start() {
        if (!mStarted) {
            mStarted = true;
            mHandler.post(mScan);
        }
    }

    public void stop() {
        mStarted = false;
        mHandler.removeCallbacks(mScan);
    }

    private BDLocation locate(LocationClientOption option) {
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        String[] providers = option.openGps
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String provider : providers) {
            try {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (RuntimeException e) {
                // no permission or no such provider
            }
        }
        double latitude = best != null ? best.getLatitude() : 0;
        double longitude = best != null ? best.getLongitude() : 0;
        String address = null;
        if (best != null && "all".equals(option.addrType) && Geocoder.isPresent()) {
            try {
                List<Address> found = new Geocoder(mContext).getFromLocation(latitude, longitude, 1);
                if (found != null && !found.isEmpty() && found.get(0).getMaxAddressLineIndex() >= 0) {
                    address = found.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                // no geocoder service or network: no address
            }
        }
        return new BDLocation(latitude, longitude, address);
    }
}
