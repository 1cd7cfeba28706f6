package quanotix.tianxingjian.com.quanotix.weight.jumpcut;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import quanotix.tianxingjian.com.quanotix.R;

/**
 * Timeline for cutting a video: a strip of its frames, sections over it whose sliders are dragged
 * to resize them and whose bodies are dragged to move them, and an indicator at a time. Dragging
 * an edge past the visible area scrolls the strip.
 */
public class JumpCutView extends View implements Section.SectionListener, ThumbnailStrip.ThumbnailListener {
    final ThumbnailStrip strip = new ThumbnailStrip();
    final List<Section> sections = new ArrayList<>();
    /**
     * Start and end time in ms of each section, by its index.
     */
    private final List<long[]> ranges = new ArrayList<>();
    private final Section.SectionFactory factory;
    private final Indicator indicator = new Indicator();
    private final boolean hasIndicator;
    private final int minSectionWidth;
    private Section active;
    private boolean moving;
    private int lastX;
    private boolean loaded;
    private long indicatorTime;

    public JumpCutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JumpCutView);
        factory = new Section.SectionFactory(context, ta);
        Drawable marker = ta.getDrawable(R.styleable.JumpCutView_indicator);
        minSectionWidth = ta.getDimensionPixelSize(R.styleable.JumpCutView_minSectionWidth,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics()));
        ta.recycle();
        hasIndicator = marker != null;
        if (hasIndicator) {
            indicator.setDrawable(marker);
        }
        strip.setListener(this);
    }

    /**
     * Loads the video's frames, one square of the view's height for each interval, from the
     * strip's start.
     */
    public void setVideo(String path) {
        strip.offset(getPaddingLeft() - strip.getBounds().left, 0);
        strip.startLoad(path);
        loaded = true;
        invalidate();
    }

    /**
     * @return the index that the section's times are read by
     */
    public int addSection(long startMs, long endMs) {
        Section section = factory.createSection(false, minSectionWidth, 0);
        section.setListener(this);
        section.setIndex(ranges.size());
        ranges.add(new long[]{startMs, endMs});
        sections.add(section);
        layoutSections();
        invalidate();
        return section.getIndex();
    }

    public long getSectionStart(int index) {
        return ranges.get(index)[0];
    }

    public long getSectionEnd(int index) {
        return ranges.get(index)[1];
    }

    public void setIndicatorTime(long timeMs) {
        indicatorTime = timeMs;
        invalidate();
    }

    private void layoutSections() {
        Rect bounds = strip.getBounds();
        for (Section section : sections) {
            long[] range = ranges.get(section.getIndex());
            section.layout(bounds.left + strip.timeToX(range[0]), bounds.top,
                    bounds.left + strip.timeToX(range[1]), bounds.bottom);
        }
        Collections.sort(sections);
    }

    /**
     * The first time that timeToX lays out at x, so that a section's times give back its pixels.
     */
    private long xToTime(int x) {
        Rect bounds = strip.getBounds();
        if (bounds.width() <= 0) {
            return 0;
        }
        long time = ((long) (x - bounds.left) * strip.getDuration() + bounds.width() - 1) / bounds.width();
        return strip.timeToX(time) < x - bounds.left ? time + 1 : time;
    }

    private void updateTimes(Section section) {
        long[] range = ranges.get(section.getIndex());
        range[0] = xToTime(section.getRect().left);
        range[1] = xToTime(section.getRect().right);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int left = getPaddingLeft();
        strip.setBounds(left, getPaddingTop(), left + strip.getBounds().width(), h - getPaddingBottom());
        layoutSections();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (loaded) {
            strip.draw(canvas);
        }
        for (Section section : sections) {
            section.draw(canvas);
        }
        if (hasIndicator) {
            Rect bounds = strip.getBounds();
            indicator.setPosition(bounds.left + strip.timeToX(indicatorTime) - indicator.getWidth() / 2, bounds.top);
            indicator.draw(canvas);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        strip.release();
        loaded = false;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                active = null;
                moving = false;
                for (Section section : sections) {
                    boolean pressed = active == null && section.pressAt(x, (int) event.getY());
                    if (pressed) {
                        active = section;
                    }
                    section.setSelected(pressed);
                }
                // Off every slider, a press on a section's body takes the section to move it whole.
                for (Section section : sections) {
                    if (active == null && section.containsPoint(x, (int) event.getY())) {
                        active = section;
                        moving = true;
                        section.setSelected(true);
                    }
                }
                lastX = x;
                invalidate();
                return active != null;
            case MotionEvent.ACTION_MOVE:
                if (active != null) {
                    Rect rect = active.getRect();
                    if (!moving) {
                        active.drag(x - lastX, 0);
                    } else if (fits(active, rect.left + x - lastX, rect.right + x - lastX)) {
                        // Centred on its own centre moved by the pointer, the section keeps its width.
                        active.dragEdge(false, rect.left + active.getWidth() / 2 + x - lastX);
                    }
                    lastX = x;
                    invalidate();
                }
                return active != null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                for (Section section : sections) {
                    section.clearSliderStates();
                }
                active = null;
                moving = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public void onLoadStart() {
        // Called on the loading thread once the strip's width is known.
        post(new Runnable() {
            @Override
            public void run() {
                layoutSections();
                invalidate();
            }
        });
    }

    @Override
    public void onFrameAdded() {
        postInvalidate();
    }

    /**
     * Keeps the section inside the strip, no narrower than its minimum and clear of the others;
     * an edge past the visible area asks for an auto-scroll.
     */
    @Override
    public int onDragCheck(Section section, int edge, int dx) {
        Rect rect = section.getRect();
        int width = Math.max(edge == 0 ? section.getWidth() - dx : section.getWidth() + dx, section.getMinWidth());
        int left = edge == 0 ? rect.right - width : rect.left;
        int right = edge == 0 ? rect.right : rect.left + width;
        if (!fits(section, left, right)) {
            return 0;
        }
        if (edge == 0 ? left < getPaddingLeft() : right > getWidth() - getPaddingRight()) {
            return -1;
        }
        return 1;
    }

    /**
     * Whether left to right lies inside the strip and clear of the other sections.
     */
    private boolean fits(Section section, int left, int right) {
        Rect bounds = strip.getBounds();
        if (left < bounds.left || right > bounds.right) {
            return false;
        }
        for (Section other : sections) {
            if (other != section && other.getRect().left < right && left < other.getRect().right) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only the dragged edge takes a new time; the other keeps its own.
     */
    @Override
    public void onDragEnd(Section section, int edge) {
        Rect rect = section.getRect();
        ranges.get(section.getIndex())[edge] = xToTime(edge == 0 ? rect.left : rect.right);
        invalidate();
    }

    @Override
    public void onSlide(Section section, int edge, int delta) {
        updateTimes(section);
    }

    /**
     * Scrolls the strip and its sections by del while the section is held and the strip has more
     * to show on that side.
     */
    @Override
    public boolean onAutoScroll(Section section, int edge, int del) {
        Rect bounds = strip.getBounds();
        int delta = del < 0 ? Math.max(del, getWidth() - getPaddingRight() - bounds.right)
                : Math.min(del, getPaddingLeft() - bounds.left);
        if (section != active || (del < 0 ? delta >= 0 : delta <= 0)) {
            return false;
        }
        strip.offset(delta, 0);
        for (Section each : sections) {
            each.offset(delta, 0);
        }
        invalidate();
        return true;
    }
}
