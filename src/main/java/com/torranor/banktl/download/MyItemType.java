/*
 * Lets a list entry report its integer item type.
 */
package com.torranor.banktl.download;

public interface MyItemType {
    int itemType();
}
