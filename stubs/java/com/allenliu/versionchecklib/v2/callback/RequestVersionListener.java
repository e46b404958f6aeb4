// Stand-in for CheckVersionLib v2's RequestVersionListener: receives the version query's answer on the main thread.
package com.allenliu.versionchecklib.v2.callback;

import com.allenliu.versionchecklib.v2.builder.UIData;

public interface RequestVersionListener {

    /** Gets the response body; returns the update to offer, or null for none. */
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
