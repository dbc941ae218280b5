/*
 * Drawable that paints a rounded rectangle filling its bounds and then one text string centered on
 * it. It uses one Paint whose color is switched between the two passes. Sizes are given in dp and
 * converted to pixels through DevicesUtils.
 */
package com.taobao.motou;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

public class TextDrawable extends Drawable {
    private Paint paint;
    private String text;

    /**
     * Both colors default to 0, which is fully transparent, until their setters are called.
     */
    private int textColor;
    private int bgColor;
    private int bgRadius;

    public TextDrawable(String text) {
        // Null becomes "" so draw never passes null to drawText.
        this.text = TextUtils.isEmpty(text) ? "" : text;
        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(DevicesUtils.dip2px(22));
        paint.setStrokeWidth(DevicesUtils.dip2px(2));
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setAntiAlias(true);
    }

    /**
     * The setters only store values and request no redraw, so changes show on the next draw.
     */
    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setBackgroundColor(int backgoundColor) {
        this.bgColor = backgoundColor;
    }

    public void setBackgroundRadiusDP(int backgroundRadius) {
        this.bgRadius = DevicesUtils.dip2px(backgroundRadius);
    }

    public void setTextSizeDP(int textSize) {
        this.paint.setTextSize(DevicesUtils.dip2px(textSize));
    }

    public void setStrokeWidthDP(int strokeWidth) {
        this.paint.setStrokeWidth(DevicesUtils.dip2px(strokeWidth));
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();

        // 背景
        paint.setColor(bgColor);
        RectF rectF = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        canvas.drawRoundRect(rectF, bgRadius, bgRadius, paint);

        // 文字
        paint.setColor(textColor);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Puts the middle of the ascent-to-descent span at the vertical center: with ascent -20
        // and descent 5, the baseline is centerY + 7.5, so the text spans centerY - 12.5 to
        // centerY + 12.5.
        float baseline = bounds.centerY() + (fontMetrics.descent - fontMetrics.ascent) / 2 - fontMetrics.descent;
        // Horizontal centering comes from Align.CENTER, set in the constructor, which centers the
        // text on the given x.
        canvas.drawText(text, bounds.centerX(), baseline, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
