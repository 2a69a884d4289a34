package net.lanlemex.viewer.ui.adapters;

import net.lanlemex.viewer.data.model.server.Journal;

/**
 * Receives what the reader asks of a journal in the adapters.
 */
public interface JournalsViewAdapterCallback {

    enum JournalAction {
        DOWNLOAD,
        BUY,
        SUBSCRIBE,
        CANCEL_DOWNLOAD,
        DELETE,
        OPEN,
        OPEN_LOGIN
    }

    /**
     * The single entry point for every action on a journal; the receiver switches on the action.
     */
    void onTopJournalAction(JournalAction journalAction, Journal journal);
}
