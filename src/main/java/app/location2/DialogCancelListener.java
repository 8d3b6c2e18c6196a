package app.location2;

import android.content.DialogInterface;
import android.os.AsyncTask;

import de.alratia.osmlocator.base.activities.AppMainActivity;

import data.ReportTask;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final int type;
    public final Object host;

    public DialogCancelListener(Object host, int type) {
        this.type = type;
        this.host = host;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (this.type) {
            // Type 0 needs an AppMainActivity host, any other type a ReportTask. The task is
            // cancelled and cleared only while RUNNING. A pending task stays in the field.
            case 0:
                AppMainActivity activity = (AppMainActivity) this.host;
                if (activity.geocodeTask != null && activity.geocodeTask.getStatus() == AsyncTask.Status.RUNNING) {
                    activity.geocodeTask.cancel(true);
                    activity.geocodeTask = null;
                }
                return;
            default:
                AsyncTask asyncTask = (ReportTask) this.host;
                // Passing true also interrupts the running background thread.
                asyncTask.cancel(true);
        }
    }
}
