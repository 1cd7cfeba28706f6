/*
 * Checks three things: what startup leaves in place once Robolectric has created the application,
 * that its uncaught-exception handler passes each exception to the one installed before it, and
 * where the path helpers put new files. The path test compares each result's parent with an
 * expected folder and matches the file name against a regex.
 */
package quanotix.tianxingjian.com.quanotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ads.core.AdManager;
import com.b.app.BaseApplication;
import com.base.app.request.cache.HttpCache;
import com.base.app.util.AppContext;
import com.base.app.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import quanotix.tianxingjian.com.quanotix.manager.HostConfig;

/**
 * Robolectric, as the host, creates App from the manifest; this is also the start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsFromTheManifest() {
        App app = (App) RuntimeEnvironment.getApplication();
        // Startup must publish the same instance in both static fields.
        assertSame(app, AppContext.application);
        assertSame(app, App.instance);
        assertNotNull(BaseApplication.getRequestQueue());
        assertEquals("VIEdit", FileUtils.appName);
        assertTrue(AdManager.enabled);
        HttpCache cache = HttpCache.getInstalled();
        // The installed cache is expected to accept a URI on the configured host and refuse one on
        // localhost.
        assertTrue(cache.isCacheable(URI.create(HostConfig.host + "v1/feed")));
        assertFalse(cache.isCacheable(URI.create("http://localhost:1/v1/feed")));
    }

    @Test
    public void uncaughtExceptionsGoOnToTheEarlierHandler() {
        final List<Throwable> handedOn = new ArrayList<>();
        // The recorder must be the default before onCreate runs again, so it is the earlier
        // handler the app's own one hands on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn.add(ex));
        RuntimeEnvironment.getApplication().onCreate();
        // As the runtime does when a thread ends with an exception that nothing caught.
        IllegalStateException crash = new IllegalStateException("crash");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        // Exactly the one exception, as the same object, must reach the recorder.
        assertEquals(Arrays.asList(crash), handedOn);
    }

    /**
     * The parent must equal the folder, which must already exist, and the name must match the
     * regex; the name doubles as the failure message.
     */
    private static void assertInFolder(File folder, String pattern, String path) {
        File file = new File(path);
        assertEquals(folder, file.getParentFile());
        assertTrue(folder.isDirectory());
        assertTrue(file.getName(), file.getName().matches(pattern));
    }

    @Test
    public void pathsNameFilesInTheirFolders() {
        File app = new File(Environment.getExternalStorageDirectory(), "VIEdit");
        File drafts = new File(app, "draftBox");
        // Generated names put a run of digits between the prefix and the extension.
        assertInFolder(drafts, "draft_\\d+\\.mp4", App.newDraftVideoPath());
        assertInFolder(drafts, "draft_\\d+\\.aac", App.createDraftPath(".aac"));
        assertInFolder(new File(drafts, "temp"), "draft_\\d+\\.mp4", App.newTempDraftPath());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        assertInFolder(new File(dcim, "VIEdit"), "ss_\\d+\\.mp4", App.getVideoOutputPath());
        assertEquals(new File(app, "backgoundMusic").getAbsolutePath(), App.getBackgroundMusicPath());
    }
}
