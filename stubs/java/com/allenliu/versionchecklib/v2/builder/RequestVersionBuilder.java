// Stand-in for CheckVersionLib v2's RequestVersionBuilder: the version query, sent as an HTTP GET.
package com.allenliu.versionchecklib.v2.builder;

import com.allenliu.versionchecklib.v2.callback.RequestVersionListener;

public class RequestVersionBuilder {

    private String requestUrl;

    public RequestVersionBuilder setRequestUrl(String requestUrl) {
        this.requestUrl = requestUrl;
        return this;
    }

    /** Sends the query on a background thread; the listener gets the answer on the main thread. */
    public DownloadBuilder request(RequestVersionListener listener) {
        DownloadBuilder builder = new DownloadBuilder(listener);
        // CheckVersionLib sends it in excuteMission instead.
        builder.requestVersion(requestUrl);
        return builder;
    }
}
