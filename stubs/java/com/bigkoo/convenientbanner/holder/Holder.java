// Stand-in for ConvenientBanner's page holder (com.bigkoo.convenientbanner), written for this app's HomeActivity.
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

/**
 * Makes one banner page's view and fills it with that page's data.
 */
public interface Holder<T> {

    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
