/*
 * Single-method callback that reports a checkbox click by its integer position.
 */
package com.torranor.banktl.listener;

public interface DownloadCheckboxClickListener {
    void ckOnclick(int position);
}
