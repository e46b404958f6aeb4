/*
 * Callback for item clicks that passes the clicked View and its position.
 */
package com.torranor.banktl.listener;

import android.view.View;

public interface MyItemClickListener {
    void onItemClick(View v, int position);
}
