package net.lanlemex.viewer.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;
import net.lanlemex.viewer.znaniesila.R;

/**
 * Thumbnail sizes for each list, from the screen size, and the server's thumbnail addresses.
 */
public class JournalThumbnailUtil {

    /** A cover's height to its width. */
    private static final float COVER_RATIO = 1.4f;
    /** The carousel's centre thumbnail takes this part of the screen's height. */
    private static final float LANDSCAPE_HEIGHT_PART = 0.5f;
    /** A side thumbnail of the carousel is this part of the centre one. */
    private static final float SIDE_PART = 0.6f;

    /**
     * Replaced on each init; null before the first.
     */
    private static JournalThumbnailUtil instance;

    private final Resources resources;

    private JournalThumbnailUtil(Context context) {
        resources = context.getResources();
    }

    /**
     * Takes the screen of this context; the start calls it before any adapter is made.
     */
    public static void init(Context context) {
        instance = new JournalThumbnailUtil(context);
    }

    /**
     * Null until init has run.
     */
    public static JournalThumbnailUtil getInstance() {
        return instance;
    }

    public static class ThumbnailInfo {

        private final Size size;
        private final int resId;

        public ThumbnailInfo(Size size, int resId) {
            this.size = size;
            this.resId = resId;
        }

        public Size getSize() {
            return size;
        }

        /** The placeholder drawable shown until the thumbnail has loaded. */
        public int getResId() {
            return resId;
        }
    }

    /** One grid column, less the image's padding on both sides. */
    public ThumbnailInfo calculateSizeForBottomAdapter() {
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int columns = resources.getInteger(R.integer.fragment_bottom_journal_list_num_columns);
        int padding = resources.getDimensionPixelSize(R.dimen.journals_view_adapter_item_image_view_padding);
        // Example: 1080 px wide, 3 columns, 8 px padding gives 1080 / 3 - 16 = 344 wide and 344 *
        // 1.4 = 481 high.
        int width = metrics.widthPixels / columns - 2 * padding;
        return new ThumbnailInfo(new Size(width, (int) (width * COVER_RATIO)), R.drawable.journals_view_adapter_thumbnail_placeholder);
    }

    public ThumbnailInfo calculateSizeForAdapterLandscape() {
        // Example: a 1080 px high screen gives 540 high and 540 / 1.4 = 385 wide.
        return forHeight((int) (resources.getDisplayMetrics().heightPixels * LANDSCAPE_HEIGHT_PART));
    }

    public ThumbnailInfo calculateSizeForTopAdapterLandscapeForSide() {
        // 0.5 * 0.6 = 0.3 of the height. Example: 1080 px gives 324 high and 231 wide.
        return forHeight((int) (resources.getDisplayMetrics().heightPixels * LANDSCAPE_HEIGHT_PART * SIDE_PART));
    }

    private ThumbnailInfo forHeight(int height) {
        // Width comes from height by the cover ratio and is truncated.
        return new ThumbnailInfo(new Size((int) (height / COVER_RATIO), height), R.drawable.journals_view_adapter_thumbnail_placeholder);
    }

    /**
     * Asks the server for the thumbnail at exactly the displayed size, for example
     * journals/111/thumbnail?width=94&height=131.
     */
    public static String getThumbnailUrl(Context context, Size size, Journal journal) {
        return context.getString(R.string.server_url) + "journals/" + journal.getId()
                + "/thumbnail?width=" + size.width + "&height=" + size.height;
    }
}
