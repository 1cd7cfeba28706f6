package com.base.app.util;

import android.content.Context;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.support.v4.os.EnvironmentCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Paths are resolved once at class load, so volumes mounted or removed later are not seen in this
 * process.
 */
public class FileUtils {
    private static String storageRoot;
    private static String removableStorageDir;
    public static String appName;
    public static boolean forceInternal;

    static {
        // Asks for the app's external files dir before volumes are scanned, so the system creates
        // it if needed; the result is not kept.
        AppContext.getContext().getExternalFilesDir(null);
        initStoragePaths();
        appName = AppInfo.getAppName();
        // Storage paths are resolved before appName is read, and forceInternal starts false.
        forceInternal = false;
    }

    /**
     * A storage path of /storage/x with appName Demo gives /storage/x/Demo.
     */
    public static String getAppDirectory() {
        return getStoragePath() + File.separator + appName;
    }

    /**
     * Convert to human string
     */
    public static String formatSize(long fileSize) {
        return Formatter.formatFileSize(AppContext.getContext(), fileSize);
    }

    /**
     * Get a file path from a given file path, which has the same parent directory, but different filename
     */
    public static String getSiblingPath(String path, String filename, String extension) {
        // ("/a/b.txt", "c", ".mp3") gives "/a/c.mp3"; the extension must carry its own dot.
        File file = new File(path);
        return file.getParent() + File.separator + filename + extension;
    }

    /**
     * Find all files with given extension in a given directory, descending into subdirectories
     */
    public static void findFiles(String path, String extension, int depth, ArrayList<String> allFiles) {
        // A null path or list adds nothing. A missing or unreadable folder makes listFiles return
        // null and is skipped as well.
        if (path == null || allFiles == null) {
            return;
        }
        File folder = new File(path);
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // Names are lowercased but extension is not, so pass it lowercase, e.g. ".mp4".
                // Depth 0 scans only path itself, and depth 1 adds one level of subfolders.
                if (file.isFile() && file.getName().toLowerCase().endsWith(extension)) {
                    allFiles.add(file.getAbsolutePath());
                } else if (file.isDirectory() && depth > 0) {
                    findFiles(file.getAbsolutePath(), extension, depth - 1, allFiles);
                }
            }
        }
    }

    /**
     * A missing file counts as deleted. Children go first because only an empty directory can be
     * removed, and the result reflects the top entry alone.
     */
    public static boolean deleteFile(File file) {
        if (file.exists()) {
            if (file.isDirectory()) {
                // An unreadable directory lists as null; it is then not emptied.
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) {
                        deleteFile(child);
                    }
                }
                return file.delete();
            } else {
                return file.delete();
            }
        }
        return true;
    }

    public static boolean deleteFile(String path) {
        return deleteFile(new File(path));
    }

    public static boolean copyFile(String srcPath, String destPath) {
        // Copies without moving, overwrites an existing file, and does not recurse.
        return copyFile(srcPath, destPath, false, true, false);
    }

    public static boolean renameFile(String srcPath, String destPath, boolean override) {
        File srcFile = new File(srcPath);
        File destFile = new File(destPath);
        if (srcFile.exists()) {
            // Without override an existing destination blocks the rename. Otherwise renameTo's own
            // result is returned.
            if (override || !destFile.exists()) {
                return srcFile.renameTo(destFile);
            }
        }
        return false;
    }

    /**
     * @param srcPath      源文件
     * @param destPath     移动到的目录或者文件
     * @param move         是否移动
     * @param overwrite    如果源文件和目标文件都是文件的话，是否覆盖
     * @param deep         是否递归
     * @return 复制单个文件成功时为 true
     */
    public static boolean copyFile(String srcPath, String destPath, boolean move, boolean overwrite, boolean deep) {
        File srcFile = new File(srcPath);
        if (srcFile.exists()) {
            File destFile = new File(destPath);
            // Overwrite is checked only when both source and destination are existing files.
            if (destFile.exists() && srcFile.isFile() && destFile.isFile() && !overwrite) {
                return false;
            }
            // Plain files and non-recursive mode take the stream copy. Only this branch can return
            // true, so a recursive directory copy always returns false.
            if (!deep || !srcFile.isDirectory()) {
                try (FileInputStream in = new FileInputStream(srcPath);
                     FileOutputStream out = new FileOutputStream(new File(destPath))) {
                    boolean copied = StreamUtils.copyStream(in, out);
                    // The source is deleted only after the stream copy succeeds.
                    if (move && copied) {
                        deleteFile(srcFile);
                    }
                    return copied;
                } catch (IOException exc) {
                    // No whole copy was made, so the source stays.
                    return false;
                }
            } else {
                // The destination folder is created first. Each child is copied under its own name
                // with the same flags.
                if (!destFile.exists()) {
                    destFile.mkdirs();
                }
                File[] files = srcFile.listFiles();
                if (files != null) {
                    for (File child : files) {
                        copyFile(child.getAbsolutePath(), destPath + "/" + child.getName(), move, overwrite, deep);
                    }
                }
            }
            // Each moved child has removed its own source, so the folder goes only once it is
            // empty and a child that could not be copied stays.
            if (move) {
                srcFile.delete();
            }
        }
        return false;
    }

    /**
     * Gets the storage path, either external (removable sdcard) or internal (built in storage)
     * depending on what's available and what was specified in <code>forceInternal</code>
     */
    public static String getStoragePath() {
        // forceInternal skips the removable volume. Otherwise the removable app dir is used only
        // while it is a mounted, existing, writable directory, which is checked on every call.
        if (forceInternal) {
            return storageRoot;
        } else {
            return !isWritableDirectory(removableStorageDir) ? storageRoot : removableStorageDir;
        }
    }

    public static boolean isMounted(File file) {
        return Environment.MEDIA_MOUNTED.equalsIgnoreCase(EnvironmentCompat.getStorageState(file));
    }

    public static boolean isWritableDirectory(String dirPath) {
        if (TextUtils.isEmpty(dirPath))
            return false;
        File file = new File(dirPath);
        return isWritable(file) && file.isDirectory();
    }

    public static boolean renameFile(String srcPath, String destPath) {
        return renameFile(srcPath, destPath, false);
    }

    public static String getFileExtension(String path) {
        // The extension keeps its dot: "a.tar.gz" gives ".gz", and a path with no dot gives null.
        int index = path.lastIndexOf('.');
        if (index < 0) {
            return null;
        }
        return path.substring(index);
    }


    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState());
    }

    public static boolean isWritable(File file) {
        return isMounted(file) && file.exists() && file.canWrite();
    }

    private static void initStoragePaths() {
        StorageManager storageManager = (StorageManager) AppContext.getContext().getSystemService(Context.STORAGE_SERVICE);
        StorageVolume[] volumes = null;

        // get a list of available storage volumes via reflection
        try {
            // getVolumeList is hidden API reached by reflection: first the no-arg form, then the
            // (uid, flags) form. If both fail, volumes stays null.
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            volumes = (StorageVolume[]) getVolumeList.invoke(storageManager);
            Log.d("FileUtils", "FileUtils => getVolumeList:" + volumes.length + "\n " + TextUtils.join("\n\n", volumes));
        } catch (Exception ignored) {
            try {
                Method getVolumeList = storageManager.getClass().getMethod("getVolumeList", int.class, int.class);
                getVolumeList.setAccessible(true);
                volumes = (StorageVolume[]) getVolumeList.invoke(storageManager, android.os.Process.myUid(), 0);
                Log.d("FileUtils", "FileUtils => getVolumeList with int int: " + volumes.length + "\n " + TextUtils.join("\n\n", volumes));
            } catch (Exception ignored2) {
            }
        }

        // if we can get a list of volumes this way, then we'll go through them and fill in internal and external paths
        if (volumes != null) {
            // An exception stops the scan but keeps the paths set so far. Only mounted volumes
            // count, and when several of a kind exist, the last one wins.
            try {
                for (StorageVolume volume : volumes) {
                    // if it's in the media mounted state
                    if (volume.getState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                        Method getPath = volume.getClass().getMethod("getPath");
                        getPath.setAccessible(true);
                        String path = (String) getPath.invoke(volume);
                        // if the volume is removable
                        if (volume.isRemovable()) {
                            // Points at this app's own files dir on the removable volume.
                            removableStorageDir = new File(path, "/Android/data/" + AppInfo.getPackageName() + "/files").getAbsolutePath();
                            // if it's not removable
                        } else {
                            storageRoot = path;

                        }
                    }
                }

            } catch (Exception ignored) {
            }
        }


        // use some 'back up' locations here as final fall back
        if (TextUtils.isEmpty(storageRoot)) {
            // Used when no internal volume was found: shared external storage if mounted, else the
            // app cache dir. storageRoot is never empty after this.
            File file = isExternalStorageMounted() ? Environment.getExternalStorageDirectory() : AppContext.getContext().getCacheDir();
            storageRoot = file.getAbsolutePath();
        }
    }
}
