/*
 * Models one selectable range on a strip: a bordered, filled rectangle with a slider drawable hung
 * outside each side. Touch code calls pressAt to find which slider is held, then drag to resize
 * from that side or dragEdge to move the whole rectangle. Each drag step is checked with the
 * listener's onDragCheck; a result of -1 starts a repeating message on the main looper that calls
 * onAutoScroll every 50 ms until it returns false or dragEdge removes the pending messages.
 * SectionFactory builds sections that share one set of styling and drawables.
 */
package quanotix.tianxingjian.com.quanotix.weight.jumpcut;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import quanotix.tianxingjian.com.quanotix.R;

class Section implements Comparable {
    private SectionHandler handler;
    private Rect rect;
    private SliderDrawable leftSlider;
    private SliderDrawable rightSlider;
    /**
     * Set by pressAt from the sliders' hit areas; drag and dragEdge choose the edge to move from
     * these flags.
     */
    private boolean leftPressed;
    private boolean rightPressed;
    private BorderRectDrawer border;
    private FillRectDrawer fill;
    private int inset;
    private int index;
    /**
     * Cached width of rect; drag changes it, never below minWidth, and dragEdge keeps it while
     * moving.
     */
    private int width;
    private int minWidth;
    private boolean selected;
    private boolean fixed;
    private SectionListener listener;
    private int offset;

    Section(boolean fixed, Drawable leftDrawable, Drawable rightDrawable, int borderWidth, int borderColor, int fillColor, int inset) {
        this.fixed = fixed;
        this.inset = inset;

        rect = new Rect();

        leftSlider = new SliderDrawable();
        // Both drawables must be non-null, since setDrawable sizes them at once and setPressed
        // sets their state.
        leftSlider.setDrawable(leftDrawable);
        leftSlider.setPressed(false);

        rightSlider = new SliderDrawable();
        rightSlider.setDrawable(rightDrawable);
        rightSlider.setPressed(false);

        border = new BorderRectDrawer(borderWidth, borderColor);
        fill = new FillRectDrawer(fillColor);

        // Bound to the main looper, so auto-scroll callbacks always run on that thread.
        handler = new SectionHandler(Looper.getMainLooper());
    }

    /*
        leftSlider and rightSlider is OUTSIDE of rect
     */
    void layout(int l, int t, int r, int b) {
        rect.set(l, t, r, b);
        width = rect.width();

        // A stroke straddles its rectangle, so the fill is pulled in by half the stroke at top and
        // bottom and the border pushed out by half at left and right; a 4 px stroke on
        // (100,0,300,80) gives fill (100,2,300,78) and border (98,0,302,80).
        fill.setRect(l, t + border.getStrokeWidth() / 2, r, b - border.getStrokeWidth() / 2);
        border.setRect(l - border.getStrokeWidth() / 2, t, r + border.getStrokeWidth() / 2, b);

        // The left slider ends at l and the right starts at r; the negative inset widens each hit
        // area sideways beyond its drawn bounds.
        leftSlider.layout(l - leftSlider.getWidth(), t, -inset);
        rightSlider.layout(r, t, -inset); // inset to ues the padding space that in slider drawable
    }

    /*
        scroll adjust position of rect.
        use left if true, otherwise right,
     */
    void resizeEdge(int delta, boolean left) {
        int l = rect.left;
        int t = rect.top;
        int r = rect.right;
        int b = rect.bottom;
        // delta is the new width, not a change: true keeps the left edge and sets right to l +
        // delta, false keeps the right edge, so rect (100,0,300,80) with delta 150 and false
        // becomes (150,0,300,80).
        if (left) {
            r = l + delta;
        } else {
            l = r - delta;
        }
        layout(l, t, r, b);
    }

    void draw(Canvas canvas) {
        border.draw(canvas);
        // The fill is drawn over the border, covering its inner half at the left and right sides;
        // sliders appear only while isEnabled.
        fill.draw(canvas);

        if (isEnabled()) {
            leftSlider.draw(canvas);
            rightSlider.draw(canvas);
        }
    }

    void layout(Rect rect) {
        layout(rect.left, rect.top, rect.right, rect.bottom);
    }

    void setListener(SectionListener listener) {
        this.listener = listener;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }


    /**
     * Moves the whole rectangle at its current width and reports the move with onSlide. With
     * select, pos becomes the left edge while the left slider is held, or the right edge while the
     * right one is; if neither is held nothing moves and delta stays 0. Without select, pos
     * becomes the center: width 200 and pos 500 give left 400.
     */
    void dragEdge(boolean select, int pos) {
        int edge = 0;
        int delta = 0;


        // Any pending auto-scroll is dropped first, so a direct move stops a running scroll.
        handler.removeMessages(SectionHandler.AUTO_SCROLL_LEFT);
        handler.removeMessages(SectionHandler.AUTO_SCROLL_RIGHT);

        if (select) {
            if (leftPressed) {
                // Measured before layout, since layout moves rect.left.
                delta = pos - rect.left;
                layout(pos, rect.top, pos + width, rect.bottom);
            } else if (rightPressed) {
                edge = 1;
                int left = pos - width;
                delta = left - rect.left;
                layout(left, rect.top, pos, rect.bottom);
            }
        } else {
            if (rightPressed) {
                edge = 1;
            }

            int left = pos - width / 2;
            delta = left - rect.left;
            layout(left, rect.top, left + width, rect.bottom);
        }

        if (listener != null) {
            // edge is 0 for the left slider and 1 for the right; delta is how far the left edge
            // moved.
            listener.onSlide(this, edge, delta);
        }
    }

    boolean containsPoint(int x, int y) {
        return rect.contains(x, y);
    }

    void resizeRightEdge(int delta) {
        resizeEdge(delta, true);
    }

    void offset(int delta, int y) {
        // Moves rect, border, fill and sliders together; the width stays the same.
        layout(rect.left + delta, rect.top + y, rect.right + delta, rect.bottom + y);
    }

    // sliders are active when selected or when the section is not fixed
    boolean isEnabled() {
        return selected || !fixed;
    }

    boolean containsRect(Rect r) {
        return rect.contains(r);
    }

    int getWidth() {
        return width;
    }

    void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * While disabled the pressed flags keep their last values but false is returned. While enabled
     * each slider's hit area is tested, and if both hit, drag treats it as the left slider.
     */
    boolean pressAt(int x, int y) {
        // use slider draw bounds
        if (isEnabled()) {
            leftPressed = leftSlider.containsPoint(x, y);
            rightPressed = rightSlider.containsPoint(x, y);

            leftSlider.setPressed(leftPressed);
            rightSlider.setPressed(rightPressed);
        }

        return isEnabled() && (leftPressed || rightPressed);
    }

    @Override
    public int compareTo(Object another) {
        // Orders by left edge only, so two sections with equal left compare as 0 even when equals
        // differs; a non-Section argument throws ClassCastException.
        return compareByLeft((Section) another);
    }

    public int compareByLeft(Section another) {
        return rect.left < another.getRect().left ? -1 : (rect.left == another.getRect().left) ? 0 : 1;
    }

    Rect getRect() {
        return rect;
    }

    int getMinWidth() {
        return minWidth;
    }

    void setMinWidth(int minWidth) {
        this.minWidth = minWidth;
    }

    int getIndex() {
        return index;
    }

    void setIndex(int index) {
        this.index = index;
    }

    /*
        if drag at edge, a message will dispatch to handler.
     */
    void drag(int dx, int dy) {
        // Fixed sections that are not selected ignore drags.
        if (!isEnabled()) return;

        if (leftPressed) {
            // Dragging the left slider right narrows the section: width 200 with dx 30 gives 170,
            // raised to minWidth if smaller.
            int w = width - dx;
            if (w < minWidth) {
                w = minWidth;
            }

            // Defaults to accepting the step when there is no listener; onDragCheck returns 1 to
            // apply it, -1 to start auto-scroll, any other value to drop it.
            int check = 1;
            if (listener != null) {
                check = listener.onDragCheck(this, 0, dx);
            }

            if (check == 1) {
                width = w;
                // Keeps the right edge and sets the left to right minus the new width.
                resizeEdge(width, false);
                if (listener != null) {
                    listener.onDragEnd(this, 0);
                }
            } else if (check == -1 && !handler.hasMessages(SectionHandler.AUTO_SCROLL_RIGHT)) {
                // check failure, need scroll to right, unless that scroll already runs
                Message msg = handler.obtainMessage();
                msg.what = SectionHandler.AUTO_SCROLL_RIGHT;
                // arg1 is the step per tick; the handler turns it negative for AUTO_SCROLL_LEFT.
                msg.arg1 = 10;
                msg.sendToTarget();
            }
        } else if (rightPressed) {
            // Dragging the right slider right widens the section: 200 + 30 gives 230;
            // resizeRightEdge keeps the left edge.
            int w = width + dx;
            if (w < minWidth) {
                w = minWidth;
            }

            int check = 1;

            if (listener != null) {
                check = listener.onDragCheck(this, 1, dx);
            }

            if (check == 1) {
                width = w;
                resizeRightEdge(width);
                if (listener != null) {
                    listener.onDragEnd(this, 1);
                }
            } else if (check == -1 && !handler.hasMessages(SectionHandler.AUTO_SCROLL_LEFT)) {
                // check failure, need scroll to left, unless that scroll already runs
                Message msg = handler.obtainMessage();
                msg.what = SectionHandler.AUTO_SCROLL_LEFT;
                msg.arg1 = 10;
                msg.sendToTarget();
            }

        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            Section section = (Section) o;
            // Equal when the fixed flags and rectangles match, so equality changes whenever either
            // section is laid out.
            return fixed == section.isFixed() && rect != null && rect.equals(section.rect);
        }
        return false;
    }

    boolean isFixed() {
        return fixed;
    }

    @Override
    public String toString() {
        return String.format(
                "\tsection(%s)\n\t\trect  \t\t%s\n\t\tls rect\t\t%s\n\t\trs rect\t\t%s\n",
                super.toString(),
                rect.toString(),
                leftSlider.getBounds().toString(),
                rightSlider.getBounds().toString()
        );
    }

    boolean isSelected() {
        return selected;
    }

    void clearSliderStates() {
        // Resets only the drawables' look; leftPressed and rightPressed keep their values until
        // the next pressAt.
        leftSlider.setPressed(false);
        rightSlider.setPressed(false);
    }

    /**
     * Non-static so it can reach listener and the enclosing section.
     */
    class SectionHandler extends Handler {
        public static final int AUTO_SCROLL_LEFT = 0;
        public static final int AUTO_SCROLL_RIGHT = 1;

        SectionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            int delta, what;
            // Maps the message to an edge code, 0 for left and 1 for right, and a signed step:
            // arg1 10 gives -10 for AUTO_SCROLL_LEFT and +10 for AUTO_SCROLL_RIGHT.
            switch (msg.what) {
                case AUTO_SCROLL_LEFT:
                    what = 0;
                    delta = -msg.arg1;
                    break;
                case AUTO_SCROLL_RIGHT:
                    what = 1;
                    delta = msg.arg1;
                    break;
                default:
                    return;
            }

            boolean scroll = true;
            if (listener != null) {
                // scroll status , true if continue scroll, false to stop
                scroll = listener.onAutoScroll(Section.this, what, delta);
            }

            // Reposts the same what and arg1 after 50 ms, so scrolling repeats until onAutoScroll
            // returns false or dragEdge removes pending messages.
            if (scroll) {
                Message nextMsg = obtainMessage();
                nextMsg.what = msg.what;
                nextMsg.arg1 = msg.arg1;
                sendMessageDelayed(nextMsg, 50);
            }
        }
    }

    /**
     * edge is 0 for the left slider and 1 for the right; onAutoScroll receives it together with
     * the signed step.
     */
    interface SectionListener {
        boolean onAutoScroll(Section section, int edge, int del);

        void onSlide(Section section, int edge, int delta);

        int onDragCheck(Section section, int edge, int dx);

        void onDragEnd(Section section, int edge);
    }

    /**
     * Every section it creates gets the same drawable instances, so a pressed state set on one
     * section's slider is seen by every other section using that drawable.
     */
    static class SectionFactory {
        private int inset;
        private int borderColor;
        private Drawable leftDrawable;
        private Drawable rightDrawable;
        private int fillColor;
        private int borderWidth;
        /**
         * Each created section is added here; nothing in this class removes one.
         */
        private List<Section> sections;

        /**
         * Values last passed to createSection, reused by the overload that takes only fixed.
         */
        private int lastMinWidth;
        private int lastOffset;

        /**
         * Reads the JumpCutView attributes from ta, falling back to 10dp inset, 2dp white border
         * and a translucent fill.
         */
        SectionFactory(Context context, TypedArray ta) {
            sections = new ArrayList<>();

            inset = dpToPx(context, 10);
            borderColor = 0xffffffff;
            borderWidth = dpToPx(context, 2);
            fillColor = 0x6600affe;

            // An attribute that is absent keeps the default set just above.
            borderColor = ta.getColor(R.styleable.JumpCutView_borderColor, borderColor);
            borderWidth = ta.getDimensionPixelOffset(R.styleable.JumpCutView_borderWidth, borderWidth);
            fillColor = ta.getColor(R.styleable.JumpCutView_fillColor, fillColor);
            inset = ta.getDimensionPixelOffset(R.styleable.JumpCutView_sliderInset, inset);
            leftDrawable = ta.getDrawable(R.styleable.JumpCutView_leftSlider);
            if (leftDrawable == null) {
                // Falls back to the bundled slider selector drawables when the attribute gives
                // none.
                leftDrawable = context.getResources().getDrawable(R.drawable.sel_slider_left);
            }

            rightDrawable = ta.getDrawable(R.styleable.JumpCutView_rightSlider);
            if (rightDrawable == null) {
                rightDrawable = context.getResources().getDrawable(R.drawable.sel_slider_right);
            }
        }

        private int dpToPx(Context context, float dp) {
            // Scales by display density and truncates: 10 dp at density 1.5 gives 15 px, and 2 dp
            // at 1.75 gives 3.
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }

        Section createSection(boolean fixed) {
            return createSection(fixed, lastMinWidth, lastOffset);
        }

        Section createSection(boolean fixed, int minWidth, int offset) {
            // Remembers the given values for later calls to createSection(boolean).
            if (lastMinWidth != minWidth) {
                lastMinWidth = minWidth;
            }

            if (lastOffset != offset) {
                lastOffset = offset;
            }

            Section section = new Section(fixed, leftDrawable, rightDrawable, borderWidth,
                    borderColor, fillColor, inset);
            section.setMinWidth(minWidth);
            section.setOffset(offset);
            sections.add(section);
            return section;
        }
    }
}
