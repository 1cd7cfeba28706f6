/*
 * Fills one rectangle with an anti-aliased solid color fixed at construction; until setRect is
 * called the rectangle is empty at the origin.
 */
package quanotix.tianxingjian.com.quanotix.weight.jumpcut;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

class FillRectDrawer {
    private Paint paint;
    private Rect rect;

    FillRectDrawer(int color) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);

        rect = new Rect();
    }

    void setRect(int l, int t, int r, int b) {
        rect.set(l, t, r, b);
    }

    void draw(Canvas canvas) {
        canvas.drawRect(rect, paint);
    }
}
