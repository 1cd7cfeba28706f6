/*
 * RecyclerView adapter base that can show one ad row at the top of content rows supplied by a
 * subclass. The count is the subclass's content count plus one while the ad is visible, and the ad
 * sits at position 0 with view type 1, so subclasses must subtract getAdCount() from adapter
 * positions to reach their data. The ad is inserted when the list is attached or stops scrolling
 * and the placement reports ready; once the user closes it, this adapter never inserts it again.
 */
package quanotix.tianxingjian.com.quanotix.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.ads.core.AdManager;
import com.ads.mediation.adapter.AdPlacement;
import com.base.app.util.AppContext;

import quanotix.tianxingjian.com.quanotix.R;

public abstract class AdAdapter extends RecyclerView.Adapter {

    /**
     * True while the ad row occupies position 0; getAdCount and getItemViewType both follow it.
     */
    protected boolean adVisible = false;
    /**
     * Set when the ad is closed and never cleared, which stops tryShowAd from inserting the ad
     * again.
     */
    private boolean adInserted = false;

    private AdPlacement adSlot;

    protected AdAdapter(AdPlacement adSlot) {
        this.adSlot = adSlot;
    }

    @Override
    public int getItemCount() {
        // E.g. 10 content rows with the ad visible gives 11.
        return getContentCount() + getAdCount();
    }

    protected abstract int getContentCount();

    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        // View type 1 is the ad row; every other type is handed to the subclass.
        if (viewType == 1) {
            return new AdViewHolder(
                    AppContext.inflate(R.layout.layout_list_item_ad, parent, false));
        } else {
            return createContentHolder(parent, viewType);
        }
    }

    protected abstract BaseViewHolder createContentHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both ad and content holders are bound through this cast, so every holder must extend
        // BaseViewHolder.
        bindHolder((BaseViewHolder) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        tryShowAd();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Readiness is rechecked each time scrolling stops, so an ad that becomes ready
                // later can still be inserted.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    tryShowAd();
                }
            }
        });

        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayout = (GridLayoutManager) manager;
            // The ad row spans the full width of the grid
            gridLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == 1) {
                        // E.g. with a span count of 3 the ad row takes all 3 spans while each
                        // content cell takes 1.
                        return gridLayout.getSpanCount();
                    } else {
                        return 1;
                    }
                }
            });
        }
    }

    public void bindHolder(BaseViewHolder holder, int position) {
        holder.bind(position);
    }

    public int getAdCount() {
        return adVisible ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (adVisible && position == 0) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    // Inserts the ad row at the top once the ad is ready, unless the user has closed it
    private void tryShowAd() {
        if (adSlot == null) {
            return;
        }
        AdManager adManager = AdManager.getInstance();
        if (adManager.isReady(adSlot) && !adVisible && !adInserted) {
            adVisible = true;
            notifyItemInserted(0);
        }
    }

    class AdViewHolder extends BaseViewHolder  {

        public AdViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int position) {
            if (adSlot == null) {
                return;
            }

            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            adParams.gravity = Gravity.CENTER;

            final AdManager adManager = AdManager.getInstance();
            // The listener is registered again on every bind; if the ad is not ready yet,
            // onAdLoaded shows it into this row once it loads.
            adManager.setListener(adSlot, new AdManager.AdListener() {
                @Override
                public void onAdLoaded() {
                    adManager.show(AppContext.getContext(), adSlot, (ViewGroup) itemView, adParams);
                }

                @Override
                public void onAdClosed(ViewParent parent) {
                    // Clearing adVisible drops the item count by one before the removal is
                    // announced; the full refresh afterwards rebinds content rows, whose data
                    // index depends on the ad offset.
                    adVisible = false;
                    adInserted = true;
                    AdAdapter.this.notifyItemRangeRemoved(position, 1);
                    AdAdapter.this.notifyDataSetChanged();
                }
            });
            if (adManager.isReady(adSlot)) {
                adManager.show(AppContext.getContext(), adSlot, (ViewGroup) itemView, adParams);
            }
        }
    }
}
