/*
 * Holds a place's name, subtitle, street, city and country, plus a selected flag, and builds
 * display lines by joining only the non-empty parts.
 */
package app.place;

public final class Address
{
	public String name, subtitle, street, city, country;
	public boolean selected;

	public Address()
	{
		name = "";
		subtitle = "";
		street = "";
		city = "";
		country = "";
		selected = false;
	}

	public Address(String name, String subtitle, String street, String city, String country)
	{
		this.name = name;
		this.subtitle = subtitle;
		this.street = street;
		this.city = city;
		this.country = country;
		selected = false;
	}

	/** Leaves all fields unset. */
	public Address(int unused)
	{
	}

	public final String getNameLine()
	{
		// The subtitle appears only after a non-empty name: name "Cafe" with subtitle "Bar" gives
		// "Cafe Bar", while an empty name gives "" even when a subtitle is set.
		return name + (name.length() > 0 && subtitle.length() > 0? " " + subtitle: "");
	}

	public final String getStreetCity()
	{
		return street + (street.length() > 0 && city.length() > 0? " ": "") + city;
	}

	public final String getNameAndCity()
	{
		return name + (name.length() > 0 && city.length() > 0? ", ": "") + city;
	}

	public final boolean isIncomplete()
	{
		// Subtitle is not checked, and every field must be non-null, as the two field-setting
		// constructors arrange when given non-null values.
		return street.equals("") || city.equals("") || name.equals("") || country.equals("");
	}

	@Override public final String toString()
	{
		final String nameLine = getNameLine();
		return app.format.FormatUtils.appendToString(app.format.FormatUtils.newBuilder(nameLine),
			nameLine.length() > 0? "\n": "", getStreetCity());
	}

	public static final int NO_VALUE = 0;
}
