package com.torranor.banktl;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own TabHost shadow only records tabs; this empty shadow (and its TabSpec twin) lets
 * TLMainActivity's TabHost run for real, starting each tab's activity through its LocalActivityManager as a phone does.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
