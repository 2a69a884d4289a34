/*
 * Helpers that drive the app under Robolectric. startServer launches the stub server as a separate
 * java process on port 8765 and returns once it accepts connections. start builds the activity and
 * returns once its content view has a child. describe reads the content's first child and turns
 * each row or page into one line, and click clicks inside one of those rows. waitFor runs both the
 * main looper and real time until a condition holds.
 */
package net.lanlemex.viewer.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import net.lanlemex.viewer.znaniesila.R;

/**
 * Drives the start under Robolectric: the stub server (stubs/server/JournalServer.java), the
 * activity, and what its screen shows, one line a journal.
 */
public final class Screen {

    /**
     * Runs the server's source file directly with the java launcher of the running JDK. The
     * relative path needs the project folder as working directory, and inheritIO puts the server's
     * output in the test output.
     */
    public static Process startServer(String dataFolder) throws Exception {
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/server/JournalServer.java", "8765", dataFolder).inheritIO().start();
        // Polls until a socket connects, which means the server is listening; after 20 seconds
        // waitFor fails.
        waitFor(() -> {
            try (Socket socket = new Socket("localhost", 8765)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        });
        return server;
    }

    public static JournalsViewActivity start() {
        // setup() takes the activity through create, start and resume, so its views exist.
        JournalsViewActivity activity = Robolectric.buildActivity(JournalsViewActivity.class).setup().get();
        waitFor(() -> content(activity).getChildCount() > 0);
        return activity;
    }

    /** Runs the main thread until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // On a thread without a looper the loop only sleeps.
            if (Looper.myLooper() != null) {
                // Moves the paused main looper's clock on by 20 ms and runs the tasks that fall
                // due. The sleep below gives background threads, such as network calls, real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static ViewGroup content(JournalsViewActivity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** The shown rows or pages, each as one line. */
    public static List<String> describe(JournalsViewActivity activity) {
        // Lets pending layout passes and posted updates run before any view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> lines = new ArrayList<>();
        View shown = content(activity).getChildAt(0);
        // A plain TextView as the content is returned as its single line.
        if (shown instanceof TextView) {
            lines.add(((TextView) shown).getText().toString());
            return lines;
        }
        // One line per existing child view. A GridView only has children for the rows it has laid
        // out.
        for (int i = 0; i < ((ViewGroup) shown).getChildCount(); i++) {
            lines.add(describe(((ViewGroup) shown).getChildAt(i)));
        }
        return lines;
    }

    public static String describe(View row) {
        View center = row.findViewById(R.id.journals_view_adapter_item_relative_center);
        // A carousel page whose centre part is hidden is a side page. Which side container is
        // shown decides left or right, and the page's scale is added.
        if (center != null && !center.isShown()) {
            boolean left = row.findViewById(R.id.journals_view_adapter_item_side_left_linear).isShown();
            return (left ? "[left] " + text(row, R.id.journals_view_adapter_item_text_view_side_left)
                    + " | image " + image(row, R.id.journals_view_adapter_item_image_view_side_left)
                    : "[right] " + text(row, R.id.journals_view_adapter_item_text_view_side_right)
                    + " | image " + image(row, R.id.journals_view_adapter_item_image_view_side_right))
                    + " | scale " + row.getScaleX();
        }
        // Grid cells have no centre part, so they get no prefix and no subscribe or description
        // fields.
        String line = (center == null ? "" : "[centre] ") + text(row, R.id.journals_view_adapter_item_text_view)
                + " | image " + image(row, R.id.journals_view_adapter_item_image_view)
                + " | label " + text(row, R.id.journals_view_adapter_item_button_size)
                + " | progress " + text(row, R.id.journals_view_adapter_item_button_progress)
                + " | action " + text(row, R.id.journals_view_adapter_item_button_action)
                + " | close " + text(row, R.id.journals_view_adapter_item_image_button_close)
                + " | new " + text(row, R.id.journals_view_adapter_item_image_view_new_label);
        if (center != null) {
            line += " | subscribe " + text(row, R.id.journals_view_adapter_item_button_subscribe)
                    + " | description " + text(row, R.id.journals_view_adapter_top_textview_desc);
        }
        // Keeps a multi-line text on its row's single line.
        return line.replace('\n', ' ');
    }

    /** Clicks a view of the shown row or page at this position. */
    public static void click(JournalsViewActivity activity, int position, int id) {
        // Idles first so the row exists. position is a child index among the shown views, not an
        // adapter position.
        describe(activity);
        ((ViewGroup) content(activity).getChildAt(0)).getChildAt(position).findViewById(id).performClick();
    }

    /** Text of a visible view, "shown" for a visible view without text, "-" for a hidden one. */
    private static String text(View row, int id) {
        View view = row.findViewById(id);
        // isShown is false when the view or any ancestor is not visible.
        if (!view.isShown()) {
            return "-";
        }
        return view instanceof TextView ? "'" + ((TextView) view).getText().toString().trim() + "'" : "shown";
    }

    private static String image(View row, int id) {
        ImageView view = row.findViewById(id);
        if (!view.isShown()) {
            return "";
        }
        // Gives -1 when the drawable was not made from a resource. A loaded thumbnail is then
        // described by its bitmap size, for example 68x96.
        int resId = shadowOf(view.getDrawable()).getCreatedFromResId();
        if (resId != -1) {
            return view.getResources().getResourceEntryName(resId);
        }
        BitmapDrawable drawable = (BitmapDrawable) view.getDrawable();
        return drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight();
    }
}
