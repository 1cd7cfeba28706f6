/*
 * Holds a drawable and draws it at a movable position, sized by the drawable's intrinsic width and
 * height. setDrawable must come before setPosition, getWidth or getHeight, which throw while no
 * drawable is set.
 */
package quanotix.tianxingjian.com.quanotix.weight.jumpcut;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class Indicator {
    private Drawable drawable;
    private Rect bounds;

    Indicator() {
        bounds = new Rect();
    }

    Rect getBounds() {
        return bounds;
    }

    void setPosition(int left, int top) {
        // The bounds always take the drawable's intrinsic size, so moving never resizes it.
        bounds.set(left, top, left + getWidth(), top + getHeight());
    }

    void draw(Canvas canvas) {
        if (drawable != null) {
            canvas.save();
            // The drawable's own bounds start at the origin, so translating the canvas places it
            // at bounds without touching those bounds.
            canvas.translate(bounds.left, bounds.top);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        this.drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    int getWidth() {
        if (drawable == null) {
            throw new RuntimeException("drawable is null on indicator");
        }
        return drawable.getIntrinsicWidth();
    }

    int getHeight() {
        if (drawable == null) {
            throw new RuntimeException("drawable is null on indicator");
        }
        return drawable.getIntrinsicHeight();
    }
}
