// Stands in for the com.github.library RecyclerView adapter library, which is not served.
package com.github.library.listener;

import android.view.View;

/**
 * Receives a click on a whole row of a BaseRecyclerAdapter.
 */
public interface OnRecyclerItemClickListener {
    void onItemClick(View view, int position);
}
