/*
 * Groups a marker's drawable with its normal and selected bitmaps and two map bitmap descriptors,
 * which the constructor leaves null for later assignment.
 */
package app.place;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public final class MarkerIcons
{
	public Drawable icon;
	public Bitmap normalBitmap;
	public Bitmap selectedBitmap;
	public com.google.android.gms.maps.model.BitmapDescriptor normalTarget;
	public com.google.android.gms.maps.model.BitmapDescriptor selectedTarget;

	public MarkerIcons(Drawable icon, Bitmap normalBitmap, Bitmap selectedBitmap)
	{
		this.icon = icon;
		this.normalBitmap = normalBitmap;
		this.selectedBitmap = selectedBitmap;
		normalTarget = null;
		selectedTarget = null;
	}
}
