/*
 * Pairs a name with an Android Location; neither reference can be reassigned.
 */
package app.place;

import android.location.Location;

public final class NamedLocation
{
	public final String name;
	public final Location location;

	public NamedLocation(String name, Location location)
	{
		this.name = name;
		this.location = location;
	}
}
