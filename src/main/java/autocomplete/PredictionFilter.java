/*
 * Connects a PlacesAutocompleteAdapter to the Places autocomplete API. performFiltering runs on
 * the Filter's background thread and blocks until the request finishes, and Filter then passes its
 * results to publishResults on the main thread, which replaces the adapter's list. The session
 * token is made once per filter, so every query from it shares one session. The adapter must
 * already hold a placesClient when the first text is filtered.
 */
package autocomplete;

import android.widget.Filter;

import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;

import app.crash.CrashLogger;
import app.location2.PlacesAutocompleteAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Asks Places for suggestions to the typed text, on the filter's worker thread, and hands them to
 * the adapter. The requests of one adapter share a session.
 */
public final class PredictionFilter extends Filter {
    public final PlacesAutocompleteAdapter adapter;
    public final AutocompleteSessionToken sessionToken = AutocompleteSessionToken.newInstance();

    public PredictionFilter(PlacesAutocompleteAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    protected final FilterResults performFiltering(CharSequence constraint) {
        FilterResults results = new FilterResults();
        // The list starts empty, so every path sets a non-null list and a matching count.
        List predictions = new ArrayList();
        // No text, no suggestions; a failed request also leaves the list empty.
        if (constraint != null && constraint.length() > 0) {
            FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                    .setQuery(constraint.toString()).setSessionToken(sessionToken).build();
            Task<FindAutocompletePredictionsResponse> task = adapter.placesClient.findAutocompletePredictions(request);
            // The filter waits for the answer on its own thread; a task already complete needs no
            // wait.
            CountDownLatch done = new CountDownLatch(1);
            // Runnable::run as executor runs the listener on whichever thread completes the task,
            // instead of the main thread, so the wait does not depend on the main thread being
            // free.
            task.addOnCompleteListener(Runnable::run, completed -> done.countDown());
            try {
                // await has no timeout: the filter's thread blocks until Places completes the
                // task.
                done.await();
                if (task.isSuccessful()) {
                    predictions = task.getResult().getAutocompletePredictions();
                } else if (task.getException() != null) {
                    // A cancelled task has no exception, so it is neither logged nor reported and
                    // leaves the list empty.
                    CrashLogger.getInstance().logException(task.getException());
                }
            } catch (InterruptedException e) {
                // Restoring the interrupt flag lets the Filter's thread see the interruption; the
                // empty list is still returned.
                Thread.currentThread().interrupt();
            }
        }
        results.values = predictions;
        results.count = predictions.size();
        return results;
    }

    @Override
    protected final void publishResults(CharSequence constraint, FilterResults results) {
        // The adapter's list is replaced, not merged, on every result.
        adapter.predictions = (List) results.values;
        if (results.count > 0) {
            adapter.notifyDataSetChanged();
        } else {
            // With no results the adapter's data is marked invalid rather than merely changed.
            adapter.notifyDataSetInvalidated();
        }
    }
}
