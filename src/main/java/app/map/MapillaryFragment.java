/*
 * Shows Mapillary imagery for one Poi. onCreate turns on the options menu and onCreateView
 * inflates the layout. onViewCreated then configures the WebView and the contribute button, reads
 * the Poi from the "poi" argument bundle and starts a MapillaryImageLoader, which fills the root
 * view and WebView once the image lookup finishes.
 */
package app.map;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import de.alratia.fuellocator.R;

import app.place.Poi;

import app.util.AppUtils;

/**
 * Fragment showing information about a current Poi from Mapillary
 */
public class MapillaryFragment extends Fragment {

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without this call, onCreateOptionsMenu and onOptionsItemSelected are not invoked for
		// this fragment.
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragment_mapillary, menu);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return inflater.inflate(R.layout.layout_fragment_mapillary, container, false);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
		// configure the WebView
		final WebView webView = view.findViewById(R.id.mapillaryWebView);
		final WebSettings webSettings = webView.getSettings();
		// JavaScript and DOM storage are enabled before the loader hands its viewer HTML to this
		// WebView.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);

		// configure the button
		final Button contributeButton = view.findViewById(R.id.mapillaryContributeButton);
		contributeButton.setOnClickListener(v -> AppUtils.openMapillaryApp(this.requireContext()));

		// retrieve image key from the Mapillary API
		final Poi poi = Poi.fromBundle(this.requireArguments().getBundle("poi"));
		// requireArguments throws if no arguments were set, so the fragment must be created with a
		// "poi" bundle.
		final MapillaryImageLoader imageLoader = new MapillaryImageLoader(this, poi, view, webView);
		imageLoader.execute();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Returning true marks the contribute item as handled; any other item falls through to the
		// default handling.
		if (item.getItemId() == R.id.contribute) {
			AppUtils.openFaq(this.requireContext());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
