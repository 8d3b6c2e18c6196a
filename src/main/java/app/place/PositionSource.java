/*
 * Identifies a position by an index and a LocationOrigin. Two instances are equal when both fields
 * match, and hashCode hashes the same pair, so equal objects hash alike. The copy constructor
 * duplicates both fields.
 */
package app.place;

import java.util.Objects;

public final class PositionSource
{
	public int index;
	public LocationOrigin source;

	public PositionSource(int index, LocationOrigin source)
	{
		this.index = index;
		this.source = source;
	}

	public PositionSource(PositionSource obj)
	{
		index = obj.index;
		source = obj.source;
	}

	@Override public final boolean equals(Object obj)
	{
		if (!(obj instanceof PositionSource))
			return false;
		final PositionSource source = (PositionSource)obj;
		return this.source == source.source && index == source.index;
	}

	@Override public final int hashCode()
	{
		return Objects.hash(source, index);
	}

	public static final int NONE = 0;
}
