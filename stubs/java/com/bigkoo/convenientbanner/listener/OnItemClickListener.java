// Stand-in for ConvenientBanner's click listener (com.bigkoo.convenientbanner), written for this app's HomeActivity.
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {

    /**
     * position is the index of the clicked page in the data list.
     */
    void onItemClick(int position);
}
