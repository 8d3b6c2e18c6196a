// Stand-in for AndroidX Wear remote interactions (not served), which opens an activity on the phone paired with a watch.
package androidx.wear.remote.interactions;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Executor;

/**
 * There is no paired phone here, so the activity opens on this device, started from the executor.
 */
public final class RemoteActivityHelper {
    private final Context context;
    private final Executor executor;

    public RemoteActivityHelper(Context context, Executor executor) {
        this.context = context;
        this.executor = executor;
    }

    /**
     * Returns nothing, where the library returns a ListenableFuture for the outcome; here a
     * failing startActivity surfaces on the executor.
     */
    public void startRemoteActivity(Intent targetIntent) {
        if (!Intent.ACTION_VIEW.equals(targetIntent.getAction())) {
            throw new IllegalArgumentException("Only android.intent.action.VIEW action is currently supported for starting a remote activity");
        }
        if (targetIntent.getData() == null) {
            throw new IllegalArgumentException("Data Uri is required when starting a remote activity");
        }
        if (!targetIntent.hasCategory(Intent.CATEGORY_BROWSABLE)) {
            throw new IllegalArgumentException("The category android.intent.category.BROWSABLE must be present on the intent");
        }
        Intent intent = new Intent(targetIntent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        executor.execute(() -> context.startActivity(intent));
    }
}
