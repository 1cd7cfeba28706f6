/*
 * Tests a timeline view that loads a strip of square video frames asynchronously and lays
 * rectangular sections over it. Side sliders resize a section, a press on its body moves it, and
 * holding a slider past the edge scrolls the strip. setUp inflates the view into an activity and
 * registers three videos with the shadow retriever: a 10 s red one, a 31 s blue one and one that
 * throws. Tests draw the view to a bitmap and poll a pixel until frames appear, while setVideos
 * watches for a call that blocks. Touches are dispatched straight to the view.
 */
package quanotix.tianxingjian.com.quanotix.weight.jumpcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import quanotix.tianxingjian.com.quanotix.R;

/** Native graphics, so that a strip wider than the view is drawn clipped, as on a device. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JumpCutViewTest {
    private static final String VIDEO = "/sdcard/clip.mp4";
    /** 31 s: eleven blue frames, one each 3 s, wider than the view. */
    private static final String LONG = "/sdcard/long.mp4";
    private static final String BROKEN = "/sdcard/broken.mp4";

    private JumpCutView view;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        view = (JumpCutView) LayoutInflater.from(activity).inflate(R.layout.layout_jump_cut, content, false);
        content.addView(view);
        // Runs the pending layout so the view has its size before tests read it.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowMediaMetadataRetriever.addMetadata(VIDEO, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Bitmap frame = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame(VIDEO, 0, frame);
        ShadowMediaMetadataRetriever.addMetadata(LONG, MediaMetadataRetriever.METADATA_KEY_DURATION, "31000");
        Bitmap blue = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        ShadowMediaMetadataRetriever.addFrame(LONG, 0, blue);
        // Reading this path throws, so its load fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(BROKEN), new IllegalArgumentException("unreadable"));
    }

    /**
     * Draws the whole view into a new bitmap on each call, so every check sees the latest state.
     */
    private int pixel(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Waits until the strip's fourth frame is drawn in the colour: 10 s gives 4 frames of the view's height. */
    private void awaitFrames(int color) throws InterruptedException {
        // Polls for up to 10 s, idling the main looper so posted results reach the view, then
        // asserts so that a timeout fails with both colours.
        long deadline = System.currentTimeMillis() + 10000;
        // With four frames each one height wide, the fourth spans 3·height to 4·height, so x =
        // 4·height − 10 falls inside it.
        while (pixel(4 * view.getHeight() - 10, 30) != color && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(color, pixel(4 * view.getHeight() - 10, 30));
    }

    /** Sets the videos one after the other at once; a load that waits for a task that never ends is woken only by the watchdog. */
    private void setVideos(String... paths) throws InterruptedException {
        // If a setVideo call blocks for 5 s, the watchdog interrupts this thread and the timing
        // assert below then fails.
        Thread main = Thread.currentThread();
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(5000);
                main.interrupt();
            } catch (InterruptedException ignored) {
            }
        });
        watchdog.start();
        long start = System.currentTimeMillis();
        for (String path : paths) {
            view.setVideo(path);
        }
        // Stops and joins the watchdog, then clears any interrupt it set before stopping, so later
        // sleeps are not cut short.
        watchdog.interrupt();
        watchdog.join();
        Thread.interrupted();
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    private void touch(int action, int x) {
        // Every event has down time 0 and y = 30; only the action and x vary.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 30, 0));
    }

    private void drag(int from, int to) {
        touch(MotionEvent.ACTION_DOWN, from);
        touch(MotionEvent.ACTION_MOVE, to);
        touch(MotionEvent.ACTION_UP, to);
    }

    @Test
    public void stripLoadsSquareFramesAndSectionsAreDraggedWithinTheirLimits() throws Exception {
        view.setVideo(VIDEO);
        awaitFrames(Color.RED);
        int height = view.getHeight();
        Rect strip = view.strip.getBounds();
        // The 10 s video fills four height-by-height cells, so the strip is 4·height wide, and
        // just right of it is not red.
        assertEquals(4 * height, strip.width());
        assertEquals(height, strip.height());
        assertNotEquals(Color.RED, pixel(4 * height + 10, 30));

        int first = view.addSection(2510, 5000);
        Rect rect = view.sections.get(0).getRect();
        assertEquals(strip.left + view.strip.timeToX(2510), rect.left);
        assertEquals(strip.left + view.strip.timeToX(5000), rect.right);

        // The right slider moves the end alone, and the times lay the section out where it was.
        int left = rect.left;
        int right = rect.right;
        // Pressing 8 px right of the right edge grabs its slider; the 31 px move from right + 8 to
        // right + 39 shifts the right edge alone by 31.
        drag(right + 8, right + 39);
        assertEquals(right + 31, rect.right);
        assertTrue(view.getSectionEnd(first) > 5000);
        assertEquals(2510, view.getSectionStart(first));
        view.addSection(7000, 9000);
        assertEquals(left, rect.left);
        assertEquals(right + 31, rect.right);

        int minWidth = view.sections.get(0).getMinWidth();
        // Dragging the left slider 500 px right is stopped minWidth short of the right edge, and
        // the start time follows.
        drag(rect.left - 8, rect.left + 500);
        assertEquals(right + 31 - minWidth, rect.left);
        assertEquals(minWidth, rect.width());
        assertTrue(view.getSectionStart(first) > 2510);

        drag(rect.right + 8, rect.right + 48);
        assertEquals(right + 31, rect.right);
    }

    @Test
    public void aSectionPressedOnItsBodyMovesWholeWithinItsLimits() throws Exception {
        view.setVideo(VIDEO);
        awaitFrames(Color.RED);
        int first = view.addSection(2000, 5000);
        view.addSection(7000, 9000);
        Rect rect = view.sections.get(0).getRect();
        int left = rect.left;
        int width = rect.width();
        // Milliseconds per 40 px: for a 400 px strip over 10000 ms, 40 · 10000 / 400 = 1000.
        double timeOf40px = 40.0 * 10000 / view.strip.getBounds().width();

        // Pressing the centre grabs the body; both edges move 40 px and both times move by
        // timeOf40px, within 1 ms.
        drag(rect.centerX(), rect.centerX() + 40);
        assertEquals(left + 40, rect.left);
        assertEquals(width, rect.width());
        assertEquals(2000 + timeOf40px, view.getSectionStart(first), 1);
        assertEquals(5000 + timeOf40px, view.getSectionEnd(first), 1);

        long start = view.getSectionStart(first);
        // Neither drag moves the section: the first would push it further right, and the second
        // would take its left edge to (left + 40) − (left + 41) = −1.
        drag(rect.centerX(), rect.centerX() + 40);
        drag(rect.centerX(), rect.centerX() - left - 41);
        assertEquals(left + 40, rect.left);
        assertEquals(start, view.getSectionStart(first));
        // Released, the section no longer follows a move.
        touch(MotionEvent.ACTION_MOVE, 0);
        assertEquals(left + 40, rect.left);
    }

    @Test
    public void videosSetAtOnceLoadTheLast() throws Exception {
        // An unreadable video whose task has run, then pairs set before the first task starts.
        view.setVideo(BROKEN);
        Thread.sleep(200);
        setVideos(VIDEO);
        awaitFrames(Color.RED);
        // Twenty rounds of pairs are set back to back; each time only the later video of the pair
        // must end up drawn, and no call may block.
        for (int i = 0; i < 20; i++) {
            setVideos(BROKEN, LONG);
            awaitFrames(Color.BLUE);
            setVideos(LONG, VIDEO);
            awaitFrames(Color.RED);
        }
    }

    @Test
    public void aVideoSetBeforeLayoutLoadsAtTheFirstHeightAboveZero() throws Exception {
        // The view is never attached or laid out, so its height is 0 when the video is set.
        JumpCutView early = new JumpCutView(view.getContext(), null);
        early.setVideo(VIDEO);
        Thread.sleep(200);
        // A zero-height layout gives nothing to load at; the 100 px one that follows should give
        // four 100 px frames, a 400 px strip.
        early.layout(0, 0, 400, 0);
        Thread.sleep(200);
        early.layout(0, 0, 400, 100);
        long deadline = System.currentTimeMillis() + 5000;
        while (early.strip.getBounds().width() != 400 && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertEquals(400, early.strip.getBounds().width());
    }

    @Test
    public void aNewVideoAfterAScrollStartsAtTheStripStart() throws Exception {
        view.setVideo(LONG);
        awaitFrames(Color.BLUE);
        view.addSection(11800, 14000);
        int right = view.sections.get(0).getRect().right;
        // The right slider dragged past the view's edge scrolls the strip while it is held, 10 px
        // at once and each 50 ms, however often it is dragged on.
        touch(MotionEvent.ACTION_DOWN, right + 8);
        touch(MotionEvent.ACTION_MOVE, right + 32);
        touch(MotionEvent.ACTION_MOVE, right + 56);
        touch(MotionEvent.ACTION_MOVE, right + 80);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(120));
        touch(MotionEvent.ACTION_UP, right + 80);
        // Within the 120 ms held, the strip moves 10 px at once and another 10 px at 50 ms and at
        // 100 ms, so its left is padding − 30.
        assertEquals(view.getPaddingLeft() - 30, view.strip.getBounds().left);

        view.setVideo(VIDEO);
        // A new video resets the scroll at once, before its frames have loaded.
        assertEquals(view.getPaddingLeft(), view.strip.getBounds().left);
        awaitFrames(Color.RED);
    }
}
