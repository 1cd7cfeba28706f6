/*
 * Exercises the static helpers for click throttling, preference storage, file copying, moving,
 * renaming, deleting and searching, path building and manifest info. Files live in subfolders of
 * the application's private files folder, one per test. Two local helpers write and read them as
 * UTF-8, so each step is checked by content. The copy test runs in order on the same files, so
 * each step starts from the state the one before left.
 */
package com.base.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import quanotix.tianxingjian.com.quanotix.App;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * Creates missing parent folders, then overwrites the file; it returns the file so a call can
     * both write and name it.
     */
    private static File write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void secondClickWithinTheWindowIsFast() {
        View view = new View(RuntimeEnvironment.getApplication());
        // The first click on a view is not fast and a second at once is; a new view is judged on
        // its own.
        assertFalse(ClickUtils.isFastClick(view));
        assertTrue(ClickUtils.isFastClick(view));
        assertFalse(ClickUtils.isFastClick(new View(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void valuesRoundTripThroughSharedPreferences() {
        // Keys and values pair by index, and each value is read back through a default of the same
        // type.
        SpUtils.putAll(new String[]{"i", "b", "s", "l", "f"}, new Object[]{3, true, "x", 4L, 1.5f});
        assertEquals(Integer.valueOf(3), SpUtils.get("i", 0));
        assertEquals(Boolean.TRUE, SpUtils.get("b", false));
        assertEquals("x", SpUtils.get("s", ""));
        assertEquals(Long.valueOf(4L), SpUtils.get("l", 0L));
        assertEquals(Float.valueOf(1.5f), SpUtils.get("f", 0f));

        Set<String> set = new HashSet<>(Arrays.asList("a", "b"));
        SpUtils.put("set", set);
        assertEquals(set, SpUtils.get("set", Collections.<String>emptySet()));
        // A list is expected back as a set, so the duplicate "c" collapses into one entry.
        SpUtils.put("list", Arrays.asList("c", "d", "c"));
        assertEquals(new HashSet<>(Arrays.asList("c", "d")), SpUtils.get("list", Collections.<String>emptySet()));

        // Putting null is expected to keep the earlier value rather than clear the key.
        SpUtils.put("s", null);
        assertEquals("x", SpUtils.get("s", ""));
    }

    @Test
    public void filesAreCopiedMovedRenamedAndDeleted() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "work");
        File a = write(new File(dir, "a.txt"), "A");
        File b = new File(dir, "b.txt");
        // The two-argument copy keeps the source.
        assertTrue(FileUtils.copyFile(a.getPath(), b.getPath()));
        assertEquals("A", read(b));
        assertTrue(a.exists());

        write(a, "A2");
        // With all three flags false, the existing b.txt is left alone and the call reports false.
        assertFalse(FileUtils.copyFile(a.getPath(), b.getPath(), false, false, false));
        assertEquals("A", read(b));

        File c = new File(dir, "c.txt");
        // This flag set moves: c.txt gets the new content and a.txt is gone.
        assertTrue(FileUtils.copyFile(a.getPath(), c.getPath(), true, true, false));
        assertFalse(a.exists());
        assertEquals("A2", read(c));

        // A target whose parent folder does not exist fails and leaves the source unchanged.
        assertFalse(FileUtils.copyFile(c.getPath(), new File(dir, "missing/c.txt").getPath(), true, true, false));
        assertEquals("A2", read(c));
        // A move onto a full device writes nothing whole, so the source stays.
        assertFalse(FileUtils.copyFile(c.getPath(), "/dev/full", true, true, false));
        assertEquals("A2", read(c));

        File from = new File(dir, "from");
        File to = new File(dir, "to");
        write(new File(from, "kept.txt"), "K");
        write(new File(from, "moved.txt"), "M");
        write(new File(to, "kept.txt"), "old");
        // Copying a folder where to/ already holds kept.txt moves only moved.txt and reports
        // false; kept.txt stays in from/ with its own content.
        assertFalse(FileUtils.copyFile(from.getPath(), to.getPath(), true, false, true));
        assertEquals("M", read(new File(to, "moved.txt")));
        assertFalse(new File(from, "moved.txt").exists());
        assertEquals("K", read(new File(from, "kept.txt")));

        // Renaming onto an existing file fails unless the third argument is true.
        assertFalse(FileUtils.renameFile(c.getPath(), b.getPath()));
        assertTrue(FileUtils.renameFile(c.getPath(), b.getPath(), true));
        assertFalse(c.exists());
        assertEquals("A2", read(b));

        write(new File(dir, "sub/deeper/d.txt"), "D");
        // Deleting a folder also removes nested subfolders and their files.
        assertTrue(FileUtils.deleteFile(dir));
        assertFalse(dir.exists());
    }

    @Test
    public void findFilesHonoursDepthAndPathsAreNamed() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "find");
        write(new File(dir, "top.MP4"), "");
        write(new File(dir, "skip.mp3"), "");
        write(new File(dir, "sub/inner.mp4"), "");
        ArrayList<String> found = new ArrayList<>();
        // Depth 0 searches only the folder itself and the suffix match ignores case, so top.MP4 is
        // found but sub/inner.mp4 and skip.mp3 are not; paths come back absolute.
        FileUtils.findFiles(dir.getPath(), ".mp4", 0, found);
        assertEquals(Collections.singletonList(new File(dir, "top.MP4").getAbsolutePath()), found);
        found.clear();
        // Depth 1 also enters sub, giving two hits.
        FileUtils.findFiles(dir.getPath(), ".mp4", 1, found);
        assertEquals(2, found.size());
        assertTrue(found.contains(new File(dir, "sub/inner.mp4").getAbsolutePath()));

        // Only the last dot counts, and a name without one gives null.
        assertEquals(".gz", FileUtils.getFileExtension("a.tar.gz"));
        assertNull(FileUtils.getFileExtension("noext"));
        assertEquals("/a/c.mp3", FileUtils.getSiblingPath("/a/b.txt", "c", ".mp3"));
        assertTrue(new File(FileUtils.getStoragePath()).isDirectory());
        assertEquals(FileUtils.getStoragePath() + File.separator + "VIEdit", FileUtils.getAppDirectory());
    }

    @Test
    public void appInfoReadsTheManifest() {
        // The name, version name and version code come from the manifest Robolectric loads; an
        // unknown package gives -1 and null.
        assertEquals("VIEdit", AppInfo.getAppName());
        assertEquals("1.0", AppInfo.getCurrentVersionName());
        assertEquals(1, AppInfo.getCurrentVersionCode());
        assertEquals(-1, AppInfo.getVersionCode("no.such.app"));
        assertNull(AppInfo.getVersionName("no.such.app"));
        assertEquals("official", App.getChannel());
    }
}
