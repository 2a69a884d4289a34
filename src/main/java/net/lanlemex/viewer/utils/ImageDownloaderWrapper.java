package net.lanlemex.viewer.utils;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Loads images from the server into image views through Universal Image Loader, which the start
 * sets up.
 */
public final class ImageDownloaderWrapper {

    /**
     * Uses the loader's default display options.
     */
    public static void loadFromNetworkAndDisplay(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    /**
     * Shows the placeholder until the image has loaded, and keeps it if the image can't be had.
     */
    public static void loadFromNetworkAndDisplay(String url, ImageView imageView, int placeholderResId, ImageLoadingListener listener) {
        // One resource serves for loading and for failure, so a failed thumbnail looks like one
        // still loading. Images are cached in memory so a reused view shows them without
        // reloading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(placeholderResId)
                .showImageOnFail(placeholderResId)
                .cacheInMemory(true)
                .build();
        // ImageLoader must be initialised before this; the start activity does so.
        ImageLoader.getInstance().displayImage(url, imageView, options, listener);
    }
}
