// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier): a per-device id that stays
// the same from run to run.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public final class AdvertisingIdClient {

    private AdvertisingIdClient() {
    }

    /**
     * The id is a UUID derived from the device's ANDROID_ID, or from its build identity when the
     * device has none.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        String seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (seed == null) {
            seed = Build.FINGERPRINT + "/" + Build.HARDWARE + "/" + Build.MODEL;
        }
        return new Info(UUID.nameUUIDFromBytes(seed.getBytes()).toString());
    }

    public static final class Info {

        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
