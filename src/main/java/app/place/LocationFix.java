package app.place;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public final class LocationFix
{
	public final Location location;
	public Address address;

	public LocationFix(Location location, Address address)
	{
		this.location = location;
		this.address = address;
	}

	public final LatLng toLatLng()
	{
		return new LatLng(location.getLatitude(), location.getLongitude());
	}

	/**
	 * A null other fix always loses. A fix six minutes newer wins outright. Accuracy 5 beats 20
	 * because 5 + 10 < 20.
	 */
	public final boolean isBetterThan(LocationFix obj)
	{
		if (obj == null)
			return true;
		// The same 10 is both the accuracy margin and the minimum distance in metres for the last
		// clause.
		final float accuracyThreshold = 10.0f;
		// Newer by over five minutes, clearly more accurate, or a later fix that moved
		// far enough with the same or a good accuracy.
		return location.getTime() > obj.location.getTime() + 5 * 60 * 1000
			|| location.getAccuracy() + accuracyThreshold < obj.location.getAccuracy()
			|| ((int)location.getAccuracy() == (int)obj.location.getAccuracy()
				|| (location.hasAccuracy() && location.getAccuracy() < 20.0f))
				&& location.getTime() > obj.location.getTime() + 1000
				&& !(location.distanceTo(obj.location) < accuracyThreshold);
	}

	public static final int NO_VALUE = 0;
}
