/*
 * Binds one Journal to a list or grid cell. It sets the caption, thumbnail, "new" label, size or
 * progress button, and the action, close and subscribe buttons with their click handlers, all
 * chosen by the journal's download status. It keeps per-journal state in sparse arrays keyed by
 * the journal id cast to int: progress layouts, progress buttons, thumbnail width and height,
 * archive size and last progress. runBaseGetViewMethod must run for a journal before
 * updateDownloadProgress can resize that journal's overlay, because it records the layout and its
 * dimensions. A global layout listener refreshes those dimensions and the shared downloadStep once
 * the thumbnail has been measured.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.ServerConfiguration;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;
import net.lanlemex.viewer.utils.ServerUtils;
import net.lanlemex.viewer.utils.ViewHolder;
import net.lanlemex.viewer.utils.ViewUtil;
import net.lanlemex.viewer.znaniesila.R;

public class JournalsViewAdapterHelper {

    /**
     * Number of counted layout passes before the thumbnail listener removes itself. The per-id
     * counter starts at 0 and rises by one per pass, so a listener removes itself on its sixth
     * pass. The counter is never reset, so once an id reaches 5, every listener added later for
     * that id removes itself on its first pass.
     */
    private static final int THRESHOLD_UNREGISTER_MAGIC_VALUE = 5;

    private JournalsViewAdapterCallback callback;
    private Context context;
    /**
     * Set only by applyBottomAdapterMode and never cleared, so once on, bottom-mode layout rules
     * apply to every later bind.
     */
    private boolean bottomAdapterMode = false;
    private boolean bottomAdapterModeLandscape = false;

    //stores progress layout for each journal id
    private SparseArray<LinearLayout> arrayLinearLayoutProgress = new SparseArray<>();
    //stores progress button for each journal id
    private SparseArray<Button> arrayButtonProgress = new SparseArray<>();

    //stores last download progress value for each journal id
    private SparseIntArray arrayDownloadProgress = new SparseIntArray();

    //stores width of thumbnail after load and init
    private SparseArray<Integer> arrayLayoutWidth = new SparseArray<>();
    /**
     * Height counterpart of arrayLayoutWidth. Both arrays are unboxed when the overlay is sized,
     * so each needs an entry for the id first.
     */
    private SparseArray<Integer> arrayLayoutHeight = new SparseArray<>();
    //stores count of tries to unregister progressLayoutObserver for each journal id
    private SparseIntArray arrayGlobalLayoutUnregister = new SparseIntArray();

    private JournalThumbnailUtil.ThumbnailInfo thumbnailInfo;
    /**
     * Pixels of overlay width per progress unit, shared by all journals, so the last layout pass
     * of any cell sets it. For example, a 300 px wide thumbnail with a MAX_PROGRESS of 100 would
     * give 3.0.
     */
    private float downloadStep;
    private boolean isLandscapeMode = false;

    // stores downloading file size for each journal id
    private SparseIntArray journalSizes = new SparseIntArray();

    // hold journal cell view max height
    private int maxAppliedHeightBottom = 0;

    /**
     * isLandscapeMode is fixed here and picks the margins used by drawOverlappedLayout when not in
     * bottom mode.
     */
    public JournalsViewAdapterHelper(Context context, JournalsViewAdapterCallback callback, JournalThumbnailUtil.ThumbnailInfo thumbnailInfo, boolean isLandscapeMode) {
        this.context = context;
        this.callback = callback;
        this.thumbnailInfo = thumbnailInfo;
        this.isLandscapeMode = isLandscapeMode;
    }

    /**
     * Switches the helper into bottom-list mode. The flag affects cell height, label visibility,
     * image padding and overlay anchoring.
     */
    public void applyBottomAdapterMode(boolean bottomAdapterModeLandscape) {
        this.bottomAdapterMode = true;
        this.bottomAdapterModeLandscape = bottomAdapterModeLandscape;
    }

    public void setThumbnailInfo(JournalThumbnailUtil.ThumbnailInfo thumbnailInfo) {
        this.thumbnailInfo = thumbnailInfo;
    }

    /**
     * Fills a recycled cell for the journal at this position and records the cell's progress views
     * under the journal id, so that later progress updates can find them.
     */
    public void runBaseGetViewMethod(int position, View view, final Journal journal) {

        final TextView textView = ViewHolder.get(view, R.id.journals_view_adapter_item_text_view);

        int numColumns = context.getResources().getInteger(R.integer.fragment_bottom_journal_list_num_columns);

        // Cell height is the thumbnail height plus fixed margins, button height and padding, plus
        // the caption height measured at the width left beside the close icon.
        if (bottomAdapterMode && numColumns > 1) {

            int appliedHeightBottom = thumbnailInfo.getSize().height;
            appliedHeightBottom += context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_top);
            appliedHeightBottom += context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_button_min_height);
            appliedHeightBottom += context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_button_top_margin);
            appliedHeightBottom += context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_padding_top);

            int textViewTextSize = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_bottom_textview_size);
            Drawable drawable = context.getResources().getDrawable(R.drawable.journals_view_adapter_close_black);
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableClosePadding = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_bottom_button_close_padding);
            // Caption width is the thumbnail width minus the close drawable and its padding on
            // both sides. For example, 200 - 24 - 2*8 = 160 px.
            int textViewWidthArea = thumbnailInfo.getSize().width - drawableWidth - drawableClosePadding * 2;

            int textViewHeight = ViewUtil.getTextViewHeight(context, journal.getCaption(), textViewTextSize, textViewWidthArea, 1);

            appliedHeightBottom += textViewHeight;

            // A cell shorter than an earlier one still gets the earlier, larger height.
            if (appliedHeightBottom > maxAppliedHeightBottom) {
                maxAppliedHeightBottom = appliedHeightBottom;
            }

            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = maxAppliedHeightBottom;
            view.setLayoutParams(layoutParams);
        }

        textView.setText(journal.getCaption());
        final ImageView imageView = ViewHolder.get(view, R.id.journals_view_adapter_item_image_view);
        final ImageView imageViewNewLabel = ViewHolder.get(view, R.id.journals_view_adapter_item_image_view_new_label);

        // save width of thumbnail
        if (arrayLayoutWidth.get((int) journal.getId()) == null) {
            arrayLayoutWidth.put((int) journal.getId(), thumbnailInfo.getSize().width);
        }
        if (arrayLayoutHeight.get((int) journal.getId()) == null) {
            arrayLayoutHeight.put((int) journal.getId(), thumbnailInfo.getSize().height);
        }

        String imageUrl = JournalThumbnailUtil.getThumbnailUrl(context, thumbnailInfo.getSize(), journal);
        ViewTreeObserver viewTreeObserver = imageView.getViewTreeObserver();
        // After layout, replaces the nominal sizes with the image view's measured width and height
        // and recomputes downloadStep from the measured width.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // calculate download step for view
                downloadStep = (float) imageView.getWidth() / ProgressHelper.MAX_PROGRESS;

                // update data for calculate new progress view layout
                arrayLayoutWidth.put((int) journal.getId(), imageView.getWidth());
                arrayLayoutHeight.put((int) journal.getId(), imageView.getHeight());

                ViewTreeObserver layoutObserver = imageView.getViewTreeObserver();

                // the listener stays registered for a fixed number of layout passes, then removes itself
                if (arrayGlobalLayoutUnregister.get((int) journal.getId()) == THRESHOLD_UNREGISTER_MAGIC_VALUE) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        layoutObserver.removeOnGlobalLayoutListener(this);
                    } else {
                        layoutObserver.removeGlobalOnLayoutListener(this);
                    }
                } else {
                    int currentVal = arrayGlobalLayoutUnregister.get((int) journal.getId());
                    arrayGlobalLayoutUnregister.put((int) journal.getId(), currentVal + 1);
                }
            }
        });

        ImageDownloaderWrapper.loadFromNetworkAndDisplay(
                imageUrl,
                imageView,
                thumbnailInfo.getResId(),
                null
        );

        final Button buttonSize = view.findViewById(R.id.journals_view_adapter_item_button_size);

        Button buttonProgress = view.findViewById(R.id.journals_view_adapter_item_button_progress);

        // For position 0 the first recorded button is kept and later binds at position 0 do not
        // replace it. Other positions always store the current button.
        if (position == 0) {
            if (arrayButtonProgress.get((int) journal.getId()) == null) {
                arrayButtonProgress.put((int) journal.getId(), buttonProgress);
            }
        } else {
            arrayButtonProgress.put((int) journal.getId(), buttonProgress);
        }

        // The "new" label shows only on the first cell, outside the Viewer app type, and when the
        // server enables it. In bottom mode it is hidden again unless in landscape with the grid
        // option.
        if (position == 0 && BuildConfiguration.appType != BuildConfiguration.AppType.Viewer && ServerConfiguration.getInstance().showNewLabel()) {

            imageViewNewLabel.setVisibility(View.VISIBLE);

            if (bottomAdapterModeLandscape && ServerConfiguration.getInstance().useGridViewForLandscape()) {
                imageViewNewLabel.setVisibility(View.VISIBLE);
            } else if (bottomAdapterMode) {
                imageViewNewLabel.setVisibility(View.GONE);
            }
        } else {
            imageViewNewLabel.setVisibility(View.GONE);
        }

        // Converts bytes to megabytes, rounding half up. For example, 1,572,864 bytes is 1.5 MB,
        // plus 0.5 gives 2.0, so 2. A result of 0, as for a 300 KB archive, is raised to 1 so the
        // "of" text never shows a zero total.
        int size = (int) (journal.getArchiveSize() / 1024.0 / 1024 + 0.5);

        if (size == 0) {
            size = 1;
        }
        journalSizes.put((int) journal.getId(), size);

        // Default state: size button shown, progress button hidden. Only statuses outside 1, -2,
        // -1, 5, 3 and 4 reach the branch that swaps them.
        buttonProgress.setVisibility(View.GONE);
        buttonSize.setVisibility(View.VISIBLE);

        if (journal.getDownloadStatus() == 1) {

            buttonSize.setText(R.string.journals_view_adapter_queue);

        } else if (journal.getDownloadStatus() == -2 || journal.getDownloadStatus() == 5 || journal.getDownloadStatus() == -1) {

            // Statuses -2, -1 and 5 leave the size button visible but with a blank label.
            buttonSize.setText(" ");

        } else {

            if (journal.getDownloadStatus() == 3 || journal.getDownloadStatus() == 4) {

                buttonSize.setText(R.string.journals_view_adapter_unpacking);

            } else {
                buttonProgress.setVisibility(View.VISIBLE);
                buttonSize.setVisibility(View.GONE);
            }
        }

        LinearLayout linearLayoutDownloadProgress = ViewHolder.get(view, R.id.journals_view_adapter_item_linear_layout);

        if (position == 0) {
            if (arrayLinearLayoutProgress.get((int) journal.getId()) == null) {
                arrayLinearLayoutProgress.put((int) journal.getId(), linearLayoutDownloadProgress);
            }
        } else {
            arrayLinearLayoutProgress.put((int) journal.getId(), linearLayoutDownloadProgress);
        }

        Button buttonAction = ViewHolder.get(view, R.id.journals_view_adapter_item_button_action);
        ImageButton imageButtonClose = ViewHolder.get(view, R.id.journals_view_adapter_item_image_button_close);
        Button buttonSubscribe = ViewHolder.get(view, R.id.journals_view_adapter_item_button_subscribe);
        if (buttonSubscribe != null) {
            buttonSubscribe.setVisibility(View.GONE);
            buttonSubscribe.setTag(JournalsViewAdapterCallback.JournalAction.SUBSCRIBE);

        }
        TextView textViewTopDesc = ViewHolder.get(view, R.id.journals_view_adapter_top_textview_desc);

        if (textViewTopDesc != null) {
            String journalDesc = journal.getDescription();
            if (!TextUtils.isEmpty(journalDesc)) {
                // The pattern matches a literal backslash followed by n. In the replacement, the
                // escaped backslash leaves a real newline, so "a\nb" as typed text becomes two
                // lines.
                journalDesc = journalDesc.replaceAll("\\\\n", "\\\n");
                textViewTopDesc.setText(journalDesc);
            }
            // Lets a long description scroll inside the TextView instead of being cut off.
            textViewTopDesc.setMovementMethod(new ScrollingMovementMethod());
        }

        // In the Viewer app type with bottom mode, the thumbnail gets top padding, and the image,
        // action button and caption get the same left margin. drawOverlappedLayout and
        // updateDownloadProgress subtract the same padding from the overlay height.
        if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer && bottomAdapterMode) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_image_view_padding);
            imageView.setPadding(0, padding, 0, 0);

            // adjust left margin for image, action button and caption

            RelativeLayout.LayoutParams relativeLayoutParamsImageView = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            relativeLayoutParamsImageView.leftMargin = padding;
            imageView.setLayoutParams(relativeLayoutParamsImageView);

            RelativeLayout.LayoutParams relativeLayoutParamsButAct = (RelativeLayout.LayoutParams) buttonAction.getLayoutParams();
            relativeLayoutParamsButAct.leftMargin = padding;
            buttonAction.setLayoutParams(relativeLayoutParamsButAct);

            RelativeLayout.LayoutParams relativeLayoutParamsTextView = (RelativeLayout.LayoutParams) textView.getLayoutParams();
            relativeLayoutParamsTextView.leftMargin = padding;
            textView.setLayoutParams(relativeLayoutParamsTextView);
        }

        // Picks click handlers and button states by download status. Statuses -2 and -1 mean not
        // downloaded, 1, 2 and 3 mean in progress, and 4 and 5 mean ready to open.
        switch (journal.getDownloadStatus()) {

            case -2:
            case -1:

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.DOWNLOAD, journal);
                    }
                });

                buttonAction.setVisibility(View.VISIBLE);

                linearLayoutDownloadProgress.setVisibility(View.GONE);

                imageButtonClose.setVisibility(View.INVISIBLE);
                imageButtonClose.setOnClickListener(null);


                // Metered, unpurchased journals outside the Viewer type show their price and a BUY
                // tag. Any other not-downloaded journal gets a DOWNLOAD tag.
                if (journal.isMetered() && !journal.isPurchased() && BuildConfiguration.appType != BuildConfiguration.AppType.Viewer) {
                    buttonAction.setText(journal.getPrice());
                    buttonAction.setTag(JournalsViewAdapterCallback.JournalAction.BUY);
                    buttonAction.setBackgroundResource(R.drawable.journals_view_adapter_button_buy);

                    // Subscribe appears only on the first cell, and only when the journal's stores
                    // include Android subscriptions. The description is then placed below the
                    // subscribe button instead of the action button.
                    if (buttonSubscribe != null && position == 0 && journal.getStores() != null && ServerUtils.hasAndroidSubscriptions(journal.getStores())) {
                        buttonSubscribe.setVisibility(View.VISIBLE);
                        if (textViewTopDesc != null) {
                            RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) textViewTopDesc.getLayoutParams();
                            relLayoutParams.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_button_subscribe);
                            textViewTopDesc.setLayoutParams(relLayoutParams);
                        }
                    }

                } else {
                    buttonAction.setText(R.string.load);
                    buttonAction.setTag(JournalsViewAdapterCallback.JournalAction.DOWNLOAD);
                    buttonAction.setBackgroundResource(R.drawable.journals_view_adapter_button_download);

                    if (buttonSubscribe != null) {
                        buttonSubscribe.setVisibility(View.GONE);
                        if (textViewTopDesc != null) {
                            RelativeLayout.LayoutParams relLayoutParams = (RelativeLayout.LayoutParams) textViewTopDesc.getLayoutParams();
                            relLayoutParams.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_button_action);
                            textViewTopDesc.setLayoutParams(relLayoutParams);
                        }
                    }
                }
                buttonSize.setVisibility(View.VISIBLE);

                break;
            // Download process set overlapped progress layout
            case 1:
                // Status 1 falls through into cases 2 and 3 after sizing the overlay to the full
                // recorded thumbnail, which shows zero progress.
                drawOverlappedLayout((int) journal.getId(), linearLayoutDownloadProgress);
            case 2:
            case 3:

                // While downloading, tapping the thumbnail does nothing and the close button
                // cancels the download.
                imageView.setOnClickListener(null);

                buttonAction.setVisibility(View.INVISIBLE);

                imageButtonClose.setVisibility(View.VISIBLE);
                imageButtonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.CANCEL_DOWNLOAD, journal);
                    }
                });

                linearLayoutDownloadProgress.setBackgroundResource(R.color.journals_view_adapter_item_download_fade);

                if (linearLayoutDownloadProgress.getVisibility() != View.VISIBLE) {
                    linearLayoutDownloadProgress.setVisibility(View.VISIBLE);
                }

                // Status 3 is not 1 or 2, so this call only resizes the overlay and leaves the
                // progress text unchanged.
                if (journal.getDownloadStatus() == 3) {
                    // restore last value progress before unpack
                    updateDownloadProgress((int) journal.getId(), ProgressHelper.getStartUnpack(), journal.getDownloadStatus());
                }

                break;

            case 4:
            case 5:

                // Downloaded journals open on a thumbnail tap. The close button deletes the
                // journal, and the action button is tagged OPEN.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.OPEN, journal);
                    }
                });

                buttonAction.setVisibility(View.VISIBLE);
                buttonAction.setBackgroundResource(R.drawable.journals_view_adapter_button_download);

                linearLayoutDownloadProgress.setBackgroundResource(R.color.journals_view_adapter_item_download_fade);
                linearLayoutDownloadProgress.setVisibility(View.GONE);

                imageButtonClose.setVisibility(View.VISIBLE);
                imageButtonClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.DELETE, journal);
                    }
                });

                buttonAction.setText(R.string.view_journal);
                buttonAction.setTag(JournalsViewAdapterCallback.JournalAction.OPEN);

                break;

            default:
                // Any status not listed above stops binding with an exception, so a new status
                // code needs a case here.
                throw new IllegalArgumentException("journal status " + journal.getDownloadStatus() + " isn't handled");
        }


        // The listener reads the button's tag at click time, so the tag set in the switch decides
        // which action the callback receives.
        buttonAction.setOnClickListener(new JournalClickListener(journal));

        if (buttonSubscribe != null) {
            buttonSubscribe.setOnClickListener(new JournalClickListener(journal));
        }
    }


    // Method for overlapped progress view.
    private void drawOverlappedLayout(int journalId, LinearLayout linearLayoutOverlapped) {

        int layoutWidth = arrayLayoutWidth.get(journalId);
        int layoutHeight = arrayLayoutHeight.get(journalId);
        RelativeLayout.LayoutParams layoutParams;

        if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer && bottomAdapterMode) {
            int padding = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_image_view_padding);
            layoutHeight -= padding;
        }

        layoutParams = new RelativeLayout.LayoutParams(layoutWidth, layoutHeight);

        // In bottom mode the overlay is pinned to the thumbnail's right and top edges. Otherwise
        // it is placed by orientation-specific margins, and in portrait also below the top block.
        if (bottomAdapterMode) {
            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.journals_view_adapter_item_image_view);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.journals_view_adapter_item_image_view);
            if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer) {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_image_view_padding);
                layoutParams.topMargin = padding;
            }
        } else {
            int thumbnailTopMargin;
            int thumbnailLeftMargin;
            if (isLandscapeMode) {
                thumbnailTopMargin = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_top_landscape);
                thumbnailLeftMargin = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_left_landscape);
            } else {
                thumbnailTopMargin = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_thumbnail_margin_top);
                thumbnailLeftMargin = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_label_new_offset);

            }

            layoutParams.setMargins(thumbnailLeftMargin,
                    thumbnailTopMargin, 0, 0);


            if (!isLandscapeMode) {
                layoutParams.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_relative_top);
            }
        }

        linearLayoutOverlapped.setLayoutParams(layoutParams);
    }


    /**
     * Shrinks the overlay to the recorded width minus progress times downloadStep. Because it is
     * right-aligned, the thumbnail is uncovered from the left. For example, width 300, step 3.0
     * and progress 40 give an offset of 120 and an overlay 180 px wide.
     */
    public void updateDownloadProgress(final int id, final int downloadProgress, short status) {

        final LinearLayout linearLayoutDownloadProgress = arrayLinearLayoutProgress.get(id);

        // Ids never bound by runBaseGetViewMethod have no layout, so only the text part below can
        // run for them.
        if (linearLayoutDownloadProgress != null) {
            int layoutHeight = arrayLayoutHeight.get(id);

            int downloadLayoutOffset = (int) (downloadProgress * downloadStep);

            if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer && bottomAdapterMode) {
                int padding = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_image_view_padding);
                layoutHeight -= padding;
            }

            RelativeLayout.LayoutParams layoutParams =
                    new RelativeLayout.LayoutParams(arrayLayoutWidth.get(id) - downloadLayoutOffset, layoutHeight);

            layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, R.id.journals_view_adapter_item_image_view);
            layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.journals_view_adapter_item_image_view);

            if (bottomAdapterMode) {
                if (BuildConfiguration.appType == BuildConfiguration.AppType.Viewer) {
                    int padding = context.getResources().getDimensionPixelSize(R.dimen.journals_view_adapter_item_image_view_padding);
                    layoutParams.topMargin = padding;
                }
            } else {
                if (!isLandscapeMode) {
                    layoutParams.addRule(RelativeLayout.BELOW, R.id.journals_view_adapter_item_relative_top);
                }
            }

            linearLayoutDownloadProgress.setLayoutParams(layoutParams);
        }

        // Only queued and downloading statuses store the progress value and rewrite the "X of Y"
        // text.
        if (status == 1 || status == 2) {

            final Button buttonProgress = arrayButtonProgress.get(id);
            arrayDownloadProgress.put(id, downloadProgress);
            setDownloadProgress(buttonProgress, id);
        }
    }

    /**
     * Calculates and sets download progress including how much is downloaded.
     */
    private void setDownloadProgress(final Button buttonProgress, final int id) {
        if (buttonProgress != null) {
            int load_progress = arrayDownloadProgress.get(id);
            // division of integer is wrong. Use double.
            double downloaded_mb = load_progress * (double) journalSizes.get(id) / ProgressHelper.getStartUnpack();
            double mb;
            mb = (double)Math.round(downloaded_mb * 10) / 10;
            if (mb < 0) {
                mb = 0;
            }
            buttonProgress.setText(context.getString(R.string.journals_view_adapter_item_of, String.valueOf(mb), String.valueOf(journalSizes.get(id))));
        }
    }


    // callback class
    private class JournalClickListener implements View.OnClickListener {

        private Journal journal;

        JournalClickListener(Journal journal) {
            this.journal = journal;
        }

        @Override
        public void onClick(View v) {
            // The cast expects every view using this listener to carry a JournalAction tag, as the
            // action and subscribe buttons do.
            JournalsViewAdapterCallback.JournalAction journalAction = (JournalsViewAdapterCallback.JournalAction) v.getTag();
            callback.onTopJournalAction(journalAction, journal);
        }
    }
}
