/*
 * Told which row's view was clicked, and its adapter position.
 */
package quanotix.tianxingjian.com.quanotix.adapter;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
