package net.lanlemex.viewer;

/**
 * Which app this build is. The Viewer only opens journals; this app also sells them, so it shows
 * prices, the "new" label and the purchase flow.
 */
public final class BuildConfiguration {

    public enum AppType {
        Viewer,
        Shop
    }

    /**
     * Fixed per build; this build is the Shop, so prices, the "new" label and purchasing are
     * shown.
     */
    public static final AppType appType = AppType.Shop;
}
