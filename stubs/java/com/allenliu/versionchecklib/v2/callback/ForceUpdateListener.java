// Stand-in for CheckVersionLib v2's ForceUpdateListener: setting one makes the update forced.
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {

    /** Called when the user declines a forced update. */
    void onShouldForceUpdate();
}
