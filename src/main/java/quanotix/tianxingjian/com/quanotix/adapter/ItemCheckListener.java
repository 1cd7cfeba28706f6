/*
 * Told the new number of checked items whenever it changes.
 */
package quanotix.tianxingjian.com.quanotix.adapter;

public interface ItemCheckListener {
    void onSelectedCountChanged(int count);
}
