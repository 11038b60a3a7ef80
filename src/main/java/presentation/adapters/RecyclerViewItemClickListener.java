/*
 * Declares a callback that receives the clicked view and its adapter position.
 */
package presentation.adapters;

import android.view.View;

public interface RecyclerViewItemClickListener {
    void onItemClick(View view, int position);
}
