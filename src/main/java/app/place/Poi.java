/*
 * Holds one point of interest: its key, location fix and address, ranking score, contact details,
 * data source and two location lists. Instances sort by score and then by key. getFields and
 * getRow flatten a Poi into display strings for one row. toBundle and fromBundle convert it to and
 * from nested Android Bundles, storing the fix, address, source and location lists each in its own
 * sub-bundle, so the two methods must use the same keys and nesting to round-trip.
 */
package app.place;

import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public final class Poi implements Comparable
{
	public String key, details, website, phone;
	public LocationFix fix;
	public Bundle extras;
	public double score;
	public float weight;
	public int sourceType;

	public final DataSource source;
	/**
	 * locations holds inner lists of Location objects, as fromBundle rebuilds them; extraLocations
	 * holds NamedLocation objects.
	 */
	public final ArrayList locations, extraLocations;

	@Override public final int compareTo(Object o)
	{
		final Poi obj = (Poi)o;

		// Sorts ascending by score and breaks ties by key order: scores 1.5 and 2.0 put the first
		// earlier, and a NaN score fails both tests, so the keys decide.
		return score < obj.score? -1: score > obj.score? 1: key.compareTo(obj.key);
	}

	public final void appendDetail(String s)
	{
		// The " / " separator is passed only when details already has text, so appending "a" and
		// then "b" to empty details gives "a / b" with no leading separator.
		details = app.format.FormatUtils.appendToString(new StringBuilder().append(details),
			details.isEmpty()? "": " / ", s);
	}

	public final ArrayList getFields(int numFields)
	{
		// Five entries in fixed order: address text, website and phone (each blank when its
		// feature flag is off), prices formatted from extras, and details. fix and its address
		// must be non-null.
		return new ArrayList(Arrays.asList(new CharSequence[]{fix.address.toString(),
			app.config.FeatureFlags.getInstance().showWebsite? website: "",
			app.config.FeatureFlags.getInstance().showPhone? phone: "",
			app.format.FormatUtils.formatPrices(extras, numFields), details}));
	}

	public final ArrayList getRow(int numFields)
	{
		// Prepends the key, so a row has six entries with the key first.
		final ArrayList result = new ArrayList(Collections.singletonList(key));
		result.addAll(getFields(numFields));
		return result;
	}

	public Poi(String key, LocationFix fix, double score, float weight, String details,
		String website, String phone, int sourceType, Bundle extras, DataSource source,
		ArrayList extraLocations, ArrayList locations)
	{
		this.key = key;
		this.fix = fix;
		this.score = score;
		this.weight = weight;
		this.details = details;
		this.website = website;
		this.phone = phone;
		this.sourceType = sourceType;
		this.extras = extras;
		this.source = source;
		this.extraLocations = extraLocations;
		this.locations = locations;
	}

	@Override public final String toString()
	{
		return app.format.FormatUtils.join("\n", getRow(1)).toString();
	}

	public static Bundle toBundle(Poi obj)
	{
		if (obj == null)
			return null;
		final Bundle bundle = new Bundle();
		// These key strings are repeated in fromBundle and must match there exactly.
		final String prefixK = "ha.m",  keyK = prefixK + "1", fixK = prefixK + "2",
			scoreK = prefixK + "3", weightK = prefixK + "4", detailsK = prefixK + "5",
			websiteK = prefixK + "6", phoneK = prefixK + "7", sourceTypeK = prefixK + "8",
			extrasK = prefixK + "9", sourceK = prefixK + "10",
			extraLocationsK = prefixK + "11", locationsK = prefixK + "12";
		bundle.putString(keyK, obj.key);
		// A null fix, or a fix without an address, is stored as a null sub-bundle, which
		// fromBundle reads back as null.
		Bundle fixBundle = null;
		if (obj.fix != null)
		{
			fixBundle = new Bundle();
			final String locationK = "ha.b" + "1", addressK = "ha.b" + "2";
			fixBundle.putParcelable(locationK, obj.fix.location);
			Bundle addressBundle = null;
			if (obj.fix.address != null)
			{
				addressBundle = new Bundle();
				final String nameK = "ha.a" + "1", subtitleK = "ha.a" + "2", streetK = "ha.a" + "3",
					cityK = "ha.a" + "4", countryK = "ha.a" + "5";
				// The selected flag is not stored, so a restored address always has it false.
				addressBundle.putString(nameK, obj.fix.address.name);
				addressBundle.putString(subtitleK, obj.fix.address.subtitle);
				addressBundle.putString(streetK, obj.fix.address.street);
				addressBundle.putString(cityK, obj.fix.address.city);
				addressBundle.putString(countryK, obj.fix.address.country);
			}
			fixBundle.putBundle(addressK, addressBundle);
		}
		bundle.putBundle(fixK, fixBundle);
		bundle.putDouble(scoreK, obj.score);
		bundle.putFloat(weightK, obj.weight);
		bundle.putString(detailsK, obj.details);
		bundle.putString(websiteK, obj.website);
		bundle.putString(phoneK, obj.phone);
		// Stored as an ordinal, which fromBundle restores by indexing IntEnum.values(4), so the
		// stored value must be below that array's length.
		bundle.putInt(sourceTypeK, app.accessibility.IntEnum.ordinal(obj.sourceType));
		bundle.putBundle(extrasK, obj.extras);
		final DataSource source = obj.source;
		final String typeK = "ha.n" + "1", nameK = "ha.n" + "2",
			descriptionK = "ha.n" + "3", sourceExtrasK = "ha.n" + "4";
		final Bundle sourceBundle = new Bundle();
		// The source must be non-null here because it is always written.
		sourceBundle.putInt(typeK, app.accessibility.IntEnum.ordinal(source.type));
		sourceBundle.putString(nameK, source.name);
		sourceBundle.putString(descriptionK, source.description);
		sourceBundle.putBundle(sourceExtrasK, source.extras);
		bundle.putBundle(sourceK, sourceBundle);
		bundle.putBundle(extraLocationsK, common.BundleLists.toBundle(obj.extraLocations));

		// Each inner list is stored as its own bundle under an indexed key.
		final Bundle locationsBundle = new Bundle();
		// The outer list's size goes under KEY_SIZE. With two inner lists, they land under
		// KEY_ITEM_PREFIX plus "0" and "1".
		locationsBundle.putInt(common.BundleLists.KEY_SIZE, obj.locations.size());
		for (int i = 0; i < obj.locations.size(); i++)
			locationsBundle.putBundle(common.BundleLists.KEY_ITEM_PREFIX + i,
				common.BundleLists.toBundle((ArrayList)obj.locations.get(i)));
		bundle.putBundle(locationsK, locationsBundle);
		return bundle;
	}

	public static Poi fromBundle(Bundle bundle)
	{
		if (bundle == null)
			return null;
		final String prefixK = "ha.m",  keyK = prefixK + "1", fixK = prefixK + "2",
			scoreK = prefixK + "3", weightK = prefixK + "4", detailsK = prefixK + "5",
			websiteK = prefixK + "6", phoneK = prefixK + "7", sourceTypeK = prefixK + "8",
			extrasK = prefixK + "9", sourceK = prefixK + "10",
			extraLocationsK = prefixK + "11", locationsK = prefixK + "12";
		final String key = bundle.getString(keyK);
		LocationFix fix = null;
		final Bundle fixBundle = bundle.getBundle(fixK);
		if (fixBundle != null)
		{
			final String locationK = "ha.b" + "1", addressK = "ha.b" + "2";
			final Location location = fixBundle.getParcelable(locationK);
			Address address = null;
			final Bundle addressBundle = fixBundle.getBundle(addressK);
			if (addressBundle != null)
			{
				final String nameK = "ha.a" + "1", subtitleK = "ha.a" + "2", streetK = "ha.a" + "3",
					cityK = "ha.a" + "4", countryK = "ha.a" + "5";
				address = new Address(addressBundle.getString(nameK),
					addressBundle.getString(subtitleK), addressBundle.getString(streetK),
					addressBundle.getString(cityK), addressBundle.getString(countryK));
			}
			fix = new LocationFix(location, address);
		}
		// Missing primitive keys read as zero, so an absent score gives 0.0 and an absent ordinal
		// picks index 0.
		final double score = bundle.getDouble(scoreK);
		final float weight = bundle.getFloat(weightK);
		final String details = bundle.getString(detailsK);
		final String website = bundle.getString(websiteK);
		final String phone = bundle.getString(phoneK);
		final int sourceTypeV[] = app.accessibility.IntEnum.values(4);
		final int sourceType = sourceTypeV[bundle.getInt(sourceTypeK)];
		final Bundle extras = bundle.getBundle(extrasK);
		final Bundle sourceBundle = bundle.getBundle(sourceK);
		final String typeK = "ha.n" + "1", nameK = "ha.n" + "2",
			descriptionK = "ha.n" + "3", sourceExtrasK = "ha.n" + "4";
		// The source's type is decoded the same way, by indexing the array from IntEnum.values(5).
		final int typeV[] = app.accessibility.IntEnum.values(5);
		final int type = typeV[sourceBundle.getInt(typeK)];
		final DataSource source = new DataSource(type, sourceBundle.getString(nameK),
			sourceBundle.getString(descriptionK), sourceBundle.getBundle(sourceExtrasK));
		// extraLocations come back as NamedLocation items, while each inner locations list below
		// is rebuilt as Location items.
		final ArrayList extraLocations = common.BundleLists.fromBundle(
			bundle.getBundle(extraLocationsK), NamedLocation.class);
		final Bundle locationsBundle = bundle.getBundle(locationsK);
		final ArrayList locations = new ArrayList();
		// Reads the count that toBundle wrote and fetches each inner list by its index key,
		// keeping list order.
		final int count = locationsBundle.getInt(common.BundleLists.KEY_SIZE);
		for (int i = 0; i < count; i++)
			locations.add(common.BundleLists.fromBundle(
				locationsBundle.getBundle(common.BundleLists.KEY_ITEM_PREFIX + i), Location.class));
		return new Poi(key, fix, score, weight, details, website, phone, sourceType,
			extras, source, extraLocations, locations);
	}
}
