package co.draleria.apps.voya;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for Google Play services' advertising-id lookup, a host program of the device that no machine here has.
 * Registered for every test and for the start command in robolectric.properties: the app's own calls to
 * AdvertisingIdClient.getAdvertisingIdInfo get an id made once at random (a UUID, as a device's advertising id is)
 * and kept for later calls, with ad tracking not limited.
 */
@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
    /**
     * Static, so every call through this class sees the same id once it is made.
     */
    private static String advertisingId;

    @Implementation
    protected static synchronized AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        if (advertisingId == null) advertisingId = UUID.randomUUID().toString();
        return new AdvertisingIdClient.Info(advertisingId, false);
    }
}
