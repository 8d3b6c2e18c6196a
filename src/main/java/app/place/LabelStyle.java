/*
 * Immutable value holding the label texts and colours used to draw one marker; it only stores what
 * the constructor is given.
 */
package app.place;

/**
 * How a marker looks: the short label of narrow markers, the text of wide ones, and the colours.
 * The secondary colour fills the top secondaryRatio of the icon; 0 means none.
 */
public final class LabelStyle
{
	public final String label, wideLabel;
	public final int primaryColor, textColor, secondaryColor;
	public final float secondaryRatio;

	public LabelStyle(String label, String wideLabel, int primaryColor, int textColor,
		int secondaryColor, float secondaryRatio)
	{
		this.label = label;
		this.wideLabel = wideLabel;
		this.primaryColor = primaryColor;
		this.textColor = textColor;
		this.secondaryColor = secondaryColor;
		this.secondaryRatio = secondaryRatio;
	}
}
