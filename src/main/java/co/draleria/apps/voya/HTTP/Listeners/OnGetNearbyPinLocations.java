/*
 * Callback that receives the NearbyPinLocations list returned for a course lookup.
 */
package co.draleria.apps.voya.HTTP.Listeners;

import co.draleria.apps.voya.HTTP.Objects.NearbyPinLocations;

import java.util.List;

public interface OnGetNearbyPinLocations {
    void onComplete(List<NearbyPinLocations> nearbyPinLocations);
}
