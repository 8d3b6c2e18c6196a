// Stand-in for the Places SDK's PlacesClient (Places is not served).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;

/** Made by Places.createClient. */
public interface PlacesClient {
    /**
     * Only autocomplete is declared; the Places SDK client also fetches places, photos and the
     * current place.
     */
    Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request);
}
