/*
 * Lists the built-in filters preceded by a None entry and highlights the selected row. Position 0
 * is None and position n shows filters[n - 1], so the selected index and the index sent to the
 * listener use this shifted numbering, with 0 meaning no filter. Each bind opens and decodes the
 * row's icon from the app assets.
 */
package quanotix.tianxingjian.com.quanotix.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiniu.pili.droid.shortvideo.PLBuiltinFilter;

import java.io.IOException;
import java.io.InputStream;

import quanotix.tianxingjian.com.quanotix.R;

public class FilterAdapter extends RecyclerView.Adapter {

    private PLBuiltinFilter[] filters;
    /**
     * Adapter position of the selected row, so 0 selects None; setSelectedIndex expects the same
     * numbering.
     */
    private int selectedIndex;
    private ItemClickListener listener;
    private Activity activity;

    public FilterAdapter(Activity activity, PLBuiltinFilter[] filters, int selected) {
        this.activity = activity;
        this.selectedIndex = selected;
        this.filters = filters;
    }

    // Position 0 is the "None" entry
    @Override
    public int getItemCount() {
        // A null filter array gives an empty list, not even the None row.
        return filters != null ? filters.length + 1 : 0;
    }

    public FilterViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.filter_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FilterViewHolder) holder, position);
    }

    public void bindHolder(FilterViewHolder holder, int position) {
        holder.bind(position);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Full refresh so both the previously and the newly selected rows rebind.
        notifyDataSetChanged();
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView nameView;

        FilterViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.icon);
            nameView = (TextView) view.findViewById(R.id.name);
            view.setOnClickListener(clickListener);
        }

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Takes the clicked row's adapter position, refreshes every row so the old
                // highlight clears, then reports that position.
                selectedIndex = getAdapterPosition();
                FilterAdapter.this.notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(view, selectedIndex);
                }
            }
        };

        void bind(int position) {
            try {
                itemView.setSelected(position == selectedIndex);
                if (position == 0) {
                    nameView.setText("None");
                    // The None icon comes from a fixed asset path; each stream is closed after
                    // decoding.
                    InputStream icon = activity.getAssets().open("filters/none.png");
                    Bitmap iconBm = BitmapFactory.decodeStream(icon);
                    icon.close();
                    iconView.setImageBitmap(iconBm);
                    return;
                }

                // E.g. position 3 shows filters[2].
                PLBuiltinFilter filter = filters[position - 1];
                nameView.setText(filter.getName());
                InputStream icon = activity.getAssets().open(filter.getAssetFilePath());
                Bitmap iconBm = BitmapFactory.decodeStream(icon);
                icon.close();
                iconView.setImageBitmap(iconBm);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
