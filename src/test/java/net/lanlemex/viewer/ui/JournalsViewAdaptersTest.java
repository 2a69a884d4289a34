/*
 * Tests the bottom grid and landscape journal adapters on their real layouts under Robolectric.
 * Setup starts the activity, then replaces its content with a three-column GridView that holds a
 * JournalsViewBottomAdapter fed two journals. Each test changes the adapter through status and
 * progress calls or clicks, then reads the rows back as text through Screen.describe, which idles
 * the main looper so the grid lays them out first. The callback turns every action into an "ACTION
 * id" string in actions, and the tests compare that list in order.
 */
package net.lanlemex.viewer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.lanlemex.viewer.data.model.server.Journal;
import net.lanlemex.viewer.ui.adapters.JournalsViewAdapterCallback;
import net.lanlemex.viewer.ui.adapters.JournalsViewBottomAdapter;
import net.lanlemex.viewer.ui.adapters.JournalsViewLandscapeAdapter;
import net.lanlemex.viewer.ui.journal.view.custom_view_pager.Size;
import net.lanlemex.viewer.utils.JournalThumbnailUtil;
import net.lanlemex.viewer.znaniesila.R;

/** The adapters' rules and the calls a caller makes, on the real layouts; no server runs. */
@RunWith(RobolectricTestRunner.class)
public class JournalsViewAdaptersTest {

    /**
     * Filled in call order by the callback; JUnit 4 makes a new test instance per test method, so
     * each test starts with it empty.
     */
    private final List<String> actions = new ArrayList<>();
    private final JournalsViewAdapterCallback callback = (action, journal) -> actions.add(action + " " + journal.getId());
    private JournalsViewActivity activity;
    private JournalsViewBottomAdapter adapter;
    private List<Journal> journals;

    @Before
    public void showGrid() throws JSONException {
        activity = Screen.start();
        // Journal 1 is 2726297 bytes and journal 2 is 1000 bytes. The list is copied into an
        // ArrayList because Arrays.asList is fixed-size and one test adds journals to it; the
        // clear test also checks that this list keeps its two items.
        journals = new ArrayList<>(Arrays.asList(journal(1, 2726297), journal(2, 1000)));
        adapter = new JournalsViewBottomAdapter(activity, callback, false, null);
        GridView gridView = new GridView(activity);
        gridView.setNumColumns(3);
        gridView.setAdapter(adapter);
        adapter.updateItems(journals);
        // After this call the grid is the content's first child, which is where Screen.describe
        // and Screen.click look.
        activity.setContentView(gridView);
    }

    @Test
    public void statusDecidesLabelButtonsAndActions() {
        // Each assertRow sets journal 1's status through updateItemProgress with progress 0. In
        // status -1 the row offers 'Load', and both the action button and the cover send DOWNLOAD.
        assertRow("label '' | progress - | action 'Load' | close -", -1);
        Screen.click(activity, 0, R.id.journals_view_adapter_item_button_action);
        Screen.click(activity, 0, R.id.journals_view_adapter_item_image_view);
        // In status 1 the close button is shown, and clicking it sends CANCEL_DOWNLOAD.
        assertRow("label 'In queue' | progress - | action - | close shown", 1);
        Screen.click(activity, 0, R.id.journals_view_adapter_item_image_button_close);
        // In status 2 the label gives way to progress; the total of about 2.7 million bytes is
        // shown rounded to 3 MB.
        assertRow("label - | progress '0.0 of 3 MB' | action - | close shown", 2);
        assertRow("label 'Unpacking' | progress - | action - | close shown", 3);
        // In status 5 the action reads 'View'. The three clicks that follow send OPEN, OPEN and
        // DELETE.
        assertRow("label '' | progress - | action 'View' | close shown", 5);
        Screen.click(activity, 0, R.id.journals_view_adapter_item_button_action);
        Screen.click(activity, 0, R.id.journals_view_adapter_item_image_view);
        Screen.click(activity, 0, R.id.journals_view_adapter_item_image_button_close);
        assertEquals(Arrays.asList("DOWNLOAD 1", "DOWNLOAD 1", "CANCEL_DOWNLOAD 1", "OPEN 1", "OPEN 1", "DELETE 1"), actions);

        adapter.updateItemProgress(1, 0, (short) 7);
        // The unknown status 7 is accepted by updateItemProgress. The IllegalArgumentException
        // only comes when the row is drawn during describe's idling.
        assertThrows(IllegalArgumentException.class, () -> Screen.describe(activity));
    }

    @Test
    public void progressCountsMegabytesRoundedAndAtLeastOne() {
        // Both rows are drawn once in status 2 before any progress arrives. Journal 2's 1000 bytes
        // still shows a total of 1 MB, not 0.
        adapter.tryToUpdateStatus(1, (short) 2);
        adapter.tryToUpdateStatus(2, (short) 2);
        Screen.describe(activity);
        adapter.updateItemProgress(1, 100, (short) 2);
        adapter.updateItemProgress(2, 135, (short) 2);
        List<String> rows = Screen.describe(activity);
        assertTrue(rows.get(0), rows.get(0).contains("progress '1.7 of 3 MB'"));
        assertTrue(rows.get(1), rows.get(1).contains("progress '0.8 of 1 MB'"));
    }

    @Test
    public void callerCallsChangeTheRows() throws JSONException {
        // The call returns true only when it changes the status of a journal the adapter holds.
        // The same status again, or the unknown id 3, gives false.
        assertTrue(adapter.tryToUpdateStatus(2, (short) 5));
        assertFalse(adapter.tryToUpdateStatus(2, (short) 5));
        assertFalse(adapter.tryToUpdateStatus(3, (short) 5));
        // Progress for an unknown id changes no row, so row 1 (journal 2) keeps its 'View'.
        adapter.updateItemProgress(3, 10, (short) 2);
        assertTrue(Screen.describe(activity).get(1).contains("action 'View'"));

        // A 100x400 thumbnail size makes the first cell's first child taller than 400 px once the
        // rows are rebuilt, so cell height follows the thumbnail info.
        adapter.setThumbnailInfo(new JournalThumbnailUtil.ThumbnailInfo(new Size(100, 400), R.drawable.journals_view_adapter_thumbnail_placeholder));
        adapter.notifyDataSetChanged();
        Screen.describe(activity);
        assertTrue(((ViewGroup) Screen.content(activity).getChildAt(0)).getChildAt(0).getHeight() > 400);

        // clear empties each adapter but leaves the caller's list at two journals.
        adapter.clear();
        assertEquals(0, adapter.getCount());
        assertEquals(2, journals.size());
        JournalsViewLandscapeAdapter landscapeAdapter = new JournalsViewLandscapeAdapter(activity, callback);
        landscapeAdapter.updateItems(journals);
        landscapeAdapter.clear();
        assertEquals(0, landscapeAdapter.getCount());
        assertEquals(2, journals.size());
    }

    @Test
    public void scrolledInPlaceholderShowsNoOtherJournalsButtons() throws JSONException {
        // Adds journals 3 to 9 and a fakeJournal entry as the tenth item (index 9), after all the
        // real ones.
        for (long id = 3; id <= 9; id++) {
            journals.add(journal(id, 1000));
        }
        journals.add(new Journal(new JSONObject().put("id", 100).put("caption", "Archive").put("fakeJournal", true)));
        // All nine real journals get status 5, so the views the grid reuses while scrolling carry
        // 'View' and close buttons.
        for (int id = 1; id <= 9; id++) {
            adapter.tryToUpdateStatus(id, (short) 5);
        }
        adapter.notifyDataSetChanged();
        Screen.describe(activity);
        ((GridView) Screen.content(activity).getChildAt(0)).setSelection(9);
        List<String> rows = Screen.describe(activity);
        // The placeholder row must show only 'Registration', with no close button and no new label
        // taken over from a reused row.
        assertEquals("'Archive' | image journals_view_adapter_fake_journal_bottom | label '' | progress - | action 'Registration' "
                + "| close - | new -", rows.get(rows.size() - 1));
    }

    @Test
    public void placeholderPageSignsInOncePerTap() throws JSONException {
        JournalsViewLandscapeAdapter landscapeAdapter = new JournalsViewLandscapeAdapter(activity, callback);
        landscapeAdapter.updateItems(Arrays.asList(new Journal(new JSONObject().put("id", 100).put("fakeJournal", true))));
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // instantiateItem builds the page by hand, with no ViewPager.
        View button = ((View) landscapeAdapter.instantiateItem(container, 0)).findViewById(R.id.journals_view_adapter_item_button_action);
        // A real down and up pair is sent instead of performClick. Android posts the click on
        // ACTION_UP, which is why the main looper is idled before the check. Exactly one
        // OPEN_LOGIN must result.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("OPEN_LOGIN 100"), actions);
    }

    /**
     * Sets only journal 1's status, with progress 0, and checks the first row.
     */
    private void assertRow(String expected, int status) {
        adapter.updateItemProgress(1, 0, (short) status);
        String row = Screen.describe(activity).get(0);
        assertTrue(row, row.contains(expected));
    }

    /**
     * Gives the caption "No. id", which the rows show.
     */
    private static Journal journal(long id, long archiveSize) throws JSONException {
        return new Journal(new JSONObject().put("id", id).put("caption", "No. " + id).put("archiveSize", archiveSize));
    }
}
