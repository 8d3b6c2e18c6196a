/*
 * Base for label icons drawn as a ShapeDrawable. draw fills the shape with a radial primary
 * gradient, may repaint its top band with a secondary gradient, and then calls the subclass hooks
 * for the outline and the label. The gradients are rebuilt in onBoundsChange from the style's
 * colors. Until the drawable gets non-empty bounds the shader is null, and the fill uses the dark
 * gray paint color. Subclasses supply drawShape, drawText and getScaledHeight, which sets the band
 * height.
 */
package icon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;

import androidx.annotation.ColorInt;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;

import app.place.LabelStyle;

import app.format.FormatUtils;

public abstract class IconDrawable extends ShapeDrawable {

    public final Paint strokePaint = new Paint();

    public final Paint textPaint = new Paint();

    public RadialGradient primaryGradient = null;
    public RadialGradient secondaryGradient = null;

    public final Context context;
    public final LabelStyle iconInfo;

    public IconDrawable(Context context, LabelStyle iconInfo) {
        this.context = context;
        this.iconInfo = iconInfo;

        this.getPaint().setColor(Color.DKGRAY);

        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(iconInfo.textColor);
        this.textPaint.setStyle(Paint.Style.FILL);
        this.textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setColor(Color.BLACK);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(FormatUtils.dpToPx(context, 1.5f));
    }

    /**
     * Measures a capital X at the current text size, so a caller that sets the size first gets the
     * cap height for that size.
     */
    public final int textHeight() {
        Rect rect = new Rect();
        this.textPaint.getTextBounds("X", 0, 1, rect);
        return rect.height();
    }

    @Override
    public final void draw(@NonNull Canvas canvas) {
        // Draw the main color
        this.getPaint().setShader(this.primaryGradient);
        super.draw(canvas);
        // Draw the secondary color in the top part of the icon
        if (this.iconInfo.secondaryColor != 0) {
            canvas.save();
            canvas.clipRect(0, 0, this.getBounds().width(), this.getScaledHeight());
            this.getPaint().setShader(this.secondaryGradient);
            super.draw(canvas);
            canvas.restore();
        }

        this.drawShape(canvas);
        this.drawText(canvas);
    }

    public abstract void drawShape(@NonNull Canvas canvas);

    public abstract void drawText(@NonNull Canvas canvas);

    public abstract int getScaledHeight();

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public final void onBoundsChange(@NonNull Rect bounds) {
        if (bounds.width() > 0 && bounds.height() > 0) {
            // Both center coordinates and the radius use half the width. For bounds 40px wide, the
            // gradient runs from (20,20) out to radius 20 and clamps to the edge color beyond
            // that.
            float halfSize = bounds.width() / 2.0f;
            @FloatRange(from = 0.0f, to = 1.0f) float darkenHsvFactor = 0.9f;
            @ColorInt int fadeOutColor;
            float[] hsv;

            @ColorInt int primaryColor = this.iconInfo.primaryColor;
            hsv = new float[3];
            Color.colorToHSV(primaryColor, hsv);
            // Scaling the HSV value by 0.9 cuts the edge color's brightness by a tenth and keeps
            // its hue and saturation.
            hsv[2] *= darkenHsvFactor;
            fadeOutColor = Color.HSVToColor(hsv);
            this.primaryGradient = new RadialGradient(
                    halfSize, halfSize, halfSize, primaryColor, fadeOutColor, Shader.TileMode.CLAMP
            );

            @ColorInt int secondaryColor = this.iconInfo.secondaryColor;
            hsv = new float[3];
            Color.colorToHSV(secondaryColor, hsv);
            hsv[2] *= darkenHsvFactor;
            fadeOutColor = Color.HSVToColor(hsv);
            this.secondaryGradient = new RadialGradient(
                    halfSize, halfSize, halfSize, secondaryColor, fadeOutColor, Shader.TileMode.CLAMP
            );
        } else {
            // Empty bounds drop both gradients, so draw falls back to the plain paint color.
            this.primaryGradient = null;
            this.secondaryGradient = null;
        }
        super.onBoundsChange(bounds);
    }

    @Override
    public final void setAlpha(int alpha) {
        this.textPaint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.textPaint.setColorFilter(colorFilter);
    }
}
