// Stand-in for the Unity Ads SDK (ad services are not rebuilt): initializing a game id makes every
// named placement ready on the main thread soon after, and a shown ad is watched to its end at once.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashSet;
import java.util.Set;

public class UnityAds {
    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, SHOW_ERROR }

    private static final Set<String> askedPlacements = new LinkedHashSet<>();
    private static final Set<IUnityAdsListener> listeners = new LinkedHashSet<>();
    private static boolean initialized;

    public static boolean isReady(String placementId) {
        askedPlacements.add(placementId);
        return initialized && !placementId.isEmpty();
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
        listeners.add(listener);
        if (gameId.isEmpty()) {
            listener.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "No game id");
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (initialized) return;
            initialized = true;
            for (String placementId : askedPlacements.toArray(new String[0])) {
                if (placementId.isEmpty()) continue;
                for (IUnityAdsListener each : listeners.toArray(new IUnityAdsListener[0])) each.onUnityAdsReady(placementId);
            }
        });
    }

    public static void show(Activity activity, String placementId) {
        boolean ready = isReady(placementId);
        for (IUnityAdsListener listener : listeners.toArray(new IUnityAdsListener[0])) {
            if (!ready) {
                listener.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement not ready: " + placementId);
                continue;
            }
            listener.onUnityAdsStart(placementId);
            // A shown ad finishes at once as completed here, while Unity Ads plays it in its own
            // screen and reports the finish after it is watched or skipped.
            listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
        }
    }
}
