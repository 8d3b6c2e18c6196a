/*
 * Shows the release notes inside a preference dialog and saves nothing when it closes. Building
 * the view through ChangelogHelper also stores the current version as the last one seen, since its
 * constructor does that.
 */
package app.map;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceDialogFragmentCompat;

import changelog.ChangelogHelper;

/**
 * Dialog of the settings' changelog entry; its content view is created by a {@link ChangelogHelper}.
 */
public class ChangelogDialogFragment extends PreferenceDialogFragmentCompat {

	/**
	 * Closing with either button changes no preference.
	 */
	@Override
	public void onDialogClosed(final boolean positiveResult) {
		/* nothing to change */
	}

	@NonNull
	@Override
	public View onCreateDialogView(@NonNull final Context context) {
		// The whole content view comes from a ChangelogHelper on this fragment's Context, and
		// nothing is added to it here.
		final ChangelogHelper changelogHelper = new ChangelogHelper(getContext());
		return changelogHelper.createView();
	}

}
