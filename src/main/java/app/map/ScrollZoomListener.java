/*
 * Turns scroll events from a rotary encoder into camera zoom steps on the fragment's map. The
 * scroll axis value is negated and scaled by the platform's scaled vertical scroll factor divided
 * by 100; with a factor of 50, an axis value of -1 zooms in by 0.5.
 */
package app.map;

import android.content.Context;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.core.view.ViewConfigurationCompat;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;

public final class ScrollZoomListener implements View.OnGenericMotionListener
{
	public final MapFragment fragment;

	public ScrollZoomListener(MapFragment fragment)
	{
		this.fragment = fragment;
	}

	@SuppressWarnings("SuspiciousNameCombination")
	@Override
	public final boolean onGenericMotion(View view, MotionEvent event)
	{
		MapFragment fragment = this.fragment;
		boolean handled = false;
		if ((event.getAction() == MotionEvent.ACTION_SCROLL) && event.isFromSource(InputDevice.SOURCE_ROTARY_ENCODER))
		{
			final float VSCROLL_FACTOR = 100.0f;
			float vScroll = -event.getAxisValue(MotionEvent.AXIS_SCROLL);
			ViewConfiguration config = ViewConfiguration.get(fragment.requireContext());
			Context context = fragment.requireContext();
			final float VSCROLL_SIZE = ViewConfigurationCompat.getScaledVerticalScrollFactor(config, context);
			float zoomDelta = vScroll * VSCROLL_SIZE / VSCROLL_FACTOR;
			// The camera update comes from the factory and is then applied on the map
			CameraUpdate update = CameraUpdateFactory.zoomBy(zoomDelta);
			fragment.mapHost.moveCamera(update);
			handled = true;
		}
		// Other events return false, so they are not consumed.
		return handled;
	}
}
