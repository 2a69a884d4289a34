package net.lanlemex.viewer.stubs;

/**
 * Stand-in for the app store's billing service, which is not rebuilt here. Every purchase and
 * subscription answers unpaid; only a test's own call to setPaid may change that.
 */
public final class Billing {

    private static boolean paid;

    /** For tests only: nothing in the app calls it. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    /** Buys one product or subscription; true when it was paid. */
    public static boolean purchase(String productId) {
        // productId is ignored here, unlike a real store, which bills the named product.
        return paid;
    }
}
