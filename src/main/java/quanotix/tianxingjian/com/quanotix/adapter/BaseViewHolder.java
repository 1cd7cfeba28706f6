package quanotix.tianxingjian.com.quanotix.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row that binds itself to the adapter position it is shown at.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void bind(int position);
}
