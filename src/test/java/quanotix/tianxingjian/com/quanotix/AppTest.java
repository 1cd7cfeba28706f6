package quanotix.tianxingjian.com.quanotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ads.core.AdManager;
import com.b.app.BaseApplication;
import com.base.app.util.AppContext;
import com.base.app.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import quanotix.tianxingjian.com.quanotix.manager.HostConfig;

/**
 * Robolectric, as the host, creates App from the manifest; this is also the start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsFromTheManifest() {
        App app = (App) RuntimeEnvironment.getApplication();
        assertSame(app, AppContext.application);
        assertSame(app, App.instance2);
        assertNotNull(BaseApplication.getRequestQueue());
        assertEquals("VIEdit", FileUtils.appName);
        assertTrue(AdManager.enabled);
        assertTrue(app.getCacheHosts().contains(HostConfig.host));
    }
}
