/*
 * Callback for long presses that passes the pressed View and its position.
 */
package com.torranor.banktl.listener;

import android.view.View;

public interface MyItemLongClickListener {

    void onItemLongClick(View v,int position);
}
