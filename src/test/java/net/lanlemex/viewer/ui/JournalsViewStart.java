package net.lanlemex.viewer.ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start: runs the launcher activity under Robolectric against the stub server that
 * is already running, and prints what its screen shows (-Dlandscape=true turns the screen).
 * Not a test of the default run.
 */
@RunWith(RobolectricTestRunner.class)
public class JournalsViewStart {

    @Test
    public void start() {
        if (Boolean.getBoolean("landscape")) {
            // The qualifier must be set before the activity is built to take effect on it.
            RuntimeEnvironment.setQualifiers("+land");
        }
        JournalsViewActivity activity = Screen.start();
        // Waits for the covers, which need the running server on port 8765.
        Screen.waitFor(() -> Screen.describe(activity).stream().noneMatch(line -> line.contains("placeholder")));
        for (String line : Screen.describe(activity)) {
            System.out.println(line);
        }
    }
}
