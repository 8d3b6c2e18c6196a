// Stand-in for the Places SDK's Places entry point (Places is not served).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Initialises Places and makes clients. A client answers autocomplete requests from the place
 * list shipped as the class path resource /places.txt (one "name|address" a line).
 */
public final class Places {
    /** At most this many suggestions per request. */
    static final int MAX_PREDICTIONS = 5;

    private static String apiKey;

    private Places() {
    }

    public static synchronized void initialize(Context context, String apiKey) {
        if (context == null) {
            throw new NullPointerException("Application context must not be null.");
        }
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        // The key is only recorded as proof of initialisation; the real Places SDK uses it to
        // authorise requests to the Places service.
        Places.apiKey = apiKey;
    }

    public static synchronized PlacesClient createClient(Context context) {
        if (apiKey == null) {
            throw new IllegalStateException("Places must be initialized first.");
        }
        // Each client reads /places.txt anew and answers from it, where the real client queries
        // the Places service over the network.
        return new ShippedListClient(loadPlaces());
    }

    /** Each line "name|address"; the line number makes the place id. */
    static List<String[]> loadPlaces() {
        List<String[]> places = new ArrayList<>();
        try (InputStream in = Places.class.getResourceAsStream("/places.txt")) {
            if (in == null) {
                throw new IllegalStateException("/places.txt is not on the class path");
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            for (int number = 1; (line = reader.readLine()) != null; number++) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] parts = line.split("\\|", 2);
                places.add(new String[]{"place-" + number, parts[0].trim(), parts.length > 1 ? parts[1].trim() : ""});
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read /places.txt", e);
        }
        return places;
    }

    /** A place matches when every word of the query occurs in its name or address. */
    private static final class ShippedListClient implements PlacesClient {
        private final List<String[]> places;

        ShippedListClient(List<String[]> places) {
            this.places = places;
        }

        @Override
        public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
            String query = request.getQuery() == null ? "" : request.getQuery().trim();
            List<AutocompletePrediction> predictions = new ArrayList<>();
            if (!query.isEmpty()) {
                List<String> words = Arrays.asList(query.toLowerCase(Locale.ROOT).split("[\\s,]+"));
                for (String[] place : places) {
                    String text = (place[1] + " " + place[2]).toLowerCase(Locale.ROOT);
                    boolean all = true;
                    for (String word : words) {
                        all &= text.contains(word);
                    }
                    if (all && predictions.size() < MAX_PREDICTIONS) {
                        predictions.add(new AutocompletePrediction(place[0], place[1], place[2], words));
                    }
                }
            }
            // The task is already complete when returned, unlike the real call, whose task
            // completes after a network reply.
            return Tasks.forResult(FindAutocompletePredictionsResponse.newInstance(predictions));
        }
    }
}
