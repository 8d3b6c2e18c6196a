package app.map;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import de.alratia.fuellocator.R;

import app.place.Poi;

import geo.MapTile;


import app.crash.CrashLogger;

import app.util.AppUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import parser.MapillaryParser;

/**
 * AsyncTask for loading the details screen for data from Mapillary
 */
public final class MapillaryImageLoader extends AsyncTask<Void, Void, String> {

	/**
	 * The fragment this task is working for
	 */
	public final MapillaryFragment fragment;

	/**
	 * The Poi to show images for
	 */
	public final Poi poi;

	/**
	 * The fragment's root view
	 */
	public final View view;

	/**
	 * The layout View for the WebView
	 */
	public final WebView webView;

	/**
	 * The Context to use
	 */
	public Context context;

	/**
	 * Constructor called from the details fragment
	 *
	 * @param fragment the fragment this task is working for
	 * @param poi      the Poi to show images for
	 * @param view     the fragment's root view
	 * @param webView  the WebView View for the Mapillary viewer
	 */
	public MapillaryImageLoader(@NonNull final MapillaryFragment fragment, @NonNull final Poi poi, @NonNull final View view, @NonNull final WebView webView) {
		// The Context is not set here. onPreExecute reads it on the UI thread before the
		// background work runs.
		super();
		this.fragment = fragment;
		this.poi = poi;
		this.view = view;
		this.webView = webView;
	}

	@Override
	public String doInBackground(final Void... params) {
		// This stays empty when the request or the parsing fails. onPostExecute treats that the
		// same as finding no image.
		String imageKey = "";
		HttpURLConnection connection = null;
		try {
			// retrieve image viewer key from Mapillary API
			final MapTile imageData = new MapTile(this.poi.fix.location);
			final URL url = new URL(this.context.getString(R.string.mapillary_api_base_url) + imageData.zoom + '/' + imageData.x + '/' + imageData.y + "?access_token=" + this.context.getString(R.string.mapillary_api_access_token));
			// The connection is wrapped for Firebase network performance monitoring before any
			// data is read.
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
			final InputStream inputStream = new BufferedInputStream(connection.getInputStream());

			imageKey = MapillaryParser.findImageKey(inputStream, imageData, this.poi);
		} catch (final IOException e) {
			CrashLogger.getInstance().logException(e);
			// The error body can only be read while the connection still exists, so it is logged
			// before the finally block disconnects.
			if (connection != null) {
				CrashLogger.getInstance().logErrorStream(connection.getErrorStream());
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return imageKey;
	}

	@Override
	public void onPostExecute(final String imageKey) {
		super.onPostExecute(imageKey);
		this.view.findViewById(R.id.mapillaryProgressBar).setVisibility(View.GONE);
		// An empty key covers both a failed lookup and finding no image. The progress bar is
		// hidden in either case.
		if (!imageKey.isEmpty()) {
			// configure and load the WebView
			String mapillaryHtml = AppUtils.readRawResource(this.context, R.raw.mapillary_viewer);
			// The raw viewer page holds $imageID$ and $accessToken$ placeholders, which must be
			// filled in before loading.
			mapillaryHtml = mapillaryHtml.replace("$imageID$", imageKey);
			mapillaryHtml = mapillaryHtml.replace("$accessToken$", this.context.getString(R.string.mapillary_api_access_token));
			this.webView.loadData(mapillaryHtml, "text/html", "UTF-8");
			this.webView.setVisibility(View.VISIBLE);
		} else {
			// no images found
			this.view.findViewById(R.id.mapillaryEmptyView).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPreExecute() {
		super.onPreExecute();
		// doInBackground and onPostExecute both read this Context, so it must be assigned here,
		// before the background work starts.
		this.context = this.fragment.getContext();
	}

}
