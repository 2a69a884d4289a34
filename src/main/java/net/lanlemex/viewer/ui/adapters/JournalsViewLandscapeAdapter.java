/*
 * Shows journals as landscape ViewPager pages in which the selected page shows its full centre
 * layout, while a neighbour shows a smaller side thumbnail on the side facing the centre page.
 * instantiateItem inflates each page, fills it either as a placeholder with login actions or
 * through the shared helper, and records its root, centre, left and right views in SparseArrays
 * keyed by position. onPageSelected, updateItems and status changes call
 * drawViewsDependsOnPosition for the current page and the two pages beside it to switch those
 * layouts. onPageScrolled enlarges the page being approached. Because getItemPosition returns
 * POSITION_NONE, every notifyDataSetChanged makes the pager recreate the pages it holds.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;

import java.util.Collections;
import java.util.List;

import net.lanlemex.viewer.BuildConfiguration;
import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.service.ProgressHelper;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;
import net.lanlemex.viewer.utils.ImageDownloaderWrapper;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;
import net.lanlemex.viewer.utils.ViewHolder;
import net.lanlemex.viewer.znaniesila.R;

public class JournalsViewLandscapeAdapter extends PagerAdapter  {
    private List<Journal> journals = Collections.emptyList();

    private JournalsViewAdapterCallback callback;

    private final Context context;

    private final LayoutInflater  layoutInflater;

    /**
     * The fraction of a slide during which the approaching page grows. After that fraction, the
     * page stays at its maximum scale.
     */
    private static final float ANIMATION_DISTANCE = 0.3f;
    /**
     * The position whose page is switched to the right-side layout on its first instantiation,
     * since it is the right neighbour of the start page.
     */
    private static final int ANIMATION_MAX_POSITION_OFFSET = 1;
    /**
     * Equals 0.7, so the growth factor runs from 0.7 at offset 0 up to 1.0 at offset 0.3 (0.3 +
     * 0.7).
     */
    private static final float ANIMATION_OFFSET = 1 - ANIMATION_DISTANCE;
    /**
     * Divides the maximum scale. For example, a centre width of 230 over a side width of 100 ×
     * 1.15 gives a maximum X scale of 2.0.
     */
    private static final float MAX_SCALE_FACTOR = 1.15f;

    private Size thumbnailSizeSide;

    /**
     * Starts at 0 and changes only in onPageSelected. It decides which positions count as centre,
     * left or right.
     */
    private int currentPosition;

    private JournalThumbnailUtil.ThumbnailInfo thumbnailInfo;

    /**
     * These arrays are keyed by adapter position and written in instantiateItem. A position that
     * is instantiated again overwrites its earlier entries, and destroyItem leaves the entries in
     * place.
     */
    private SparseArray<LinearLayout> sparseArrayLinearSideLeft = new SparseArray<>();
    private SparseArray<LinearLayout> sparseArrayLinearSideRight = new SparseArray<>();
    private SparseArray<RelativeLayout> sparseArrayRelativeCenter = new SparseArray<>();
    private SparseArray<ViewGroup> sparseArrayViewGroups = new SparseArray<>();

    private final JournalsViewAdapterHelper helper;

    public JournalsViewLandscapeAdapter(Context context, JournalsViewAdapterCallback callback) {
        this.context = context;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.thumbnailSizeSide = JournalThumbnailUtil.getInstance().calculateSizeForTopAdapterLandscapeForSide().getSize();

        this.callback = callback;
        thumbnailInfo = JournalThumbnailUtil.getInstance().calculateSizeForAdapterLandscape();
        helper = new JournalsViewAdapterHelper(context, callback, thumbnailInfo, true);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // A new page is inflated for every instantiation; nothing is recycled.
        ViewGroup view = (ViewGroup) layoutInflater.inflate(R.layout.journals_view_adapter_item_top_land, container, false);
        final Journal journal = journals.get(position);

        RelativeLayout relativeLayoutCenter = ViewHolder.get(view, R.id.journals_view_adapter_item_relative_center);
        // The default look is the centre layout with the right side hidden. The left side keeps
        // whatever visibility the layout file gives it.
        relativeLayoutCenter.setVisibility(View.VISIBLE);
        sparseArrayRelativeCenter.put(position, relativeLayoutCenter);

        LinearLayout linearLayoutSideLeft = ViewHolder.get(view, R.id.journals_view_adapter_item_side_left_linear);
        sparseArrayLinearSideLeft.put(position, linearLayoutSideLeft);
        LinearLayout linearLayoutSideRight = ViewHolder.get(view, R.id.journals_view_adapter_item_side_right_linear);
        linearLayoutSideRight.setVisibility(View.GONE);
        sparseArrayLinearSideRight.put(position, linearLayoutSideRight);

        if ( journal.isFakeJournal() ) {
            ImageView imageView = ViewHolder.get(view, R.id.journals_view_adapter_item_image_view);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.OPEN_LOGIN, journal);
                }
            });

            Button buttonAction = ViewHolder.get(view, R.id.journals_view_adapter_item_button_action);
            buttonAction.setText(R.string.registration);
            buttonAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.OPEN_LOGIN, journal);
                }
            });
            TextView textView = ViewHolder.get(view, R.id.journals_view_adapter_item_text_view);
            textView.setText(journal.getCaption());
        } else {
            helper.runBaseGetViewMethod(position, view, journal);
        }

        // The page is stored before it is added so that drawNewView, called below for position 1,
        // can find it.
        sparseArrayViewGroups.put(position, view);
        container.addView(view);

        // Only the first instantiation of position 1 takes the right-side layout here, because on
        // start currentPosition is 0. After that, firstRun stays false and later layouts come from
        // drawViewsDependsOnPosition.
        if ( firstRun ) {
            if ( position == ANIMATION_MAX_POSITION_OFFSET ) {
                relativeLayoutCenter.setVisibility(View.GONE);
                linearLayoutSideRight.setVisibility(View.VISIBLE);
                drawNewView(position, journal, R.id.journals_view_adapter_item_image_view_side_right, R.id.journals_view_adapter_item_text_view_side_right,
                        R.id.journals_view_adapter_item_linear_layout_fade_side_right);
                firstRun = false;
            }
        }

        return view;
    }

    /**
     * On a status change, notifyDataSetChanged runs first and then the current page and its two
     * neighbours are redrawn, so their side thumbnails pick up the new status fade. Out-of-range
     * neighbours such as -1 are ignored by drawViewsDependsOnPosition. The loop stops at the first
     * journal with a matching id.
     */
    public void updateItemProgress(long id, int downloadProgress, short status) {
        for (Journal journal: journals) {
            if ( journal.getId() == id ) {

                if ( journal.getDownloadStatus() != status ) {
                    journal.setDownloadStatus(status);
                    notifyDataSetChanged();
                    drawViewsDependsOnPosition(currentPosition);
                    drawViewsDependsOnPosition(currentPosition - 1);
                    drawViewsDependsOnPosition(currentPosition + 1);
                }

                // For the Viewer app type, the full progress is not passed to the helper; the
                // status change above still applies.
                if ( BuildConfiguration.appType == BuildConfiguration.AppType.Viewer) {
                    if ( downloadProgress != ProgressHelper.MAX_PROGRESS ) {
                        helper.updateDownloadProgress((int) id, downloadProgress, status);
                    }
                }else {
                    helper.updateDownloadProgress((int) id, downloadProgress, status);
                }
                break;
            }
        }
    }

    public void updateItems(List<Journal> journals) {
        // Keeps the caller's list by reference; clear() replaces it and leaves the caller's list as it is.
        this.journals = journals;

        // The redraw covers only the current page and its neighbours. Positions outside the new
        // list size are skipped.
        notifyDataSetChanged();
        drawViewsDependsOnPosition(currentPosition);
        drawViewsDependsOnPosition(currentPosition - 1);
        drawViewsDependsOnPosition(currentPosition + 1);
    }

    /**
     * Unlike updateItems, clear does no redraw, and the SparseArrays keep their entries.
     */
    public void clear() {
        this.journals = Collections.emptyList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return journals.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page from the container only. Its views stay in the position maps.
        container.removeView((ViewGroup) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object returned by instantiateItem is the page view itself, so identity with the
        // view is enough.
        return view.equals(object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes each notifyDataSetChanged rebuild the pages through
        // instantiateItem, which re-binds the current journal data.
        return POSITION_NONE;
    }

    /**
     * currentPosition is set first because drawViewsDependsOnPosition compares each position
     * against it. The new centre page's scale is then reset to 1, undoing any enlargement left by
     * onPageScrolled.
     */
    public void onPageSelected(int position) {
        this.currentPosition = position;

        drawViewsDependsOnPosition(position);
        drawViewsDependsOnPosition(position - 1);
        drawViewsDependsOnPosition(position + 1);

        ViewGroup  viewGroupCenter = sparseArrayViewGroups.get(position);

        if (viewGroupCenter != null) {
            ViewHelper.setScaleX(viewGroupCenter, 1.f);
            ViewHelper.setScaleY(viewGroupCenter, 1.f);
        }
    }

    /**
     * Picks a layout by comparing the position with currentPosition. With currentPosition 3, page
     * 3 shows its centre layout, page 4 shows the right side, and page 2 shows the left side.
     * Positions below 0 or past the end are ignored. Null checks cover pages that were never
     * instantiated.
     */
    private void drawViewsDependsOnPosition(int position) {
        if ( position >= 0 ) {
            if ( position <= journals.size() - 1 ) {

                RelativeLayout relativeLayoutCenter = sparseArrayRelativeCenter.get(position);

                LinearLayout  linearLayoutSideLeft = sparseArrayLinearSideLeft.get(position);
                LinearLayout  linearLayoutSideRight = sparseArrayLinearSideRight.get(position);

                if ( currentPosition == position ) {
                    if ( relativeLayoutCenter != null ) {
                        relativeLayoutCenter.setVisibility(View.VISIBLE);
                    }
                    if ( linearLayoutSideLeft != null ) {
                        linearLayoutSideLeft.setVisibility(View.GONE);
                    }
                    if ( linearLayoutSideRight != null ) {
                        linearLayoutSideRight.setVisibility(View.GONE);
                    }

                } else if (position > currentPosition) {
                    // A page to the right of the current one shows its right side, facing the
                    // centre page.
                    Journal sideJournal = journals.get(position);
                    if ( sideJournal != null ) {

                        if ( relativeLayoutCenter != null ) {
                            relativeLayoutCenter.setVisibility(View.GONE);
                        }
                        if ( linearLayoutSideLeft != null ) {
                            linearLayoutSideLeft.setVisibility(View.GONE);
                        }
                        if ( linearLayoutSideRight != null ) {
                            linearLayoutSideRight.setVisibility(View.VISIBLE);
                        }

                        drawNewView(position, sideJournal, R.id.journals_view_adapter_item_image_view_side_right, R.id.journals_view_adapter_item_text_view_side_right,
                                R.id.journals_view_adapter_item_linear_layout_fade_side_right);
                   }
                } else {
                    // Any remaining position is to the left of the current page, so it shows its
                    // left side.
                    Journal sideJournal = journals.get(position);

                    if ( sideJournal != null ) {

                        if ( relativeLayoutCenter != null ) {
                            relativeLayoutCenter.setVisibility(View.GONE);
                        }
                        if ( linearLayoutSideLeft != null ) {
                            linearLayoutSideLeft.setVisibility(View.VISIBLE);
                        }
                        if ( linearLayoutSideRight != null ) {
                            linearLayoutSideRight.setVisibility(View.GONE);
                        }

                        drawNewView(position, sideJournal, R.id.journals_view_adapter_item_image_view_side_left, R.id.journals_view_adapter_item_text_view_side_left,
                                R.id.journals_view_adapter_item_linear_layout_fade_side_left);
                    }
                }
            }
        }
    }

    /**
     * Stays true until position 1 is first instantiated.
     */
    private boolean firstRun = true;

    /**
     * Fills the side image, caption and fade of a stored page for the given side IDs. Pages that
     * were never instantiated and placeholder journals are left as they are. The image is loaded
     * from a URL built for the side thumbnail size.
     */
    private void drawNewView(int position, final Journal journal, int idImageView, int idTextView, int idLinear) {
        ViewGroup viewGroup = sparseArrayViewGroups.get(position);

        if ( viewGroup != null ) { // the page may not be instantiated
            if ( ! journal.isFakeJournal() ) {
                ImageView imageView = ViewHolder.get(viewGroup, idImageView);

                String imageUrl = JournalThumbnailUtil.getThumbnailUrl(context, thumbnailSizeSide, journal);
                ImageDownloaderWrapper.loadFromNetworkAndDisplay(imageUrl, imageView);

                TextView textView = ViewHolder.get(viewGroup, idTextView);
                textView.setText(journal.getCaption());

                LinearLayout linearLayoutFade = viewGroup.findViewById(idLinear);

                // Statuses 1, 2 and 3 show the fade over the side thumbnail. Any other status
                // leaves the fade's background and visibility unchanged.
                switch (journal.getDownloadStatus()) {
                    case 1:
                    case 2:
                    case 3:
                        linearLayoutFade.setBackgroundResource(R.color.journals_view_adapter_item_download_fade);
                        linearLayoutFade.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Scales the neighbouring page while the pager is being scrolled.
     *
     * @param   position
     *          Current position
     * @param   positionOffset
     *          Offset of the current page, in the range
     *          from 0 to 1
     * */
    public void onPageScrolled(int position, float positionOffset) {
        // These are the largest scales the approaching side page reaches, relative to the centre
        // size. For example, a centre height of 345 over a side height of 150 × 1.15 gives 2.0.
        float maxXScale = thumbnailInfo.getSize().width / (thumbnailSizeSide.width * MAX_SCALE_FACTOR);
        float maxYScale = thumbnailInfo.getSize().height / (thumbnailSizeSide.height * MAX_SCALE_FACTOR);

        // scroll
        if (positionOffset > 0) {
            // left to right
            if ( currentPosition <= position ) {
                ViewGroup viewGroupNext = sparseArrayViewGroups.get(position + 1);
                if ( viewGroupNext != null ) {
                    performScalingRight(viewGroupNext, positionOffset, maxXScale, maxYScale);
                }

            } else { // right to left
                ViewGroup viewGroupPrevious = sparseArrayViewGroups.get(position);
                if ( viewGroupPrevious != null ) {
                    performScalingLeft(viewGroupPrevious, positionOffset, maxXScale, maxYScale);
                }
            }
        }
    }

    private void performScalingLeft(View view, float positionOffset, float maxXScale, float maxYScale) {
        performScaling(view, positionOffset, maxXScale, maxYScale, true);
    }

    private void performScalingRight(View view, float positionOffset, float maxXScale, float maxYScale) {
        performScaling(view, positionOffset, maxXScale, maxYScale, false);
    }

    /**
     * With a maximum scale of 2.0: element offset 0 gives 2.0 × 0.7 = 1.4, offset 0.1 gives 2.0 ×
     * 0.8 = 1.6, and any offset of 0.3 or more gives 2.0. With a maximum of 1.2, offset 0 gives
     * 0.84, which is not above 1, so the view is set back to 1 instead of shrinking.
     */
    private void performScaling(View view, float positionOffset, float maxXScale, float maxYScale, boolean isLeftSide) {
        float scaleX = 0;
        float scaleY = 0;

        // For the left side the offset is flipped. A positionOffset of 0.9 gives an element offset
        // of 0.1, so the page nearly at rest on the left is still at the start of its growth.
        float elementPositionOffset = isLeftSide ? 1 - positionOffset : positionOffset;

        // the scale grows during the first 0.3 of the slide, then stays at its maximum
        if (elementPositionOffset < ANIMATION_DISTANCE) {
            scaleX = maxXScale * (elementPositionOffset + ANIMATION_OFFSET);
            scaleY = maxYScale * (elementPositionOffset + ANIMATION_OFFSET);
        } else {
            scaleX = maxXScale;
            scaleY = maxYScale;
        }

        // scale up only above 1, otherwise reset to 1 once
        if (scaleX > 1) {
            ViewHelper.setScaleX(view, scaleX);
        } else if(ViewHelper.getScaleX(view) != 1) {
            ViewHelper.setScaleX(view, 1);
        }

        if (scaleY > 1) {
            ViewHelper.setScaleY(view, scaleY);
        } else if(ViewHelper.getScaleY(view) != 1) {
            ViewHelper.setScaleY(view, 1);
        }
    }
}
