/*
 * Six private string fields and no methods, so only reflection or this class reaches them.
 */
package com.torranor.banktl.model;

public class DownloadModel {
    private String downloadUrl;
    private String download;
    private String downloadTotalSize;
    private String downloadTitle;
    private String thumbUrl; //缩略图
    private String download2;

}
