// Stand-in for the Facebook SDK (login): told when the current profile changes while tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls started trackers at once; unlike the Facebook SDK, constructing a tracker does not start
 * tracking.
 */
public abstract class ProfileTracker {

    private static final List<ProfileTracker> trackers = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile newProfile);

    public void startTracking() {
        if (!trackers.contains(this)) {
            trackers.add(this);
        }
    }

    public void stopTracking() {
        trackers.remove(this);
    }

    static void notifyChanged(Profile oldProfile, Profile newProfile) {
        for (ProfileTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentProfileChanged(oldProfile, newProfile);
        }
    }
}
