package quanotix.tianxingjian.com.quanotix.data;

import java.util.List;

/**
 * A saved draft and the clips it holds.
 */
public class DraftItem {
    private final List<EditVideoItem> videos;

    public DraftItem(List<EditVideoItem> videos) {
        this.videos = videos;
    }

    public List<EditVideoItem> getVideos() {
        return videos;
    }
}
