/*
 * Draws a filled circle in the view's padded area, sized to its shorter side, with the title text
 * centred on it in bold white. The two setters store their value and call invalidate, so onDraw
 * picks up the change on the next pass. The two paints and the bounds rect are made once and
 * reused on every draw, so drawing allocates nothing.
 */
package com.pridevio.shete.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle with one centred letter, such as a subject's initial.
 */
public class RoundedLetterView extends View {

    private String titleText = "";
    private int backgroundColor = Color.DKGRAY;
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect textBounds = new Rect();

    public RoundedLetterView(Context context) {
        this(context, null);
    }

    public RoundedLetterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedLetterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public void setTitleText(String titleText) {
        // Null is turned into the empty string so onDraw can call length() without a check. An
        // empty title draws only the circle.
        this.titleText = titleText == null ? "" : titleText;
        invalidate();
    }

    public String getTitleText() {
        return titleText;
    }

    /**
     * Colours the circle, not the view's rectangle.
     */
    @Override
    public void setBackgroundColor(int color) {
        // Super is not called, so the view's own background stays as it was and only the circle's
        // colour changes.
        backgroundColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the shorter padded side. A 100 x 60 content area gives a radius of
        // 30, so the circle touches the top and bottom and leaves 20 free on either side.
        float radius = Math.min(w, h) / 2f;
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        circlePaint.setColor(backgroundColor);
        canvas.drawCircle(cx, cy, radius, circlePaint);
        if (titleText.length() > 0) {
            // The text size equals the radius, and the baseline is lowered by half the measured
            // glyph height so the glyphs sit about the centre. The CENTER alignment set in the
            // constructor handles the horizontal placement.
            textPaint.setTextSize(radius);
            textPaint.getTextBounds(titleText, 0, titleText.length(), textBounds);
            canvas.drawText(titleText, cx, cy + textBounds.height() / 2f, textPaint);
        }
    }
}
