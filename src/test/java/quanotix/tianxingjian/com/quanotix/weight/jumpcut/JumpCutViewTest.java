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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import quanotix.tianxingjian.com.quanotix.R;

@RunWith(RobolectricTestRunner.class)
public class JumpCutViewTest {
    private static final String VIDEO = "/sdcard/clip.mp4";

    private JumpCutView view;

    @Before
    public void setUp() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        view = (JumpCutView) LayoutInflater.from(activity).inflate(R.layout.layout_jump_cut, content, false);
        content.addView(view);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowMediaMetadataRetriever.addMetadata(VIDEO, MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Bitmap frame = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame(VIDEO, 0, frame);
    }

    private int pixel(int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    /** Waits until the strip's last frame is drawn: 10 s gives 4 frames of the view's height. */
    private void awaitFrames() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (pixel(4 * view.getHeight() - 10, 30) != Color.RED && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private void touch(int action, int x) {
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
        awaitFrames();
        int height = view.getHeight();
        Rect strip = view.strip.getBounds();
        assertEquals(4 * height, strip.width());
        assertEquals(height, strip.height());
        assertEquals(Color.RED, pixel(4 * height - 10, 30));
        assertNotEquals(Color.RED, pixel(4 * height + 10, 30));

        int first = view.addSection(2000, 5000);
        Rect rect = view.sections.get(0).getRect();
        assertEquals(strip.left + view.strip.timeToX(2000), rect.left);
        assertEquals(strip.left + view.strip.timeToX(5000), rect.right);

        int right = rect.right;
        drag(right + 8, right + 38);
        assertEquals(right + 30, rect.right);
        assertTrue(view.getSectionEnd(first) > 5000);
        assertEquals(2000, view.getSectionStart(first));

        int minWidth = view.sections.get(0).getMinWidth();
        drag(rect.left - 8, rect.left + 500);
        assertEquals(right + 30 - minWidth, rect.left);
        assertEquals(minWidth, rect.width());
        assertTrue(view.getSectionStart(first) > 2000);

        view.addSection(7000, 9000);
        drag(rect.right + 8, rect.right + 48);
        assertEquals(right + 30, rect.right);
    }

    @Test
    public void anUnreadableVideoDoesNotBlockTheNextLoad() throws Exception {
        String broken = "/sdcard/broken.mp4";
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException("unreadable"));
        view.setVideo(broken);
        Thread.sleep(200);
        // A load that waited for the unreadable one would be woken only by this interrupt.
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
        view.setVideo(VIDEO);
        watchdog.interrupt();
        watchdog.join();
        Thread.interrupted();
        assertTrue(System.currentTimeMillis() - start < 5000);
        awaitFrames();
        assertEquals(Color.RED, pixel(4 * view.getHeight() - 10, 30));
    }
}
