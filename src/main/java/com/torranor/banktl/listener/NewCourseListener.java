/*
 * Item-click callback that passes the View and position, with the same shape as
 * MyItemClickListener.
 */
package com.torranor.banktl.listener;

import android.view.View;

public interface NewCourseListener {
    void onNewCourseItemClick(View v,int position);
}
