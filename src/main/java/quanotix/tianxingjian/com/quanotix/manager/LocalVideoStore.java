/*
 * Scans storage for .mp4 files to SEARCH_DEPTH, sorted by path, and reads each duration with
 * MediaMetadataRetriever. Picks are kept in a separate list in the order they were made.
 * setSelected updates the item's flag, renumbers every pick, remembers the item as last changed
 * and has the adapter rebind all rows. getSelectedVideos hands out a copy of the pick list.
 */
package quanotix.tianxingjian.com.quanotix.manager;

import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;

import com.base.app.util.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device's .mp4 videos under the storage path, and the ones picked from them in order.
 */
public class LocalVideoStore {
    /**
     * Also used by AudioLibrary, so audio and video scans go to the same depth.
     */
    static final int SEARCH_DEPTH = 3;

    private final ArrayList<VideoItem> videos = new ArrayList<>();
    /**
     * Picks in the order made, not path order; an item is added only when it was not already
     * picked, so none appears twice.
     */
    private final ArrayList<VideoItem> selectedVideos = new ArrayList<>();
    /**
     * The item touched by the latest setSelected call, compared by identity in isLastChanged.
     */
    private VideoItem lastChanged;
    private RecyclerView.Adapter adapter;

    public LocalVideoStore() {
        ArrayList<String> paths = new ArrayList<>();
        FileUtils.findFiles(FileUtils.getStoragePath(), ".mp4", SEARCH_DEPTH, paths);
        Collections.sort(paths);
        for (String path : paths) {
            videos.add(new VideoItem(path, readDuration(path)));
        }
    }

    /**
     * @return the duration in milliseconds, 0 when the file cannot be read
     */
    static long readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // extractMetadata can return null, and parseLong(null) throws NumberFormatException, a
            // RuntimeException, so that case also yields 0.
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (RuntimeException e) {
            return 0;
        } finally {
            // Released in finally on success and failure alike; its own exceptions are swallowed
            // so they cannot replace the returned value.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The adapter that shows this store; it is rebound whenever a pick changes.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public int getVideoCount() {
        return videos.size();
    }

    public VideoItem getVideo(int index) {
        return videos.get(index);
    }

    /**
     * Picks are numbered 1, 2, ... in the order they were made; unpicking one moves the later
     * ones up.
     */
    public void setSelected(int index, boolean selected) {
        // The index must be within videos, or get throws.
        VideoItem item = videos.get(index);
        // Setting the state an item already has changes neither list, but the renumbering,
        // lastChanged and the adapter update still run.
        if (selected && !item.selected) {
            selectedVideos.add(item);
        } else if (!selected && item.selected) {
            selectedVideos.remove(item);
            item.selectIndex = -1;
        }
        item.selected = selected;
        // Picks A, B, C are numbered 1, 2, 3; unpicking B gives A 1 and C 2, while B keeps -1.
        for (int i = 0; i < selectedVideos.size(); i++) {
            selectedVideos.get(i).selectIndex = i + 1;
        }
        lastChanged = item;
        if (adapter != null) {
            // notifyDataSetChanged rebinds every row, so all the shown pick numbers refresh, not
            // only the changed one.
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isLastChanged(VideoItem item) {
        return item == lastChanged;
    }

    public List<VideoItem> getSelectedVideos() {
        // A copy, so callers cannot change the pick order held here.
        return new ArrayList<>(selectedVideos);
    }

    public static class VideoItem {
        private final String path;
        private final long duration;
        private boolean selected;
        /**
         * -1 while not picked; otherwise the 1-based place in the pick order.
         */
        private int selectIndex = -1;

        VideoItem(String path, long duration) {
            this.path = path;
            this.duration = duration;
        }

        public String getPath() {
            return path;
        }

        public String getDurationText() {
            // Duration is in ms, so an unreadable file, read as 0, shows 00:00.
            return EditDataSource.formatDuration(duration);
        }

        public boolean isSelected() {
            return selected;
        }

        public int getSelectIndex() {
            return selectIndex;
        }

        /**
         * Sets the number without touching selectedVideos; the next setSelected renumbers every
         * pick from that list.
         */
        public void setSelectIndex(int selectIndex) {
            this.selectIndex = selectIndex;
        }
    }
}
