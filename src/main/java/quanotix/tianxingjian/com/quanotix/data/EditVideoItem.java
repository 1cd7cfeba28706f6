package quanotix.tianxingjian.com.quanotix.data;

/**
 * One clip of an edit: type 1 is a picture, 2 a transition, anything else a video.
 */
public class EditVideoItem {
    private final String path;
    private final int type;
    private final float duration;

    /**
     * @param duration in seconds
     */
    public EditVideoItem(String path, int type, float duration) {
        this.path = path;
        this.type = type;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public int getType() {
        return type;
    }

    public float getDuration() {
        return duration;
    }
}
