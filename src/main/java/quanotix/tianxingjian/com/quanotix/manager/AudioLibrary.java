/*
 * Holds a lazily made single instance that scans storage for .mp3 files to LocalVideoStore's depth
 * and groups them into AudioFolder objects, one per parent directory. Folders get ids 0, 1, 2, ...
 * in the order their directories are first met among the sorted paths. selectFolder records one
 * folder by id, and a later load replaces every folder and clears that choice.
 */
package quanotix.tianxingjian.com.quanotix.manager;

import com.base.app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The device's .mp3 files under the storage path, grouped by the folder that holds them.
 */
public class AudioLibrary {
    /**
     * Created and loaded by the first getInstance; the method is synchronized so two threads
     * cannot each make one.
     */
    private static AudioLibrary instance;

    private final ArrayList<AudioFolder> folders = new ArrayList<>();
    private AudioFolder selectedFolder;

    public static synchronized AudioLibrary getInstance() {
        if (instance == null) {
            instance = new AudioLibrary();
            instance.load();
        }
        return instance;
    }

    /**
     * Scans the storage again; folders are numbered in path order and the choice is cleared.
     */
    public void load() {
        ArrayList<String> paths = new ArrayList<>();
        FileUtils.findFiles(FileUtils.getStoragePath(), ".mp3", LocalVideoStore.SEARCH_DEPTH, paths);
        // Sorting fixes the order in which directories are first met, and so the folder order and
        // ids.
        Collections.sort(paths);
        Map<String, AudioFolder> byDirectory = new LinkedHashMap<>();
        for (String path : paths) {
            File directory = new File(path).getParentFile();
            // Keyed by the full directory path, so two folders with the same name in different
            // places stay apart and share only the name.
            AudioFolder folder = byDirectory.get(directory.getPath());
            if (folder == null) {
                // The id is the number of folders made before it, so each folder's id equals its
                // index in folders; the third directory met gets id 2 and getFolder(2).
                folder = new AudioFolder(byDirectory.size(), directory.getName());
                byDirectory.put(directory.getPath(), folder);
            }
            folder.audios.add(new AudioItem(path));
        }
        // Replaces the previous scan; folders from an earlier load are no longer listed.
        folders.clear();
        folders.addAll(byDirectory.values());
        // Cleared because the old selection is no longer in folders.
        selectedFolder = null;
    }

    public int getFolderCount() {
        return folders.size();
    }

    /**
     * @return null when index is out of range
     */
    public AudioFolder getFolder(int index) {
        return index >= 0 && index < folders.size() ? folders.get(index) : null;
    }

    /**
     * An id that matches no folder leaves the earlier choice in place.
     */
    public void selectFolder(int id) {
        for (AudioFolder folder : folders) {
            if (folder.id == id) {
                selectedFolder = folder;
            }
        }
    }

    public AudioFolder getSelectedFolder() {
        return selectedFolder;
    }

    public static class AudioFolder {
        private final int id;
        private final String name;
        private final ArrayList<AudioItem> audios = new ArrayList<>();

        AudioFolder(int id, String name) {
            this.id = id;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Returns the folder's own list, not a copy.
         */
        public ArrayList<AudioItem> getAudios() {
            return audios;
        }
    }

    public static class AudioItem {
        private final String path;

        AudioItem(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }
    }
}
