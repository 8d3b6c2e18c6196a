package app.map;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

import app.location.LocationDataModel;

/**
 * Holds the fragment for the camera listeners registered in MapFragment.setUpMap. A camera move
 * that the user starts marks a refresh as pending; when the camera comes to rest after it, the
 * markers button is shown again if there are markers to switch.
 */
public final class MapCallback implements GoogleMap.OnCameraMoveStartedListener, GoogleMap.OnCameraIdleListener
{
	public final MapFragment fragment;

	public MapCallback(MapFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public final void onCameraMoveStarted(int reason)
	{
		if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
		{
			fragment.pendingRefresh = true;
		}
	}

	@Override
	public final void onCameraIdle()
	{
		if (fragment.pendingRefresh)
		{
			fragment.pendingRefresh = false;
			if (LocationDataModel.getInstance().hasSelectedItems())
			{
				fragment.markersButton.setVisibility(View.VISIBLE);
			}
		}
	}
}
