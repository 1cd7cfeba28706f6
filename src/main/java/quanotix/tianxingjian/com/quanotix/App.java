/*
 * Sets up the app process at startup and offers static helpers that build storage paths under an
 * app-named folder. onCreate publishes the instance, sets the folder name, then starts the ad and
 * analytics services; the path helpers read that folder name, so they depend on onCreate having
 * run. Draft, temp-draft and export names embed the current time in milliseconds, so each call
 * normally yields a new name.
 */
package quanotix.tianxingjian.com.quanotix;

import android.content.Context;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.ads.core.AdManager;
import com.ads.ui.UiConfig;
import com.b.app.BaseApplication;
import com.base.app.util.AppContext;
import com.base.app.util.AppInfo;
import com.base.app.util.FileUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import quanotix.tianxingjian.com.quanotix.manager.HostConfig;

public class App extends BaseApplication {

    public static App instance;

    @Override
    public void onCreate() {
        // Assigned before super.onCreate() so it is already in place while the base class starts
        // up.
        AppContext.application = this;
        super.onCreate();
        instance = this;

        // Every path helper below builds its folder from this name, e.g. external
        // storage/VIEdit/draftBox/.
        FileUtils.appName = "VIEdit";
        AdManager.enabled = 0L <= System.currentTimeMillis();
        AdManager.getInstance().init(this);

        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_DUM_NORMAL);
        UMConfigure.init(this,
                "YOUR_UMENG_APP_KEY", null, UMConfigure.DEVICE_TYPE_PHONE, null);

        UiConfig.setBackIcon(this, R.drawable.back_btn);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed once the base context is attached, before classes from
        // secondary dex files are needed.
        MultiDex.install(this);
    }

    @Override
    protected Set<String> getCacheHosts() {
        Set<String> hosts = new HashSet<>();
        hosts.add(HostConfig.host.toString());
        return hosts;
    }

    /**
     * The background music folder path under external storage; nothing is created.
     */
    public static String getBackgroundMusicPath() {
        File externalDir = Environment.getExternalStorageDirectory();
        File rootDir = new File(externalDir, FileUtils.appName + "/backgoundMusic/");
        return rootDir.getAbsolutePath();

    }

    public static String getChannel() {
        return AppInfo.getMetaData("channel");
    }

    public static String newDraftVideoPath() {
        return createDraftPath(".mp4");
    }

    public static String getVideoOutputPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Exports go to the public DCIM folder as VIEdit/ss_<millis>.mp4; only the parent folder
        // is created here, not the file.
        File output = new File(dir, FileUtils.appName + "/ss_" + System.currentTimeMillis() + ".mp4");
        if (!output.getParentFile().exists()) {
            output.getParentFile().mkdirs();
        }
        return output.getAbsolutePath();
    }

    /**
     * Builds external storage/VIEdit/draftBox/draft_<millis><extension> and creates the folder if
     * needed, without checking whether mkdirs succeeded. Two calls in the same millisecond return
     * the same path.
     */
    public static String createDraftPath(String pathExtension) {
        File externalDir = Environment.getExternalStorageDirectory();
        File file = new File(externalDir, FileUtils.appName +
                "/draftBox/draft_" + System.currentTimeMillis() + pathExtension);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return file.getAbsolutePath();
    }

    public static String newTempDraftPath() {
        File dir = getTempDraftDir();
        // Passes on the null from getTempDraftDir when the temp folder cannot be created;
        // otherwise the returned file does not exist yet.
        if (dir == null) {
            return null;
        }
        File file = new File(dir, "draft_" + System.currentTimeMillis() + ".mp4");
        return file.getAbsolutePath();
    }

    // Returns null when the directory cannot be created
    public static File getTempDraftDir() {
        File externalDir = Environment.getExternalStorageDirectory();
        File tempDraftDir = new File(externalDir, FileUtils.appName + "/draftBox/temp");
        if (!tempDraftDir.exists()) {
            if (!tempDraftDir.mkdirs()) {
                return null;
            }
        }
        return tempDraftDir;
    }
}
