package app.map;

/**
 * Holds the fragment for the camera stubs registered in MapFragment.setUpMap.
 */
public final class MapCallback
{
	public final MapFragment fragment;

	public MapCallback(MapFragment fragment)
	{
		this.fragment = fragment;
	}
}
