/*
 * Draws an arrow-shaped needle in the centre of the padded area and turns it by rotating the
 * canvas, not the path. Each setter stores one input and calls invalidate, so the next draw uses
 * the latest bearing, display rotation and accuracy. azimuth is a public field written directly,
 * so setting it does not redraw the view by itself.
 */
package de.alratia.osmlocator.base.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A needle that points toward a POI: its bearing from the position, less the device heading
 * (azimuth) and the display rotation. It is drawn grey while the position is too inaccurate for
 * the direction to mean much.
 */
public class CompassView extends View {
    /** Device heading in radians, as the orientation sensor gives it. */
    public float azimuth;
    /** Bearing from the position to the POI, degrees east of north. */
    private float bearing;
    /** Display rotation in degrees (0, 90, 180, 270). */
    private int displayRotation;
    /**
     * False until set, so a new view draws grey.
     */
    private boolean accurateEnough;

    /**
     * Paint and path are made once and reused on every draw.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path needle = new Path();

    public CompassView(Context context) {
        super(context);
    }

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
        invalidate();
    }

    public void setOrientation(int displayRotation) {
        this.displayRotation = displayRotation;
        invalidate();
    }

    public void setIsAccurateEnough(boolean accurateEnough) {
        this.accurateEnough = accurateEnough;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The needle fits the smaller side so it stays whole when rotated; e.g. a 100x60 content
        // area gives radius 30.
        float radius = Math.min(width, height) / 2f;
        // A view not yet laid out, or one whose padding fills it, has nothing to draw.
        if (radius <= 0f) {
            return;
        }
        float centerX = getPaddingLeft() + width / 2f;
        float centerY = getPaddingTop() + height / 2f;
        needle.reset();
        // Tip at the top of the circle, tail corners on its bottom edge and a notch half a radius
        // below the centre, so without rotation the needle points up.
        needle.moveTo(centerX, centerY - radius);
        needle.lineTo(centerX + radius * 0.5f, centerY + radius);
        needle.lineTo(centerX, centerY + radius * 0.5f);
        needle.lineTo(centerX - radius * 0.5f, centerY + radius);
        needle.close();
        paint.setColor(accurateEnough ? Color.rgb(211, 47, 47) : Color.GRAY);
        canvas.save();
        // Degrees clockwise, made of bearing less heading less screen rotation; e.g. bearing 90,
        // azimuth π/2 (90°) and rotation 0 give 0, straight up. Save and restore keep the rotation
        // from affecting later drawing.
        canvas.rotate(bearing - (float) Math.toDegrees(azimuth) - displayRotation, centerX, centerY);
        canvas.drawPath(needle, paint);
        canvas.restore();
    }
}
