package net.lanlemex.viewer.service;

/**
 * A journal's progress runs from 0 to MAX_PROGRESS: the download fills 0..getStartUnpack(), the
 * unpacking the rest.
 */
public final class ProgressHelper {

    public static final int MAX_PROGRESS = 200;

    /**
     * 180 of 200: the download fills 90% of the bar and unpacking the last 10%.
     */
    private static final int START_UNPACK = 180;

    public static int getStartUnpack() {
        return START_UNPACK;
    }
}
