/*
 * Strokes the outline of one rectangle with an anti-aliased paint whose color and stroke width are
 * fixed at construction. Callers place the rectangle with setRect before each draw.
 */
package quanotix.tianxingjian.com.quanotix.weight.jumpcut;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class BorderRectDrawer {
    private int strokeWidth;
    private Paint paint;
    private Rect rect;


    BorderRectDrawer(int strokeWidth, int color) {
        this.strokeWidth = strokeWidth;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);

        rect = new Rect();
    }

    /**
     * Section uses this to shift its edges by half the stroke, because a stroke is centered on the
     * rectangle's outline.
     */
    int getStrokeWidth() {
        return strokeWidth;
    }

    void setRect(int l, int t, int r, int b) {
        rect.set(l, t, r, b);
    }

    void draw(Canvas canvas) {
        canvas.drawRect(rect, paint);
    }
}
