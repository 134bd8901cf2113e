package com.ak.torch.core.sync;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Lets an app open be reported once per ad id for the life of the process.
 */
public final class SyncManager {
    private static final Set<String> recorded = ConcurrentHashMap.newKeySet();

    public static boolean isAllowed(String adId) {
        return !recorded.contains(adId);
    }

    public static void recordAction(String adId) {
        recorded.add(adId);
    }
}
