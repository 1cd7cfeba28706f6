package quanotix.tianxingjian.com.quanotix.manager;

import android.support.v7.widget.RecyclerView;

import com.base.app.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import quanotix.tianxingjian.com.quanotix.App;
import quanotix.tianxingjian.com.quanotix.data.DraftItem;
import quanotix.tianxingjian.com.quanotix.data.EditVideoItem;

/**
 * The clips of one edit, and the saved drafts: one per video in the draft folder.
 */
public class EditDataSource {
    private final List<EditVideoItem> videos;
    private final ArrayList<DraftItem> drafts = new ArrayList<>();
    private RecyclerView.Adapter adapter;

    public EditDataSource(List<EditVideoItem> videos) {
        this.videos = videos;
        // The draft folder is the one App.createDraftPath writes to.
        File draftDirectory = new File(App.createDraftPath("")).getParentFile();
        ArrayList<String> paths = new ArrayList<>();
        FileUtils.findFiles(draftDirectory.getAbsolutePath(), ".mp4", 0, paths);
        Collections.sort(paths);
        for (String path : paths) {
            float seconds = LocalVideoStore.readDuration(path) / 1000f;
            drafts.add(new DraftItem(Collections.singletonList(new EditVideoItem(path, 0, seconds))));
        }
    }

    /**
     * Minutes and seconds, e.g. 65000 ms gives 01:05.
     */
    public static String formatDuration(long ms) {
        long seconds = ms / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * The adapter that shows the drafts; it is told when one is deleted.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    public int getVideoCount() {
        return videos.size();
    }

    public EditVideoItem getVideo(int index) {
        return videos.get(index);
    }

    public int getDraftCount() {
        return drafts.size();
    }

    /**
     * @return null when index is out of range
     */
    public DraftItem getDraft(int index) {
        return index >= 0 && index < drafts.size() ? drafts.get(index) : null;
    }

    /**
     * @return the seconds of the draft's clips summed
     */
    public float getDuration(DraftItem draft) {
        float seconds = 0;
        for (EditVideoItem video : draft.getVideos()) {
            seconds += video.getDuration();
        }
        return seconds;
    }

    public void deleteDraft(int index) {
        for (EditVideoItem video : drafts.remove(index).getVideos()) {
            FileUtils.deleteFile(video.getPath());
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
