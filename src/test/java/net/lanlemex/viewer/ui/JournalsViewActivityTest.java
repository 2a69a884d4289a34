/*
 * Drives the activity end to end in Robolectric against a server process that the class starts
 * once from the data folder. Each test starts an activity with Screen.start and clicks grid rows
 * by index. It then checks the one-line text that describe gives for each row, waiting with
 * waitFor wherever the download thread is involved.
 */
package net.lanlemex.viewer.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipFile;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import net.lanlemex.viewer.service.JournalDownloader;
import net.lanlemex.viewer.stubs.Billing;
import net.lanlemex.viewer.znaniesila.R;

/** The portrait jobs, through the start and the stub server. */
@RunWith(RobolectricTestRunner.class)
public class JournalsViewActivityTest {

    private static final String DATA = "stubs/server/data";
    private static final int ACTION = R.id.journals_view_adapter_item_button_action;
    private static final int CLOSE = R.id.journals_view_adapter_item_image_button_close;

    private static Process server;

    /**
     * One server serves the whole class; saysSoWhenServerIsDown stops it and has to restart it for
     * the tests after it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        server = Screen.startServer(DATA);
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        server.destroy();
        server.waitFor();
    }

    @Test
    public void showsCatalogueWithServersThumbnails() {
        JournalsViewActivity activity = Screen.start();
        // Thumbnails arrive asynchronously, so the check waits until no row still shows a
        // placeholder.
        Screen.waitFor(() -> !Screen.describe(activity).toString().contains("placeholder"));
        assertEquals(Arrays.asList(
                "'No. 12, 2026' | image 94x131 | label '' | progress - | action '149 RUB' | close - | new -",
                "'No. 11, 2026' | image 94x131 | label '' | progress - | action 'Load' | close - | new -",
                "'No. 10, 2026' | image 94x131 | label '' | progress - | action 'Load' | close - | new -",
                "'The archive of all issues' | image journals_view_adapter_fake_journal_bottom | label '' | progress - "
                        + "| action 'Registration' | close - | new -"),
                Screen.describe(activity));
    }

    @Test
    public void saysSoWhenServerIsDown() throws Exception {
        // Stops the shared server so the catalogue load fails; the finally block restarts it
        // whatever the assertion does.
        server.destroy();
        server.waitFor();
        try {
            assertEquals(Arrays.asList("The journal server cannot be reached"), Screen.describe(Screen.start()));
        } finally {
            server = Screen.startServer(DATA);
        }
    }

    @Test
    public void downloadShowsProgressAndUnpacksTheIssue() throws Exception {
        JournalsViewActivity activity = Screen.start();
        Screen.click(activity, 1, ACTION);
        Set<String> progress = new TreeSet<>();
        Screen.waitFor(() -> {
            String row = Screen.describe(activity).get(1);
            // Each row text reduces to either a captured "x of 1 MB" progress state or an empty
            // string, so the set collects the distinct states seen.
            progress.add(row.replaceAll(".*progress ('[0-9.]+ of 1 MB' \\| action - \\| close shown)?.*", "$1"));
            return row.contains("action 'View' | close shown");
        });
        // More than three entries means at least three different progress values besides the empty
        // string.
        assertTrue(progress.toString(), progress.size() > 3);
        assertArrayEquals(issue(111), Files.readAllBytes(new File(folder(activity, 111), "issue.pdf").toPath()));
    }

    @Test
    public void secondDownloadQueuesAndCancelLeavesNoFiles() {
        JournalsViewActivity activity = Screen.start();
        Screen.click(activity, 1, ACTION);
        Screen.click(activity, 2, ACTION);
        // A progress of 0.x MB on row 1 shows its task is running, which leaves row 2 queued
        // behind it.
        Screen.waitFor(() -> Screen.describe(activity).get(1).contains("progress '0."));
        assertTrue(Screen.describe(activity).get(2).contains("label 'In queue'"));

        // Row 2 is still in the executor's queue, so cancel removes it and resets the row without
        // waiting.
        Screen.click(activity, 2, CLOSE);
        assertTrue(Screen.describe(activity).get(2).contains("action 'Load' | close -"));
        Screen.click(activity, 1, CLOSE);
        // Row 1 is running, so its reset arrives later through the worker's final post.
        Screen.waitFor(() -> Screen.describe(activity).get(1).contains("action 'Load' | close -"));
        // The parent is the journals root; an empty listing shows that neither the .zip nor the
        // .part folder was left.
        assertEquals(0, folder(activity, 111).getParentFile().list().length);
    }

    @Test
    public void viewOpensTheIssueInTheViewer() throws Exception {
        JournalsViewActivity activity = downloaded(1);
        Screen.click(activity, 1, ACTION);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/pdf", intent.getType());
        // Reading through the content resolver goes through the provider's openFile with the
        // intent's URI.
        try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
            assertArrayEquals(issue(111), in.readAllBytes());
        }
    }

    @Test
    public void closeDeletesTheIssue() {
        JournalsViewActivity activity = downloaded(2);
        Screen.click(activity, 2, CLOSE);
        assertTrue(Screen.describe(activity).get(2).contains("action 'Load' | close -"));
        assertFalse(folder(activity, 110).exists());
    }

    @Test
    public void relaunchShowsDownloadedIssue() {
        downloaded(1);
        // A new activity finds the folder on disk and marks the row downloaded without any click.
        assertTrue(Screen.describe(Screen.start()).get(1).contains("action 'View' | close shown"));
    }

    @Test
    public void buyingAnswersUnpaidUntilPaid() {
        JournalsViewActivity activity = Screen.start();
        // Billing refuses while unpaid, so the click shows a toast and the row keeps its price.
        Screen.click(activity, 0, ACTION);
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        // A click on the cover shows a second toast, counted below, and leaves the price
        // unchanged.
        Screen.click(activity, 0, R.id.journals_view_adapter_item_image_view);
        assertTrue(Screen.describe(activity).get(0).contains("action '149 RUB'"));
        assertEquals(2, ShadowToast.shownToastCount());

        Billing.setPaid(true);
        try {
            // Once paid, the journal is marked purchased, so the next click downloads it even with
            // payment switched back off.
            Screen.click(activity, 0, ACTION);
        } finally {
            Billing.setPaid(false);
        }
        Screen.click(activity, 0, ACTION);
        Screen.waitFor(() -> Screen.describe(activity).get(0).contains("action 'View'"));
    }

    @Test
    public void placeholderAsksToSignIn() {
        JournalsViewActivity activity = Screen.start();
        // Row 3 is the archive placeholder, whose action is sign-in; the sign-in fails here, which
        // produces the toast.
        Screen.click(activity, 3, ACTION);
        assertEquals("You are not signed in", ShadowToast.getTextOfLatestToast());
        Screen.click(activity, 3, R.id.journals_view_adapter_item_image_view);
        assertEquals(2, ShadowToast.shownToastCount());
    }

    private static JournalsViewActivity downloaded(int position) {
        JournalsViewActivity activity = Screen.start();
        Screen.click(activity, position, ACTION);
        Screen.waitFor(() -> Screen.describe(activity).get(position).contains("action 'View'"));
        return activity;
    }

    private static File folder(JournalsViewActivity activity, long id) {
        // A downloader without a listener is built only to compute the folder path; it starts no
        // download.
        return new JournalDownloader(activity, null).getFolder(id);
    }

    private static byte[] issue(long id) throws Exception {
        // The expected PDF is read from the archive that the server serves from the data folder.
        try (ZipFile zip = new ZipFile(DATA + "/journals/" + id + "/archive.zip")) {
            return zip.getInputStream(zip.getEntry("issue.pdf")).readAllBytes();
        }
    }
}
