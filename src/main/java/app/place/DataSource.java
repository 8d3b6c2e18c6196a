/*
 * Describes where data came from by type, name, description and extras, and renders a "type / name
 * / description" summary line.
 */
package app.place;

import android.os.Bundle;

public final class DataSource
{
	public final int type;
	public String name, description;
	public final Bundle extras;

	public DataSource(int type, String name, String description, Bundle extras)
	{
		this.type = type;
		this.name = name;
		this.description = description;
		this.extras = extras;
	}

	@Override public final String toString()
	{
		StringBuilder result = new StringBuilder();
		// Ordinals 0 to 4 pick a label, and any other value adds none, so the line starts with " /
		// ". Type 4 with name "" and description "x" gives "LocalDB / - / x".
		switch (app.accessibility.IntEnum.ordinal(type))
		{
		case 1:
		{
			result.append("OverpassAPI");
			break;
		}
		case 2:
		{
			result.append("PlacesAPI");
			break;
		}
		case 3:
		{
			result.append("WikipediaAPI");
			break;
		}
		case 4:
		{
			result.append("LocalDB");
			break;
		}
		case 0:
		{
			result.append("Unknown");
			break;
		}
		}
		result.append(" / ");
		result.append(!name.isEmpty()? name: "-");
		result.append(" / ");
		result.append(!description.isEmpty()? description: "-");
		return result.toString();
	}
}
