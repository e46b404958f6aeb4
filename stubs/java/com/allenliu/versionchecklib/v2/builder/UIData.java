// Stand-in for CheckVersionLib v2's UIData: what the update dialog offers.
package com.allenliu.versionchecklib.v2.builder;

import android.os.Bundle;

public class UIData {

    private String title;
    private String content;
    private String downloadUrl;
    private final Bundle versionBundle = new Bundle();

    public static UIData create() {
        return new UIData();
    }

    public UIData setTitle(String title) {
        this.title = title;
        return this;
    }

    public UIData setContent(String content) {
        this.content = content;
        return this;
    }

    public UIData setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
        return this;
    }

    public String getContent() {
        return content;
    }

    /**
     * Package-private here; public in CheckVersionLib.
     */
    String getTitle() {
        return title;
    }

    String getDownloadUrl() {
        return downloadUrl;
    }

    /** Extra values of the caller's own, kept for its dialog. */
    public Bundle getVersionBundle() {
        return versionBundle;
    }
}
