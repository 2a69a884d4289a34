/*
 * Binds a list of journals to recycled list rows. Placeholder journals (isFakeJournal) are drawn
 * here with a fixed image, a registration button and their caption, and both the image and the
 * button report OPEN_LOGIN to the callback. All other journals are drawn by the shared
 * JournalsViewAdapterHelper, which also receives download progress. The list is replaced through
 * updateItems or clear, and status changes arrive through updateItemProgress or tryToUpdateStatus,
 * which find journals by id.
 */
package net.lanlemex.viewer.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;
import net.lanlemex.viewer.utils.ViewHolder;
import net.lanlemex.viewer.znaniesila.R;

public class JournalsViewBottomAdapter extends BaseAdapter {

    private List<Journal> content = Collections.emptyList();
    private JournalsViewAdapterCallback callback;
    private final LayoutInflater layoutInflater;
    private final JournalsViewAdapterHelper helper;

    /**
     * In landscape mode the caller's thumbnail info is used as given; otherwise a size is computed
     * for the bottom adapter. The helper is built with that info and false as its last argument,
     * and only then is the mode applied to it, so the helper sees the final mode before any row is
     * bound.
     */
    public JournalsViewBottomAdapter(Context context, JournalsViewAdapterCallback callback, boolean bottomAdapterModeLandscape,
                                     JournalThumbnailUtil.ThumbnailInfo thumbnailInfoInput) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.callback = callback;
        JournalThumbnailUtil.ThumbnailInfo thumbnailInfo;
        if ( bottomAdapterModeLandscape ) {
            thumbnailInfo = thumbnailInfoInput;
        } else {
            thumbnailInfo = JournalThumbnailUtil.getInstance().calculateSizeForBottomAdapter();
        }
        helper = new JournalsViewAdapterHelper(context, callback, thumbnailInfo, false);
        helper.applyBottomAdapterMode(bottomAdapterModeLandscape);
    }

    public void setThumbnailInfo(JournalThumbnailUtil.ThumbnailInfo thumbnailInfo) {
        helper.setThumbnailInfo(thumbnailInfo);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        // A row is inflated only when there is none to recycle. A recycled row keeps the views and
        // listeners of its last binding, so each branch below sets everything it uses.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.journals_view_adapter_item_bottom, parent, false);
        }

        final Journal journal = content.get(position);


        if ( journal.isFakeJournal() ) {
            ImageView imageView = ViewHolder.get(convertView, R.id.journals_view_adapter_item_image_view);
            imageView.setImageResource(R.drawable.journals_view_adapter_fake_journal_bottom);

            // The journal is captured when the row is bound, so a click reports the journal shown
            // at that moment even if the row is later recycled and bound again.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.OPEN_LOGIN, journal);
                }
            });

            Button buttonAction = ViewHolder.get(convertView, R.id.journals_view_adapter_item_button_action);
            buttonAction.setText(R.string.registration);
            buttonAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onTopJournalAction(JournalsViewAdapterCallback.JournalAction.OPEN_LOGIN, journal);
                }
            });

            TextView textView = ViewHolder.get(convertView, R.id.journals_view_adapter_item_text_view);
            textView.setText(journal.getCaption());

        } else {
            helper.runBaseGetViewMethod(position, convertView, journal);
        }


        return convertView;
    }

    public class Column {
        private int positionLeft;
        private int positionRight;
        public int getPositionLeft() {
            return positionLeft;
        }
        public void setPositionLeft(int positionLeft) {
            this.positionLeft = positionLeft;
        }
        public int getPositionRight() {
            return positionRight;
        }
        public void setPositionRight(int positionRight) {
            this.positionRight = positionRight;
        }

    }

    /**
     * Stops at the first journal with a matching id. The list is refreshed only when the status
     * actually changes, but the helper receives the progress on every call, with the id cast to
     * int. If no journal matches, nothing happens.
     */
    public void updateItemProgress(long id, int downloadProgress, short status) {
        for (Journal journal : content) {
            if (journal.getId() == id) {
                if (journal.getDownloadStatus() != status) {
                    journal.setDownloadStatus(status);
                    notifyDataSetChanged();
                }
                helper.updateDownloadProgress((int) id, downloadProgress, status);
                break;
            }
        }
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up here after the
     * next refresh.
     */
    public void updateItems(List<Journal> journals) {
        this.content = journals;
        notifyDataSetChanged();
    }

    public void clear() {
        content = Collections.emptyList();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return content.size();
    }

    @Override
    public Object getItem(int position) {
        return content.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow positions rather than journals.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /** A placeholder row is only recycled as a placeholder row, as its branch in getView sets few views. */
    @Override
    public int getItemViewType(int position) {
        return content.get(position).isFakeJournal() ? 1 : 0;
    }

    /**
     * Like updateItemProgress, but it only sets the status of the first journal with the id and
     * does not notify the list. Returns true only when the status changed; it returns false for an
     * unknown id or an unchanged status, leaving the refresh to the caller.
     */
    public boolean tryToUpdateStatus(int id, short status) {
        boolean updated = false;
        for (Journal journal : content) {
            if (journal.getId() == id) {
                if (journal.getDownloadStatus() != status) {
                    journal.setDownloadStatus(status);
                    updated = true;
                }
                break;
            }
        }
        return updated;
    }

}
