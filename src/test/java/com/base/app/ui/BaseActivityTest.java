/*
 * Checks the shared activity and dialog base classes under Robolectric. A small activity subclass
 * records each hook the base calls, and a small dialog binds a fixed string and a row layout. The
 * first test drives one activity through setup, pause, resume, a back press and teardown, reading
 * the application's private activity list by reflection to see the activity added and later
 * removed. The second draws the dialog window's background over black and compares its centre
 * pixel with the title's text colour.
 */
package com.base.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import android.support.v4.graphics.ColorUtils;

import com.b.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import quanotix.tianxingjian.com.quanotix.R;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /**
     * Both back-press options are on, and the layout is a row that holds a title view, which
     * findViewById in initViews can see only if the base inflated the layout before calling it.
     */
    public static class TestActivity extends BaseActivity {
        boolean viewsFound;
        boolean dataLoaded;
        /**
         * Counts onShow calls; after setup it must be exactly 1.
         */
        int shows;

        @Override
        protected boolean isBackExitEnabled() {
            return true;
        }

        @Override
        protected boolean isBackConfirmEnabled() {
            return true;
        }

        @Override
        protected int getLayoutId() {
            return R.layout.layout_local_audio_item;
        }

        @Override
        protected void initViews() {
            viewsFound = findViewById(R.id.title) != null;
        }

        @Override
        protected void initData() {
            dataLoaded = true;
        }

        @Override
        protected void onShow() {
            shows++;
        }
    }

    /**
     * initView is left empty, so the window's title and background come only from the base class.
     */
    static class TestDialog extends BaseDialog<String> {
        TestDialog(Activity activity) {
            super(activity, "data");
        }

        @Override
        protected void initView(View view) {
        }

        @Override
        protected int getLayoutId() {
            return R.layout.layout_local_audio_item;
        }
    }

    /**
     * Looks the field up by name on the application singleton; a renamed field makes this throw
     * NoSuchFieldException.
     */
    @SuppressWarnings("unchecked")
    private static List<Activity> activityStack() throws Exception {
        Field field = BaseApplication.class.getDeclaredField("activityStack");
        field.setAccessible(true);
        return (List<Activity>) field.get(BaseApplication.getInstance());
    }

    @Test
    public void activityRunsItsLifecycleOnTheStackAndDialogFollowsIt() throws Exception {
        // setup() runs create, start, post-create, resume and visible, so every hook has already
        // fired once.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity activity = controller.get();
        assertTrue(activityStack().contains(activity));
        assertTrue(activity.viewsFound);
        assertTrue(activity.dataLoaded);
        assertEquals(1, activity.shows);

        TestDialog dialog = new TestDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());
        assertTrue(dialog.dialog.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // Pausing the owning activity is expected to dismiss the dialog.
        controller.pause();
        assertFalse(dialog.isShowing());
        controller.resume();

        // A first back press, long after start-up, only asks for a second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        activity.onBackPressed();
        // The toast text is compared exactly, so any change to its wording breaks this check.
        assertEquals("再按一次退出VIEdit", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // Teardown has to take the activity off the application's list again.
        controller.pause().stop().destroy();
        assertFalse(activityStack().contains(activity));
    }

    /** The dialog's text, drawn with the activity's light theme, on its window over a dim backdrop. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void dialogTextStandsOutFromTheDialogBackground() {
        TestDialog dialog = new TestDialog(Robolectric.buildActivity(TestActivity.class).setup().get());
        dialog.show();
        Drawable background = dialog.dialog.getWindow().getDecorView().getBackground();
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Black underneath means any transparency in the window background blends toward dark, as
        // it would over a dim backdrop.
        bitmap.eraseColor(Color.BLACK);
        background.setBounds(0, 0, 200, 200);
        // Bounds must be set first, because a drawable with empty bounds draws nothing onto the
        // canvas.
        background.draw(new Canvas(bitmap));
        int text = ((TextView) dialog.dialog.findViewById(R.id.title)).getCurrentTextColor();
        // The title colour against the centre pixel must reach a contrast ratio of at least 4.5.
        assertTrue(ColorUtils.calculateContrast(text, bitmap.getPixel(100, 100)) >= 4.5);
    }
}
