/*
 * Shows local videos from a LocalVideoStore in a grid under AdAdapter's optional ad row, with a
 * check area that selects videos and shows their pick order. Selection state and order live in the
 * store; a check tap toggles it there and reports the new selected count. The row whose selection
 * changed last animates its thumbnail padding through one shared animator while other rows set
 * padding directly, so a selected thumbnail is inset by 7.5dp and an unselected one is not.
 */
package quanotix.tianxingjian.com.quanotix.adapter;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ads.mediation.adapter.AdPlacement;
import com.base.app.util.AppContext;

import java.io.File;

import quanotix.tianxingjian.com.quanotix.R;
import quanotix.tianxingjian.com.quanotix.manager.LocalVideoStore;

public class LocalVideoAdapter extends AdAdapter {

    private LocalVideoStore videoStore;
    private LayoutInflater inflater;
    private Activity activity;
    private ItemClickListener itemClickListener;
    private ItemCheckListener checkListener;
    /**
     * A quarter of the screen width, e.g. 270px on a 1080px-wide screen, used as the tile height.
     */
    private int thumbWidth;
    private int paddingPx;
    private boolean hideCheckbox;
    /**
     * Thumbnail the shared animator currently pads; only one thumbnail animates at a time.
     */
    private View currentThumb;
    private ValueAnimator selectAnimator;

    public LocalVideoAdapter(Activity activity, LocalVideoStore videoStore) {
        // No ad slot and a visible check area.
        this(activity, videoStore, false, null);
    }

    public LocalVideoAdapter(Activity activity, LocalVideoStore videoStore, boolean hideCheckbox,
                             AdPlacement adSlot) {
        super(adSlot);
        this.hideCheckbox = hideCheckbox;
        this.videoStore = videoStore;
        videoStore.setAdapter(this);
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.thumbWidth = AppContext.getDisplayMetrics().widthPixels / 4;
        this.paddingPx = AppContext.dpToPx(7.5f);

        // Animates the padding of the thumbnail whose selection just changed
        selectAnimator = ValueAnimator.ofInt(0, paddingPx);
        selectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (currentThumb != null) {
                    int padding = (Integer) animation.getAnimatedValue();
                    currentThumb.setPadding(padding, padding, padding, padding);
                }
            }
        });
        // Runs 200 ms from no padding up to paddingPx; reverse() plays the same range back down to
        // zero.
        selectAnimator.setDuration(200);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCheckListener(ItemCheckListener listener) {
        this.checkListener = listener;
    }

    @Override
    protected int getContentCount() {
        return videoStore.getVideoCount();
    }

    @Override
    public BaseViewHolder createContentHolder(ViewGroup parent, int viewType) {
        return createVideoHolder(parent, viewType);
    }

    public LocalVideoViewHolder createVideoHolder(ViewGroup parent, int viewType) {
        RelativeLayout layout = (RelativeLayout) inflater.
                inflate(R.layout.layout_localvideo_item, parent, false);
        // The first child of the item layout is the thumbnail container, given a height of
        // thumbWidth.
        View container = layout.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        params.height = thumbWidth;
        container.setLayoutParams(params);
        return new LocalVideoViewHolder(layout);
    }

    class LocalVideoViewHolder extends BaseViewHolder {

        View checkArea;
        TextView timeView, countView;
        ImageView thumbView;
        /**
         * Content index of the bound video with the ad offset removed; both click listeners use
         * it.
         */
        int position;

        LocalVideoViewHolder(View view) {
            super(view);
            checkArea = view.findViewById(R.id.rl_p);
            countView = (TextView) view.findViewById(R.id.tv_count);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            thumbView = (ImageView) view.findViewById(R.id.ic);
            // This itemClickListener is the holder's own field, shadowing the adapter's field of
            // the same name; field initializers run before this constructor body, so it is already
            // set.
            view.setOnClickListener(itemClickListener);
            checkArea.setOnClickListener(checkClickListener);
            if (hideCheckbox) {
                checkArea.setVisibility(View.GONE);
            }
        }

        @Override
        public void bind(final int position) {
            // E.g. with the ad shown, adapter position 5 binds video 4.
            this.position = position - getAdCount();
            final LocalVideoStore.VideoItem item = videoStore.getVideo(this.position);
            timeView.setText(item.getDurationText());
            Glide.with(activity)
                    .load(new File(item.getPath()))
                    .into(thumbView);
            countView.setSelected(item.isSelected());
            // Only the most recently changed video animates; ending a running animation first
            // leaves the previous thumbnail at its final padding before the animator switches to
            // this one.
            if (videoStore.isLastChanged(item)) {
                if (selectAnimator.isRunning()) {
                    selectAnimator.end();
                }
                currentThumb = thumbView;
                if (countView.isSelected()) {
                    countView.setText(String.valueOf(item.getSelectIndex()));
                    selectAnimator.start();
                } else {
                    // A deselected video has its order number reset to -1.
                    item.setSelectIndex(-1);
                    countView.setText("");
                    // Played backwards, the padding shrinks from paddingPx to 0.
                    selectAnimator.reverse();
                }
            } else {
                // Rows rebound for other reasons, such as scrolling, jump straight to their final
                // padding.
                if (countView.isSelected()) {
                    countView.setText(String.valueOf(item.getSelectIndex()));
                    thumbView.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);
                } else {
                    thumbView.setPadding(0, 0, 0, 0);
                    countView.setText("");
                }
            }
        }

        private View.OnClickListener checkClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the stored selection of this holder's video, then reports how many
                // videos are now selected.
                videoStore.setSelected(position, !videoStore.getVideo(position).isSelected());
                if (checkListener != null) {
                    checkListener.onSelectedCountChanged(videoStore.getSelectedVideos().size());
                }
            }
        };

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LocalVideoAdapter.this.itemClickListener != null) {
                    LocalVideoAdapter.this.itemClickListener.onItemClick(v, position);
                }
            }
        };
    }
}
