/*
 * Shows the clips of the current edit in a grid, one tile per entry in the EditDataSource and no
 * ad row, so adapter positions are clip indexes. Each tile's thumbnail area gets a fixed height
 * derived from the screen width, and its label is a picture or transition caption or the clip's
 * duration. Clicks report the adapter position to the ItemClickListener.
 */
package quanotix.tianxingjian.com.quanotix.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.base.app.util.AppContext;

import java.io.File;

import quanotix.tianxingjian.com.quanotix.R;
import quanotix.tianxingjian.com.quanotix.data.EditVideoItem;
import quanotix.tianxingjian.com.quanotix.manager.EditDataSource;

public class EditVideoAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private EditDataSource videoStore;
    private LayoutInflater inflater;
    private ItemClickListener listener;
    private int thumbSize;

    public EditVideoAdapter(Activity activity, EditDataSource videoStore) {
        this.activity = activity;
        this.videoStore = videoStore;
        this.inflater = LayoutInflater.from(activity);
        // Three tiles share the screen width minus 56dp, e.g. 1080px minus 168px at 3x density
        // leaves 912px, giving 304px.
        this.thumbSize = (AppContext.getDisplayMetrics().widthPixels -
                AppContext.dpToPx(56.0F)) / 3;
    }

    @Override
    public int getItemCount() {
        return videoStore.getVideoCount();
    }

    public EditVideoViewHolder createHolder(ViewGroup parent, int viewType) {
        return new EditVideoViewHolder(
                inflater.inflate(R.layout.layout_editvideo_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((EditVideoViewHolder) holder, position);
    }

    public void bindHolder(EditVideoViewHolder holder, int position) {
        EditVideoItem videoInfo = videoStore.getVideo(position);
        String path = videoInfo.getPath();
        String timeStr;
        // Types 1 and 2 get fixed captions instead of a duration.
        if (videoInfo.getType() == 1) {
            timeStr = activity.getString(R.string.picture);
        } else if (videoInfo.getType() == 2) {
            timeStr = activity.getString(R.string.transitions_text);
        } else {
            // One decimal followed by a double-quote mark, e.g. a duration of 4 shows as 4.0 with
            // that mark.
            timeStr = AppContext.format("%.1f\"", videoInfo.getDuration());
        }
        Glide.with(activity).load(new File(path)).into(holder.thumbView);
        holder.timeView.setText(timeStr);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    class EditVideoViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbView;
        TextView timeView;

        public EditVideoViewHolder(View view) {
            super(view);
            // The item root must be a ViewGroup; its first child is the thumbnail frame, whose
            // height is set to thumbSize while its width stays as laid out.
            View thumbFrame = ((ViewGroup) view).getChildAt(0);
            ViewGroup.LayoutParams params = thumbFrame.getLayoutParams();
            params.height = thumbSize;
            thumbFrame.setLayoutParams(params);
            thumbView = (ImageView) view.findViewById(R.id.ic);
            timeView = (TextView) view.findViewById(R.id.tv_time);
            view.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition());
                }
            }
        };
    }
}
