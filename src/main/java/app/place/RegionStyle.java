/*
 * Builds a region and label-style pair from string inputs. It checks that the four required
 * strings are present, parses the colors and the secondary factor, and reports any bad input as
 * InvalidDataException.
 */
package app.place;

import android.graphics.Color;

public final class RegionStyle
{
	public final regions.RegionId region;
	public final LabelStyle style;

	public RegionStyle(regions.RegionId region, LabelStyle style)
	{
		this.region = region;
		this.style = style;
	}

	public static RegionStyle parse(String countryCode, String regionCode,
		String textNarrow, String textWide, String colorText,
		String colorPrimary, String colorSecondary, String colorSecondaryFactor)
		throws errors.InvalidDataException
	{
		if (countryCode == null)
			throw new errors.InvalidDataException("country must not be null");
		if (regionCode == null)
			throw new errors.InvalidDataException("name must not be null");
		if (textNarrow == null)
			throw new errors.InvalidDataException("narrowText must not be null");
		if (textWide == null)
			throw new errors.InvalidDataException("wideText must not be null");
		// Defaults apply when optional inputs are null: secondary color 0, secondary factor 0.5,
		// text color white.
		int colorPrimaryInt;
		int colorSecondaryInt = 0;
		float colorSecondaryFactorFloat = 0.5f;
		int colorTextInt = Color.WHITE;
		try
		{
			// colorPrimary is parsed unconditionally, and any failure here surfaces through the
			// catch below.
			colorPrimaryInt = Color.parseColor(colorPrimary);
			if (colorSecondary != null)
			{
				colorSecondaryInt = Color.parseColor(colorSecondary);
				// The factor is read only when a secondary color is given, so a null secondary
				// with factor "0.8" keeps 0.5. The range is inclusive: "1.0" passes and "1.5"
				// fails.
				if (colorSecondaryFactor != null)
				{
					colorSecondaryFactorFloat = Float.parseFloat(colorSecondaryFactor);
					if (colorSecondaryFactorFloat < 0.0f || colorSecondaryFactorFloat > 1.0f)
						throw new errors.InvalidDataException("colorSecondaryFactory must be >= 0.0 and <= 1.0");
				}
			}
			if (colorText != null)
				colorTextInt = Color.parseColor(colorText);
		}
		catch (Exception e)
		{
			// The out-of-range exception thrown inside the try also lands here and is rewrapped
			// with the same message, as are color and number parse errors.
			throw new errors.InvalidDataException(e.getMessage());
		}
		final regions.RegionId region = new regions.RegionId(countryCode, regionCode);
		final LabelStyle style = new LabelStyle(textNarrow, textWide, colorPrimaryInt, colorTextInt,
			colorSecondaryInt, colorSecondaryFactorFloat);
		return new RegionStyle(region, style);
	}
}
