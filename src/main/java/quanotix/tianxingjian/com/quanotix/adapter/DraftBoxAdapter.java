/*
 * Lists saved drafts from an EditDataSource below the optional ad row inherited from AdAdapter.
 * Each row shows the first video of the draft as thumbnail, the draft duration and the
 * last-modified time of that video file. A row click or the Edit menu choice reports the draft
 * index, ad offset removed, to the ItemClickListener; Delete asks the store to remove that draft.
 */
package quanotix.tianxingjian.com.quanotix.adapter;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ads.mediation.adapter.AdPlacement;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import quanotix.tianxingjian.com.quanotix.R;
import quanotix.tianxingjian.com.quanotix.data.DraftItem;
import quanotix.tianxingjian.com.quanotix.manager.EditDataSource;

public class DraftBoxAdapter extends AdAdapter {

    private Activity activity;
    private ItemClickListener listener;
    private EditDataSource draftStore;
    private LayoutInflater inflater;
    private SimpleDateFormat dateFormat;

    public DraftBoxAdapter(Activity activity, EditDataSource draftStore, AdPlacement adSlot) {
        super(adSlot);
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        this.draftStore = draftStore;
        // Hands this adapter to the store, which is also the source of the row count.
        draftStore.setAdapter(this);
        // Renders year, month and day separated by dots, with no time part.
        dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    }

    @Override
    protected int getContentCount() {
        return draftStore.getDraftCount();
    }

    @Override
    protected BaseViewHolder createContentHolder(ViewGroup parent, int viewType) {
        return new DraftViewHolder(inflater.inflate(R.layout.layout_draftbox_item, parent, false));
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    class DraftViewHolder extends BaseViewHolder {

        ImageView thumbView;
        TextView dateView, durationView;
        ImageView moreButton;

        DraftViewHolder(View view) {
            super(view);
            thumbView = (ImageView) view.findViewById(R.id.ic);
            dateView = (TextView) view.findViewById(R.id.tv_date);
            durationView = (TextView) view.findViewById(R.id.tv_duration);
            moreButton = (ImageView) view.findViewById(R.id.ic_more);
            moreButton.setOnClickListener(moreClickListener);
            view.setOnClickListener(itemClickListener);
        }

        @Override
        public void bind(int position) {
            // Removes the ad offset: with the ad shown, adapter position 1 maps to draft 0.
            final DraftItem item = draftStore.getDraft(position -
                    getAdCount());
            // Drafts that are missing or have no videos return early and leave the row's views as
            // they were.
            if (item == null || item.getVideos() == null || item.getVideos().size() <= 0) {
                // item is invalid
                return;
            }
            String path = item.getVideos().get(0).getPath();
            File mp4File = new File(path);
            Glide.with(activity)
                    .load(mp4File)
                    .into(thumbView);
            // The store's duration is multiplied by 1000 and truncated before formatting, e.g. 2.5
            // becomes 2500.
            long duration = (long) (1000 * draftStore.getDuration(item));
            durationView.setText(draftStore.formatDuration(duration));
            // File.lastModified returns 0 when the first video's file does not exist.
            Date date = new Date(mp4File.lastModified());
            dateView.setText(dateFormat.format(date));
        }

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, getAdapterPosition() - getAdCount());
                }
            }
        };

        View.OnClickListener moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(view.getContext(), view);
                // Item ids 0 and 1 are the ones matched in popupMenuListener below.
                popup.getMenu().add(0, 0, 0, R.string.edit);
                popup.getMenu().add(0, 1, 1, R.string.delete);
                popup.setOnMenuItemClickListener(popupMenuListener);
                popup.show();
            }
        };

        PopupMenu.OnMenuItemClickListener popupMenuListener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                int itemId = menuItem.getItemId();
                // Edit goes through the same listener as a row click, passing the row view and the
                // position minus the ad offset.
                if (itemId == 0) {
                    if (listener != null) {
                        listener.onItemClick(
                                itemView,
                                getAdapterPosition() - getAdCount()
                        );
                    }
                } else if (itemId == 1) {
                    // Delete uses the same offset-adjusted index as Edit.
                    draftStore.deleteDraft(getAdapterPosition() - getAdCount());
                }
                return true;
            }
        };
    }
}
