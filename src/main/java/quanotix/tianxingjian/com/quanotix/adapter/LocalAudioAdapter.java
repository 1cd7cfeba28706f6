/*
 * Shows one row per audio folder held by the AudioLibrary singleton, with the folder name and its
 * number of audio items. A tap first marks that folder as selected in the library and then tells
 * the AudioSelectListener the tapped position, so the listener can read the selection back from
 * the library. There is no ad row, so positions are folder indexes.
 */
package quanotix.tianxingjian.com.quanotix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.base.app.util.AppContext;

import java.util.ArrayList;

import quanotix.tianxingjian.com.quanotix.R;
import quanotix.tianxingjian.com.quanotix.manager.AudioLibrary;

public class LocalAudioAdapter extends RecyclerView.Adapter {

    private AudioSelectListener listener;

    @Override
    public int getItemCount() {
        return AudioLibrary.getInstance().getFolderCount();
    }

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        return new LocalAudioViewHolder(
                AppContext.inflate(R.layout.layout_local_audio_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        bindHolder((BaseViewHolder) holder, pos);
    }

    class LocalAudioViewHolder extends BaseViewHolder {

        TextView titleView, summaryView;

        public LocalAudioViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
            summaryView = (TextView) view.findViewById(R.id.summary);
        }

        @Override
        public void bind(final int position) {
            final AudioLibrary.AudioFolder folder = AudioLibrary.getInstance().getFolder(position);
            // A missing folder leaves the row's views as they were.
            if (folder == null) {
                return;
            }
            final ArrayList<AudioLibrary.AudioItem> allItems = folder.getAudios();
            titleView.setText(folder.getName());
            summaryView.setText(AppContext.getString(R.string.audio_count_summary, allItems.size()));
            // The click listener is replaced on each bind so it captures this row's folder and
            // position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener the tap does nothing, not even the folder selection.
                    if (listener != null) {
                        AudioLibrary.getInstance().selectFolder(folder.getId());
                        listener.onAudioSelected(position);
                    }
                }
            });
        }
    }

    public void setListener(AudioSelectListener listener) {
        this.listener = listener;
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface AudioSelectListener {
        void onAudioSelected(int position);
    }
}
