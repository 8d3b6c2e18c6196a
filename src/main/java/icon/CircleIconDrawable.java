/*
 * Draws a round icon over the gradient fill that IconDrawable supplies: an oval outline, then the
 * label centered in the bounds with a text size of half the width. It reports no intrinsic size,
 * so it takes whatever bounds it is given. The secondary band covers the top secondaryRatio
 * fraction of its height.
 */
package icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.shapes.OvalShape;

import androidx.annotation.NonNull;

import app.place.LabelStyle;

public final class CircleIconDrawable extends IconDrawable {

    public CircleIconDrawable(Context context, LabelStyle iconInfo) {
        super(context, iconInfo);
        this.setShape(new OvalShape());
    }

    @Override
    public int getIntrinsicWidth() {
        return -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return -1;
    }

    @Override
    public int getScaledHeight() {
        return (int) (this.getBounds().height() * this.iconInfo.secondaryRatio);
    }

    @Override
    public void drawShape(@NonNull Canvas canvas) {
        RectF contentRect = new RectF(this.getBounds());
        // Insetting by half the stroke width keeps the whole stroke inside the bounds.
        contentRect.inset(this.strokePaint.getStrokeWidth() / 2, this.strokePaint.getStrokeWidth() / 2);
        canvas.drawOval(contentRect, this.strokePaint);
    }

    @Override
    public void drawText(@NonNull Canvas canvas) {
        Rect bounds = this.getBounds();
        this.textPaint.setTextSize(bounds.width() / 2.0f);
        canvas.drawText(
                this.iconInfo.label,
                bounds.width() / 2.0f,
                bounds.height() / 2.0f + this.textHeight() / 2.0f,
                this.textPaint
        );
    }
}
