/*
 * Tests the landscape screen against the stub server built from stubs/server/data. One server
 * process is shared by the whole class, and each test starts its own activity and reads the pages
 * as text through Screen.describe. The grid test stops that shared process, runs one on a
 * temporary data folder with both catalogue flags on, and always restarts the shared one before it
 * ends.
 */
package net.lanlemex.viewer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import net.lanlemex.viewer.stubs.Billing;
import net.lanlemex.viewer.znaniesila.R;

/** The landscape jobs, through the start and the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class JournalsViewLandscapeTest {

    /**
     * A relative path, so the tests must run from the folder that holds stubs/.
     */
    private static final String DATA = "stubs/server/data";
    /**
     * The centre page as first shown, before any purchase; two tests expect it.
     */
    private static final String FIRST_PAGE = "[centre] 'No. 12, 2026' | image 114x160 | label '' | progress - | action '149 RUB' "
            + "| close - | new shown | subscribe 'Subscribe' | description 'The December issue. Science, history and the year's discoveries.'";

    /**
     * Static, so every test uses the same process. serverFlagShowsTheGridWithNewLabel replaces it
     * and must leave one running on DATA.
     */
    private static Process server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Screen.startServer(DATA);
    }

    @AfterClass
    public static void stopServer() throws InterruptedException {
        server.destroy();
        // Waits for the process to exit, so the next server can bind port 8765.
        server.waitFor();
    }

    @Test
    public void carouselSwitchesPagesAndScalesTheNext() {
        JournalsViewActivity activity = Screen.start();
        // Screen's image() prints the resource name of a drawable set from resources, and WxH for
        // a loaded bitmap. Waiting until no line says "placeholder" waits for the covers to
        // arrive.
        Screen.waitFor(() -> !Screen.describe(activity).toString().contains("placeholder"));
        assertEquals(Arrays.asList(FIRST_PAGE, "[right] 'No. 11, 2026' | image 68x96 | scale 1.0"), Screen.describe(activity));

        ViewPager viewPager = (ViewPager) Screen.content(activity).getChildAt(0);
        // With smooth scrolling off, the page switch is finished before describe reads the pages.
        viewPager.setCurrentItem(1, false);
        List<String> pages = Screen.describe(activity);
        assertEquals("[left] 'No. 12, 2026' | image 68x96 | scale 1.0", pages.get(0));
        assertTrue(pages.get(1), pages.get(1).startsWith("[centre] 'No. 11, 2026' | image 114x160"));
        assertTrue(pages.get(2), pages.get(2).startsWith("[right] 'No. 10, 2026'"));

        viewPager.beginFakeDrag();
        // A negative offset drags toward the next page. The right page's scale then grows past
        // 1.0.
        viewPager.fakeDragBy(-30);
        float scale = Float.parseFloat(Screen.describe(activity).get(2).replaceAll(".*scale ", ""));
        assertTrue(String.valueOf(scale), scale > 1);
    }

    @Test
    public void subscribingAnswersUnpaidUntilPaid() {
        JournalsViewActivity activity = Screen.start();
        Screen.click(activity, 0, R.id.journals_view_adapter_item_button_subscribe);
        // Billing answers unpaid, so the app shows the toast and the page keeps its price.
        assertEquals("The purchase was not completed", ShadowToast.getTextOfLatestToast());
        assertEquals(FIRST_PAGE, Screen.describe(activity).get(0));

        // The paid flag is static and shared. The finally resets it so later tests still see
        // unpaid answers.
        Billing.setPaid(true);
        try {
            Screen.click(activity, 0, R.id.journals_view_adapter_item_button_subscribe);
        } finally {
            Billing.setPaid(false);
        }
        assertTrue(Screen.describe(activity).toString(),
                Screen.describe(activity).toString().contains("[centre] 'No. 12, 2026' | image 114x160 | label '' | progress - | action 'Load'"));
    }

    @Test
    public void serverFlagShowsTheGridWithNewLabel() throws Exception {
        Path data = Files.createTempDirectory("data");
        // The journals are linked, not copied, which needs a file system that supports symbolic
        // links. The properties give no archivePartPauseMillis, so this server sends archives
        // without pauses.
        Files.createSymbolicLink(data.resolve("journals"), Paths.get(DATA, "journals").toAbsolutePath());
        Files.writeString(data.resolve("server.properties"), "showNewLabel=true\nuseGridViewForLandscape=true\n");
        // The shared server must stop first because both use port 8765.
        server.destroy();
        server.waitFor();
        server = Screen.startServer(data.toString());
        try {
            JournalsViewActivity activity = Screen.start();
            Screen.waitFor(() -> !Screen.describe(activity).toString().contains("placeholder"));
            List<String> cells = Screen.describe(activity);
            // With useGridViewForLandscape set, the pages become grid cells with no [centre]
            // prefix, and only the first journal shows the new label.
            assertEquals("'No. 12, 2026' | image 68x96 | label '' | progress - | action '149 RUB' | close - | new shown", cells.get(0));
            assertEquals("'No. 11, 2026' | image 68x96 | label '' | progress - | action 'Load' | close - | new -", cells.get(1));
        } finally {
            server.destroy();
            server.waitFor();
            server = Screen.startServer(DATA);
        }
    }
}
