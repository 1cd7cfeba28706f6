/*
 * Draws a drawable at a position beside a section's rectangle and tests touches against a hit area
 * that can be wider than what is drawn. Its size comes from the drawable's intrinsic size, so
 * setDrawable must come first, and the pressed look is shown through the selected state.
 */
package quanotix.tianxingjian.com.quanotix.weight.jumpcut;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

class SliderDrawable {
    /**
     * setPressed switches between these, so a selector drawable shows its selected item while
     * held; the empty array returns it to its default.
     */
    private static final int[] selectedState = new int[]{android.R.attr.state_selected};
    private static final int[] normalState = new int[]{};
    private Drawable drawable;
    private Rect bounds;
    // 用于触摸的区域，比bounds稍大
    private Rect hitBounds;

    SliderDrawable() {
        bounds = new Rect();
        hitBounds = new Rect();
    }

    Rect getBounds() {
        return bounds;
    }

    /**
     * padding is applied sideways only: Section passes minus inset, so a 40 px slider at left 60
     * with inset 10 draws from 60 to 100 but is hit from 50 to 110.
     */
    void layout(int left, int top, int padding) {
        bounds.set(left, top, left + getWidth(), top + getHeight());
        hitBounds.set(bounds);
        hitBounds.inset(padding, 0);
    }

    void draw(Canvas canvas) {
        if (drawable != null) {
            canvas.save();
            canvas.translate(bounds.left, bounds.top);
            drawable.draw(canvas);
            canvas.restore();
        }
    }

    void setDrawable(Drawable drawable) {
        this.drawable = drawable;
        this.drawable.setBounds(0, 0, getWidth(), getHeight());
    }

    void setPressed(boolean pressed) {
        // Needs setDrawable first, as the state goes straight to the drawable.
        drawable.setState(pressed ? selectedState : normalState);
    }

    boolean containsPoint(int x, int y) {
        return hitBounds.contains(x, y);
    }

    int getWidth() {
        if (drawable == null) {
            throw new RuntimeException("drawable is null on slider");
        }
        return drawable.getIntrinsicWidth();
    }

    int getHeight() {
        if (drawable == null) {
            throw new RuntimeException("drawable is null on slider");
        }
        return drawable.getIntrinsicHeight();
    }
}
