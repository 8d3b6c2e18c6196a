/*
 * Sends a user report as a background HTTP POST. onPreExecute runs on the UI thread: it reads the
 * URL and shows the dialog. doInBackground builds and posts the form, and then onPostExecute or
 * onCancelled, again on the UI thread, closes the dialog. Success means a 2xx status; any I/O
 * error counts as not sent.
 */
package data;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import de.alratia.fuellocator.R;

import app.location2.BaseReportActivity;
import app.location2.DialogCancelListener;

/**
 * Posts a report (app name, reason id and body, form-encoded) to the report URL behind a progress
 * dialog that the user can cancel, and tells the activity whether the server took it.
 */
public final class ReportTask extends AsyncTask<Void, Void, Boolean> {
    public final BaseReportActivity activity;
    public final String appName;
    public final String reasonId;
    public final String body;
    /**
     * Created in onPreExecute and dismissed in whichever of onPostExecute or onCancelled runs.
     */
    public ProgressDialog progressDialog;
    public String reportUrl;

    public ReportTask(BaseReportActivity activity, String appName, String reasonId, String body) {
        this.activity = activity;
        this.appName = appName;
        this.reasonId = reasonId;
        this.body = body;
    }

    @Override
    protected void onPreExecute() {
        // Read on the UI thread, as the activity may be gone by the time the post runs.
        reportUrl = activity.getString(R.string.report_api_base_url);
        // The last two arguments make the dialog indeterminate and cancelable, so the back key
        // cancels it and calls the cancel listener set below.
        progressDialog = ProgressDialog.show(activity, "", activity.getString(R.string.sending_report), true, true);
        progressDialog.setOnCancelListener(new DialogCancelListener(this, 1));
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            // Each value is URL-encoded so that & or = in the text cannot break the form; e.g. a
            // body "a&b" is sent as body=a%26b.
            byte[] form = ("app=" + URLEncoder.encode(appName, "UTF-8")
                    + "&reason=" + URLEncoder.encode(reasonId, "UTF-8")
                    + "&body=" + URLEncoder.encode(body, "UTF-8")).getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(reportUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // form.length counts bytes, not characters, so text with multi-byte characters
            // declares the right length.
            connection.setFixedLengthStreamingMode(form.length);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form);
            }
            // getResponseCode returns 4xx and 5xx codes without throwing, so such a reply yields
            // false here, just as a failed connection does below.
            int code = connection.getResponseCode();
            return code >= 200 && code < 300;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                // Runs on success and on error, so the connection is always released.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean sent) {
        progressDialog.dismiss();
        // AsyncTask calls this only for a task that was not cancelled; a cancelled one goes to
        // onCancelled instead.
        activity.onReportSent(sent);
    }

    @Override
    protected void onCancelled() {
        progressDialog.dismiss();
    }
}
