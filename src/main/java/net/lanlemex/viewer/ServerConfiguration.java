/*
 * Holds the two display flags from the catalogue JSON in one process-wide instance. Each call to
 * update overwrites both flags, and until update first runs, both read false.
 */
package net.lanlemex.viewer;

import org.json.JSONObject;

/**
 * The flags that the content server sends with its catalogue.
 */
public class ServerConfiguration {

    private static final ServerConfiguration instance = new ServerConfiguration();

    private boolean showNewLabel;
    private boolean useGridViewForLandscape;

    public static ServerConfiguration getInstance() {
        return instance;
    }

    public void update(JSONObject catalogue) {
        // optBoolean reads a missing key as false, so a catalogue without these keys turns both
        // features off.
        showNewLabel = catalogue.optBoolean("showNewLabel");
        useGridViewForLandscape = catalogue.optBoolean("useGridViewForLandscape");
    }

    public boolean showNewLabel() {
        return showNewLabel;
    }

    public boolean useGridViewForLandscape() {
        return useGridViewForLandscape;
    }
}
