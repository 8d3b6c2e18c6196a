package app.map;

import android.view.View;

import androidx.annotation.NonNull;

import fragments.ContentFragment;

import views.ViewBuilder;

/**
 * Fragment whose content view is created by a {@link ViewBuilder}
 */
public class EmptyMapFragment extends ContentFragment {

	@Override
	public void onContentVisibilityChanged(final boolean visible) {
		/* nothing to change */
	}

	@NonNull
	@Override
	public View createContentView() {
		// The whole content view comes from a ViewBuilder on this fragment's Context, and nothing
		// is added to it here.
		final ViewBuilder loaderView = new ViewBuilder(getContext());
		return loaderView.build();
	}

}
