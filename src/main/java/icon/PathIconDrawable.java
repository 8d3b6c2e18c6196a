/*
 * Builds a pin outline as a Path in the constructor and wraps it in a PathShape, so IconDrawable
 * fills it with its gradients; drawShape then strokes the same path. Type 0 is a round head: an
 * arc from 110 degrees sweeping 320 degrees clockwise, which leaves a 40-degree gap at the bottom
 * that the line to the bottom-center tip closes. Any other type is a stadium of two half circles
 * joined by straight edges, with the tip's base running from 85 to 115 percent of the center x.
 * The head and the secondary band are sized from a fixed 40dp.
 */
package icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.PathShape;

import androidx.annotation.NonNull;

import app.place.LabelStyle;

import app.format.FormatUtils;

public abstract class PathIconDrawable extends IconDrawable {

    public final Path path;

    public PathIconDrawable(Context context, LabelStyle iconInfo, int shapeType, int width, int height) {
        super(context, iconInfo);
        // Bounds are set first because building the path reads centerX, width and height from
        // them.
        this.setBounds(0, 0, width, height);
        PinDrawable pin = (PinDrawable) this;
        Paint strokePaint = pin.strokePaint;
        Context pinContext = pin.context;
        Path shapePath;
        // Build the outline for the pin's shape type
        switch (shapeType) {
            case 0: {
                float size = FormatUtils.dpToPx(pinContext, 40.0f);
                // Insetting by half the stroke width keeps the outline inside the bitmap.
                float inset = strokePaint.getStrokeWidth() / 2.0f;
                shapePath = new Path();
                float far = size - inset;
                shapePath.arcTo(new RectF(inset, inset, far, far), 110.0f, 320.0f);
                shapePath.lineTo(pin.getBounds().centerX(), pin.getBounds().height() - inset);
                shapePath.close();
                break;
            }
            default: {
                float size = FormatUtils.dpToPx(pinContext, 40.0f);
                float inset = strokePaint.getStrokeWidth() / 2.0f;
                shapePath = new Path();
                shapePath.moveTo(pin.getBounds().centerX(), pin.getBounds().height() - inset);
                float tipLeft = pin.getBounds().centerX() * 0.85f;
                float far = size - inset;
                shapePath.lineTo(tipLeft, far);
                float halfSize = size / 2.0f;
                shapePath.lineTo(halfSize, far);
                shapePath.arcTo(new RectF(inset, inset, far, far), 90.0f, 180.0f);
                shapePath.lineTo(pin.getBounds().width() - halfSize, inset);
                shapePath.arcTo(new RectF(pin.getBounds().width() - size + inset, inset, pin.getBounds().width() - inset, far), 270.0f,
                        180.0f);
                shapePath.lineTo(pin.getBounds().centerX() * 1.15f, far);
                shapePath.close();
                break;
            }
        }
        this.path = shapePath;
        // PathShape scales the path from these standard dimensions to the bounds. They equal the
        // bounds here, so the path is drawn at its own coordinates.
        this.setShape(new PathShape(this.path, this.getBounds().width(), this.getBounds().height()));
    }

    @Override
    public final int getIntrinsicWidth() {
        return this.getBounds().width();
    }

    @Override
    public final int getIntrinsicHeight() {
        return this.getBounds().height();
    }

    @Override
    public final int getScaledHeight() {
        return (int) (FormatUtils.dpToPx(this.context, 40.0f) * this.iconInfo.secondaryRatio);
    }

    @Override
    public final void drawShape(@NonNull Canvas canvas) {
        canvas.drawPath(this.path, this.strokePaint);
    }
}
