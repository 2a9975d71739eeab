/*
 * Draws a scanner overlay on top of the camera image: a translucent mask outside a rounded square
 * frame, white corner marks, a title, message lines, an optional icon, and outlines with text for
 * detected barcodes. setCameraInfo or setFrame must run first, because they compute frameRect and
 * build the frame and corner paths, and onDraw draws no overlay while frameRect is null. setTitle,
 * setMessage, setIcon, setGui and setTextSize only store values, which are used on the next
 * redraw. onDraw picks one of two layouts from guiMode. A tap inside the drawn icon toggles the
 * camera torch.
 */
package scanner.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.cyverex.xdrprinter.android.ActivityBarCodeScanner;

import java.util.ArrayList;

import barcode.BarCode;
import handlers.ScannerClickHandler;
import logging.LogUtil;

public final class ViewFinderView extends View {

    /**
     * onDraw treats only guiMode 1 as the side layout, with the title and icon left of the frame;
     * this default and any other value select the layout with the title above the frame and the
     * message below it.
     */
    public static final int DEFAULT_GUI = 0;

    public final Paint maskPaint;
    public final Paint backgroundPaint;
    public final TextPaint barCodePaint, messagePaint, arrowPaint;
    public final Paint framePaint;

    /**
     * Spacing between text baselines: messagePaint's ascent plus its bottom. It is recomputed
     * whenever the message text size changes.
     */
    public float lineHeight ;

    /**
     * When true, onDraw also draws the barcode boxes unscaled in red, and drawBarCodes outlines
     * barCodeRects.
     */
    public boolean showRects;
    public int guiMode;

    /**
     * Rounded outline of frameRect, used as the clip that keeps the mask out of the frame. It
     * starts empty and is rebuilt by setFrame.
     */
    public Path frame;
    public Rect frameRect;

    public Path corners;
    /**
     * One sixteenth of the frame height, set in setFrame. It is the radius of the frame's rounded
     * corners.
     */
    public int cornerSize;
    /**
     * How far each corner mark runs along an edge beyond the rounded part. setFrame makes it equal
     * to cornerSize.
     */
    public int cornerLength;
    /**
     * Thickness of the corner mark bands, 8 dp. The bands lie outside the frame edge by this
     * amount.
     */
    public int cornerRadius;
    /**
     * Canvas scale applied before barcode boxes are drawn, so box coordinates are multiplied by
     * these factors to get view pixels.
     */
    public float scaleX;
    public float scaleY;

    public String title;
    public String[] message;
    public Bitmap icon, arrowIcon;
    /**
     * On-screen icon size and the bitmap scale that produces it, all set by setIcon.
     */
    public float iconWidth, iconHeight, iconScale;
    /**
     * Shared by the arrow and the icon drawing. setScale replaces its previous contents each time,
     * so no reset is needed between uses.
     */
    public final Matrix iconMatrix;
    /**
     * Empty until the icon is first drawn, so taps before that never count as hits.
     */
    public final RectF iconBounds;
    public OnIconClickListener iconClickListener;

    /**
     * Raw lists whose elements drawBarCodes casts: barCodeBoxes to BarCode and barCodeRects to
     * Rect.
     */
    public ArrayList barCodeBoxes, barCodeRects;

    // Splits the text at spaces into at most lineCount lines with about the same number of words each.
    public static final String[] wrapText(int lineCount, String text) {
        String words[] = text.split(" ");
        LogUtil.logMessage("sArr.length = " + words.length);
        // Example: 7 words in 3 lines gives ceil(7/3) = 3, producing "w1 w2 w3", "w4 w5 w6" and
        // "w7". Rounding up keeps the line count within lineCount.
        int wordsPerLine = (int) Math.ceil((double) words.length / (double) lineCount);
        LogUtil.logMessage("sArr.length / " + lineCount + " = " + wordsPerLine);
        String lines[] = new String[lineCount];
        int k = 0;
        StringBuilder stringbuilder = new StringBuilder(words[0]);
        int line = 0;
        int word = 1;

        while (word < words.length) {
            int count = 1;

            while (word < words.length) {
                if (count < wordsPerLine) {
                    stringbuilder.append(' ');
                    stringbuilder.append(words[word]);
                    count++;
                    word++;
                    continue;
                }

                // The current line is full, so it is stored and the next line starts with the word
                // that did not fit.
                lines[line] = stringbuilder.toString();
                stringbuilder = new StringBuilder(words[word]);
                line++;
                word++;
                break;
            }
        }

        // lines[line] is always filled here, so the trimming loop below stops at this entry at the
        // latest. For example, 2 words in 3 lines leaves lines[2] null, and that entry is removed.
        lines[line] = stringbuilder.toString();
        // Drops the unused trailing lines.
        while (lines[lines.length - 1] == null) {
            String shorter[] = new String[lines.length - 1];
            for (int n = 0; n < shorter.length; n++) {
                shorter[n] = lines[n];
            }

            lines = shorter;
        }
        for (; k < lines.length; k++) {
            LogUtil.logMessage("str [ " + k + " ] = " + lines[k]);
        }

        return lines;
    }

    /**
     * Builds a closed L-shaped band hugging the top-left corner outside frameRect. Each arm runs
     * cornerSize + cornerLength along its edge: out by the band thickness, back along the top,
     * round an outer curve, down the left side, in again, and back along the frame's own curve.
     * The paired half steps by cornerRadius / 2 leave x unchanged and move y by twice that integer
     * half, so an odd cornerRadius gives a band one pixel thinner. With a 320 px frame, each arm
     * is 20 + 20 = 40 px long.
     */
    private Path getCornerLeftTop() {
        Path path = new Path();

        float y = frameRect.top;
        int x = frameRect.left + cornerSize;
        path.moveTo(x, y);

        x += cornerLength;
        path.moveTo(x, y);

        x += (cornerRadius / 2);
        y -= (cornerRadius / 2);
        x -= (cornerRadius / 2);
        y -= (cornerRadius / 2);
        path.quadTo(x + (cornerRadius / 2), y + (cornerRadius / 2), x, y);

        x -= cornerLength;
        path.lineTo(x, y);

        x -= cornerSize + cornerRadius;
        y += cornerSize + cornerRadius;
        path.quadTo(x, y - (cornerSize + cornerRadius), x, y);

        y += cornerLength;
        path.lineTo(x, y);

        x += (cornerRadius / 2);
        y += (cornerRadius / 2);
        x += (cornerRadius / 2);
        y -= (cornerRadius / 2);
        path.quadTo(x - (cornerRadius / 2), y + (cornerRadius / 2), x, y);

        y -= cornerLength;
        path.lineTo(x, y);

        x += cornerSize;
        y -= cornerSize;
        path.quadTo(x - cornerSize, y, x, y);

        path.close();
        return path;
    }

    /**
     * Same band as getCornerLeftTop, reflected to the bottom edge: it is built from
     * frameRect.bottom with the vertical steps reversed.
     */
    private Path getCornerLeftBottom() {
        Path path = new Path();

        float y = frameRect.bottom;
        int x = frameRect.left + cornerSize;
        path.moveTo(x, y);

        x += cornerLength;
        path.moveTo(x, y);

        x += (cornerRadius / 2);
        y += (cornerRadius / 2);
        x -= (cornerRadius / 2);
        y += (cornerRadius / 2);
        path.quadTo(x + (cornerRadius / 2), y - (cornerRadius / 2), x, y);

        x -= cornerLength;
        path.lineTo(x, y);

        x -= cornerSize + cornerRadius;
        y -= cornerSize + cornerRadius;
        path.quadTo(x, y + (cornerSize + cornerRadius), x, y);

        y -= cornerLength;
        path.lineTo(x, y);

        x += (cornerRadius / 2);
        y -= (cornerRadius / 2);
        x += (cornerRadius / 2);
        y += (cornerRadius / 2);
        path.quadTo(x - (cornerRadius / 2), y - (cornerRadius / 2), x, y);

        y += cornerLength;
        path.lineTo(x, y);

        x += cornerSize;
        y += cornerSize;
        path.quadTo(x - cornerSize, y, x, y);

        path.close();
        return path;
    }

    /**
     * Same band as getCornerLeftTop, reflected to the right edge: it is built from frameRect.right
     * with the horizontal steps reversed.
     */
    private Path getCornerRightTop() {
        Path path = new Path();

        float y = frameRect.top;
        int x = frameRect.right - cornerSize;
        path.moveTo(x, y);

        x -= cornerLength;
        path.moveTo(x, y);

        x -= (cornerRadius / 2);
        y -= (cornerRadius / 2);
        x += (cornerRadius / 2);
        y -= (cornerRadius / 2);
        path.quadTo(x - (cornerRadius / 2), y + (cornerRadius / 2), x, y);

        x += cornerLength;
        path.lineTo(x, y);

        x += cornerSize + cornerRadius;
        y += cornerSize + cornerRadius;
        path.quadTo(x, y - (cornerSize + cornerRadius), x, y);

        y += cornerLength;
        path.lineTo(x, y);

        x -= (cornerRadius / 2);
        y += (cornerRadius / 2);
        x -= (cornerRadius / 2);
        y -= (cornerRadius / 2);
        path.quadTo(x + (cornerRadius / 2), y + (cornerRadius / 2), x, y);

        y -= cornerLength;
        path.lineTo(x, y);

        x -= cornerSize;
        y -= cornerSize;
        path.quadTo(x + cornerSize, y, x, y);

        path.close();
        return path;
    }

    /**
     * Same band as getCornerLeftTop, reflected both ways and built from the bottom-right corner of
     * frameRect.
     */
    private Path getCornerRightBottom() {
        Path path = new Path();

        float y = frameRect.bottom;
        int x = frameRect.right - cornerSize;
        path.moveTo(x, y);

        x -= cornerLength;
        path.moveTo(x, y);

        x -= (cornerRadius / 2);
        y += (cornerRadius / 2);
        x += (cornerRadius / 2);
        y += (cornerRadius / 2);
        path.quadTo(x - (cornerRadius / 2), y - (cornerRadius / 2), x, y);

        x += cornerLength;
        path.lineTo(x, y);

        x += cornerSize + cornerRadius;
        y -= cornerSize + cornerRadius;
        path.quadTo(x, y + (cornerSize + cornerRadius), x, y);

        y -= cornerLength;
        path.lineTo(x, y);

        x -= (cornerRadius / 2);
        y -= (cornerRadius / 2);
        x -= (cornerRadius / 2);
        y += (cornerRadius / 2);
        path.quadTo(x + (cornerRadius / 2), y - (cornerRadius / 2), x, y);

        y += cornerLength;
        path.lineTo(x, y);

        x -= cornerSize;
        y += cornerSize;
        path.quadTo(x + cornerSize, y, x, y);

        path.close();
        return path;
    }

    /**
     * Traces frameRect clockwise as a closed rounded square whose corners are quadratic curves of
     * radius cornerSize. The straight sides are each shortened by 2 * cornerSize; for example, a
     * 320 px frame with cornerSize 20 has 280 px sides.
     */
    private Path getFrame() {
        Path path = new Path();

        float y = frameRect.top;
        int x = frameRect.left;
        path.moveTo(x, y);
        x += cornerSize;
        path.moveTo(x, y);

        x += frameRect.width() - (cornerSize << 1);
        path.lineTo(x, y);

        x += cornerSize;
        y += cornerSize;
        path.quadTo(x, y - cornerSize, x, y);

        y += frameRect.height() - (cornerSize << 1);
        path.lineTo(x, y);

        x -= cornerSize;
        y += cornerSize;
        path.quadTo(x + cornerSize, y, x, y);

        x -= frameRect.width() - (cornerSize << 1);
        path.lineTo(x, y);

        x -= cornerSize;
        y -= cornerSize;
        path.quadTo(x, y + cornerSize, x, y);

        y -= frameRect.height() - (cornerSize << 1);
        path.lineTo(x, y);

        x += cornerSize;
        y -= cornerSize;
        path.quadTo(x - cornerSize, y, x, y);

        path.close();
        return path;
    }

    /**
     * Outlines each BarCode's bounding box and writes its text under the box, then outlines every
     * Rect in barCodeRects, but only when showRects is true. The caller chooses the colour and the
     * canvas scale.
     */
    public final void drawBarCodes(Canvas canvas) {
        if (barCodeBoxes != null) {
            Paint paint = barCodePaint;
            for (int i = 0; i < barCodeBoxes.size(); i++) {
                BarCode barCode = (BarCode) barCodeBoxes.get(i);
                Rect rect = barCode.getBoundingBox();
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rect, paint);
                paint.setStyle(Paint.Style.FILL);
                float x = rect.left;
                // The text goes one line below the box.
                float y = -(paint.getFontMetrics().ascent) + (paint.getFontMetrics().descent) + rect.bottom;
                canvas.drawText(barCode.text, x, y, paint);
            }

        }
        if (showRects && barCodeRects != null) {
            Paint paint = barCodePaint;
            for (int i = 0; i < barCodeRects.size(); i++) {
                Rect rect = (Rect) barCodeRects.get(i);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(rect, paint);
            }

        }
    }

    /**
     * All text paints start at 14 sp, converted to pixels through the display metrics. The corner
     * sizes stay 0 until setFrame runs.
     */
    public ViewFinderView(Context context) {
        super(context);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barCodePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        messagePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        arrowPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        showRects = false;
        guiMode = DEFAULT_GUI;
        frame = new Path();
        frameRect = null;
        corners = null;
        cornerSize = 0;
        cornerLength = 0;
        cornerRadius = 0;
        scaleX = 0.0F;
        scaleY = 0.0F;
        title = null;
        message = null;
        icon = null;
        arrowIcon = null;
        iconWidth = 0.0F;
        iconHeight = 0.0F;
        iconScale = 0.0F;
        iconMatrix = new Matrix();
        iconBounds = new RectF();
        iconClickListener = null;
        barCodeBoxes = null;
        barCodeRects = null;
        showRects = false;
        // Translucent black fills; the title background is slightly darker than the mask.
        maskPaint.setColor(0x60000000);
        backgroundPaint.setColor(0x70000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.FILL);
        barCodePaint.setColor(Color.BLUE);
        barCodePaint.setStrokeWidth(5F);
        barCodePaint.setStyle(Paint.Style.STROKE);
        float textSizeSp = 14F;
        barCodePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getContext().getResources().getDisplayMetrics()));
        messagePaint.setColor(Color.WHITE);
        messagePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getContext().getResources().getDisplayMetrics()));
        messagePaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fontmetrics = messagePaint.getFontMetrics();
        // Computed after the text size is set, because the font metrics depend on that size.
        lineHeight = -fontmetrics.ascent + fontmetrics.bottom;
        arrowPaint.setColor(Color.GREEN);
        arrowPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, getContext().getResources().getDisplayMetrics()));
        cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, getContext().getResources().getDisplayMetrics());
    }

    /**
     * Replaces the boxes and requests a redraw. list must not be null, because its size is logged.
     * barCodeRects is left in place.
     */
    public final void setBarCode(ArrayList<BarCode> list) {
        barCodeBoxes = list;
        LogUtil.logMessage("viewFinderView.barCodeBoxes  = " + list.size());
        invalidate();
    }

    /**
     * Clears barCodeBoxes so that only the rects remain. These rects are drawn only while
     * showRects is true.
     */
    public final void setBarCodeRects(ArrayList<Rect> list) {
        barCodeRects = list;
        barCodeBoxes = null;
        LogUtil.logMessage("viewFinderView.barCodeRects  = " + list.size());
        invalidate();
    }

    /**
     * Sets a square frame 0.6 of the shorter side, centred in the view, which leaves room for the
     * title and message.
     */
    public final void setCameraInfo(int facing, float scaleX, float scaleY) {
        // Before layout both sizes are 0, which gives an empty frame. Example: a 1080 x 1920 view
        // gives side 648, left 216 and top 636.
        int side = (int) (Math.min(getWidth(), getHeight()) * 0.6F);
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        setFrame(new Rect(left, top, left + side, top + side), scaleX, scaleY);
    }

    public final void setFrame(Rect rect, float scaleX, float scaleY) {
        frameRect = rect;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        LogUtil.logMessage("scale = " + this.scaleX + " x " + this.scaleY);
        LogUtil.logMessage("viewFinderView.frame  = " + rect.width() + " x " + rect.height());
        LogUtil.logMessage("viewFinderView  = " + getWidth() + " x " + getHeight());
        // 648 >> 4 gives 40, the 40.5 being truncated.
        cornerSize = rect.height() >> 4;
        frame = getFrame();
        // Set before the corner paths are built, because they read it; getFrame does not.
        cornerLength = cornerSize;
        corners = new Path();
        corners.addPath(getCornerLeftTop());
        corners.addPath(getCornerLeftBottom());
        corners.addPath(getCornerRightTop());
        corners.addPath(getCornerRightBottom());
        invalidate();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (barCodeBoxes != null || barCodeRects != null) {
            // With showRects on, the same boxes are also drawn in red without scaling, next to the
            // scaled blue ones.
            if (showRects) {
                barCodePaint.setColor(Color.RED);
                drawBarCodes(canvas);
            }
            // The boxes are drawn and the canvas restored before the clip below is applied, so the
            // boxes stay visible inside the frame.
            canvas.save();
            canvas.scale(scaleX, scaleY);
            barCodePaint.setColor(Color.BLUE);
            drawBarCodes(canvas);
            canvas.restore();
        }
        if (frameRect != null) {
            // The clip is never removed in this method, so the mask, corners, text and icons drawn
            // after it are all kept out of the frame interior.
            canvas.clipPath(frame, Region.Op.DIFFERENCE);
            canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), maskPaint);
            canvas.drawPath(corners, framePaint);
            if (guiMode == 1) {
                float bottom = frameRect.bottom;
                if (message != null) {
                    // The message block is centred in the space below the frame. joinPairs halves
                    // its line count; for example, 3 lines become 2.
                    float offset = (float) (getHeight() - frameRect.bottom) / 2.0F;
                    float center = bottom + offset;
                    String lines[] = joinPairs(message);
                    // The baseline starts half the block above the centre and is advanced before
                    // each line. Example: lineHeight 40, 2 lines and centre 1500 give baselines at
                    // 1480 and 1520.
                    float baseline = center - (lineHeight * (float) lines.length) / 2.0F;
                    for (int k = 0; k < lines.length; k++) {
                        baseline += lineHeight;
                        canvas.drawText(lines[k], getWidth() / 2, baseline, messagePaint);
                    }

                }
                // The icon is centered vertically above this line.
                float iconAreaBottom = (float) getHeight() / 2.0F;
                if (title != null) {
                    String titleLines[] = wrapText(3, title);
                    float maxWidth = 0.0F;
                    for (int l = 0; l < titleLines.length; l++) {
                        if (maxWidth < messagePaint.measureText(titleLines[l])) {
                            maxWidth = messagePaint.measureText(titleLines[l]);
                        }
                    }

                    // The title block of up to 3 lines is centred on iconAreaBottom. Its
                    // background box is centred at frameRect.left / 2, the middle of the strip
                    // left of the frame, and padded by cornerSize on each side.
                    float titleTop = iconAreaBottom - ((float) (lineHeight * (float) titleLines.length) / 2.0F);
                    RectF box = new RectF(((float) frameRect.left / 2.0F) - (maxWidth / 2.0F) - (float) cornerSize, titleTop - (float) cornerSize, ((float) frameRect.left / 2.0F) + (maxWidth / 2.0F) + (float) cornerSize, (float) cornerSize + (iconAreaBottom + ((float) (lineHeight * (float) titleLines.length) / 2.0F)));
                    canvas.drawRoundRect(box, cornerSize, cornerSize, backgroundPaint);
                    float textX = (float) frameRect.left / 2.0F;
                    float textY = titleTop;
                    for (int k = 0; k < titleLines.length; k++) {
                        textY += lineHeight;
                        canvas.drawText(titleLines[k], textX, textY, messagePaint);
                    }

                    // messagePaint is centre-aligned, so adding half the last line's width reaches
                    // that line's right end. The arrow then starts two space widths further right.
                    textX += messagePaint.measureText(titleLines[titleLines.length - 1]) / 2.0F;
                    textX += messagePaint.measureText("  ");
                    if (arrowIcon == null) {
                        canvas.drawText(">", textX, textY, arrowPaint);
                    } else {
                        float textSize = messagePaint.getTextSize();
                        // The arrow bitmap is scaled to the text size in height, with its top
                        // placed a sixth of the text size below the ascent of the last title line.
                        float arrowScale = textSize / (float) arrowIcon.getHeight();
                        iconMatrix.setScale(arrowScale, arrowScale);
                        iconMatrix.postTranslate(textX, (textY - textSize) + (textSize / 6.0F));
                        canvas.drawBitmap(arrowIcon, iconMatrix, null);
                    }
                    // The icon is then centred in the space between the top of the view and the
                    // title box.
                    iconAreaBottom = titleTop;
                }
                if (icon != null) {
                    // The icon is centred horizontally in the strip left of the frame, and
                    // vertically halfway between the top of the view and iconAreaBottom. Example:
                    // with iconAreaBottom 900 and iconHeight 160, the top is at 370.
                    float iconLeft = ((float) frameRect.left - iconWidth) / 2.0F;
                    float iconTop = (iconAreaBottom - iconHeight) / 2.0F;
                    // iconBounds is the tap area tested in onTouchEvent; the icon width times
                    // iconScale equals iconWidth.
                    iconBounds.set(iconLeft, iconTop, iconLeft + ((float) icon.getWidth() * iconScale), iconTop + ((float) icon.getHeight() * iconScale));
                    iconMatrix.setScale(iconScale, iconScale);
                    iconMatrix.postTranslate(iconLeft, iconTop);
                    canvas.drawBitmap(icon, iconMatrix, null);
                }
            } else {
                if (title != null) {
                    // The title is centred in the space above the frame.
                    int titleY = frameRect.top / 2;
                    // The title wraps only when it is wider than the view minus a sixteenth of its
                    // width. For a 1080 px view the limit is 1080 - 67 = 1013.
                    if (messagePaint.measureText(title) > getWidth() - (getWidth() >> 4)) {
                        String titleLines[] = wrapText(2, title);
                        titleY = (int) ((float) titleY - ((float) (lineHeight * (float) titleLines.length) / 2.0F));
                        titleY = (int) ((float) titleY + lineHeight);
                        for (int k = 0; k < titleLines.length; k++) {
                            // Each pass adds k line heights. For the at most two lines that
                            // wrapText(2) returns, this places them one line apart.
                            titleY = (int) ((float) titleY + lineHeight * (float) k);
                            canvas.drawText(titleLines[k], getWidth() / 2, titleY, messagePaint);
                        }

                    } else {
                        // A single line drops half the text size so that it sits roughly centred
                        // at the midpoint.
                        titleY = (int) ((float) titleY + messagePaint.getTextSize() / 2.0F);
                        canvas.drawText(title, getWidth() / 2, titleY, messagePaint);
                    }
                }
                float textY = frameRect.bottom;
                if (message != null) {
                    String lines[] = message;
                    float offset;
                    // Choosing the message anchor: in landscape with an icon, the icon goes right
                    // of the frame, so the message is centred below with its lines paired. In
                    // portrait with an icon, the message takes the first third below the frame and
                    // leaves the rest for the icon. Without an icon, the message is centred below.
                    if (icon != null) {
                        if (getWidth() > getHeight()) {
                            offset = (float) (getHeight() - frameRect.bottom) / 2.0F;
                            textY += offset;
                            lines = joinPairs(message);
                        } else {
                            float third = (float) (getHeight() - frameRect.bottom) / 3F;
                            textY += third;
                        }
                    } else {
                        offset = (float) (getHeight() - frameRect.bottom) / 2.0F;
                        textY += offset;
                    }
                    // A single over-wide line is split into two, which replaces any pairing chosen
                    // above.
                    if (message.length == 1 && messagePaint.measureText(message[0]) > getWidth() - (getWidth() >> 4)) {
                        lines = wrapText(2, message[0]);
                    }
                    textY = textY - (lineHeight * (float) lines.length) / 2.0F;
                    for (int k = 0; k < lines.length; k++) {
                        textY += lineHeight;
                        canvas.drawText(lines[k], getWidth() / 2, textY, messagePaint);
                    }

                }
                // In landscape the icon is centred in the strip right of the frame, level with the
                // frame's middle. In portrait it is centred between the last message baseline and
                // the bottom of the view; textY is still frameRect.bottom when there is no
                // message.
                if (icon != null) {
                    float iconLeft;
                    float iconTop;
                    if (getWidth() > getHeight()) {
                        iconLeft = ((float) (getWidth() + frameRect.right) / 2.0F) - (iconWidth / 2.0F);
                        iconTop = ((float) (frameRect.bottom + frameRect.top) / 2.0F) - (iconHeight / 2.0F);
                    } else {
                        iconLeft = ((float) getWidth() - iconWidth) / 2.0F;
                        iconTop = (((float) getHeight() + textY) / 2.0F) - (iconHeight / 2.0F);
                    }
                    iconBounds.set(iconLeft, iconTop, iconLeft + ((float) icon.getWidth() * iconScale), iconTop + ((float) icon.getHeight() * iconScale));
                    iconMatrix.setScale(iconScale, iconScale);
                    iconMatrix.postTranslate(iconLeft, iconTop);
                    canvas.drawBitmap(icon, iconMatrix, null);
                }
            }
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionevent) {
        LogUtil.logMessage("ViewFinderView.onTouchEvent()");
        switch (motionevent.getAction()) {
            default:
                break;

            // Consuming ACTION_DOWN is what makes the view receive the matching ACTION_UP, where
            // the icon hit test is done.
            case MotionEvent.ACTION_DOWN:
                LogUtil.logMessage("MotionEvent.ACTION_DOWN");
                return true;

            case MotionEvent.ACTION_UP:
                LogUtil.logMessage("MotionEvent.ACTION_UP");
                if (iconBounds.contains(motionevent.getX(), motionevent.getY()) && iconClickListener != null) {
                    // Tapping the icon toggles the torch.
                    ActivityBarCodeScanner activity = (ActivityBarCodeScanner) ((ScannerClickHandler) iconClickListener).activity;
                    // The listener must be a ScannerClickHandler whose activity is an
                    // ActivityBarCodeScanner. Any flash mode other than "off" is switched to
                    // "off".
                    // After a failed camera start the activity has no camera manager, and the tap
                    // does nothing.
                    if (activity.cameraManager != null) {
                        boolean torchOff = activity.cameraManager.flashMode.equals("off");
                        activity.cameraManager.setFlashMode(torchOff ? "torch" : "off");
                    }
                }
                break;
        }
        // Both ACTION_UP and any other action also go on to View's default handling.
        return super.onTouchEvent(motionevent);
    }

    public final void setArrowIcon(Bitmap bitmap) {
        arrowIcon = bitmap;
    }

    public final void setGui(int i) {
        guiMode = i;
    }

    /**
     * A null bitmap clears the icon but keeps the previous sizes. Example: 64 dp at density 3 is
     * 192 px; a 100 x 50 bitmap then gives iconWidth 384 and iconScale 3.84.
     */
    public final void setIcon(Bitmap bitmap) {
        icon = bitmap;
        if (bitmap == null) return;
        LogUtil.logMessage("icon = " + bitmap.getWidth() + " x " + bitmap.getHeight());
        iconHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 64F, getContext().getResources().getDisplayMetrics());
        iconWidth = (iconHeight * (float) bitmap.getWidth()) / (float) bitmap.getHeight();
        iconScale = iconHeight / (float) bitmap.getHeight();
        LogUtil.logMessage("icon on screen = " + iconWidth + " x " + iconHeight);
    }

    public final void setMessage(String lines[]) {
        message = lines;
        LogUtil.logMessage("viewFinderView.message  = " + (lines == null ? 0 : lines.length));
    }

    public final void setOnIconClickListener(OnIconClickListener listener) {
        iconClickListener = listener;
    }

    /**
     * Changes the message and arrow text but not the barcode text, and recomputes lineHeight in
     * the same way as the constructor.
     */
    public final void setTextSize(float size) {
        messagePaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getContext().getResources().getDisplayMetrics()));
        arrowPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getContext().getResources().getDisplayMetrics()));
        Paint.FontMetrics fontmetrics = messagePaint.getFontMetrics();
        lineHeight = -fontmetrics.ascent + fontmetrics.bottom;
        LogUtil.logMessage("viewFinderView.textSize  = " + size);
    }

    public final void setTitle(String s) {
        title = s;
        LogUtil.logMessage("viewFinderView.title  = " + s);
    }

    // Joins every two lines into one; an odd last line stays alone.
    public static final String[] joinPairs(String lines[]) {
        // Example: 5 lines become 3 entries, "a b", "c d" and "e"; an empty array gives an empty
        // array.
        String pairs[] = new String[lines.length / 2];
        if (lines.length % 2 == 1) {
            pairs = new String[(lines.length / 2) + 1];
        }
        for (int i = 0; i < lines.length / 2; i++) {
            pairs[i] = lines[i * 2] + " " + lines[(i * 2) + 1];
        }

        if (lines.length % 2 == 1) {
            pairs[pairs.length - 1] = lines[lines.length - 1];
        }
        return pairs;
    }

}
