/*
 * Marker drawable whose size and label depend on the shape type. The static width helper runs
 * before the super constructor to size the drawable. It measures the wide label at the same text
 * size drawText later uses, so the label fits the pin.
 */
package icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import app.format.FormatUtils;
import app.place.LabelStyle;

/**
 * Map marker: a 40dp head above a tip. Shape type 0 is the narrow round pin with the short label,
 * 1 the wide capsule with the wide label.
 */
public final class PinDrawable extends PathIconDrawable {

    public final int shapeType;

    public PinDrawable(Context context, LabelStyle iconInfo, int shapeType) {
        super(context, iconInfo, shapeType, width(context, iconInfo, shapeType),
                (int) (FormatUtils.dpToPx(context, 40.0f) * 1.3f));
        this.shapeType = shapeType;
    }

    private static float textSize(Context context, int shapeType) {
        // Used by both width and drawText, so the measured and the drawn text size match.
        return FormatUtils.dpToPx(context, shapeType == 0 ? 20.0f : 16.0f);
    }

    /** The head's width, or for the wide pin the label with a half head on each side. */
    private static int width(Context context, LabelStyle iconInfo, int shapeType) {
        float head = FormatUtils.dpToPx(context, 40.0f);
        if (shapeType == 0) {
            return (int) head;
        }
        Paint paint = new Paint();
        paint.setTextSize(textSize(context, shapeType));
        // E.g. a label 60px wide with an 80px head gives 140px, half a head of room on each side.
        return (int) (paint.measureText(iconInfo.wideLabel) + head);
    }

    @Override
    public void drawText(@NonNull Canvas canvas) {
        // textPaint comes from the parent class; its size is set before every draw.
        this.textPaint.setTextSize(textSize(this.context, this.shapeType));
        // Centred horizontally on the bounds, with the baseline at 20dp (half the head) plus half
        // the text height, so the label sits near the head's centre.
        canvas.drawText(this.shapeType == 0 ? this.iconInfo.label : this.iconInfo.wideLabel,
                this.getBounds().centerX(),
                FormatUtils.dpToPx(this.context, 20.0f) + this.textHeight() / 2.0f,
                this.textPaint);
    }
}
