/*
 * Pairs a PositionSource with an int mode and converts the pair to and from an Android Bundle,
 * nesting the position in its own sub-bundle, or a null one when there is no position.
 */
package app.place;

import android.os.Bundle;

public final class PositionState
{
	public final PositionSource position;
	public int mode;

	public PositionState(PositionSource position, int mode)
	{
		this.position = position;
		this.mode = mode;
	}

	public static Bundle toBundle(PositionState obj)
	{
		if (obj == null)
			return null;
		final Bundle bundle = new Bundle();
		final String k1 = "ha.k" + "1", indexK = "ha.j" + "1", sourceK = "ha.j" + "2",
			k2 = "ha.k" + "2";
		Bundle positionBundle = null;
		if (obj.position != null)
		{
			positionBundle = new Bundle();
			positionBundle.putInt(indexK, obj.position.index);
			// The origin is stored by enum ordinal and read back through LocationOrigin.values(),
			// so reordering LocationOrigin's constants changes what saved bundles mean; source
			// must be non-null here.
			positionBundle.putInt(sourceK, obj.position.source.ordinal());
		}
		bundle.putBundle(k1, positionBundle);
		bundle.putInt(k2, app.accessibility.IntEnum.ordinal(obj.mode));
		return bundle;
	}

	public static PositionState fromBundle(Bundle bundle)
	{
		if (bundle == null)
			return null;
		final String k1 = "ha.k" + "1", indexK = "ha.j" + "1", sourceK = "ha.j" + "2",
			k2 = "ha.k" + "2";
		final LocationOrigin[] sourceV = LocationOrigin.values();
		final Bundle positionBundle = bundle.getBundle(k1);
		PositionSource position = null;
		if (positionBundle != null)
		{
			position = new PositionSource(positionBundle.getInt(indexK),
				sourceV[positionBundle.getInt(sourceK)]);
		}
		final int modeV[] = app.accessibility.IntEnum.values(4);
		// Mode is restored by indexing IntEnum.values(4) with the stored ordinal; a missing key
		// reads 0 and picks the first entry.
		return new PositionState(position,
			modeV[bundle.getInt(k2)]);
	}
}
