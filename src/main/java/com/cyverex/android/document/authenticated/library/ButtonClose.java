/*
 * Draws a close mark as a custom view: a filled square with two crossing diagonal lines that have
 * round dots at their ends. A touch turns the fill light gray on press and restores the saved
 * color on release or cancel, redrawing after every event. setBackgroundColor2 sets both the shown
 * and the restored fill, and setForegroundColor2 sets the color of the cross.
 */
package com.cyverex.android.document.authenticated.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ButtonClose extends View {
    public final float strokeWidth = 8f;
    /**
     * currentColor is the fill onDraw uses, and savedColor is the fill restored after a press.
     */
    public int currentColor;
    public int savedColor;
    public int foregroundColor;

    public ButtonClose(Context context, AttributeSet attrs) {
        super(context, attrs);

        // default normal color is transparent
        savedColor = Color.TRANSPARENT;
        currentColor = Color.TRANSPARENT;

        // default foreground color
        foregroundColor = Color.LTGRAY;

    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The square takes the smaller of width and height and is anchored at the top-left, so a
        // 200x100 view draws a 100x100 square.
        int size = 0;
        if (this.getHeight() > this.getWidth()) {
            size = this.getWidth();
        } else {
            size = this.getHeight();
        }
        RectF rectangle = new RectF(0f, 0f, size, size);
        // A quarter-side padding keeps the cross in the middle half. For size 100 each line runs
        // from 25 to 75.
        int padding = size / 4;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(currentColor);
        canvas.drawRect(rectangle, paint);

        paint.setColor(foregroundColor);
        paint.setStrokeWidth(strokeWidth);
        canvas.drawLine(rectangle.left + padding, rectangle.top + padding,
                        rectangle.right - padding, rectangle.bottom - padding, paint);
        // The dots have half the stroke width as their radius (4 for the 8-pixel stroke), which
        // rounds off the line ends.
        canvas.drawCircle(rectangle.left + padding, rectangle.top + padding, strokeWidth / 2f, paint);
        canvas.drawCircle(rectangle.right - padding, rectangle.bottom - padding, strokeWidth / 2f, paint);
        canvas.drawLine(rectangle.left + padding, rectangle.bottom - padding,
                         rectangle.right - padding, rectangle.top + padding, paint);
        canvas.drawCircle(rectangle.left + padding, rectangle.bottom - padding, strokeWidth / 2f, paint);
        canvas.drawCircle(rectangle.right - padding, rectangle.top + padding, strokeWidth / 2f, paint);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentColor = Color.LTGRAY;
                break;
            case MotionEvent.ACTION_UP:
                currentColor = savedColor;
                break;
            case MotionEvent.ACTION_CANCEL:
                currentColor = savedColor;
            default:
                break;
        }
        // Invalidating on every event makes onDraw pick up the changed fill.
        invalidate();

        // Returning the superclass result leaves click handling to View.
        return super.onTouchEvent(event);
    }

    /**
     * Setting both colors makes a later release return to this color.
     */
    public void setBackgroundColor2(int color) {
        currentColor = color;
        savedColor = color;
    }

    public void setForegroundColor2(int color) {
        this.foregroundColor = color;
    }
}
