package com.torranor.banktl;

import android.os.SystemClock;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import java.time.Duration;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host setting: Robolectric's own TabHost shadow only records tabs; this empty shadow (and its TabSpec twin) lets
 * TLMainActivity's TabHost run for real, starting each tab's activity through its LocalActivityManager as a phone does.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * Host setting: animation time moves on each time a view asks for it, as frames do on a phone; otherwise a
     * scroller that re-posts itself until its animation ends (ultra-ptr's header) spins for ever while Robolectric
     * runs the main looper with its clock standing still (as when an activity is set up).
     */
    @Implements(AnimationUtils.class)
    public static class MovingAnimationClock {
        @Implementation
        protected static long currentAnimationTimeMillis() {
            // Each read first moves the clock one millisecond, so every read is later than the
            // last and a re-posting scroller always reaches its end time.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            return SystemClock.uptimeMillis();
        }
    }

    /**
     * Empty for the same reason as RealTabHost: TabSpec's own code then builds each tab's
     * indicator and content.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
