/*
 * Finds the Android subscription product among a journal's store entries. Both methods scan in
 * list order and stop at the first Android entry that lists any subscription.
 */
package net.lanlemex.viewer.utils;

import java.util.List;

import net.lanlemex.viewer.data.model.server.Store;

public final class ServerUtils {

    public static boolean hasAndroidSubscriptions(List<Store> stores) {
        return getAndroidSubscription(stores) != null;
    }

    /**
     * The first subscription that an Android store entry lists, or null.
     */
    public static String getAndroidSubscription(List<Store> stores) {
        for (Store store : stores) {
            if (Store.PLATFORM_ANDROID.equals(store.getPlatform()) && !store.getSubscriptions().isEmpty()) {
                return store.getSubscriptions().get(0);
            }
        }
        return null;
    }
}
